package co.alreza.app.ui.workout.riding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.controller.workout.SaveConfirmActivity;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.dao.SummaryDao;
import co.alreza.app.model.manager.WorkoutManager;
import replacement.Replacements;

/** Jobs 36–43: recording a ride from the dashboard's ride button. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "co.alreza.app.model.manager")
public class RideJobsTest {

    private static Replacements servers;
    private static long time = System.currentTimeMillis();

    @BeforeClass
    public static void replacements() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Test
    public void recordRide() throws Exception {
        AppLaunch.signUp("Rider", "rider@example.com", "secret1");
        RidingActivity riding = openRiding();
        fix(0);
        riding.findViewById(R.id.ib_ride_action).performClick();
        ride(1, 10);
        assertEquals("0:00:10", row(riding, 0));
        assertEquals("39.9", row(riding, 1));
        assertEquals("0.1", row(riding, 2));
        riding.findViewById(R.id.btn_ride_map).performClick();
        AppLaunch.idle();
        assertEquals(10, mapPage(riding).map.getPolylines().get(0).getPoints().size());

        riding.findViewById(R.id.ib_ride_action).performClick();
        riding.findViewById(R.id.btn_ride_stop).performClick();
        SaveConfirmActivity confirm = (SaveConfirmActivity) AppLaunch.follow(riding);
        String id = WorkoutManager.getInstance().getWorkout().getId();
        assertEquals("0.1", ((TextView) confirm.findViewById(R.id.diconfirm_distance_text)).getText().toString());
        ((ViewGroup) confirm.findViewById(R.id.discard_button).getParent()).getChildAt(1).performClick();
        Activity review = result(riding, confirm);
        assertEquals(id, review.getIntent().getStringExtra("co.alreza.app.EXTRA_WORKOUT_ID"));

        Workout saved = VDDbHelper.getWorkoutDao().load(id);
        assertEquals(10, saved.getLocationDataList().size());
        assertTrue(saved.getChartDataList().size() >= 4);
        assertEquals(0.0996, VDDbHelper.getSummaryDao().queryBuilder().where(SummaryDao.Properties.year.eq(
                saved.getEndDateTime().getYear())).unique().getDistance(), 0.001);
        AppLaunch.waitUntil(() -> runServices() && servers.backend.stored("workouts", id) != null
                && servers.backend.workoutData(id, "locations") != null);
    }

    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    private static Application servicesOf;

    /** Hands each started service intent to its service, one instance per class as the system keeps; true. */
    @SuppressWarnings("unchecked")
    static boolean runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesOf != app) {
            services.clear();
            servicesOf = app;
        }
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            String name = next.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create());
            }
            services.get(name).withIntent(next).startCommand(0, 1);
        }
        return true;
    }

    /** Hands the finished child's result to the parent, and follows what the parent then starts. */
    static Activity result(Activity parent, Activity child) {
        AppLaunch.idle();
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return AppLaunch.follow(parent);
    }

    static MapPageFragment mapPage(RidingActivity riding) {
        for (Fragment f : riding.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapPageFragment) {
                return (MapPageFragment) f;
            }
        }
        throw new AssertionError("no map page");
    }

    static RidingActivity openRiding() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity dashboard = AppLaunch.launch();
        ((View) dashboard.findViewById(R.id.img_record_button).getParent()).performClick();
        return (RidingActivity) AppLaunch.follow(dashboard);
    }

    /** A second of riding per step, 11 m north each, climbing a metre. */
    static void ride(int from, int to) {
        for (int i = from; i <= to; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            fix(i);
        }
    }

    static void fix(int step) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(25.0 + step * 0.0001);
        l.setLongitude(121.5);
        l.setAltitude(100 + step);
        l.setAccuracy(5);
        l.setTime(time += 1000);
        shadowOf(locationManager()).simulateLocation(l);
        AppLaunch.idle();
    }

    static String row(Activity riding, int row) {
        int[] ids = {R.id.vg_display_0, R.id.vg_display_1, R.id.vg_display_2, R.id.vg_display_3, R.id.vg_display_4,
                R.id.vg_display_5, R.id.vg_display_6};
        return ((TextView) riding.findViewById(ids[row]).findViewById(R.id.display_config_value)).getText().toString();
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
