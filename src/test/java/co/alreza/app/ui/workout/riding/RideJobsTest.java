/*
 * Drives the riding screen end to end under Robolectric with simulated GPS fixes. Each test opens
 * the dashboard with location allowed and GPS on, taps the record control, and builds the
 * RidingActivity that the tap started. It then feeds fixes one simulated second apart. Each fix
 * moves 0.0001° of latitude north and one metre up from a ground altitude, so distance, speed and
 * elevation follow from the step numbers. Before every test the three manager singletons are
 * cleared. The static controller and the fix clock in time are shared by the helpers, and result()
 * hands a finished child's result back to its parent.
 */
package co.alreza.app.ui.workout.riding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.lang.reflect.Field;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.controller.workout.SaveConfirmActivity;
import co.alreza.app.controller.history.WorkoutReviewActivity;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.enumtype.WorkoutState;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.manager.GroupRideManager;
import co.alreza.app.model.manager.RouteManager;
import co.alreza.app.model.dao.SummaryDao;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.app.ui.dashboard.history.HistoryJobsTest;
import replacement.Replacements;

/** Recording a ride from the dashboard's ride button. */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest {

    /**
     * Containers for the seven display rows, indexed by the row number that title() and row()
     * take; rideSettingsAndCustomDisplay clicks index 2.
     */
    private static final int[] ROWS = {R.id.vg_display_0, R.id.vg_display_1, R.id.vg_display_2, R.id.vg_display_3,
            R.id.vg_display_4, R.id.vg_display_5, R.id.vg_display_6};
    /**
     * Replacement servers returned by AppLaunch.replacements(); recordRide seeds weather through
     * them and polls the backend for uploads.
     */
    private static Replacements servers;
    /**
     * Set by openRiding, so it always drives the most recently opened riding screen;
     * rideSettingsAndCustomDisplay uses it to replay the lifecycle.
     */
    private static ActivityController<RidingActivity> controller;
    /**
     * Timestamp of the last simulated fix; fix() adds 1000 ms before each use, so fix times
     * strictly increase within a run.
     */
    private static long time = System.currentTimeMillis();

    @BeforeClass
    public static void replacements() throws Exception {
        // Installed once for the class, so every test shares the same replacement servers.
        servers = AppLaunch.replacements();
    }

    /** A fresh process: the managers are process-wide singletons. */
    @Before
    public void freshProcess() throws Exception {
        // Setting each static field named instance to null makes the next getInstance() build a
        // new manager, so one test's workout state cannot leak into the next. A class without that
        // field fails setup with NoSuchFieldException.
        for (Class<?> c : new Class<?>[] {WorkoutManager.class, RouteManager.class, GroupRideManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void autoStartAfterTwentyFixesAndAutoPause() throws Exception {
        User.newGuest().save();
        RidingActivity riding = openRiding();
        // Steps 0 to 18 give nineteen fixes, which are not enough to start recording: the state is
        // still STOP. The twentieth fix (step 19) starts it, shown by the selected action button.
        for (int i = 0; i < 19; i++) {
            fix(i);
        }
        assertEquals(WorkoutState.STOP, WorkoutManager.getInstance().getState());
        fix(19);
        assertTrue(riding.findViewById(R.id.ib_ride_action).isSelected());
        assertEquals(View.GONE, riding.findViewById(R.id.ll_auto_pause).getVisibility());

        // Seven seconds pass with no new fix, and the manager switches to AUTO_PAUSE. The duration
        // row then reads five seconds, although the looper advanced seven.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(WorkoutState.AUTO_PAUSE, WorkoutManager.getInstance().getState());
        assertEquals(View.VISIBLE, riding.findViewById(R.id.ll_auto_pause).getVisibility());
        assertEquals(riding.getString(R.string.auto_paused_message),
                ((TextView) riding.findViewById(R.id.tv_auto_pause_text)).getText().toString());
        assertEquals("0:00:05", row(riding, 0));
        // Two more fixes, one second apart, take the ride out of auto-pause back to RIDING.
        ride(20, 21);
        assertEquals(WorkoutState.RIDING, WorkoutManager.getInstance().getState());
    }

    @Test
    public void resumeDiscardAndEditRideInfo() throws Exception {
        // A signed-up user rather than a guest owns these rides.
        AppLaunch.signUp("Editor", "editor@example.com", "secret1");
        RidingActivity riding = openRiding();
        fix(0);
        // Unlike the auto-start test, a single fix is followed by a manual start on the action
        // button.
        riding.findViewById(R.id.ib_ride_action).performClick();
        ride(1, 3);
        riding.findViewById(R.id.btn_ride_map).performClick();
        // The action button, then stop, opens the save confirmation.
        riding.findViewById(R.id.ib_ride_action).performClick();
        riding.findViewById(R.id.btn_ride_stop).performClick();
        SaveConfirmActivity confirm = (SaveConfirmActivity) AppLaunch.follow(riding);
        // Backing out of the confirmation returns to the ride and leaves it recording.
        confirm.onBackPressed();
        result(riding, confirm);
        assertEquals(WorkoutState.RIDING, WorkoutManager.getInstance().getState());

        // The id is kept so that the discard below can be checked against the database.
        String id = WorkoutManager.getInstance().getWorkout().getId();
        riding.findViewById(R.id.ib_ride_action).performClick();
        riding.findViewById(R.id.btn_ride_stop).performClick();
        confirm = (SaveConfirmActivity) AppLaunch.follow(riding);
        // The left toolbar button discards the ride. Its workout row and every location row are
        // deleted, the map's polyline is emptied, and the map button stays visible for a new ride.
        confirm.findViewById(R.id.app_toolbar_button_left).performClick();
        result(riding, confirm);
        assertNull(VDDbHelper.getWorkoutDao().load(id));
        assertEquals(0, VDDbHelper.getLocationDataDao().queryBuilder().count());
        assertTrue(mapPage(riding).map.getPolylines().get(0).getPoints().isEmpty());
        assertEquals(View.VISIBLE, riding.findViewById(R.id.btn_ride_map).getVisibility());

        // A new ride starts from step 10, so its track does not overlap the discarded one.
        fix(10);
        riding.findViewById(R.id.ib_ride_action).performClick();
        ride(11, 13);
        riding.findViewById(R.id.ib_ride_action).performClick();
        riding.findViewById(R.id.btn_ride_stop).performClick();
        confirm = (SaveConfirmActivity) AppLaunch.follow(riding);
        // The id is read while the confirmation is still open, before the save.
        id = WorkoutManager.getInstance().getWorkout().getId();
        ((ViewGroup) confirm.findViewById(R.id.discard_button).getParent()).getChildAt(1).performClick();
        // The second child of discard_button's parent is the save control. After the
        // confirmation's result reaches the riding screen, that screen opens
        // WorkoutReviewActivity.
        WorkoutReviewActivity review = (WorkoutReviewActivity) result(riding, confirm);
        // Choosing edit in the review menu reopens SaveConfirmActivity for the stored workout.
        review.onItemSelected(review.getString(R.string.edit));
        confirm = (SaveConfirmActivity) AppLaunch.follow(review);
        ((EditText) confirm.findViewById(R.id.diconfirm_name_edittext)).setText("Evening loop");
        ((EditText) confirm.findViewById(R.id.diconfirm_note_edittext)).setText("windy");
        // The right toolbar button saves the edit. The stored row then carries the new name and
        // note and has its dirty flag set.
        confirm.findViewById(R.id.app_toolbar_button_right).performClick();
        AppLaunch.idle();
        assertTrue(confirm.isFinishing());
        Workout edited = VDDbHelper.getWorkoutDao().load(id);
        assertEquals("Evening loop", edited.getName());
        assertEquals("windy", edited.getNote());
        assertTrue(edited.getDirty());
    }

    @Test
    public void rideSettingsAndCustomDisplay() throws Exception {
        User.newGuest().save();
        RidingActivity riding = openRiding();
        // Keep-screen-on is set by default, before any settings change.
        assertTrue((riding.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Clicking row 2 opens the display chooser, with the row index passed as an intent extra.
        riding.findViewById(R.id.vg_display_2).performClick();
        Activity customize = AppLaunch.follow(riding);
        assertEquals(2, customize.getIntent().getIntExtra("co.alreza.app.EXTRA_SELECTED_DISPLAY_CONTAINER_INDEX", -1));
        RecyclerView list = customize.findViewById(R.id.recyclerView);
        // Item 1 shows the check mark as row 2's current choice. Clicking item 6 picks heart rate
        // for that row, and the chooser finishes at once.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkIcon).getVisibility());
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertTrue(customize.isFinishing());

        // The ride settings control is located by its content description among the touchable
        // views.
        for (View v : riding.getWindow().getDecorView().getTouchables()) {
            if (riding.getString(R.string.ride_settings).equals(v.getContentDescription())) {
                v.performClick();
            }
        }
        Activity settings = AppLaunch.follow(riding);
        ((Switch) settings.findViewById(R.id.sw_activate_night_mode)).setChecked(true);
        ((Switch) settings.findViewById(R.id.sw_keep_screen_on)).setChecked(false);
        settings.finish();
        // Replaying pause through resume makes the riding screen pick up the new choices. Row 2's
        // title becomes heart rate, the background turns dark and keep-screen-on is cleared.
        controller.pause().stop().restart().start().resume();
        AppLaunch.idle();
        assertEquals(riding.getString(R.string.display_heart_rate), title(riding, 2));
        assertEquals(ContextCompat.getColor(riding, R.color.dark), ((ColorDrawable) riding.findViewById(R.id.parent_view).getBackground()).getColor());
        assertEquals(0, riding.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Riding, row 2 shows the heart rate alone: the distance first bound there is let go.
        fix(0);
        riding.findViewById(R.id.ib_ride_action).performClick();
        ride(1, 3);
        assertEquals("0", row(riding, 2));
    }

    @Test
    public void recordRide() throws Exception {
        AppLaunch.signUp("Rider", "rider@example.com", "secret1");
        // The weather stub is seeded at 25.0005, 121.5, which is the position of fix step 5 (25.0
        // + 5 × 0.0001). Its 21.5 comes back as the saved minimum temperature.
        servers.weather.add(25.0005, 121.5, 21.5, 800);
        RidingActivity riding = openRiding();
        fix(0);
        riding.findViewById(R.id.ib_ride_action).performClick();
        // Steps 1 to 10 add ten seconds, so the duration row reads 0:00:10.
        ride(1, 10);
        // The weather lookup finishes asynchronously; the wait ends once it has filled the
        // workout's maximum temperature.
        AppLaunch.waitUntil(() -> WorkoutManager.getInstance().getWorkout().getTemperatureMax() != null);
        assertEquals("0:00:10", row(riding, 0));
        // One step of 0.0001° latitude is about 11.07 m per second, which is about 39.9 km/h.
        assertEquals("39.9", row(riding, 1));
        assertEquals("0.1", row(riding, 2));
        riding.findViewById(R.id.btn_ride_map).performClick();
        AppLaunch.idle();
        // The map's polyline holds the same ten points that are later stored as location data.
        assertEquals(10, mapPage(riding).map.getPolylines().get(0).getPoints().size());

        riding.findViewById(R.id.ib_ride_action).performClick();
        riding.findViewById(R.id.btn_ride_stop).performClick();
        SaveConfirmActivity confirm = (SaveConfirmActivity) AppLaunch.follow(riding);
        String id = WorkoutManager.getInstance().getWorkout().getId();
        assertEquals("0.1", ((TextView) confirm.findViewById(R.id.diconfirm_distance_text)).getText().toString());
        ((ViewGroup) confirm.findViewById(R.id.discard_button).getParent()).getChildAt(1).performClick();
        Activity review = result(riding, confirm);
        // The review screen opens for exactly the workout that was just saved.
        assertEquals(id, review.getIntent().getStringExtra("co.alreza.app.EXTRA_WORKOUT_ID"));

        Workout saved = VDDbHelper.getWorkoutDao().load(id);
        assertEquals(10, saved.getLocationDataList().size());
        assertTrue(saved.getChartDataList().size() >= 4);
        assertEquals(21.5, saved.getTemperatureMin(), 0.01);
        assertEquals(101, (int) saved.getMaxElevation());
        // Ten stored points leave nine gaps of about 11.07 m each, which is 99.6 m. That matches
        // the 0.0996 km added to the summary for the ride's end year.
        assertEquals(0.0996, VDDbHelper.getSummaryDao().queryBuilder().where(SummaryDao.Properties.year.eq(
                saved.getEndDateTime().getYear())).unique().getDistance(), 0.001);
        // The replacement backend is pumped until both the workout and its location data have been
        // uploaded.
        AppLaunch.serveUntil(() -> servers.backend.stored("workouts", id) != null
                && servers.backend.workoutData(id, "locations") != null);
    }

    @Test
    public void editingAPastRideKeepsTheLiveRideRecording() throws Exception {
        AppLaunch.signUp("Keeper", "keeper@example.com", "secret1");
        Activity dashboard = openDashboard();
        HistoryJobsTest.addRide(dashboard, 0, 1, 0, 20, 0);
        RidingActivity riding = openRiding();
        fix(0);
        riding.findViewById(R.id.ib_ride_action).performClick();
        ride(1, 3);

        // A past ride is opened for editing from the dashboard's history list while the live ride
        // keeps recording.
        HistoryJobsTest.row(dashboard, "20").findViewById(R.id.edit_layout).performClick();
        SaveConfirmActivity edit = (SaveConfirmActivity) AppLaunch.follow(dashboard);
        edit.findViewById(R.id.app_toolbar_button_left).performClick(); // Cancel
        AppLaunch.idle();
        assertTrue(edit.isFinishing());
        assertEquals(WorkoutState.RIDING, WorkoutManager.getInstance().getState());
        // Three more steps of about 11 m each should add about 0.033 km, which proves the
        // cancelled edit left the live workout untouched.
        double before = WorkoutManager.getInstance().getWorkout().getDistance();
        ride(4, 6);
        assertEquals(before + 0.033, WorkoutManager.getInstance().getWorkout().getDistance(), 0.002);
    }

    @Test
    public void rideBelowSeaLevelSavesItsClimb() throws Exception {
        User.newGuest().save();
        RidingActivity riding = openRiding();
        // With ground −80, each fix's altitude is −80 + step, so steps 0 to 45 climb from −80 to
        // −35 m.
        fix(0, -80);
        riding.findViewById(R.id.ib_ride_action).performClick();
        ride(1, 45, -80);
        riding.findViewById(R.id.ib_ride_action).performClick();
        riding.findViewById(R.id.btn_ride_stop).performClick();
        SaveConfirmActivity confirm = (SaveConfirmActivity) AppLaunch.follow(riding);
        String id = WorkoutManager.getInstance().getWorkout().getId();
        ((ViewGroup) confirm.findViewById(R.id.discard_button).getParent()).getChildAt(1).performClick();
        result(riding, confirm);

        // The smoothed climb from -79 m keeps the points -78, -73 and -63 m for the totals.
        Workout saved = VDDbHelper.getWorkoutDao().load(id);
        assertEquals(-78, (int) saved.getMinElevation());
        assertEquals(-63, (int) saved.getMaxElevation());
        assertEquals(15, (int) saved.getTotalAscent());
        // No descent was recorded: a 15 m range fills it from its 10 m bucket, 10 to 19.
        assertTrue(saved.getTotalDescent() >= 10 && saved.getTotalDescent() <= 19);
    }

    /** Hands the finished child's result to the parent, and follows what the parent then starts. */
    static Activity result(Activity parent, Activity child) {
        // Idling lets the child finish. Robolectric then delivers the child's result code and data
        // to the parent, and AppLaunch.follow picks up whatever the parent starts in response.
        AppLaunch.idle();
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return AppLaunch.follow(parent);
    }

    static MapPageFragment mapPage(RidingActivity riding) {
        // Returns the first MapPageFragment attached to the riding screen, or fails the test if
        // none is attached.
        for (Fragment f : riding.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapPageFragment) {
                return (MapPageFragment) f;
            }
        }
        throw new AssertionError("no map page");
    }

    /** The app launched with location allowed and on. */
    static Activity openDashboard() {
        // Permission and an enabled GPS provider are set before launch, so the app starts with
        // location available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return AppLaunch.launch();
    }

    static RidingActivity openRiding() throws Exception {
        Activity dashboard = openDashboard();
        ((View) dashboard.findViewById(R.id.img_record_button).getParent()).performClick();
        // Runs the work posted by the record tap, so the RidingActivity intent has been started.
        AppLaunch.idle();
        // Robolectric does not launch a started intent by itself. The test builds RidingActivity
        // from that intent, runs it to resumed, and keeps the controller for lifecycle replays.
        controller = Robolectric.buildActivity(RidingActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        AppLaunch.idle();
        // Idled again so that work posted during setup has run before the screen is returned.
        return controller.get();
    }

    /** A second of riding per step, 11 m north each, climbing a metre. */
    static void ride(int from, int to) {
        // Ground 100 is the default, so step 10 sits at 110 m.
        ride(from, to, 100);
    }

    /** As ride(from, to), the climb starting from the given altitude at step 0. */
    static void ride(int from, int to, int ground) {
        // The range is inclusive: ride(1, 10) gives ten fixes. Each one comes after one simulated
        // second on the main looper.
        for (int i = from; i <= to; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            fix(i, ground);
        }
    }

    static void fix(int step) {
        fix(step, 100);
    }

    static void fix(int step, int ground) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // Latitude grows 0.0001° per step; for example step 10 is at 25.001.
        l.setLatitude(25.0 + step * 0.0001);
        l.setLongitude(121.5);
        l.setAltitude(ground + step);
        // An accuracy of 5 m is sent with every fix.
        l.setAccuracy(5);
        l.setTime(time += 1000);
        // The shadow LocationManager delivers the fix to its listeners, and idling runs whatever
        // they post.
        shadowOf(locationManager()).simulateLocation(l);
        AppLaunch.idle();
    }

    static String title(Activity riding, int row) {
        // Both helpers read a text view inside the chosen row's container: the title here, the
        // value in row().
        return ((TextView) riding.findViewById(ROWS[row]).findViewById(R.id.display_config_title)).getText().toString();
    }

    static String row(Activity riding, int row) {
        return ((TextView) riding.findViewById(ROWS[row]).findViewById(R.id.display_config_value)).getText().toString();
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
