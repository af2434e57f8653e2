/*
 * Robolectric tests of the dashboard. They cover its four tabs, the notification badge, the
 * actions an entry intent carries, how an unsaved ride is recovered at start, the list of ongoing
 * events behind the record button, and the trip-type chooser. dashboardFor runs EntryActivity with
 * a given intent, takes the intent it starts, and builds the dashboard from that, so the action
 * reaches the dashboard as it would from a notification. Tests read what the dashboard starts from
 * its shadow's queue of started activities. An @After step stops any recovered workout, because
 * WorkoutManager is a singleton that would carry it into later tests.
 */
package co.alreza.app.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.controller.history.WorkoutReviewActivity;
import co.alreza.app.controller.trip.editor.EditorEventActivity;
import co.alreza.app.controller.trip.editor.EditorRouteActivity;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;
import co.alreza.app.controller.trip.viewer.RouteViewerActivity;
import co.alreza.app.controller.workout.SaveConfirmActivity;
import co.alreza.app.controller.base.ContextMenuFragment;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Notification;
import co.alreza.app.model.dao.Participant;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.app.ui.EntryActivity;
import co.alreza.app.ui.message.MessageActivity;
import co.alreza.app.ui.profile.EditProfileActivity;
import co.alreza.app.ui.workout.riding.RidingActivity;

/** The dashboard's pages, badge and intent actions, and the recovery of an unsaved ride. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppLaunch.replacements();
    }

    /** Discards a recovered ride as the save-confirm screen can, so that it stays out of later tests' apps. */
    @After
    public void discardRecoveredRide() {
        // The null check keeps the stop to tests that actually recovered a ride.
        if (WorkoutManager.getInstance().getWorkout() != null) {
            WorkoutManager.getInstance().stopWorkout(false);
        }
    }

    /** The app opened with an action, as a notification tap opens it while in the background. */
    private static Activity dashboardFor(Intent intent) {
        // Setting the class sends any action straight to EntryActivity instead of resolving it.
        intent.setClass(RuntimeEnvironment.getApplication(), EntryActivity.class);
        Activity entry = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        // Robolectric does not start activities itself, so the intent EntryActivity queued is
        // taken and built by hand with its extras intact.
        Intent next = shadowOf(entry).getNextStartedActivity();
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        AppLaunch.idle();
        return dashboard;
    }

    /**
     * Taps the icon's parent view.
     */
    private static void tap(Activity a, int iconId) {
        ((View) a.findViewById(iconId).getParent()).performClick();
    }

    @Test
    public void fourPagesSwitch() {
        User.newGuest().save();
        Activity dashboard = AppLaunch.launch();
        ViewPager pager = dashboard.findViewById(R.id.pager);
        // The dashboard opens on page 1.
        assertEquals(1, pager.getCurrentItem());
        int[] icons = {R.id.img_logo, R.id.img_history, R.id.img_message, R.id.img_profile};
        // The order 0, 2, 3, 1 visits every page and ends on the start page, and each step checks
        // that only the tapped icon is selected.
        for (int page : new int[]{0, 2, 3, 1}) {
            tap(dashboard, icons[page]);
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < icons.length; i++) {
                assertEquals(i == page, dashboard.findViewById(icons[i]).isSelected());
            }
        }
        // with no ongoing event the record button rides at once
        tap(dashboard, R.id.img_record_button);
        assertEquals(RidingActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unsavedRideOfAnEventOpensThatEvent() {
        User.newGuest().save();
        Workout workout = new Workout("w2");
        workout.setSaved(false);
        workout.setDuration(60);
        workout.setEventId("e9");
        VDDbHelper.getWorkoutDao().insert(workout);
        // Because the unsaved ride has an event id, the start opens that event's viewer, where an
        // unsaved ride without one opens the save-confirm screen.
        Intent started = shadowOf(dashboardFor(new Intent(Intent.ACTION_MAIN))).getNextStartedActivity();
        assertEquals(EventViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("e9", started.getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
    }

    @Test
    public void badgeCountsNotificationsNewerThanTheReadTime() {
        User.newGuest().save();
        // The read time is set a minute back, and notifications fall at 1 s before it and at 1 s
        // and 2 s after it; only the two after it count, so the badge reads "2".
        long readTime = System.currentTimeMillis() - 60000;
        Preferences.setNotificationReadTime(readTime);
        for (long createdAt : new long[]{readTime - 1000, readTime + 1000, readTime + 2000}) {
            Notification n = new Notification();
            n.setCreatedAt(createdAt);
            VDDbHelper.getNotificationDao().insert(n);
        }
        Activity dashboard = AppLaunch.launch();
        View trips = dashboard.findViewById(R.id.trip_top_container);
        TextView badge = trips.findViewById(R.id.notification_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void eachActionOpensWhatItNames() {
        User.newGuest().save();
        Intent started = shadowOf(dashboardFor(new Intent("co.alreza.app.ACTION_SHOW_ROUTE_VIEWER")
                .putExtra("co.alreza.app.EXTRA_ROUTE_ID", "r1"))).getNextStartedActivity();
        assertEquals(RouteViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("r1", started.getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
        assertTrue(started.getBooleanExtra("co.alreza.app.EXTRA_VIEWER_SHOW_COMMENT", false));

        started = shadowOf(dashboardFor(new Intent("co.alreza.app.INTENT_ACTION_SHOW_MESSAGE")
                .putExtra("co.alreza.app.EXTRA_USER_ID", "u2"))).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u2", started.getStringExtra("co.alreza.app.EXTRA_USER_ID"));

        // A sign-up success opens the profile editor with the update-profile action.
        started = shadowOf(dashboardFor(new Intent("co.alreza.app.ACTION_SIGN_UP_SUCCESS"))).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("co.alreza.app.ACTION_UPDATE_PROFILE", started.getAction());

        Activity dashboard = dashboardFor(new Intent("co.alreza.app.ACTION_SHOW_HISTORY_FRAGMENT"));
        // The history action leaves the pager on page 1, the same page the dashboard opens on.
        assertEquals(1, ((ViewPager) dashboard.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void eventNotificationOpensTheViewerAndMarksItRead() throws Exception {
        User.newGuest().save();
        Notification n = new Notification();
        n.setCreatedAt(System.currentTimeMillis());
        // The row id returned by insert goes into the intent as a string extra.
        long id = VDDbHelper.getNotificationDao().insert(n);
        Intent started = shadowOf(dashboardFor(new Intent("co.alreza.app.ACTION_SHOW_EVENT_VIEWER")
                .putExtra("co.alreza.app.EXTRA_EVENT_ID", "e1")
                .putExtra("co.alreza.app.EXTRA_NOTIFICATION_ID", String.valueOf(id))
                .putExtra("co.alreza.app.EXTRA_VIEWER_SHOW_COMMENT", true))).getNextStartedActivity();
        assertEquals(EventViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("e1", started.getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
        assertTrue(started.getBooleanExtra("co.alreza.app.EXTRA_VIEWER_SHOW_COMMENT", false));
        // The notification is marked both read and dirty off the main flow, so the test polls for
        // it.
        AppLaunch.waitUntil(() -> {
            Notification stored = VDDbHelper.getNotificationDao().load(id);
            return Boolean.TRUE.equals(stored.getIsRead()) && Boolean.TRUE.equals(stored.getDirty());
        });
        // The read time moves forward to at least this notification's creation time, which takes
        // it out of the badge count.
        assertTrue(Preferences.getNotificationReadTime() >= n.getCreatedAt());
    }

    @Test
    public void unsavedRideLeadsToSaveConfirmAndItsResults() {
        User.newGuest().save();
        Workout workout = new Workout("w1");
        workout.setSaved(false);
        workout.setDuration(125);
        workout.setDistance(1500.0);
        VDDbHelper.getWorkoutDao().insert(workout);
        Activity dashboard = dashboardFor(new Intent(Intent.ACTION_MAIN));
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SaveConfirmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("w1", started.getStringExtra("co.alreza.app.EXTRA_WORKOUT_ID"));

        // Result code 3 carrying a workout id opens that ride's review.
        shadowOf(dashboard).receiveResult(started, 3, new Intent().putExtra("co.alreza.app.EXTRA_WORKOUT_ID", "w1"));
        Intent review = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(WorkoutReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("w1", review.getStringExtra("co.alreza.app.EXTRA_WORKOUT_ID"));
        // Result code 2 with no data starts a new ride.
        shadowOf(dashboard).receiveResult(started, 2, null);
        assertEquals(RidingActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Stores an event hosted by hostId that starts the given number of minutes from now (negative
     * means it has already begun); with a state given, it also adds the current user as a
     * participant whose row id is the event id plus the user id.
     */
    private static void event(String id, String hostId, long startOffsetMinutes, String myState) {
        Event e = new Event(id);
        e.setName("ride " + id);
        e.setHostId(hostId);
        // The cast is needed because plusMinutes takes an int.
        e.setStartDateTime(DateTime.now().plusMinutes((int) startOffsetMinutes));
        VDDbHelper.getEventDao().insert(e);
        if (myState != null) {
            String me = User.currentUser().userId;
            VDDbHelper.getParticipantDao().insert(new Participant(id + me, id, me, myState, false, 0L));
        }
    }

    @Test
    public void startRideOffersOngoingEventsHostedOrJoined() throws Exception {
        String me = AppLaunch.signUp("Rider", "cd-rider@example.org", "secret1").userId;
        // Stores host2 locally so the joined event's host is known.
        VDDbHelper.getSimpleUserDao().insertOrReplace(new SimpleUser("host2", "Other host", null, 0L));
        event("mine", me, 60, null);
        event("joined", "host2", -60, "Joined");
        event("declined", "host2", 30, "Declined");
        event("later", me, 180, null);
        // "gone" would start in 10 minutes, but it is marked deleted below.
        event("gone", me, 10, null);
        Event gone = VDDbHelper.getEventDao().load("gone");
        gone.setDeleted(true);
        VDDbHelper.getEventDao().update(gone);
        Activity dashboard = dashboardFor(new Intent(Intent.ACTION_MAIN));
        tap(dashboard, R.id.img_record_button);
        AppLaunch.idle();
        RecyclerView rows = ongoingRows(dashboard);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.two_lined_line1)).getText().toString());
        }
        // By the expected titles, the list is a header row and then the 60-minutes-ago joined
        // event and the in-60-minutes own event; declined, 180-minutes-away and deleted events are
        // left out.
        assertEquals(Arrays.asList("Ongoing events", "ride joined", "ride mine"), titles);
        // Row 2 is "ride mine", after the header and the joined event.
        rows.getChildAt(2).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EventViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("mine", started.getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));

        tap(dashboard, R.id.img_record_button);
        AppLaunch.idle();
        // Row 0, the header row, starts a ride with no event.
        ongoingRows(dashboard).getChildAt(0).performClick();
        assertEquals(RidingActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ongoingEventsOpenWhenTheScreenTurnsCloseAndOpenAgain() throws Exception {
        String me = AppLaunch.signUp("Rider", "cd-turn@example.org", "secret1").userId;
        event("turned", me, 60, null);
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), EntryActivity.class);
        Activity entry = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        ActivityController<DashboardActivity> turned = Robolectric.buildActivity(DashboardActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
        tap(turned.get(), R.id.img_record_button);
        AppLaunch.idle();
        // After recreation, the menu that was open is not restored, and opening it again must
        // still work.
        Activity dashboard = turned.recreate().get();
        AppLaunch.idle();
        assertEquals(null, ((AppCompatActivity) dashboard).getSupportFragmentManager().findFragmentByTag(ContextMenuFragment.TAG));
        tap(dashboard, R.id.img_record_button);
        AppLaunch.idle();
        // Row 1 is the only event after the header.
        ongoingRows(dashboard).getChildAt(1).performClick();
        assertEquals("turned", shadowOf(dashboard).getNextStartedActivity().getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
    }

    /**
     * Finds the context menu dialog by its tag and returns its list laid out at 1000 by 2000 px;
     * RecyclerView creates child views only during layout, so without this getChildAt would have
     * nothing to return.
     */
    private static RecyclerView ongoingRows(Activity dashboard) {
        DialogFragment dialog = (DialogFragment) ((AppCompatActivity) dashboard).getSupportFragmentManager()
                .findFragmentByTag(ContextMenuFragment.TAG);
        RecyclerView rows = dialog.getDialog().findViewById(R.id.app_context_menu_list_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    private static Dialog chooser(Activity dashboard) {
        tap(dashboard, R.id.img_logo);
        // Two seconds of looper time let the delayed work of the page switch run before the trips
        // page's button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dashboard.findViewById(R.id.trip_top_container).findViewById(R.id.right_button).performClick();
        AppLaunch.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String guestDialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_not_scrolling)).getText().toString();
    }

    @Test
    public void chooserOpensTheEditorsAndKeepsGuestsFromEvents() throws Exception {
        User.newGuest().save();
        Activity dashboard = dashboardFor(new Intent(Intent.ACTION_MAIN));
        chooser(dashboard).findViewById(R.id.select_trip_type_second_option).performClick();
        assertEquals(dashboard.getString(R.string.title_guest_account), guestDialogTitle());
        // A guest gets the account dialog and no editor.
        assertEquals(null, shadowOf(dashboard).getNextStartedActivity());

        chooser(dashboard).findViewById(R.id.select_trip_type_first_option).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EditorRouteActivity.class.getName(), started.getComponent().getClassName());
        // An empty editor id opens the route editor for a new route.
        assertEquals("", started.getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));

        // a route the guest made and has not yet claimed by signing up
        Route orphan = new Route();
        orphan.setId("guest-route");
        VDDbHelper.getRouteDao().insert(orphan);
        // With an unclaimed guest route stored, even the route option now gives the account
        // dialog.
        chooser(dashboard).findViewById(R.id.select_trip_type_first_option).performClick();
        assertEquals(dashboard.getString(R.string.title_guest_account), guestDialogTitle());
        assertEquals(null, shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void chooserOpensTheEventEditorForAnAccount() throws Exception {
        AppLaunch.signUp("Host", "cd-host@example.org", "secret1");
        Activity dashboard = dashboardFor(new Intent(Intent.ACTION_MAIN));
        // A signed-up user's second option opens the event editor.
        chooser(dashboard).findViewById(R.id.select_trip_type_second_option).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EditorEventActivity.class.getName(), started.getComponent().getClassName());
    }
}
