// Replacement for the weather API the app asks for the current weather (WeatherUtils.buildWeatherUrl: GET
// <base>weather?lat=&lon=&APPID=&units=). It holds the observations the run gives it (add(...), or POST
// /control/weather with {lat, lon, temp (°C), weatherId} or a list of them) and answers each request with the
// observation nearest to the asked point. The backend replacement reads event forecasts from it too.
package replacement.weather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import replacement.Geo;
import replacement.Http;

public class WeatherServer implements HttpHandler {

    private final List<JsonObject> observations = new ArrayList<>();
    private HttpServer server;

    public void start() throws IOException {
        server = Http.start(this);
    }

    /** The base the app's weather URL starts with. */
    public String url() {
        return Http.url(server) + "data/2.5/";
    }

    public synchronized void add(double lat, double lon, double temp, int weatherId) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lon", lon);
        o.addProperty("temp", temp);
        o.addProperty("weatherId", weatherId);
        observations.add(o);
    }

    /** The observation nearest to the point, or null when the run gave none. */
    public synchronized JsonObject nearest(double lat, double lon) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonObject o : observations) {
            double d = Geo.haversine(lat, lon, o.get("lat").getAsDouble(), o.get("lon").getAsDouble());
            if (d < bestDistance) {
                bestDistance = d;
                best = o;
            }
        }
        return best;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/control/weather")) {
            JsonElement body = Http.json(ex);
            JsonArray list = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
            if (body.isJsonObject()) {
                list.add(body);
            }
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                add(o.get("lat").getAsDouble(), o.get("lon").getAsDouble(), o.get("temp").getAsDouble(), o.get("weatherId").getAsInt());
            }
            Http.send(ex, 204, null, new byte[0]);
            return;
        }
        Map<String, String> q = Http.query(ex);
        JsonObject o = path.endsWith("/weather") && q.containsKey("lat") && q.containsKey("lon")
                ? nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))) : null;
        JsonObject answer = new JsonObject();
        if (o == null) {
            answer.addProperty("cod", "404");
            answer.addProperty("message", "no weather data for this place");
            Http.json(ex, 404, answer);
            return;
        }
        double celsius = o.get("temp").getAsDouble();
        String units = String.valueOf(q.get("units")).toLowerCase();
        double temp = units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
        JsonObject coord = new JsonObject();
        coord.addProperty("lat", o.get("lat").getAsDouble());
        coord.addProperty("lon", o.get("lon").getAsDouble());
        JsonObject weather = new JsonObject();
        weather.addProperty("id", o.get("weatherId").getAsInt());
        JsonArray weathers = new JsonArray();
        weathers.add(weather);
        JsonObject main = new JsonObject();
        main.addProperty("temp", temp);
        main.addProperty("temp_min", temp);
        main.addProperty("temp_max", temp);
        answer.add("coord", coord);
        answer.add("weather", weathers);
        answer.add("main", main);
        answer.addProperty("dt", System.currentTimeMillis() / 1000);
        answer.addProperty("cod", 200);
        Http.json(ex, 200, answer);
    }
}
