// Replacement for the app's backend REST API (VDServer; spec in the project notes, server.md §0-§1): the called
// endpoints only, data in memory, gzip request bodies inflated, every answer in the {code, message, result}
// envelope with the error codes the app acts on (sign-in 1 = no such account, reset 2 = no such account,
// sign-up 3 = account exists), uploads echoing each item's updatedAt in order, the user taken from the
// X-Auth-Token header. After a write it pushes the matching *Update to the users concerned (comments also to the
// members of the trip's channel) through the socket replacement. A new message to a rider who has blocked its sender
// is kept for the sender only. Run data: POST /control/releaseInfo {version,
// platform}; default photos are the objects of the S3 replacement under <photoType>/ in bucket alreza-images; event
// forecasts come from the weather replacement.
package replacement.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import replacement.Geo;
import replacement.Http;
import replacement.google.GoogleWebServices;
import replacement.s3.S3Server;
import replacement.socket.SocketServer;
import replacement.weather.WeatherServer;

public class BackendServer implements HttpHandler {

    private static final long DAY = 24 * 3600 * 1000L;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> facebookUsers = new HashMap<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> participants = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> rideSummaries = new HashMap<>();
    private final Map<String, Set<String>> hiddenEvents = new HashMap<>();
    private final Map<String, JsonObject> routes = new LinkedHashMap<>();
    private final Map<String, JsonObject> eventComments = new LinkedHashMap<>();
    private final Map<String, JsonObject> routeComments = new LinkedHashMap<>();
    private final Map<String, JsonObject> workouts = new LinkedHashMap<>();
    private final Map<String, String> workoutOwners = new HashMap<>();
    private final Map<String, JsonElement> workoutLocations = new HashMap<>();
    private final Map<String, JsonElement> workoutChartData = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> savedRoutes = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> blockedUsers = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> achievements = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> conversations = new HashMap<>();
    private final Map<String, JsonObject> messages = new LinkedHashMap<>();
    /** Ids of the messages sent while their receiver blocked the sender: never delivered to the receiver. */
    private final Set<String> withheld = new LinkedHashSet<>();
    private final Map<String, List<JsonObject>> notifications = new HashMap<>();
    private final Map<String, Long> notificationReadTimes = new HashMap<>();
    private JsonObject releaseInfo;
    private int notificationCount;

    private final S3Server s3;
    private final WeatherServer weather;
    private final GoogleWebServices google;
    private SocketServer socket;
    private HttpServer server;

    public BackendServer(S3Server s3, WeatherServer weather, GoogleWebServices google) {
        this.s3 = s3;
        this.weather = weather;
        this.google = google;
    }

    public void start(SocketServer socket) throws IOException {
        this.socket = socket;
        server = Http.start(this);
    }

    public String url() {
        return Http.url(server);
    }

    /** The emails that asked for a password reset, in order. */
    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    public synchronized String pushToken(String userId) {
        return pushTokens.get(userId);
    }

    public synchronized String userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** A stored JSON object of one kind ("users", "events", "routes", "workouts", "messages"...) by id. */
    public synchronized JsonObject stored(String kind, String id) {
        switch (kind) {
            case "users": return users.get(id);
            case "events": return events.containsKey(id) ? event(id) : null;
            case "routes": return routes.get(id);
            case "workouts": return workouts.get(id);
            case "eventComments": return eventComments.get(id);
            case "routeComments": return routeComments.get(id);
            case "messages": return messages.get(id);
            default: throw new IllegalArgumentException(kind);
        }
    }

    /** The locations or chart data ("locations" / "chartdata") uploaded for a workout. */
    public synchronized JsonElement workoutData(String workoutId, String kind) {
        return (kind.equals("locations") ? workoutLocations : workoutChartData).get(workoutId);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String m = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String[] s = path.split("/");
        Map<String, String> q = Http.query(ex);
        JsonElement body = Http.json(ex);
        String me = userOfToken(ex.getRequestHeaders().getFirst("X-Auth-Token"));
        boolean open = s.length > 1 && (Arrays.asList("releaseInfo", "auth", "trips", "info", "control").contains(s[1])
                || is(m, s, "GET /users/search") || is(m, s, "GET /events/*/weatherForecast")
                || m.equals("GET") && s.length == 3 && (s[1].equals("events") || s[1].equals("routes")) && !s[2].equals("previousParticipants"));
        if (!open && me == null) {
            fail(ex, 401, 401, "X-Auth-Token missing or unknown");
            return;
        }
        JsonObject r = new JsonObject();
        long now = System.currentTimeMillis();

        if (is(m, s, "POST /control/releaseInfo")) {
            releaseInfo = body.getAsJsonObject();
        } else if (is(m, s, "GET /releaseInfo/*")) {
            if (releaseInfo == null) {
                fail(ex, 404, 404, "no release");
                return;
            }
            JsonObject info = releaseInfo.deepCopy();
            info.addProperty("platform", s[2]);
            r.add("releaseInfo", info);

        } else if (is(m, s, "POST /auth/signIn")) {
            JsonObject b = body.getAsJsonObject();
            String id = userWithEmail(str(b, "email"));
            if (id == null) {
                fail(ex, 404, 1, "account not found");
                return;
            }
            if (!passwords.get(id).equals(str(b, "password"))) {
                fail(ex, 401, 4, "wrong password");
                return;
            }
            login(r, id);
        } else if (is(m, s, "POST /auth/signIn/facebook")) {
            String accessToken = str(body.getAsJsonObject(), "access_token");
            if (accessToken == null || accessToken.isEmpty()) {
                fail(ex, 400, 400, "access_token missing");
                return;
            }
            if (!facebookUsers.containsKey(accessToken)) {
                facebookUsers.put(accessToken, newUser(null, "", now));
            }
            login(r, facebookUsers.get(accessToken));
        } else if (is(m, s, "POST /auth/signUp")) {
            JsonObject b = body.getAsJsonObject();
            String email = str(b, "email");
            if (email == null || userWithEmail(email) != null) {
                fail(ex, 409, 3, "user exists");
                return;
            }
            String id = newUser(email, b.has("fullName") ? str(b, "fullName") : str(b, "name"), now);
            passwords.put(id, str(b, "password"));
            r.add("user", users.get(id));
            r.addProperty("token", newToken(id));
        } else if (is(m, s, "POST /auth/reset-password")) {
            String email = str(body.getAsJsonObject(), "email");
            if (userWithEmail(email) == null) {
                fail(ex, 404, 2, "account not found");
                return;
            }
            passwordResets.add(email);

        } else if (is(m, s, "GET /trips/explore/autoComplete")) {
            String keyword = q.getOrDefault("keyword", "").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonObject u : users.values()) {
                if (contains(u, "fullName", keyword)) {
                    found.add(u);
                }
            }
            r.add("user", found);
            r.add("route", matching(publicTrips(routes.values(), null), "name", keyword));
            r.add("event", matching(publicTrips(events(), null), "name", keyword));
        } else if (s.length == 3 && m.equals("GET") && s[1].equals("trips") && s[2].startsWith("exploreBy")) {
            explore(r, s[2], q, me);

        } else if (is(m, s, "GET /users/search")) {
            String keyword = q.getOrDefault("keyword", "").toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject u : users.values()) {
                if (contains(u, "fullName", keyword) || contains(u, "email", keyword)) {
                    found.add(simpleUser(str(u, "id")));
                }
            }
            r.add("users", page(found, q));
        } else if (is(m, s, "GET /users/*")) {
            if (!users.containsKey(s[2])) {
                fail(ex, 404, 404, "no such user");
                return;
            }
            profile(r, s[2]);
        } else if (is(m, s, "PUT /users/*")) {
            if (!s[2].equals(me)) {
                fail(ex, 403, 403, "not this user");
                return;
            }
            JsonObject user = clean(body.getAsJsonObject());
            user.addProperty("id", me);
            if (!user.has("email")) {
                user.add("email", users.get(me).get("email"));
            }
            users.put(me, user);
            r.add("updatedAt", user.get("updatedAt"));
            JsonObject content = new JsonObject();
            content.add("user", user);
            socket.push(Collections.singleton(me), "UserUpdate", content);
            push(related(me), "SimpleUserUpdate", "simpleUsers", list(simpleUser(me)));
        } else if (is(m, s, "PUT /users/*/savedRoutes")) {
            r.add("updatedAts", keep(perUser(savedRoutes, me), body, "routeId"));
            push(Collections.singleton(me), "SavedRouteUpdate", "savedRoutes", body);
        } else if (is(m, s, "PUT /users/*/blockedUsers")) {
            r.add("updatedAts", keep(perUser(blockedUsers, me), body, "userId"));
            push(Collections.singleton(me), "BlockedUserUpdate", "blockedUsers", body);
        } else if (is(m, s, "POST /users/*/achievements")) {
            keep(perUser(achievements, me), body, "id");
            push(Collections.singleton(me), "AchievementUpdate", "achievements", body);
        } else if (is(m, s, "POST /users/*/pushToken")) {
            pushTokens.put(me, str(body.getAsJsonObject(), "token"));
        } else if (is(m, s, "GET /users/*/workouts/*")) {
            r.add("workouts", newer(workoutsOf(me), Long.parseLong(s[4]), "updatedAt"));
        } else if (is(m, s, "GET /users/*/notifications")) {
            List<JsonObject> list = new ArrayList<>();
            long after = Long.parseLong(q.getOrDefault("updatedAfter", "-1"));
            long before = Long.parseLong(q.getOrDefault("createdBefore", String.valueOf(Long.MAX_VALUE)));
            for (JsonObject n : notifications.getOrDefault(me, Collections.emptyList())) {
                if (num(n, "createdAt") > after && num(n, "createdAt") < before) {
                    list.add(0, n);
                }
            }
            r.add("notifications", page(list, q));
        } else if (is(m, s, "GET /users/*/notificationReadTime")) {
            r.addProperty("timestamp", notificationReadTimes.getOrDefault(me, 0L));
        } else if (is(m, s, "POST /users/*/notificationReadTime")) {
            long time = num(body.getAsJsonObject(), "timestamp");
            if (time > notificationReadTimes.getOrDefault(me, 0L)) {
                notificationReadTimes.put(me, time);
                JsonObject content = new JsonObject();
                content.addProperty("timestamp", time);
                socket.push(Collections.singleton(me), "NotificationReadTimeUpdate", content);
            }
        } else if (is(m, s, "POST /users/*/markNotificationRead")) {
            for (JsonObject n : notifications.getOrDefault(me, Collections.emptyList())) {
                for (JsonElement id : body.getAsJsonArray()) {
                    if (n.get("id").getAsInt() == id.getAsInt()) {
                        n.addProperty("isRead", true);
                        n.addProperty("updatedAt", now);
                    }
                }
            }

        } else if (is(m, s, "POST /events")) {
            JsonArray updatedAts = new JsonArray();
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject event = clean(e.getAsJsonObject());
                String id = str(event, "id");
                JsonObject old = events.get(id);
                if (old != null && !me.equals(str(old, "hostId"))) {
                    fail(ex, 403, 403, "only the host edits an event");
                    return;
                }
                event.remove("participants");
                event.addProperty("hostId", me);
                events.put(id, event);
                Map<String, JsonObject> members = perUser(participants, id);
                if (!members.containsKey(me)) {
                    members.put(me, participant(id, me, "Joined", now));
                }
                updatedAts.add(event.get("updatedAt"));
                push(concerned(id), "EventUpdate", "events", list(event(id)));
            }
            r.add("updatedAts", updatedAts);
        } else if (is(m, s, "GET /events/previousParticipants")) {
            Set<String> ids = new LinkedHashSet<>();
            for (String eventId : events.keySet()) {
                if (joined(eventId, me)) {
                    for (JsonObject p : participants.get(eventId).values()) {
                        if (joined(eventId, str(p, "userId")) && !me.equals(str(p, "userId"))) {
                            ids.add(str(p, "userId"));
                        }
                    }
                }
            }
            List<JsonObject> list = new ArrayList<>();
            for (String id : ids) {
                list.add(simpleUser(id));
            }
            r.add("previousParticipants", page(list, q));
        } else if (is(m, s, "POST /events/hide")) {
            JsonArray ids = body.getAsJsonArray();
            for (JsonElement id : ids) {
                hiddenEvents.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(id.getAsString());
            }
            JsonObject content = new JsonObject();
            content.add("hiddenEventIds", ids);
            socket.push(Collections.singleton(me), "EventHidden", content);
        } else if (is(m, s, "POST /events/comment")) {
            r.add("updatedAts", comments(body, "eventId", eventComments, me));
        } else if (is(m, s, "GET /events/*")) {
            if (!events.containsKey(s[2])) {
                fail(ex, 404, 404, "no such event");
                return;
            }
            r.add("event", event(s[2]));
        } else if (is(m, s, "DELETE /events/*")) {
            JsonObject event = events.get(s[2]);
            if (event == null || !me.equals(str(event, "hostId"))) {
                fail(ex, event == null ? 404 : 403, event == null ? 404 : 403, "not your event");
                return;
            }
            event.addProperty("deleted", true);
            event.addProperty("updatedAt", now);
            JsonObject content = new JsonObject();
            content.addProperty("eventId", s[2]);
            Set<String> concerned = concerned(s[2]);
            socket.push(concerned, "EventDeleted", content);
            for (String userId : concerned) {
                if (!userId.equals(me)) {
                    notify(userId, me, "nt_title_event_deleted", "nt_body_event_deleted", s[2], str(event, "name"));
                }
            }
        } else if (is(m, s, "POST /events/*/join") || is(m, s, "POST /events/*/decline")) {
            JsonObject event = events.get(s[2]);
            if (event == null || bool(event, "deleted")) {
                r.addProperty("result", false);
            } else {
                changeParticipants(s[2], Collections.singletonList(me), s[3].equals("join") ? "Joined" : "Declined", now);
            }
        } else if (is(m, s, "POST /events/*/invite")) {
            if (!events.containsKey(s[2]) || !joined(s[2], me)) {
                fail(ex, 403, 403, "not a member of this event");
                return;
            }
            List<String> invited = new ArrayList<>();
            for (JsonElement id : body.getAsJsonArray()) {
                JsonObject p = participants.get(s[2]).get(id.getAsString());
                if (users.containsKey(id.getAsString()) && (p == null || !str(p, "state").equals("Joined"))) {
                    invited.add(id.getAsString());
                    notify(id.getAsString(), me, "nt_title_event_invitation", "nt_body_event_invitation", s[2], str(events.get(s[2]), "name"));
                }
            }
            changeParticipants(s[2], invited, "Invited", now);
            push(new LinkedHashSet<>(invited), "EventUpdate", "events", list(event(s[2])));
        } else if (is(m, s, "DELETE /events/*/participants/*")) {
            JsonObject event = events.get(s[2]);
            JsonObject p = event == null ? null : participants.get(s[2]).get(s[4]);
            if (p == null || !me.equals(str(event, "hostId"))) {
                fail(ex, p == null ? 404 : 403, p == null ? 404 : 403, "no such participant of your event");
                return;
            }
            Set<String> concerned = concerned(s[2]);
            p.addProperty("deleted", true);
            p.addProperty("updatedAt", now);
            pushParticipants(concerned, s[2], list(p));
        } else if (is(m, s, "POST /events/*/rideSummary")) {
            JsonObject summary = clean(body.getAsJsonObject());
            summary.addProperty("eventId", s[2]);
            summary.addProperty("userId", me);
            perUser(rideSummaries, s[2]).put(me, summary);
            JsonObject content = new JsonObject();
            content.addProperty("eventId", s[2]);
            content.add("rideSummaries", list(rideSummaries.get(s[2]).values()));
            socket.push(concerned(s[2]), "RideSummaryUpdate", content);
        } else if (is(m, s, "GET /events/*/weatherForecast")) {
            JsonObject event = events.get(s[2]);
            JsonObject at = event == null ? null : coordinate(event);
            JsonObject observed = at == null ? null : weather.nearest(num(at, "lat"), num(at, "lng"));
            if (observed == null) {
                fail(ex, 404, 404, "no forecast");
                return;
            }
            JsonObject forecast = new JsonObject();
            forecast.addProperty("eventId", s[2]);
            forecast.add("temperature", observed.get("temp"));
            forecast.add("weatherId", observed.get("weatherId"));
            forecast.add("timestamp", event.get("startTimestamp"));
            r.add("weatherForecast", forecast);
        } else if (is(m, s, "GET /events/*/comments") || is(m, s, "GET /routes/*/comments")) {
            boolean ofEvent = s[1].equals("events");
            List<JsonObject> list = new ArrayList<>();
            long before = Long.parseLong(q.getOrDefault("createdBefore", String.valueOf(Long.MAX_VALUE)));
            for (JsonObject c : (ofEvent ? eventComments : routeComments).values()) {
                if (s[2].equals(str(c, ofEvent ? "eventId" : "routeId")) && num(c, "createdAt") < before) {
                    list.add(c);
                }
            }
            list.sort(Comparator.comparingLong((JsonObject c) -> num(c, "createdAt")).reversed());
            List<JsonObject> page = new ArrayList<>(list.subList(0, Math.min(list.size(), Integer.parseInt(q.getOrDefault("pageSize", "30")))));
            // the newest page before the cursor, oldest first: the comment screen puts it in front of the ones it shows
            Collections.reverse(page);
            r.add("comments", list(page));

        } else if (is(m, s, "POST /routes")) {
            JsonArray updatedAts = new JsonArray();
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject route = clean(e.getAsJsonObject());
                JsonObject old = routes.get(str(route, "id"));
                if (old != null && !me.equals(str(old, "creatorId"))) {
                    fail(ex, 403, 403, "only the creator edits a route");
                    return;
                }
                route.addProperty("creatorId", me);
                route.add("creator", users.get(me));
                if (old != null && !route.has("views")) {
                    route.add("views", old.get("views"));
                }
                routes.put(str(route, "id"), route);
                updatedAts.add(route.get("updatedAt"));
                push(Collections.singleton(me), "RouteUpdate", "routes", list(route));
            }
            r.add("updatedAts", updatedAts);
        } else if (is(m, s, "POST /routes/comment")) {
            r.add("updatedAts", comments(body, "routeId", routeComments, me));
        } else if (is(m, s, "GET /routes/*")) {
            if (!routes.containsKey(s[2])) {
                fail(ex, 404, 404, "no such route");
                return;
            }
            r.add("route", routes.get(s[2]));
        } else if (is(m, s, "PUT /routes/*/views")) {
            JsonObject route = routes.get(s[2]);
            if (route == null) {
                fail(ex, 404, 404, "no such route");
                return;
            }
            route.addProperty("views", num(route, "views") + num(body.getAsJsonObject(), "diff"));

        } else if (is(m, s, "POST /workouts")) {
            JsonArray updatedAts = new JsonArray();
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject workout = clean(e.getAsJsonObject());
                workout.remove("locationDataList");
                workout.remove("chartDataList");
                String owner = workoutOwners.putIfAbsent(str(workout, "id"), me);
                if (owner != null && !owner.equals(me)) {
                    fail(ex, 403, 403, "not your workout");
                    return;
                }
                workouts.put(str(workout, "id"), workout);
                updatedAts.add(workout.get("updatedAt"));
            }
            r.add("updatedAts", updatedAts);
            push(Collections.singleton(me), "WorkoutUpdate", "workouts", body);
        } else if (s.length == 4 && s[1].equals("workouts") && (s[3].equals("locations") || s[3].equals("chartdata"))) {
            if (!me.equals(workoutOwners.get(s[2]))) {
                fail(ex, 404, 404, "no such workout of yours");
                return;
            }
            Map<String, JsonElement> data = s[3].equals("locations") ? workoutLocations : workoutChartData;
            if (m.equals("POST")) {
                data.put(s[2], body);
            } else {
                r.add(s[3].equals("locations") ? "locations" : "chartData", data.getOrDefault(s[2], new JsonArray()));
            }

        } else if (is(m, s, "GET /conversations/*/messages")) {
            List<JsonObject> list = new ArrayList<>();
            long before = Long.parseLong(q.getOrDefault("createdBefore", String.valueOf(Long.MAX_VALUE)));
            for (JsonObject message : messages.values()) {
                JsonObject seen = messageFor(message, me);
                if (seen != null && s[2].equals(str(seen, "conversationId")) && num(seen, "createdAt") < before) {
                    list.add(seen);
                }
            }
            list.sort(Comparator.comparingLong((JsonObject c) -> num(c, "createdAt")).reversed());
            List<JsonObject> page = new ArrayList<>(list.subList(0, Math.min(list.size(), Integer.parseInt(q.getOrDefault("pageSize", "30")))));
            // the newest page before the cursor, oldest first: the chat puts it in front of the ones it shows
            Collections.reverse(page);
            r.add("messages", list(page));
        } else if (is(m, s, "POST /conversations")) {
            r.add("updatedAts", keep(perUser(conversations, me), body, "id"));
        } else if (is(m, s, "POST /conversations/messages")) {
            JsonArray updatedAts = new JsonArray();
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject message = clean(e.getAsJsonObject());
                message.addProperty("senderId", me);
                JsonObject block = perUser(blockedUsers, str(message, "conversationId")).get(me);
                if (!messages.containsKey(str(message, "id")) && block != null && bool(block, "blocked")) {
                    withheld.add(str(message, "id"));
                }
                messages.put(str(message, "id"), message);
                updatedAts.add(message.get("updatedAt"));
                for (String userId : Arrays.asList(me, str(message, "conversationId"))) {
                    JsonObject seen = messageFor(message, userId);
                    if (seen != null) {
                        if (users.containsKey(str(seen, "conversationId"))) {
                            push(Collections.singleton(userId), "SimpleUserUpdate", "simpleUsers", list(simpleUser(str(seen, "conversationId"))));
                        }
                        push(Collections.singleton(userId), "MessageUpdate", "messages", list(seen));
                    }
                }
            }
            r.add("updatedAts", updatedAts);

        } else if (is(m, s, "GET /info/photo/*/*")) {
            JsonArray files = new JsonArray();
            for (String key : s3.keys("alreza-images", s[3] + "/")) {
                if (s3.object("alreza-images", key).lastModified > Long.parseLong(s[4])) {
                    JsonObject file = new JsonObject();
                    file.addProperty("fileName", key.substring(s[3].length() + 1)); // the app puts "<type>/" before it
                    files.add(file);
                }
            }
            r.addProperty("photoType", s[3]);
            r.add("photoFiles", files);
        } else {
            fail(ex, 404, 404, "no such endpoint: " + m + " " + path);
            return;
        }
        if (path.startsWith("/control/")) {
            Http.send(ex, 204, null, new byte[0]);
            return;
        }
        r.addProperty("code", 0);
        if (!r.has("message")) {
            r.addProperty("message", "");
        }
        if (!r.has("result")) {
            r.addProperty("result", true);
        }
        Http.json(ex, 200, r);
    }

    // ---- the socket replacement asks these ----

    /** The *Update batches for a user with what changed after the given time (SyncCommand). */
    public synchronized List<JsonObject> syncBatches(String me, long after) {
        List<JsonObject> out = new ArrayList<>();
        if (me == null || !users.containsKey(me)) {
            return out;
        }
        // the users first: conversations and participants refer to them
        List<JsonObject> others = new ArrayList<>();
        for (String id : related(me)) {
            if (num(users.get(id), "updatedAt") > after) {
                others.add(simpleUser(id));
            }
        }
        batch(out, "SimpleUserUpdate", "simpleUsers", others);
        List<JsonObject> myEvents = new ArrayList<>();
        List<JsonObject> comments = new ArrayList<>();
        for (String id : events.keySet()) {
            if (concerned(id).contains(me)) {
                if (num(events.get(id), "updatedAt") > after) {
                    myEvents.add(event(id));
                }
                out.addAll(eventChannel(id, after, false));
            }
        }
        batch(out, "EventUpdate", "events", myEvents);
        List<JsonObject> myRoutes = new ArrayList<>();
        for (JsonObject route : routes.values()) {
            boolean saved = perUser(savedRoutes, me).containsKey(str(route, "id"));
            if (me.equals(str(route, "creatorId")) || saved) {
                if (num(route, "updatedAt") > after) {
                    myRoutes.add(route);
                }
                for (JsonObject c : routeComments.values()) {
                    if (str(route, "id").equals(str(c, "routeId")) && num(c, "updatedAt") > after) {
                        comments.add(c);
                    }
                }
            }
        }
        batch(out, "RouteUpdate", "routes", myRoutes);
        batch(out, "RouteCommentUpdate", "comments", comments);
        batch(out, "SavedRouteUpdate", "savedRoutes", newer(perUser(savedRoutes, me).values(), after, "updatedAt"));
        batch(out, "WorkoutUpdate", "workouts", newer(workoutsOf(me), after, "updatedAt"));
        batch(out, "AchievementUpdate", "achievements", newer(perUser(achievements, me).values(), after, "updatedAt"));
        batch(out, "BlockedUserUpdate", "blockedUsers", newer(perUser(blockedUsers, me).values(), after, "updatedAt"));
        List<JsonObject> seen = new ArrayList<>();
        for (JsonObject message : messages.values()) {
            JsonObject mine = messageFor(message, me);
            if (mine != null && num(mine, "updatedAt") > after) {
                seen.add(mine);
            }
        }
        batch(out, "MessageUpdate", "messages", seen);
        batch(out, "NotificationUpdate", "notifications", newer(notifications.getOrDefault(me, Collections.emptyList()), after, "updatedAt"));
        if (notificationReadTimes.getOrDefault(me, 0L) > after) {
            JsonObject content = new JsonObject();
            content.addProperty("timestamp", notificationReadTimes.get(me));
            out.add(message("NotificationReadTimeUpdate", content));
        }
        if (num(users.get(me), "updatedAt") > after) {
            JsonObject content = new JsonObject();
            content.add("user", users.get(me));
            out.add(message("UserUpdate", content));
        }
        return out;
    }

    /** What a member joining a channel gets before the join response: the trip and what changed after the time. */
    public synchronized List<JsonObject> channelData(boolean event, String id, long after) {
        List<JsonObject> out = new ArrayList<>();
        if (event && events.containsKey(id)) {
            if (num(events.get(id), "updatedAt") > after) {
                batch(out, "EventUpdate", "events", list(event(id)));
            }
            out.addAll(eventChannel(id, after, true));
        } else if (!event && routes.containsKey(id)) {
            batch(out, "RouteUpdate", "routes", newer(list(routes.get(id)), after, "updatedAt"));
            List<JsonObject> comments = new ArrayList<>();
            for (JsonObject c : routeComments.values()) {
                if (id.equals(str(c, "routeId")) && num(c, "updatedAt") > after) {
                    comments.add(c);
                }
            }
            batch(out, "RouteCommentUpdate", "comments", comments);
        }
        return out;
    }

    private List<JsonObject> eventChannel(String id, long after, boolean allParticipants) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject content = new JsonObject();
        content.addProperty("eventId", id);
        JsonArray changed = newer(participants.get(id).values(), allParticipants ? -1 : after, "updatedAt");
        if (changed.size() > 0) {
            content.add("participants", changed);
            out.add(message("ParticipantUpdate", content));
        }
        JsonArray summaries = newer(perUser(rideSummaries, id).values(), after, "updatedAt");
        if (summaries.size() > 0) {
            content = new JsonObject();
            content.addProperty("eventId", id);
            content.add("rideSummaries", summaries);
            out.add(message("RideSummaryUpdate", content));
        }
        List<JsonObject> comments = new ArrayList<>();
        for (JsonObject c : eventComments.values()) {
            if (id.equals(str(c, "eventId")) && num(c, "updatedAt") > after) {
                comments.add(c);
            }
        }
        batch(out, "EventCommentUpdate", "comments", comments);
        return out;
    }

    // ---- helpers ----

    private static boolean is(String method, String[] s, String pattern) {
        String[] p = pattern.split(" ");
        String[] want = p[1].split("/");
        if (!method.equals(p[0]) || want.length != s.length) {
            return false;
        }
        for (int i = 0; i < want.length; i++) {
            if (!want[i].equals("*") && !want[i].equals(s[i])) {
                return false;
            }
        }
        return true;
    }

    private static void fail(HttpExchange ex, int status, int code, String message) throws IOException {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        r.addProperty("result", false);
        Http.json(ex, status, r);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static boolean contains(JsonObject o, String key, String lowerKeyword) {
        String value = str(o, key);
        return value != null && value.toLowerCase().contains(lowerKeyword);
    }

    private static <V> Map<String, V> perUser(Map<String, Map<String, V>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    private static JsonArray list(Collection<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    private static JsonArray list(JsonObject item) {
        return list(Collections.singletonList(item));
    }

    private static JsonArray newer(Iterable<?> items, long after, String key) {
        JsonArray a = new JsonArray();
        for (Object o : items) {
            if (num((JsonObject) o, key) > after) {
                a.add((JsonObject) o);
            }
        }
        return a;
    }

    private static JsonArray page(List<JsonObject> items, Map<String, String> q) {
        int size = Integer.parseInt(q.getOrDefault("pageSize", "30"));
        int from = Math.min(items.size(), Integer.parseInt(q.getOrDefault("pageNumber", "0")) * size);
        return list(items.subList(from, Math.min(items.size(), from + size)));
    }

    private static JsonObject message(String type, JsonObject content) {
        JsonObject o = new JsonObject();
        o.addProperty("messageType", type);
        o.add("content", content);
        return o;
    }

    private static void batch(List<JsonObject> out, String type, String key, Object items) {
        JsonArray array = items instanceof JsonArray ? (JsonArray) items : list((Collection<JsonObject>) items);
        if (array.size() > 0) {
            JsonObject content = new JsonObject();
            content.add(key, array);
            out.add(message(type, content));
        }
    }

    /** A copy as stored: what the server keeps is never dirty on the client that receives it. */
    private static JsonObject clean(JsonObject o) {
        JsonObject copy = o.deepCopy();
        copy.remove("dirty");
        return copy;
    }

    /** Stores each item under its key and returns their updatedAts in the order sent. */
    private static JsonArray keep(Map<String, JsonObject> into, JsonElement items, String key) {
        JsonArray updatedAts = new JsonArray();
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject item = clean(e.getAsJsonObject());
            into.put(str(item, key), item);
            updatedAts.add(item.get("updatedAt"));
        }
        return updatedAts;
    }

    private void push(Set<String> userIds, String type, String key, JsonElement items) {
        JsonObject content = new JsonObject();
        JsonArray cleaned = new JsonArray();
        for (JsonElement e : items.getAsJsonArray()) {
            cleaned.add(clean(e.getAsJsonObject()));
        }
        content.add(key, cleaned);
        socket.push(userIds, type, content);
    }

    private String userWithEmail(String email) {
        for (JsonObject u : users.values()) {
            if (email != null && email.equalsIgnoreCase(str(u, "email"))) {
                return str(u, "id");
            }
        }
        return null;
    }

    private String newUser(String email, String fullName, long now) {
        JsonObject user = new JsonObject();
        String id = UUID.randomUUID().toString();
        user.addProperty("id", id);
        user.addProperty("email", email);
        user.addProperty("fullName", fullName);
        user.addProperty("updatedAt", now);
        users.put(id, user);
        return id;
    }

    private String newToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    private void login(JsonObject r, String userId) {
        profile(r, userId);
        r.addProperty("token", newToken(userId));
    }

    private void profile(JsonObject r, String userId) {
        double distance = 0;
        long ascent = 0;
        for (JsonObject w : workoutsOf(userId)) {
            if (!bool(w, "deleted")) {
                distance += w.has("distance") ? w.get("distance").getAsDouble() : 0;
                ascent += w.has("totalAscent") ? w.get("totalAscent").getAsDouble() : 0;
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("distance", distance);
        summary.addProperty("ascent", ascent);
        r.add("user", users.get(userId));
        r.add("workoutSummary", summary);
        r.add("achievements", list(perUser(achievements, userId).values()));
    }

    private List<JsonObject> workoutsOf(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : workouts.values()) {
            if (userId.equals(workoutOwners.get(str(w, "id")))) {
                list.add(w);
            }
        }
        return list;
    }

    private JsonObject simpleUser(String userId) {
        JsonObject user = users.get(userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", userId);
        o.addProperty("userId", userId);
        o.add("fullName", user.get("fullName"));
        o.add("avatarId", user.get("avatarId"));
        o.add("updatedAt", user.get("updatedAt"));
        return o;
    }

    private JsonObject participant(String eventId, String userId, String state, long now) {
        JsonObject p = new JsonObject();
        p.addProperty("id", eventId + userId);
        p.addProperty("eventId", eventId);
        p.addProperty("userId", userId);
        p.addProperty("state", state);
        p.addProperty("deleted", false);
        p.addProperty("updatedAt", now);
        p.add("user", simpleUser(userId));
        return p;
    }

    private void changeParticipants(String eventId, List<String> userIds, String state, long now) {
        List<JsonObject> changed = new ArrayList<>();
        for (String userId : userIds) {
            JsonObject p = participant(eventId, userId, state, now);
            participants.get(eventId).put(userId, p);
            changed.add(p);
        }
        pushParticipants(concerned(eventId), eventId, list(changed));
    }

    private void pushParticipants(Set<String> userIds, String eventId, JsonArray changed) {
        JsonObject content = new JsonObject();
        content.addProperty("eventId", eventId);
        content.add("participants", changed);
        socket.push(userIds, "ParticipantUpdate", content);
    }

    private boolean joined(String eventId, String userId) {
        JsonObject p = participants.getOrDefault(eventId, Collections.emptyMap()).get(userId);
        return p != null && !bool(p, "deleted") && "Joined".equals(str(p, "state"));
    }

    /** The host and every participant that is not removed. */
    private Set<String> concerned(String eventId) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(str(events.get(eventId), "hostId"));
        for (JsonObject p : participants.get(eventId).values()) {
            if (!bool(p, "deleted")) {
                ids.add(str(p, "userId"));
            }
        }
        return ids;
    }

    /** Users who share an event or a conversation with this one. */
    private Set<String> related(String me) {
        Set<String> ids = new LinkedHashSet<>();
        for (String eventId : events.keySet()) {
            Set<String> members = concerned(eventId);
            if (members.contains(me)) {
                ids.addAll(members);
            }
        }
        for (JsonObject message : messages.values()) {
            JsonObject seen = messageFor(message, me);
            if (seen != null) {
                ids.add(str(seen, "conversationId"));
            }
        }
        ids.remove(me);
        ids.retainAll(users.keySet());
        return ids;
    }

    /** The event as served: stored fields, its participants, its host and its route. */
    private JsonObject event(String id) {
        JsonObject event = events.get(id).deepCopy();
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject p : participants.get(id).values()) {
            if (!bool(p, "deleted")) {
                members.add(p);
            }
        }
        event.add("participants", list(members));
        event.add("host", simpleUser(str(event, "hostId")));
        if (routes.containsKey(str(event, "routeId"))) {
            event.add("route", routes.get(str(event, "routeId")));
        }
        return event;
    }

    private List<JsonObject> events() {
        List<JsonObject> list = new ArrayList<>();
        for (String id : events.keySet()) {
            list.add(event(id));
        }
        return list;
    }

    private static JsonObject coordinate(JsonObject trip) {
        JsonElement start = trip.get("startPoint");
        JsonElement c = start == null || !start.isJsonObject() ? null : start.getAsJsonObject().get("coordinate");
        return c == null || !c.isJsonObject() ? null : c.getAsJsonObject();
    }

    private List<JsonObject> publicTrips(Collection<JsonObject> trips, String me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : trips) {
            if (!bool(t, "deleted") && !bool(t, "isPrivate") && (me == null || !hiddenEvents.getOrDefault(me, Collections.emptySet()).contains(str(t, "id")))) {
                list.add(t);
            }
        }
        return list;
    }

    private static JsonArray matching(List<JsonObject> trips, String key, String lowerKeyword) {
        JsonArray a = new JsonArray();
        for (JsonObject t : trips) {
            if (contains(t, key, lowerKeyword)) {
                a.add(t);
            }
        }
        return a;
    }

    private void explore(JsonObject r, String by, Map<String, String> q, String me) {
        List<JsonObject> found = new ArrayList<>();
        String type = q.getOrDefault("queryType", "");
        if (!type.equals("route")) {
            found.addAll(publicTrips(events(), me));
        }
        if (!type.equals("event")) {
            found.addAll(publicTrips(routes.values(), me));
        }
        double[] center = null;
        String query;
        if (by.equals("exploreByCoordinate")) {
            center = new double[]{Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude"))};
            query = q.get("latitude") + "," + q.get("longitude");
        } else if (by.equals("exploreByPlaceId")) {
            query = q.getOrDefault("placeId", "");
            JsonObject place = google.place(query);
            if (place != null) {
                center = new double[]{place.get("lat").getAsDouble(), place.get("lng").getAsDouble()};
            }
        } else {
            query = q.getOrDefault(by.equals("exploreByKeyword") ? "keyword" : "userId", "");
        }
        final double[] at = center;
        double radiusM = Double.parseDouble(q.getOrDefault("radius", "10")) * 1000;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject t : found) {
            JsonObject c = coordinate(t);
            JsonElement placeId = t.has("startPoint") && t.get("startPoint").isJsonObject() ? t.getAsJsonObject("startPoint").get("placeId") : null;
            boolean hit;
            if (by.equals("exploreByKeyword")) {
                hit = contains(t, "name", query.toLowerCase()) || contains(t, "note", query.toLowerCase());
            } else if (by.equals("exploreByUserId")) {
                hit = query.equals(str(t, "hostId")) || query.equals(str(t, "creatorId"));
            } else {
                hit = placeId != null && !placeId.isJsonNull() && placeId.getAsString().equals(query)
                        || at != null && c != null && Geo.haversine(at[0], at[1], num2(c, "lat"), num2(c, "lng")) <= radiusM;
            }
            if (hit) {
                hits.add(t);
            }
        }
        if (at != null) {
            hits.sort(Comparator.comparingDouble((JsonObject t) -> coordinate(t) == null ? 0
                    : Geo.haversine(at[0], at[1], num2(coordinate(t), "lat"), num2(coordinate(t), "lng"))));
        }
        String first = q.get("orderById");
        hits.sort(Comparator.comparing((JsonObject t) -> !String.valueOf(first).equals(str(t, "id"))));
        List<JsonObject> eventHits = new ArrayList<>();
        List<JsonObject> routeHits = new ArrayList<>();
        for (JsonObject t : hits) {
            (t.has("hostId") ? eventHits : routeHits).add(t);
        }
        JsonArray highlights = new JsonArray();
        long now = System.currentTimeMillis();
        if ("true".equals(q.get("highlight"))) {
            for (JsonObject e : eventHits) {
                long start = num(e, "startTimestamp");
                if (start >= now && start < now + 7 * DAY) {
                    JsonObject h = e.deepCopy();
                    h.addProperty("highlightType", start < now + DAY ? "Today" : start < now + 2 * DAY ? "Tomorrow" : "This week");
                    highlights.add(h);
                }
            }
        }
        r.add("events", page(eventHits, q));
        r.add("routes", page(routeHits, q));
        r.add("highlightEvents", highlights);
        r.addProperty("result", !hits.isEmpty());
        r.addProperty("message", query);
    }

    private static double num2(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    /** Stores comments (author = the caller) and pushes them to the trip's members; returns the updatedAts. */
    private JsonArray comments(JsonElement body, String tripKey, Map<String, JsonObject> into, String me) {
        JsonArray updatedAts = new JsonArray();
        Map<String, List<JsonObject>> byTrip = new LinkedHashMap<>();
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject c = clean(e.getAsJsonObject());
            c.add("user", simpleUser(me));
            if (!c.has("deleted")) { // a new comment is stored as not deleted
                c.addProperty("deleted", false);
            }
            into.put(str(c, "id"), c);
            updatedAts.add(c.get("updatedAt"));
            byTrip.computeIfAbsent(str(c, tripKey), k -> new ArrayList<>()).add(c);
        }
        for (Map.Entry<String, List<JsonObject>> trip : byTrip.entrySet()) {
            boolean ofEvent = tripKey.equals("eventId");
            Set<String> members = ofEvent && events.containsKey(trip.getKey()) ? concerned(trip.getKey()) : new LinkedHashSet<>();
            if (!ofEvent && routes.containsKey(trip.getKey())) {
                members.add(str(routes.get(trip.getKey()), "creatorId"));
            }
            members.add(me);
            members.addAll(socket.channelUsers(trip.getKey()));
            push(members, ofEvent ? "EventCommentUpdate" : "RouteCommentUpdate", "comments", list(trip.getValue()));
        }
        return updatedAts;
    }

    /**
     * A message as one side sees it: its conversationId is the other side's user id. Null when the user is
     * neither side or deleted the conversation after the message was written.
     */
    private JsonObject messageFor(JsonObject message, String userId) {
        String sender = str(message, "senderId");
        String peer = userId.equals(sender) ? str(message, "conversationId") : sender;
        if (!userId.equals(sender) && (!userId.equals(str(message, "conversationId")) || withheld.contains(str(message, "id")))) {
            return null;
        }
        JsonObject conversation = perUser(conversations, userId).get(peer);
        if (conversation != null && num(conversation, "deletedAt") >= num(message, "createdAt")) {
            return null;
        }
        JsonObject seen = message.deepCopy();
        seen.addProperty("conversationId", peer);
        return seen;
    }

    private void notify(String userId, String senderId, String titleKey, String bodyKey, String eventId, String eventName) {
        long now = System.currentTimeMillis();
        JsonObject n = new JsonObject();
        n.addProperty("id", ++notificationCount);
        n.addProperty("createdAt", now);
        n.addProperty("updatedAt", now);
        n.addProperty("isRead", false);
        n.addProperty("titleKey", titleKey);
        n.addProperty("bodyKey", bodyKey);
        JsonArray args = new JsonArray();
        args.add(str(users.get(senderId), "fullName"));
        args.add(eventName);
        n.add("bodyArgs", args);
        JsonObject data = new JsonObject();
        data.addProperty("eventId", eventId);
        n.add("data", data);
        n.add("sender", users.get(senderId));
        notifications.computeIfAbsent(userId, k -> new ArrayList<>()).add(n);
        push(Collections.singleton(userId), "NotificationUpdate", "notifications", list(n));
    }
}
