// Starts the replacement servers of stubs/java/replacement (the app's backend and web socket, the S3 object
// store, Google's web services, Strava and the weather API) on 127.0.0.1, each on a free port, and sets the
// system properties the app reads to reach them: alreza.api.url and alreza.socket.url (Config),
// alreza.google.url and strava.base.url (Server; the StravaZpot stand-in reads strava.base.url too),
// alreza.s3.url (S3Server) and alreza.weather.url (WeatherUtils). stop() stops them and clears the properties.
package replacement;

import java.io.IOException;

import replacement.backend.BackendServer;
import replacement.google.GoogleWebServices;
import replacement.s3.S3Server;
import replacement.socket.SocketServer;
import replacement.strava.StravaServer;
import replacement.weather.WeatherServer;

public class Replacements {

    public final S3Server s3 = new S3Server();
    public final WeatherServer weather = new WeatherServer();
    public final GoogleWebServices google = new GoogleWebServices();
    public final StravaServer strava = new StravaServer();
    public final BackendServer backend = new BackendServer(s3, weather, google);
    public final SocketServer socket = new SocketServer(backend);

    private static final String[] PROPERTIES = {"alreza.api.url", "alreza.socket.url", "alreza.google.url",
            "strava.base.url", "alreza.s3.url", "alreza.weather.url"};

    public static Replacements start() throws IOException, InterruptedException {
        Replacements r = new Replacements();
        r.s3.start();
        r.weather.start();
        r.google.start();
        r.strava.start();
        r.socket.startAndWait();
        r.backend.start(r.socket);
        r.point();
        return r;
    }

    /**
     * Sets the system properties the app reads to these servers. A test class with its own Robolectric configuration
     * runs in another sandbox (another class loader) and starts a second set, pointing the properties there; a class
     * back in the first sandbox points them at its own set again.
     */
    public void point() {
        System.setProperty("alreza.api.url", backend.url());
        System.setProperty("alreza.socket.url", socket.url());
        System.setProperty("alreza.google.url", google.url());
        System.setProperty("strava.base.url", strava.url());
        System.setProperty("alreza.s3.url", s3.url());
        System.setProperty("alreza.weather.url", weather.url());
    }

    public void stop() throws IOException, InterruptedException {
        for (String name : PROPERTIES) {
            System.clearProperty(name);
        }
        backend.stop();
        socket.stop();
        strava.stop();
        google.stop();
        weather.stop();
        s3.stop();
    }
}
