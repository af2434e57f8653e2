/*
 * Builds every server URL from one fixed environment constant, and lets JVM system properties
 * override the base API, socket and map hosts. Env holds each host in a stored form that buildUrl
 * passes through Utils.decrypt before placing it in a URL. The two static-map builders read the
 * Maps key from string resources through VDApplication.getInstance(). They must therefore run only
 * after the application's onCreate has set that instance.
 */
package co.alreza.app;

import co.alreza.app.common.utils.Utils;

public class Config {
	/**
	 * Fixed at PROD, so getBaseUrl uses the PROD host and getSocketUrl always takes its non-DEV
	 * branch unless this constant is changed.
	 */
	private static final Config.Env environment = Config.Env.PROD;

	public static String getBaseUrl() {
		// The alreza.api.url property, when set, wins outright. Otherwise the unversioned root URL
		// of the current environment is returned.
		return System.getProperty("alreza.api.url", buildUrl(environment, 0));
	}

	public static String buildUrl(Env env, int version) {
		if(version == 0) {
			return String.format("https://%s/", Utils.decrypt(env.host));
		} else {
			return String.format("https://%s/api/v%d/", Utils.decrypt(env.host), version);
		}
	}

	public static String getSocketUrl() {
		// Only the default differs by environment. The alreza.socket.url property overrides both
		// branches.
		if(environment == Env.DEV) {
			return System.getProperty("alreza.socket.url", "wss://staging.app.ridesync.example/socket");
		} else {
			return System.getProperty("alreza.socket.url", "wss://api.ridesync.example/socket");
		}
	}

	public static final String getStaticMapUrl(String encodedPath) {
		// The pipes inside the style parameters are already percent-encoded as %7C. The
		// encodedPath is appended as is after "enc:", so it must already be URL-safe. The image
		// size is 380x400 and the host can be overridden by alreza.google.url.
		return System.getProperty("alreza.google.url", "https://maps.googleapis.com/") + "maps/api/staticmap?style=feature:landscape%7Ccolor:0xe6e6e6" +
				"&style=feature:landscape.natural%7Celement:geometry.fill%7Ccolor:0xdddde1" +
				"&style=feature:poi.park%7Celement:geometry.fill%7Ccolor:0x7ba044%7Csaturation:5%7Clightness:50" +
				"&style=feature:road.arterial%7Celement:geometry%7Csaturation:-35%7Clightness:35" +
				"&style=feature:road.arterial%7Celement:geometry.fill%7Csaturation:-70" +
				"&style=feature:road.highway%7Celement:geometry%7Csaturation:-45%7Clightness:70" +
				"&style=feature:road.highway%7Celement:geometry.fill%7Ccolor:0xbdc8d6" +
				"&style=feature:road.highway%7Celement:geometry.stroke%7Ccolor:0x999999" +
				"&style=feature:road.highway%7Celement:labels.text%7Ccolor:0x4c4c4c" +
				"&style=feature:road.highway%7Celement:labels.text.stroke%7Ccolor:0xe6e6e6" +
				"&style=feature:road.highway.controlled_access%7Celement:geometry.fill%7Ccolor:0x85979e" +
				"&style=feature:road.local%7Celement:geometry.fill%7Clightness:50" +
				"&style=feature:transit.line%7Celement:geometry.fill%7Ccolor:0xa6a6a6%7Csaturation:-20%7Clightness:25" +
				"&style=feature:transit.station.airport%7Celement:geometry.fill%7Ccolor:0xbec6d6%7Csaturation:-65%7Clightness:35" +
				"&style=feature:water%7Ccolor:0x30aaff" +
				"&style=feature:water%7Celement:geometry%7Csaturation:-40%7Clightness:40" +
				"&size=380x400&path=color:0xFF2E19FF%7Cweight:6%7Cenc:" + encodedPath +
				"&key=" + VDApplication.getInstance().getString(R.string.google_map_api_key);
	}

	public static final String getStaticMapUrlAlt(String enc) {
		// Same styling as getStaticMapUrl, but with raw "|" separators, a fixed host that ignores
		// alreza.google.url, and a 640x336 image size.
		return "https://maps.googleapis.com/maps/api/staticmap?" +
				"style=feature:landscape|color:0xe6e6e6&" +
				"style=feature:landscape.natural|element:geometry.fill|color:0xdddde1&" +
				"style=feature:poi.park|element:geometry.fill|color:0x7ba044|saturation:5|lightness:50&" +
				"style=feature:road.arterial|element:geometry|saturation:-35|lightness:35&" +
				"style=feature:road.arterial|element:geometry.fill|saturation:-70&" +
				"style=feature:road.highway|element:geometry|saturation:-45|lightness:70&" +
				"style=feature:road.highway|element:geometry.fill|color:0xbdc8d6&" +
				"style=feature:road.highway|element:geometry.stroke|color:0x999999&" +
				"style=feature:road.highway|element:labels.text|color:0x4c4c4c&" +
				"style=feature:road.highway|element:labels.text.stroke|color:0xe6e6e6&" +
				"style=feature:road.highway.controlled_access|element:geometry.fill|color:0x85979e&" +
				"style=feature:road.local|element:geometry.fill|lightness:50&" +
				"style=feature:transit.line|element:geometry.fill|color:0xa6a6a6|saturation:-20|lightness:25&" +
				"style=feature:transit.station.airport|element:geometry.fill|color:0xbec6d6|saturation:-65|lightness:35&" +
				"style=feature:water|color:0x30aaff&" +
				"style=feature:water|element:geometry|saturation:-40|lightness:40&" +
				"size=640x336&path=color:0xFF2E19FF|weight:6|enc:" + enc +
				"&key=" + VDApplication.getInstance().getString(R.string.google_map_api_key);
	}

	public enum Env {
		PROD("p0sSyHgRfRdmkP8o8fEP5g=="),
		DEV("RzEvodraagpHVuwvwn0ns2aQ/yjx8Q/m")
		;

		/**
		 * Kept in stored form. buildUrl decrypts it on each call rather than caching the result.
		 */
		public final String host;

		Env(String host) {
			this.host = host;
		}
	}

	public enum Keys {
		ENCRYPTKEY("t2mbCOwOiNi9fqAEVD4X5B=="),
		AWS_ACCESS_KEY("EPQPqFNUpM+i1aa/xLFaOsERSHrbCP6A"),
		AWS_SECRET_KEY("Cj9J+s2+2mBoVx/EfoUNtI60SvpGKQcxHbNItW+LdBE0iTp3SdnJ2mk48K2gcfvF"),
		APPSEE_KEY("nDYyObzSjY3IB9bI9zHBvZaTyg+IlSjPVs8doEBccYHoNdCvHsbqjg=="),
		APPSEE_DEBUG_KEY("gpFd8t9OWf0xRi0DKdvrFkdFyP436QhCaBPJwiUjuzToNdCvHsbqjg==")
		;
		/**
		 * Read by callers through this field. Nothing in Config itself reads any Keys constant.
		 */
		public final String value;

		Keys(String value) {
			this.value = value;
		}
	}
}
