// Replacement for Strava's API as the app uses it: the OAuth token exchange (POST /oauth/token with client_id,
// client_secret and the login code; read by the StravaZpot stand-in through strava.base.url), and with the
// issued token (Authorization header) activity create (POST /api/v3/activities, form) and file upload
// (POST /api/v3/uploads, multipart). Activities and uploads are kept in memory: tests read activities() and
// uploads().
package replacement.strava;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import replacement.Http;

public class StravaServer implements HttpHandler {

    /** One stored upload: its text fields, and the file part's name and bytes. */
    public static class Upload {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String fileName;
        public byte[] file;
        public long athleteId;
    }

    private final Map<String, Long> athleteOfToken = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final List<JsonObject> activities = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private HttpServer server;

    public void start() throws IOException {
        server = Http.start(this);
    }

    public String url() {
        return Http.url(server);
    }

    public synchronized List<JsonObject> activities() {
        return new ArrayList<>(activities);
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = Http.body(ex);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (path.equals("/oauth/token")) {
            Map<String, String> form = type.startsWith("application/json") ? jsonFields(body) : Http.params(new String(body, StandardCharsets.UTF_8));
            form.putAll(Http.query(ex));
            String code = form.get("code");
            // Only the presence of code and client_id is checked and client_secret is ignored,
            // whereas Strava rejects a wrong secret; each code is accepted once.
            if (code == null || code.isEmpty() || form.get("client_id") == null || !usedCodes.add(code)) {
                Http.json(ex, 400, error("code", "invalid"));
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            long athleteId = athleteOfToken.size() + 1;
            athleteOfToken.put(token, athleteId);
            JsonObject athlete = new JsonObject();
            athlete.addProperty("id", athleteId);
            JsonObject answer = new JsonObject();
            // The answer has no refresh_token or expiry fields, unlike Strava's token response,
            // and tokens here never expire.
            answer.addProperty("access_token", token);
            answer.addProperty("token_type", "Bearer");
            answer.add("athlete", athlete);
            Http.json(ex, 200, answer);
            return;
        }
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        Long athleteId = athleteOfToken.get(auth.startsWith("Bearer ") ? auth.substring(7) : auth);
        if (athleteId == null) {
            Http.json(ex, 401, error("access_token", "invalid"));
        } else if (path.equals("/api/v3/activities") && "POST".equals(ex.getRequestMethod())) {
            JsonObject activity = new JsonObject();
            activity.addProperty("id", activities.size() + 1);
            // Every form value is kept as a JSON string and no field is required, whereas Strava
            // requires name, type, start_date_local and elapsed_time.
            for (Map.Entry<String, String> f : Http.params(new String(body, StandardCharsets.UTF_8)).entrySet()) {
                activity.addProperty(f.getKey(), f.getValue());
            }
            JsonObject athlete = new JsonObject();
            athlete.addProperty("id", athleteId);
            activity.add("athlete", athlete);
            activities.add(activity);
            Http.json(ex, 201, activity);
        } else if (path.equals("/api/v3/uploads") && "POST".equals(ex.getRequestMethod()) && type.startsWith("multipart/")) {
            Upload upload = multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            upload.athleteId = athleteId;
            if (upload.file == null) {
                Http.json(ex, 400, error("file", "missing"));
                return;
            }
            uploads.add(upload);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", uploads.size());
            answer.addProperty("external_id", upload.fileName);
            answer.add("error", JsonNull.INSTANCE);
            // The status stays fixed and activity_id stays null, because this stub never turns an
            // upload into an activity as Strava does.
            answer.addProperty("status", "Your activity is still being processed.");
            answer.add("activity_id", JsonNull.INSTANCE);
            Http.json(ex, 201, answer);
        } else {
            Http.json(ex, 404, error("path", "not found"));
        }
    }

    private static Map<String, String> jsonFields(byte[] body) {
        Map<String, String> map = new HashMap<>();
        JsonElement e = new com.google.gson.JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
            map.put(f.getKey(), f.getValue().getAsString());
        }
        return map;
    }

    private static Upload multipart(byte[] body, String boundary) {
        Upload upload = new Upload();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                upload.fileName = fileName;
                upload.file = bytes;
            } else if (name != null) {
                upload.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return upload;
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static JsonObject error(String field, String code) {
        // Errors carry only a message, without the errors array that Strava adds.
        JsonObject answer = new JsonObject();
        answer.addProperty("message", field + " " + code);
        return answer;
    }
}
