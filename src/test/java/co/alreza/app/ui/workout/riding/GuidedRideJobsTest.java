package co.alreza.app.ui.workout.riding;

import static co.alreza.app.ui.workout.riding.RideJobsTest.fix;
import static co.alreza.app.ui.workout.riding.RideJobsTest.ride;
import static co.alreza.app.ui.workout.riding.RideJobsTest.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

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
import co.alreza.app.controller.trip.viewer.RouteViewerActivity;
import co.alreza.app.controller.workout.SaveConfirmActivity;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.daocustomtype.Coordinates;
import co.alreza.app.model.daocustomtype.Stops;
import co.alreza.app.model.jsonmodel.Coordinate;
import co.alreza.app.model.jsonmodel.LatLngBound;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.jsonmodel.request.SignUpRequest;
import co.alreza.app.model.jsonmodel.response.SignUpResponse;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.service.VDActivityService;

import com.google.android.gms.maps.model.LatLng;

/** Jobs 38, 39 and 41: rides along a route, alone and with a group, and the riding notification. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "co.alreza.app.model.manager")
public class GuidedRideJobsTest {

    @BeforeClass
    public static void replacements() throws Exception {
        AppLaunch.replacements();
    }

    @Before
    public void freshProcess() throws Exception {
        new RideJobsTest().freshProcess();
    }

    @Test
    public void routeRideToTheFinishZone() throws Exception {
        AppLaunch.signUp("Guided", "guided@example.com", "secret1");
        Route route = publishRoute(signUp("Planner", "planner@example.com"), "North street");
        Activity dashboard = RideJobsTest.openDashboard();
        // as the explore list opens a route
        dashboard.startActivity(new Intent(dashboard, RouteViewerActivity.class)
                .putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", route.getId()));
        RouteViewerActivity viewer = (RouteViewerActivity) AppLaunch.follow(dashboard);
        AppLaunch.waitUntil(() -> runServices() && TripUtils.loadRoute(route.getId()) != null);
        viewer.onStartClick(null);
        RidingActivity riding = (RidingActivity) AppLaunch.follow(viewer);
        // no fix yet: the rider starts anyway
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        fix(0);
        assertEquals(1, ((ViewPager) riding.findViewById(R.id.vp_ride_page)).getCurrentItem());
        Workout workout = WorkoutManager.getInstance().getWorkout();
        assertEquals("North street", workout.getName());

        runServices();
        ride(1, 15);
        assertEquals(167, Preferences.getRouteManagerDistanceToFinishZone(), 15);
        VDActivityService service = RideJobsTest.service(VDActivityService.class);
        assertEquals("North street  RIDING", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        // the host's player knows the finish sound (a second long)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + riding.getPackageName() + "/" + R.raw.whoop),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ride(16, 30);
        FinishZoneActivity finish = (FinishZoneActivity) AppLaunch.follow(riding);
        assertEquals(riding.getString(R.string.ride_finished_title), shadowOf(notifications()).getNotification(0).extras.getString("android.title"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        SaveConfirmActivity confirm = (SaveConfirmActivity) RideJobsTest.result(riding, finish);
        ((ViewGroup) confirm.findViewById(R.id.discard_button).getParent()).getChildAt(1).performClick();
        RideJobsTest.result(riding, confirm);
        Workout saved = VDDbHelper.getWorkoutDao().load(workout.getId());
        assertTrue(saved.getSaved());
        assertEquals(0.33, saved.getDistance(), 0.01);
        assertEquals(30, saved.getLocationDataList().size());
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static String[] signUp(String name, String email) throws Exception {
        SignUpResponse r = Server.vdServer.signUp(new SignUpRequest(name, "secret1", email)).execute().body();
        return new String[] {r.user.userId, r.token};
    }

    /** Another rider's route along the fixes' street: 25.0000 → 25.0030 N at 121.5 E. */
    static Route publishRoute(String[] owner, String name) throws Exception {
        List<LatLng> path = Arrays.asList(new LatLng(25.0, 121.5), new LatLng(25.003, 121.5));
        Route route = new Route();
        route.setId(UUID.randomUUID().toString());
        route.setName(name);
        route.setEncodedPath(PolyUtil.encode(path));
        route.setOverviewEncodedPath(PolyUtil.encode(path));
        route.setDistance(0.333);
        route.setPlanMode("driving");
        Stops stops = new Stops();
        Coordinates elevation = new Coordinates();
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
        route.setTotalAscent(0);
        route.setTotalDescent(0);
        route.setLatLngBound(new LatLngBound(new Coordinate(path.get(1)), new Coordinate(path.get(0))));
        route.setSnapshotId("snap");
        route.setUpdatedAt(System.currentTimeMillis());
        Server.vdServer.createRoutes(owner[1], "en", Collections.singletonList(route)).execute();
        return route;
    }
}
