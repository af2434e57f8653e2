// Replacement for Google's directions, reverse-geocode, elevation and static map web services (the app's
// GoogleApiServer: GET /maps/api/{directions,geocode,elevation}/json; Config's GET /maps/api/staticmap). Directions join origin, waypoints and destination with
// straight segments (one leg and one step per segment, haversine distances, encoded polylines). As a real route's path
// is dense, a leg's path has a point every 50 m or less: the app puts each elevation sample (100 to 200 m apart) on a
// path point of its own. Reverse geocode
// answers the nearest of the places the run gave it (within 1 km), else the formatted coordinate. Elevation
// samples the path (at most 512 path points and 512 samples a request, as the real service takes) and gives
// each sample's location and the height of the nearest elevation point the run gave it. A static
// map is a PNG of the asked size with the encoded path (path=...|enc:<polyline>) drawn to fill it.
// Run data: addPlace/addElevation, or POST /control/places [{name, address, placeId, lat, lng, postalCode,
// country}] and POST /control/elevation [{lat, lng, elevation}].
package replacement.google;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import replacement.Geo;
import replacement.Http;

/**
 * Serves the four services from data the run supplies and never checks for an API key, so no
 * request gets the REQUEST_DENIED status that the real services give without one.
 */
public class GoogleWebServices implements HttpHandler {

    private static final double PLACE_RADIUS_M = 1000;
    private static final double LEG_POINT_SPACING_M = 50;

    private final List<JsonObject> places = new ArrayList<>();
    private final List<double[]> elevations = new ArrayList<>();
    private HttpServer server;

    public void start() throws IOException {
        server = Http.start(this);
    }

    public String url() {
        return Http.url(server);
    }

    /** place: {name, address, placeId, lat, lng} and optionally postalCode and country. */
    public synchronized void addPlace(JsonObject place) {
        places.add(place);
    }

    /** A place the run gave, by its place id, or null. */
    public synchronized JsonObject place(String placeId) {
        for (JsonObject p : places) {
            if (p.get("placeId").getAsString().equals(placeId)) {
                return p;
            }
        }
        return null;
    }

    public synchronized void addElevation(double lat, double lng, double elevation) {
        elevations.add(new double[]{lat, lng, elevation});
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = Http.query(ex);
        if (path.equals("/control/places") || path.equals("/control/elevation")) {
            JsonElement body = Http.json(ex);
            for (JsonElement e : body.isJsonArray() ? body.getAsJsonArray() : new JsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (path.equals("/control/places")) {
                    addPlace(o);
                } else {
                    addElevation(o.get("lat").getAsDouble(), o.get("lng").getAsDouble(), o.get("elevation").getAsDouble());
                }
            }
            Http.send(ex, 204, null, new byte[0]);
        } else if (path.equals("/maps/api/directions/json")) {
            Http.json(ex, 200, directions(q));
        } else if (path.equals("/maps/api/geocode/json")) {
            Http.json(ex, 200, geocode(Geo.latLng(q.get("latlng"))));
        } else if (path.equals("/maps/api/elevation/json")) {
            // Here samples defaults to 1 when it is missing, but the real service requires samples
            // whenever a path is given.
            JsonObject answer = elevation(q.get("path"), Integer.parseInt(q.getOrDefault("samples", "1")));
            Http.json(ex, answer.get("status").getAsString().equals("OK") ? 200 : 503, answer);
        } else if (path.equals("/maps/api/staticmap")) {
            // A missing size falls back to 640x640 here, but the real Static Maps service requires
            // size.
            Http.send(ex, 200, "image/png", staticMap(q.getOrDefault("size", "640x640"), q.get("path")));
        } else {
            Http.send(ex, 404, null, new byte[0]);
        }
    }

    /**
     * Draws only the first encoded path, on a plain grey background, and accepts any size; center,
     * zoom, markers and map tiles are ignored, unlike the real service, which renders a map within
     * size limits.
     */
    private static byte[] staticMap(String size, String path) throws IOException {
        String[] wh = size.split("x");
        int w = Integer.parseInt(wh[0]);
        int h = Integer.parseInt(wh[1]);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xe6e6e6));
        g.fillRect(0, 0, w, h);
        List<double[]> points = path == null || !path.contains("enc:") ? new ArrayList<>()
                : Geo.decode(path.substring(path.indexOf("enc:") + 4));
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (double[] p : points) {
            minLat = Math.min(minLat, p[0]);
            maxLat = Math.max(maxLat, p[0]);
            minLng = Math.min(minLng, p[1]);
            maxLng = Math.max(maxLng, p[1]);
        }
        double scale = Math.min((w - 20) / Math.max(maxLng - minLng, 1e-9), (h - 20) / Math.max(maxLat - minLat, 1e-9));
        g.setColor(new Color(0xFF2E19));
        g.setStroke(new BasicStroke(6));
        for (int i = 1; i < points.size(); i++) {
            g.drawLine((int) (10 + (points.get(i - 1)[1] - minLng) * scale), (int) (h - 10 - (points.get(i - 1)[0] - minLat) * scale),
                    (int) (10 + (points.get(i)[1] - minLng) * scale), (int) (h - 10 - (points.get(i)[0] - minLat) * scale));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Legs and steps carry only distance and start and end locations, and each step also has its
     * polyline. The real service also gives duration, addresses, instructions and travel mode, and
     * it reads options such as mode and avoid, which this code ignores.
     */
    private JsonObject directions(Map<String, String> q) {
        List<String> stops = new ArrayList<>();
        stops.add(q.get("origin"));
        if (q.get("waypoints") != null && !q.get("waypoints").isEmpty()) {
            stops.addAll(Arrays.asList(q.get("waypoints").split("\\|")));
        }
        stops.add(q.get("destination"));
        JsonObject answer = new JsonObject();
        List<double[]> points = new ArrayList<>();
        try {
            for (String stop : stops) {
                points.add(Geo.latLng(stop));
            }
        } catch (RuntimeException e) {
            answer.addProperty("status", "NOT_FOUND");
            answer.add("routes", new JsonArray());
            return answer;
        }
        JsonArray legs = new JsonArray();
        for (int i = 0; i + 1 < points.size(); i++) {
            double[] a = points.get(i);
            double[] b = points.get(i + 1);
            List<double[]> path = new ArrayList<>();
            int parts = Math.max(1, (int) Math.ceil(dist(a, b) / LEG_POINT_SPACING_M));
            for (int k = 0; k <= parts; k++) {
                path.add(new double[]{a[0] + (b[0] - a[0]) * k / parts, a[1] + (b[1] - a[1]) * k / parts});
            }
            JsonObject step = segment(a, b);
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", Geo.encode(path));
            step.add("polyline", polyline);
            JsonArray steps = new JsonArray();
            steps.add(step);
            JsonObject leg = segment(a, b);
            leg.add("steps", steps);
            legs.add(leg);
        }
        JsonObject overview = new JsonObject();
        overview.addProperty("points", Geo.encode(points));
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        JsonArray routes = new JsonArray();
        routes.add(route);
        answer.addProperty("status", "OK");
        answer.add("routes", routes);
        return answer;
    }

    private static JsonObject segment(double[] a, double[] b) {
        int metres = (int) Math.round(Geo.haversine(a[0], a[1], b[0], b[1]));
        JsonObject distance = new JsonObject();
        distance.addProperty("value", metres);
        distance.addProperty("text", String.format(Locale.US, "%.1f km", metres / 1000.0));
        JsonObject o = new JsonObject();
        o.add("distance", distance);
        o.add("start_location", location(a[0], a[1]));
        o.add("end_location", location(b[0], b[1]));
        return o;
    }

    private static JsonObject location(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    /**
     * Gives exactly one result and status OK for every coordinate, with geometry holding only the
     * location. The real service can return several results or ZERO_RESULTS, and it adds
     * location_type and viewport.
     */
    private synchronized JsonObject geocode(double[] at) {
        JsonObject nearest = null;
        double best = PLACE_RADIUS_M;
        for (JsonObject p : places) {
            double d = Geo.haversine(at[0], at[1], p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (d <= best) {
                best = d;
                nearest = p;
            }
        }
        JsonObject result = new JsonObject();
        JsonArray components = new JsonArray();
        if (nearest != null) {
            result.addProperty("formatted_address", nearest.get("address").getAsString());
            result.addProperty("place_id", nearest.get("placeId").getAsString());
            result.add("types", strings("point_of_interest", "establishment"));
            components.add(component(nearest.get("name").getAsString(), "point_of_interest"));
            for (String[] type : new String[][]{{"postalCode", "postal_code"}, {"country", "country"}}) {
                if (nearest.has(type[0])) {
                    components.add(component(nearest.get(type[0]).getAsString(), type[1]));
                }
            }
        } else {
            String text = String.format(Locale.US, "%.6f, %.6f", at[0], at[1]);
            result.addProperty("formatted_address", text);
            result.add("types", strings("plus_code"));
            components.add(component(text, "plus_code"));
        }
        result.add("address_components", components);
        result.add("geometry", new JsonObject());
        result.getAsJsonObject("geometry").add("location", location(at[0], at[1]));
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.addProperty("status", "OK");
        return answer;
    }

    private static JsonObject component(String name, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", name);
        o.addProperty("short_name", name);
        o.add("types", strings(type));
        return o;
    }

    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    /**
     * Reads only the path parameter, so a locations request gets INVALID_REQUEST here, or
     * UNKNOWN_ERROR when there is no elevation data, unlike the real service. Heights come from
     * the nearest given point rather than being interpolated, and resolution is the distance to
     * that point rather than the spacing of the data.
     */
    private synchronized JsonObject elevation(String path, int samples) {
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        answer.add("results", results);
        List<double[]> points = new ArrayList<>();
        if (path != null && path.startsWith("enc:")) {
            points = Geo.decode(path.substring(4));
        } else if (path != null) {
            for (String p : path.split("\\|")) {
                points.add(Geo.latLng(p));
            }
        }
        if (elevations.isEmpty() || points.isEmpty() || points.size() > 512 || samples < 1 || samples > 512) {
            answer.addProperty("status", elevations.isEmpty() ? "UNKNOWN_ERROR" : "INVALID_REQUEST");
            return answer;
        }
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += dist(points.get(i - 1), points.get(i));
        }
        int segment = 0;
        double walked = 0;
        for (int s = 0; s < samples; s++) {
            double target = samples == 1 ? 0 : length * s / (samples - 1);
            while (segment + 2 < points.size() && walked + dist(points.get(segment), points.get(segment + 1)) < target) {
                walked += dist(points.get(segment), points.get(segment + 1));
                segment++;
            }
            double[] a = points.get(segment);
            double[] b = points.get(Math.min(segment + 1, points.size() - 1));
            double span = dist(a, b);
            double f = span == 0 ? 0 : Math.min(1, (target - walked) / span);
            double lat = a[0] + (b[0] - a[0]) * f;
            double lng = a[1] + (b[1] - a[1]) * f;
            double[] near = elevations.get(0);
            for (double[] e : elevations) {
                if (Geo.haversine(lat, lng, e[0], e[1]) < Geo.haversine(lat, lng, near[0], near[1])) {
                    near = e;
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("elevation", near[2]);
            r.add("location", location(lat, lng));
            r.addProperty("resolution", Geo.haversine(lat, lng, near[0], near[1]));
            results.add(r);
        }
        answer.addProperty("status", "OK");
        return answer;
    }

    private static double dist(double[] a, double[] b) {
        return Geo.haversine(a[0], a[1], b[0], b[1]);
    }
}
