/*
 * Runs two guided rides end to end on Robolectric: a solo ride along another rider's published
 * route to its finish zone, and a group ride on an event built on such a route, with a second
 * socket client acting as the host's phone. Both reuse RideJobsTest's per-test reset, its GPS fix
 * feed (fix and ride) and its dashboard, map, row and result helpers. signUp and publishRoute
 * create the other rider and the route directly through Server.vdServer, so the app under test
 * meets them only through its own loading. Teammate joins the event's channel on the replacement
 * socket, records every message it hears for heard to search, and sends BroadcastCommand frames
 * with ride info that the app must turn into one more map marker.
 */
package co.alreza.app.ui.workout.riding;

import static co.alreza.app.ui.workout.riding.RideJobsTest.fix;
import static co.alreza.app.ui.workout.riding.RideJobsTest.ride;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.net.URI;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.joda.time.DateTime;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.PolyUtil;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.controller.trip.FinishZoneActivity;
import co.alreza.app.controller.trip.summary.EventSummaryActivity;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;
import co.alreza.app.controller.trip.viewer.RouteViewerActivity;
import co.alreza.app.controller.workout.SaveConfirmActivity;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.daocustomtype.Coordinates;
import co.alreza.app.model.daocustomtype.Stops;
import co.alreza.app.model.jsonmodel.Coordinate;
import co.alreza.app.model.jsonmodel.LatLngBound;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.jsonmodel.request.SignUpRequest;
import co.alreza.app.model.jsonmodel.response.SignUpResponse;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.manager.GroupRideManager;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.app.model.server.Server;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/** Rides along a route, alone and with a group, and the riding notification. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "co.alreza.app.model.manager")
public class GuidedRideJobsTest {

    @BeforeClass
    public static void replacements() throws Exception {
        // Runs once before the class's tests; later calls to AppLaunch.replacements() reach the
        // same backend and socket by the same call.
        AppLaunch.replacements();
    }

    @Before
    public void freshProcess() throws Exception {
        // Borrows RideJobsTest's per-test reset by calling it on a throwaway instance.
        new RideJobsTest().freshProcess();
    }

    @Test
    public void routeRideToTheFinishZone() throws Exception {
        // The rider under test signs up through AppLaunch, while the route's owner is created
        // straight on the server, so the route belongs to another rider.
        AppLaunch.signUp("Guided", "guided@example.com", "secret1");
        Route route = publishRoute(signUp("Planner", "planner@example.com"), "North street");
        Activity dashboard = RideJobsTest.openDashboard();
        // as the explore list opens a route
        dashboard.startActivity(new Intent(dashboard, RouteViewerActivity.class)
                .putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", route.getId()));
        RouteViewerActivity viewer = (RouteViewerActivity) AppLaunch.follow(dashboard);
        // Waits until the route the viewer fetched can be loaded locally before start is tapped.
        AppLaunch.serveUntil(() -> TripUtils.loadRoute(route.getId()) != null);
        viewer.onStartClick(null);
        RidingActivity riding = (RidingActivity) AppLaunch.follow(viewer);
        // no fix yet: the rider starts anyway
        String dialog = AppLaunch.dialog();
        assertTrue(dialog.contains("Weak GPS signal") && dialog.contains("There is no accurate GPS position yet. Tap OK to start the ride anyway."));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // After the first fix the ride pager must be on page index 1.
        fix(0);
        assertEquals(1, ((ViewPager) riding.findViewById(R.id.vp_ride_page)).getCurrentItem());
        Workout workout = WorkoutManager.getInstance().getWorkout();
        // The workout takes its name from the route.
        assertEquals("North street", workout.getName());

        AppLaunch.runServices();
        ride(1, 15);
        // progress: the distance left to the finish zone has fallen from the route's 333 m
        double left = Preferences.getRouteManagerDistanceToFinishZone();
        // After fixes up to 15 of 30, the distance left must lie strictly between 100 and 250,
        // below the route's full length and above zero.
        assertTrue(left > 100 && left < 250);
        // Notification 777 is the riding notification, titled with the route name, two spaces and
        // RIDING.
        assertEquals("North street  RIDING", shadowOf(notifications()).getNotification(777).extras.getString("android.title"));
        // the host's player knows the finish sound (a second long)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + riding.getPackageName() + "/" + R.raw.whoop),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The remaining fixes reach the end of the street, and the riding screen opens
        // FinishZoneActivity.
        ride(16, 30);
        FinishZoneActivity finish = (FinishZoneActivity) AppLaunch.follow(riding);
        // Notification 0 carries the ride-finished title once the finish zone is reached.
        assertEquals(riding.getString(R.string.ride_finished_title), shadowOf(notifications()).getNotification(0).extras.getString("android.title"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Confirming the finish dialog and passing FinishZoneActivity's result back to riding
        // brings up the save screen.
        SaveConfirmActivity confirm = (SaveConfirmActivity) RideJobsTest.result(riding, finish);
        ((ViewGroup) confirm.findViewById(R.id.discard_button).getParent()).getChildAt(1).performClick();
        RideJobsTest.result(riding, confirm);
        Workout saved = VDDbHelper.getWorkoutDao().load(workout.getId());
        assertTrue(saved.getSaved());
        // The distance is stored in kilometres here: 0.33 within 0.01 agrees with the route's
        // 0.333.
        assertEquals(0.33, saved.getDistance(), 0.01);
        // the track starts at the first matched route point and only moves forward
        assertEquals(29, saved.getLocationDataList().size());
        // Checks each consecutive pair of the 29 points, which must hold as the fixes run north
        // along 121.5 E.
        for (int i = 1; i < 29; i++) {
            assertTrue(saved.getLocationDataList().get(i).getLatitude() >= saved.getLocationDataList().get(i - 1).getLatitude());
        }
    }

    @Test
    public void groupRideLive() throws Exception {
        User me = AppLaunch.signUp("Racer", "racer@example.com", "secret1");
        String[] host = signUp("Host", "host@example.com");
        Route route = publishRoute(host, "Club loop");
        // The event is built locally and posted as the host through createEvents: public, and
        // starting an hour from now.
        Event event = new Event();
        event.setId(UUID.randomUUID().toString());
        event.setName("Club loop ride");
        event.setRouteId(route.getId());
        event.setRoute(route);
        event.setStartDateTime(DateTime.now().plusHours(1));
        event.setIsPrivate(false);
        event.setStartPoint(route.getStartPoint());
        event.setUpdatedAt(System.currentTimeMillis());
        Server.vdServer.createEvents(host[1], "en", Collections.singletonList(event)).execute();

        Activity dashboard = RideJobsTest.openDashboard();
        AppLaunch.reconnectSocket();
        // as the events list opens a ride
        dashboard.startActivity(new Intent(dashboard, EventViewerActivity.class)
                .putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", event.getId()));
        EventViewerActivity viewer = (EventViewerActivity) AppLaunch.follow(dashboard);
        // Waits until both the event and its route are stored locally, then idles so the viewer
        // has handled them before join is tapped.
        AppLaunch.serveUntil(() -> TripUtils.loadEvent(event.getId()) != null && TripUtils.loadEvent(event.getId()).getRoute() != null);
        AppLaunch.idle();
        viewer.onJoinClick(null);
        // The join counts only once the backend's stored event mentions this rider's userId.
        AppLaunch.serveUntil(() -> AppLaunch.replacements().backend.stored("events", event.getId()).toString().contains(me.userId));
        // Connects as the host, using the token in host[1], and joins the event's channel.
        Teammate mate = new Teammate(host[1], event.getId());

        viewer.onStartClick(null);
        RidingActivity riding = (RidingActivity) AppLaunch.follow(viewer);
        // Confirms the dialog the riding screen shows on start.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        ride(0, 3);
        // After three fixes the app must have broadcast on the channel, and the host must have
        // heard a ChannelBroadcast naming this rider.
        AppLaunch.waitUntil(() -> mate.heard("ChannelBroadcast", me.userId));
        GoogleMap map = RideJobsTest.mapPage(riding).map;
        // Marker count before the host reports, so the teammate's marker can be found at this
        // index later.
        int markers = map.getMarkers().size();
        // The host reports a point on the same street with 0.27 left to the finish; row 5 must
        // then read 2/2 and exactly one marker must be added.
        mate.broadcast(25.0006, 121.5, 0.27);
        AppLaunch.waitUntil(() -> "2/2".equals(RideJobsTest.row(riding, 5)));
        assertEquals(markers + 1, map.getMarkers().size());

        riding.findViewById(R.id.btn_pin_teammates).performClick();
        Activity pin = AppLaunch.follow(riding);
        RecyclerView list = pin.findViewById(R.id.pin_teammates_rv);
        // Tapping the first listed teammate and passing the result back to riding must show the
        // info window of the teammate's marker.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        RideJobsTest.result(riding, pin);
        assertTrue(map.getMarkers().get(markers).isInfoWindowShown());

        // The ride action button shows the stop button; stopping leads to the save screen, and
        // saving an event ride ends on the event summary.
        riding.findViewById(R.id.ib_ride_action).performClick();
        riding.findViewById(R.id.btn_ride_stop).performClick();
        SaveConfirmActivity confirm = (SaveConfirmActivity) AppLaunch.follow(riding);
        ((ViewGroup) confirm.findViewById(R.id.discard_button).getParent()).getChildAt(1).performClick();
        assertEquals(EventSummaryActivity.class, RideJobsTest.result(riding, confirm).getClass());
        // The host must then hear a RideSummaryUpdate naming this rider.
        AppLaunch.waitUntil(() -> mate.heard("RideSummaryUpdate", me.userId));
    }

    /** The host's phone on the ride's channel: what it hears, and its own ride info. */
    public static class Teammate extends WebSocketClient {
        /**
         * Sent as channelId in every frame this client sends.
         */
        private final String eventId;
        /**
         * A CopyOnWriteArrayList, because onMessage adds from the client's socket thread while
         * heard reads from the test thread.
         */
        private final List<String> heard = new CopyOnWriteArrayList<>();

        /**
         * Sends the token in the X-Auth-Token header and blocks until the connection opens,
         * failing the test if it doesn't; the join frame's empty content gets its channelId from
         * send.
         */
        public Teammate(String token, String eventId) throws Exception {
            super(new URI(AppLaunch.replacements().socket.url()), Collections.singletonMap("X-Auth-Token", token));
            this.eventId = eventId;
            assertTrue(connectBlocking());
            send("JoinEventChannelCommand", new JsonObject());
        }

        /**
         * A plain substring match over every message heard so far, so the type and id may appear
         * anywhere in the text, in any field.
         */
        boolean heard(String type, String userId) {
            for (String text : heard) {
                if (text.contains(type) && text.contains(userId)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Builds content.message.rideInfo with location lat and lng, a fixed speed of 20.0 and
         * distanceToFinishZone; for example (25.0006, 121.5, 0.27) becomes rideInfo {location {lat
         * 25.0006, lng 121.5}, speed 20.0, distanceToFinishZone 0.27}.
         */
        public void broadcast(double lat, double lng, double toFinish) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", lat);
            location.addProperty("lng", lng);
            JsonObject rideInfo = new JsonObject();
            rideInfo.add("location", location);
            rideInfo.addProperty("speed", 20.0);
            rideInfo.addProperty("distanceToFinishZone", toFinish);
            JsonObject message = new JsonObject();
            message.add("rideInfo", rideInfo);
            JsonObject content = new JsonObject();
            content.add("message", message);
            send("BroadcastCommand", content);
        }

        /**
         * Adds channelId to the given content, changing the caller's object, and wraps it as
         * {messageType, content} before sending it as text.
         */
        private void send(String type, JsonObject content) {
            content.addProperty("channelId", eventId);
            JsonObject frame = new JsonObject();
            frame.addProperty("messageType", type);
            frame.add("content", content);
            send(frame.toString());
        }

        /**
         * Open, close and error callbacks do nothing; the constructor checks connectBlocking's
         * result, and only onMessage keeps data.
         */
        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            heard.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    static NotificationManager notifications() {
        // The notification service of Robolectric's application, read through its shadow to
        // inspect posted notifications.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static String[] signUp(String name, String email) throws Exception {
        // Signs up straight through the server API with password secret1 and returns {userId,
        // token}; callers use index 1 as the token.
        SignUpResponse r = Server.vdServer.signUp(new SignUpRequest(name, "secret1", email)).execute().body();
        return new String[] {r.user.userId, r.token};
    }

    /** Another rider's route along the fixes' street: 25.0000 → 25.0030 N at 121.5 E. */
    static Route publishRoute(String[] owner, String name) throws Exception {
        // Two points 0.003 degrees of latitude apart on one meridian, the same street the ride
        // fixes follow.
        List<LatLng> path = Arrays.asList(new LatLng(25.0, 121.5), new LatLng(25.003, 121.5));
        Route route = new Route();
        route.setId(UUID.randomUUID().toString());
        route.setName(name);
        // The full and overview paths are the same two-point encoded polyline.
        route.setEncodedPath(PolyUtil.encode(path));
        route.setOverviewEncodedPath(PolyUtil.encode(path));
        route.setDistance(0.333);
        route.setPlanMode("driving");
        Stops stops = new Stops();
        Coordinates elevation = new Coordinates();
        // Makes one elevation point at altitude 100.0 for each path point, and one stop for each:
        // "Start" at distance 0 while stops is still empty, then "End" at 0.333.
        for (LatLng p : path) {
            Coordinate c = new Coordinate(p);
            c.setAlt(100.0);
            elevation.add(c);
            Stop stop = new Stop();
            stop.setName(stops.isEmpty() ? "Start" : "End");
            stop.setAddress("Taipei");
            stop.setCoordinate(p);
            stop.setDistance(stops.isEmpty() ? 0 : 0.333);
            stops.add(stop);
        }
        route.setStops(stops);
        route.setStartPoint(stops.get(0));
        route.setElevationPoints(elevation);
        // Zero ascent and descent agree with the flat 100.0 elevation set above.
        route.setTotalAscent(0);
        route.setTotalDescent(0);
        // The bound takes the northern point first and the southern point second.
        route.setLatLngBound(new LatLngBound(new Coordinate(path.get(1)), new Coordinate(path.get(0))));
        route.setSnapshotId("snap");
        route.setUpdatedAt(System.currentTimeMillis());
        // Posted with the owner's token (owner[1]); the route is returned so tests can use its id
        // and start point.
        Server.vdServer.createRoutes(owner[1], "en", Collections.singletonList(route)).execute();
        return route;
    }
}
