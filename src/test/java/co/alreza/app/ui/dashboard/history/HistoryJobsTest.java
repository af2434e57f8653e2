/*
 * End-to-end Robolectric tests for the history tab: rides are entered through the dashboard's
 * add-ride screen, then the tests check the stored workout, its per-year summary and the rows the
 * history list shows. Each test signs up or saves a guest, launches the dashboard and drives it
 * only by clicks and picker dialogs. Deleting, confirming, editing and the guest's sign-up prompt
 * are checked against the database, the upload service intent and the next activity started. The
 * static helpers addRide, pick, row and text are shared by every test and can be called from other
 * test classes.
 */
package co.alreza.app.ui.dashboard.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.controller.workout.SaveConfirmActivity;
import co.alreza.app.model.dao.Summary;
import co.alreza.app.model.dao.SummaryDao;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.dao.WorkoutDao;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.ui.launch.LaunchActivity;
import co.alreza.bluetooth.types.UnitType;

import java.time.Duration;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The history tab and the manual ride entry, from the dashboard's History page. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    /**
     * Taken once when the class loads; summaries are keyed by year, and addRide counts "years
     * back" from this value.
     */
    private static final int YEAR = DateTime.now().getYear();

    /**
     * Runs once before any test of the class, so the launch helpers are ready before the first
     * signUp or launch.
     */
    @BeforeClass
    public static void start() throws Exception {
        AppLaunch.replacements();
    }

    @Before
    public void noUserCachedFromAnEarlierTest() {
        // Preferences persist across tests in the same process; without clearing them, a signed-in
        // user or chosen unit from the previous test would leak into this one.
        Preferences.clearAll();
        // The swipe hint on the first history row was shown on an earlier run (while it shows, a tap only closes it).
        Preferences.setSlideAnimationShow(false);
    }

    /**
     * Worked numbers: 1 h 30 min is 5400 s, and 30 km over 1.5 h gives the 20 km/h average
     * asserted below; the summary must carry the same calories as the single workout.
     */
    @Test
    public void addedRideIsSavedWithCaloriesAndSummaryAndListed() throws Exception {
        AppLaunch.signUp("Ann", "ann.add@example.org", "secret1");
        Activity dashboard = AppLaunch.launch();
        addRide(dashboard, 0, 1, 30, 30, 0);

        Workout w = VDDbHelper.getWorkoutDao().loadAll().get(0);
        assertEquals(30.0, w.getDistance(), 0);
        assertEquals(5400, (int) w.getDuration());
        assertEquals(20.0, w.getAverageSpeed(), 1e-9);
        assertTrue(w.getCalories() > 0);
        assertTrue(w.getSaved());
        Summary s = VDDbHelper.getSummaryDao().loadAll().get(0);
        assertEquals(YEAR, (int) s.getYear());
        assertEquals(1, (int) s.getWorkoutCount());
        assertEquals(w.getCalories(), s.getCalories());
        // The total, the count and the row label all show "30" because the ride is whole
        // kilometres with decimal 0.
        assertEquals("30", text(dashboard, R.id.history_total_distance));
        assertEquals("1", text(dashboard, R.id.history_workout_count));
        assertEquals("30", text(dashboard, R.id.total_dis));
    }

    /**
     * Set before launch so the pickers work in miles: 10 miles is stored as about 16.09 km in both
     * the workout and the summary, while the row still shows "10" in the chosen unit.
     */
    @Test
    public void imperialEntryIsStoredInKilometres() throws Exception {
        AppLaunch.signUp("Ann", "ann.miles@example.org", "secret1");
        Preferences.setUnit(UnitType.IMPERIAL);
        Activity dashboard = AppLaunch.launch();
        addRide(dashboard, 0, 1, 0, 10, 0);

        assertEquals(16.09, VDDbHelper.getWorkoutDao().loadAll().get(0).getDistance(), 0.01);
        assertEquals(16.09, VDDbHelper.getSummaryDao().loadAll().get(0).getDistance(), 0.01);
        assertEquals("10", text(dashboard, R.id.total_dis));
    }

    /**
     * Only the distance is picked, so the duration stays unset; saving must pop a dialog and write
     * no workout.
     */
    @Test
    public void rideWithoutDurationIsRefused() throws Exception {
        AppLaunch.signUp("Ann", "ann.nodur@example.org", "secret1");
        Activity dashboard = AppLaunch.launch();
        dashboard.findViewById(R.id.round_button).performClick();
        Activity add = AppLaunch.follow(dashboard);
        add.findViewById(R.id.distance).performClick();
        pick(add, "add_ride_distance", 12, 0);
        add.findViewById(R.id.app_toolbar_button_right).performClick();
        AppLaunch.idle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, VDDbHelper.getWorkoutDao().count());
    }

    /**
     * Three rides: 10 km in 1 h and 5.5 km in 30 min this year, and 42 km in 2 h one year back,
     * giving two year summaries and two tabs.
     */
    @Test
    public void ridesGroupByYearAndDeleteAdjustsSummaryAndQueuesUpload() throws Exception {
        AppLaunch.signUp("Ann", "ann.years@example.org", "secret1");
        Activity dashboard = AppLaunch.launch();
        addRide(dashboard, 0, 1, 0, 10, 0);
        addRide(dashboard, 0, 0, 30, 5, 5);
        addRide(dashboard, 1, 2, 0, 42, 0);

        List<Summary> years = VDDbHelper.getSummaryDao().queryBuilder().orderDesc(SummaryDao.Properties.year).list();
        assertEquals(2, years.size());
        // Sorted by year descending, so index 1 is the older year.
        assertEquals(YEAR - 1, (int) years.get(1).getYear());
        AppLaunch.waitUntil(() -> ((ViewGroup) dashboard.findViewById(R.id.page_tabs)).getChildCount() == 2);
        // Group 0 is the current year and holds the 10 km and 5.5 km rides.
        assertEquals(2, ((ExpandableListView) dashboard.findViewById(R.id.history_list)).getExpandableListAdapter().getChildrenCount(0));

        // Cleared first so that the next started service read below can only come from the delete.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        row(dashboard, "5.5").findViewById(R.id.delete_layout).performClick();
        AppLaunch.waitUntil(() -> "1".equals(text(dashboard, R.id.history_workout_count)));

        // After removing the 5.5 km ride, this year's summary drops back to one ride and 10 km.
        Summary s = VDDbHelper.getSummaryDao().queryBuilder().where(SummaryDao.Properties.year.eq(YEAR)).unique();
        assertEquals(1, (int) s.getWorkoutCount());
        assertEquals(10.0, s.getDistance(), 1e-9);
        // The row disappears but the workout stays in the table, flagged deleted and dirty so the
        // upload started below can send the change.
        Workout gone = VDDbHelper.getWorkoutDao().queryBuilder()
                .where(WorkoutDao.Properties.Deleted.eq(true)).unique();
        assertEquals(5.5, gone.getDistance(), 1e-9);
        assertTrue(gone.getDirty());
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.class.getName(), upload.getComponent().getClassName());
        assertEquals("co.alreza.app.model.service.action.UPLOAD_CHANGES", upload.getAction());
    }

    /**
     * A 2 h ride is used here; unlike the 30 min ride deleted in the previous test, it is not
     * removed on the first tap.
     */
    @Test
    public void longRideIsDeletedOnlyAfterConfirmation() throws Exception {
        AppLaunch.signUp("Ann", "ann.long@example.org", "secret1");
        Activity dashboard = AppLaunch.launch();
        addRide(dashboard, 0, 2, 0, 25, 0);

        row(dashboard, "25").findViewById(R.id.delete_layout).performClick();
        AppLaunch.idle();
        // Until the dialog is confirmed, the summary for this year is still there.
        assertEquals(1, VDDbHelper.getSummaryDao().count());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_button).performClick();
        // With the only ride gone, the year's summary is removed and the list has no groups left.
        AppLaunch.waitUntil(() -> VDDbHelper.getSummaryDao().count() == 0);
        AppLaunch.waitUntil(() -> ((ExpandableListView) dashboard.findViewById(R.id.history_list)).getExpandableListAdapter().getGroupCount() == 0);
    }

    /**
     * The edit row opens the save-confirm screen; the new name must appear on the history row and
     * the note must be stored with the workout marked dirty.
     */
    @Test
    public void editChangesNameAndNote() throws Exception {
        AppLaunch.signUp("Ann", "ann.edit@example.org", "secret1");
        Activity dashboard = AppLaunch.launch();
        addRide(dashboard, 0, 1, 0, 20, 0);

        row(dashboard, "20").findViewById(R.id.edit_layout).performClick();
        Activity edit = AppLaunch.follow(dashboard);
        assertTrue(edit instanceof SaveConfirmActivity);
        ((EditText) edit.findViewById(R.id.diconfirm_name_edittext)).setText("Lake loop");
        ((EditText) edit.findViewById(R.id.diconfirm_note_edittext)).setText("windy");
        edit.findViewById(R.id.app_toolbar_button_right).performClick();
        AppLaunch.waitUntil(() -> "Lake loop".equals(text(dashboard, R.id.item_trip_name)));

        Workout w = VDDbHelper.getWorkoutDao().loadAll().get(0);
        assertEquals("windy", w.getNote());
        assertTrue(w.getDirty());
    }

    /**
     * A guest account (no sign-up) adds four rides of 1 to 4 km, each 1 h.
     */
    @Test
    public void guestIsAskedToSignUpOnTheFifthRide() throws Exception {
        User.newGuest().save();
        Activity dashboard = AppLaunch.launch();
        for (int i = 1; i <= 4; i++) {
            addRide(dashboard, 0, 1, 0, i, 0);
        }
        // Relaunching after four rides starts no other activity and shows no dialog.
        assertNull(shadowOf(AppLaunch.launch()).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // The fifth ride makes the next launch show the sign-up dialog; its positive button must
        // lead to the launch screen.
        addRide(dashboard, 0, 1, 0, 5, 0);
        Activity again = AppLaunch.launch();
        String dialog = AppLaunch.dialog();
        assertTrue(dialog.contains("Keep your rides") && dialog.contains("Sign up or log in to keep your rides"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertEquals(LaunchActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Adds a ride through the dashboard's "Add ride": years back, duration h:min, distance whole.decimal. */
    public static void addRide(Activity dashboard, int yearsBack, int hours, int minutes, int whole, int decimal) throws Exception {
        // Counted first so the wait at the end can tell that exactly one workout was added.
        long before = VDDbHelper.getWorkoutDao().count();
        // Two seconds on the main looper's clock, so back-to-back calls are not swallowed by the
        // button's debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the button's debounce
        dashboard.findViewById(R.id.round_button).performClick();
        Activity add = AppLaunch.follow(dashboard);
        // The date is only changed for older rides; otherwise the screen's default date is kept.
        if (yearsBack > 0) {
            add.findViewById(R.id.date).performClick();
            AppLaunch.idle();
            Dialog dialog = ((DialogFragment) ((FragmentActivity) add).getSupportFragmentManager().findFragmentByTag("add_ride_date")).getDialog();
            DatePicker picker = (DatePicker) dialog.findViewById(R.id.dialog_date_time_picker);
            // DatePicker months are zero-based, so 5 is June; for yearsBack 1 this picks 15 June
            // of the previous year.
            picker.updateDate(YEAR - yearsBack, 5, 15);
            dialog.findViewById(R.id.ok_btn).performClick();
        }
        // Duration and distance are each picked in a dialog fragment found by tag; see pick for
        // how the two wheels are set.
        add.findViewById(R.id.duration).performClick();
        pick(add, "add_ride_duration", hours, minutes);
        add.findViewById(R.id.distance).performClick();
        pick(add, "add_ride_distance", whole, decimal);
        add.findViewById(R.id.app_toolbar_button_right).performClick();
        // Saving must close the add screen at once; an error dialog would leave it open.
        assertTrue(add.isFinishing());
        // A ride in an older year is not in the current year's group, so only the count is
        // awaited. Otherwise the row label is awaited too: whole 5 and decimal 5 give "5.5", whole
        // 30 and decimal 0 give "30".
        AppLaunch.waitUntil(() -> VDDbHelper.getWorkoutDao().count() == before + 1
                && (yearsBack > 0 || row(dashboard, whole + (decimal == 0 ? "" : "." + decimal)) != null));
    }

    /**
     * Idles first so the dialog fragment is shown, sets the left and right number pickers (hours
     * and minutes, or whole and decimal distance), confirms with OK, then idles so the result
     * reaches the screen.
     */
    static void pick(Activity activity, String tag, int left, int right) {
        AppLaunch.idle();
        Dialog dialog = ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ((NumberPicker) dialog.findViewById(R.id.left_picker)).setValue(left);
        ((NumberPicker) dialog.findViewById(R.id.right_picker)).setValue(right);
        dialog.findViewById(R.id.ok_btn).performClick();
        AppLaunch.idle();
    }

    /** The history row showing the given distance (any row for null). */
    public static View row(Activity dashboard, String distance) {
        // The list is measured and laid out at a fixed 1080 x 4000 so that its child views exist
        // and can be searched.
        ExpandableListView list = (ExpandableListView) dashboard.findViewById(R.id.history_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Only laid-out children are scanned; group header views have no total_dis and are
        // skipped. The first match is returned, or null when none matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView d = (TextView) list.getChildAt(i).findViewById(R.id.total_dis);
            if (d != null && (distance == null || distance.equals(d.getText().toString()))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * total_dis and item_trip_name exist on each history row, so they are read from the first row
     * that shows a distance, and null is returned if the list has no such row; any other id is
     * read straight from the activity.
     */
    static String text(Activity activity, int id) {
        if (id == R.id.total_dis || id == R.id.item_trip_name) {
            View row = row(activity, null);
            return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
        }
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
