package co.alreza.app.controller.trip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.utils.PermissionUtils;
import co.alreza.app.model.jsonmodel.User;

/**
 * Test side of the trip-list jobs: trips another rider published on the backend replacement (through
 * its REST API, as that rider's app would), and the rows a trip list shows.
 */
final class TripsData {

    private TripsData() {
    }

    static JsonObject call(String method, String path, String token, JsonElement body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("alreza.api.url") + path.substring(1)).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("X-Auth-Token", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** A rider's account on the backend; returns its token. */
    static String rider(String fullName, String email) throws Exception {
        JsonObject b = new JsonObject();
        b.addProperty("email", email);
        b.addProperty("password", "secret1");
        b.addProperty("fullName", fullName);
        JsonObject r = call("POST", "/auth/signUp", null, b);
        if (!r.has("token")) {
            throw new AssertionError(r.toString());
        }
        return r.get("token").getAsString();
    }

    static JsonObject stop(String name, double lat, double lng, String placeId) {
        JsonObject c = new JsonObject();
        c.addProperty("lat", lat);
        c.addProperty("lng", lng);
        JsonObject stop = new JsonObject();
        stop.addProperty("name", name);
        stop.addProperty("placeId", placeId);
        stop.add("coordinate", c);
        return stop;
    }

    static JsonObject route(String id, String name, JsonObject start) {
        JsonObject route = new JsonObject();
        route.addProperty("id", id);
        route.addProperty("name", name);
        route.add("startPoint", start);
        route.addProperty("distance", 12.5);
        route.addProperty("totalAscent", 40);
        route.addProperty("totalDescent", 40);
        route.addProperty("updatedAt", System.currentTimeMillis());
        return route;
    }

    static void publish(String token, String path, JsonObject trip) throws Exception {
        JsonArray a = new JsonArray();
        a.add(trip);
        call("POST", path, token, a);
    }

    static void publishRoute(String token, String id, String name, JsonObject start) throws Exception {
        publish(token, "/routes", route(id, name, start));
    }

    static void publishEvent(String token, String id, String name, JsonObject start, long startTimestamp) throws Exception {
        JsonObject event = new JsonObject();
        event.addProperty("id", id);
        event.addProperty("name", name);
        event.add("startPoint", start);
        event.addProperty("startTimestamp", startTimestamp);
        event.addProperty("updatedAt", System.currentTimeMillis());
        JsonArray a = new JsonArray();
        a.add(event);
        call("POST", "/events", token, a);
    }

    /**
     * The app on its first start at a location fix: a guest opens the trips page, agrees to the
     * location prompt and grants the permission; returns the explore list.
     */
    static RecyclerView exploreAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        if (User.currentUser() == null) {
            User.newGuest().save();
        }
        Activity dashboard = AppLaunch.launch();
        ((View) dashboard.findViewById(R.id.img_logo).getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(dashboard).getNextStartedActivityForResult();
        Activity request = Robolectric.buildActivity(PermissionUtils.RequestActivity.class, asked.intent).setup().get();
        String[] permissions = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, permissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        request.onRequestPermissionsResult(0, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(dashboard).receiveResult(asked.intent, shadowOf(request).getResultCode(), null);
        return dashboard.findViewById(R.id.view_pager).findViewById(R.id.recyclerview);
    }

    /** The list laid out as a screen shows it. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The titles of the trip rows the list shows, in order. */
    static List<String> titles(RecyclerView list) {
        laidOut(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row showing a trip of this title. */
    static View row(RecyclerView list, String title) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }
}
