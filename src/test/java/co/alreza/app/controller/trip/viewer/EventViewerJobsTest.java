/*
 * Exercises the event viewer against the replacement backend, weather and socket servers. It
 * covers joining with a forecast shown and then starting the ride, declining invitations, joining
 * a deleted ride, removing a past ride from the user's events, deleting as host, and hosting a
 * finished ride again. Hosts are made through TripRider, while the device user signs up through
 * AppLaunch. open, participantState, joinAnswer and confirm are the shared steps, and open is also
 * used by the summary test.
 */
package co.alreza.app.controller.trip.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.controller.trip.TripRider;
import co.alreza.app.controller.trip.editor.EditorEventActivity;
import co.alreza.app.controller.trip.editor.EventEditorJobsTest;
import co.alreza.app.controller.trip.editor.RouteEditorJobsTest;
import co.alreza.app.model.adapter.TripListAdapter;
import co.alreza.app.model.container.TripItem;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.app.model.server.Server;
import co.alreza.app.ui.workout.riding.RidingActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.Replacements;

@RunWith(RobolectricTestRunner.class)
public class EventViewerJobsTest {

    private static Replacements servers;

    @BeforeClass
    public static void start() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Before
    public void fresh() throws Exception {
        // These run before every test, so each test starts from the process and main-thread state
        // these AppLaunch helpers set up.
        AppLaunch.freshProcess();
        AppLaunch.freshMainThreadPoster();
    }

    /** The viewer as a trip list row opens it. */
    public static EventViewerActivity open(Activity from, String eventId) throws Exception {
        // The viewer is started with the trip id and the type "event" as extras, the same way a
        // trip list row starts it.
        from.startActivity(new Intent(from, EventViewerActivity.class)
                .putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", eventId).putExtra("co.alreza.app.EXTRA_ROUTETRIP_TYPE", "event"));
        EventViewerActivity viewer = (EventViewerActivity) AppLaunch.follow(from);
        AppLaunch.serveUntil(() -> ((TextView) viewer.findViewById(R.id.route_route_start)).getText().length() > 0); // the ride is shown
        return viewer;
    }

    static String participantState(String eventId, String userId) {
        // Reads the fake backend's stored event and scans its participants for the user id. It
        // returns that entry's state, such as "Joined" or "Declined", or null when the user is not
        // listed.
        for (JsonElement p : servers.backend.stored("events", eventId).getAsJsonArray("participants")) {
            if (userId.equals(((JsonObject) p).get("userId").getAsString())) {
                return ((JsonObject) p).get("state").getAsString();
            }
        }
        return null;
    }

    @Test
    public void joinRideWithForecast() throws Exception {
        TripRider rae = new TripRider("Rae", "rae.event@example.org");
        Route route = rae.publishRoute("Riverside classic");
        Event ride = rae.host("Morning ride", route, 1);
        // A forecast of 17.5 is registered at a point near the route's start; the viewer must show
        // a temperature beginning with "17.5".
        servers.weather.add(48.858, 2.294, 17.5, 800);
        User me = AppLaunch.signUp("Joe", "joe@example.org", "secret1");
        AppLaunch.reconnectSocket();
        EventViewerActivity viewer = open(AppLaunch.launch(), ride.getId());
        AppLaunch.waitUntil(() -> ((TextView) viewer.findViewById(R.id.weather_temperature)).getText().toString().startsWith("17.5"));
        // Pausing and resuming checks that the join button is still shown after the viewer comes
        // back to the front.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(viewer); // back from another screen
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(viewer);
        assertTrue(viewer.findViewById(R.id.join_button).isShown());
        viewer.findViewById(R.id.join_button).performClick();
        // The join counts only when the backend records "Joined" and the app's own check also sees
        // the user as joined.
        AppLaunch.serveUntil(() -> "Joined".equals(participantState(ride.getId(), me.userId)) && TripUtils.isUserJoined(ride.getId()));
        EventViewerActivity later = open(viewer, ride.getId()); // the ride opened again near its start
        assertEquals(viewer.getString(R.string.event_action), ((TextView) later.findViewById(R.id.start_button)).getText().toString());
        assertTrue(later.findViewById(R.id.start_button).isShown());
        later.findViewById(R.id.start_button).performClick();
        // Start must launch RidingActivity and hand this ride's id to the workout manager.
        assertEquals(RidingActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ride.getId(), WorkoutManager.getInstance().getEventId());
    }

    @Test
    public void invitedUserDeclines() throws Exception {
        TripRider rae = new TripRider("Rae", "rae.invites@example.org");
        Route route = rae.publishRoute("Riverside classic");
        Event now = rae.host("Club ride", route, 0);
        Event later = rae.host("Sunday ride", route, 48);
        User me = AppLaunch.signUp("Ivy", "ivy@example.org", "secret1");
        for (Event e : new Event[]{now, later}) {
            // Both rides invite Ivy through the server API before the app connects, so the viewer
            // opens as an invited user.
            Server.vdServer.inviteToEvent(e.getId(), rae.token, Collections.singletonList(me.userId)).execute();
        }
        AppLaunch.reconnectSocket();
        EventViewerActivity viewer = open(AppLaunch.launch(), now.getId());
        viewer.findViewById(R.id.decline_button).performClick();
        // A decline is complete when the backend state is "Declined" and the viewer is finishing.
        // The second ride checks the same outcome through the context menu.
        AppLaunch.serveUntil(() -> "Declined".equals(participantState(now.getId(), me.userId)) && viewer.isFinishing());

        EventViewerActivity next = open(viewer, later.getId());
        next.onMoreOptionClick(null);
        AppLaunch.idle();
        RouteEditorJobsTest.pickMenu(next, "ContextMenuFragment", next.getString(R.string.btn_context_menu_decline));
        AppLaunch.serveUntil(() -> "Declined".equals(participantState(later.getId(), me.userId)) && next.isFinishing());
    }

    @Test
    public void deletedRideAnswersJoin() throws Exception {
        TripRider rex = new TripRider("Rex", "rex.event@example.org");
        Event ride = rex.host("Gone ride", rex.publishRoute("Riverside classic"), 24);
        User me = AppLaunch.signUp("Kim", "kim@example.org", "secret1");
        EventViewerActivity viewer = open(AppLaunch.launch(), ride.getId());
        // The viewer is opened before the deletion, so the join button is still shown but the
        // server no longer has the ride.
        rex.deleteEvent(ride.getId());
        viewer.findViewById(R.id.join_button).performClick();
        AppLaunch.serveUntil(() -> joinAnswer(viewer.getString(R.string.event_deleted)));
        // Null means the failed join never added Kim as a participant.
        assertNull(participantState(ride.getId(), me.userId));
    }

    /** The message dialog (no buttons) that a join answered with. */
    static boolean joinAnswer(String title) {
        // A dialog qualifies when it is showing, has a title view whose text equals the given
        // title, and does not show a positive button.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.title_not_scrolling);
            if (d.isShowing() && t != null && title.equals(t.getText().toString()) && !d.findViewById(R.id.positive_button).isShown()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hidePastRideFromMyEvents() throws Exception {
        TripRider ray = new TripRider("Ray", "ray.event@example.org");
        Event ride = ray.host("Dawn ride", ray.publishRoute("Riverside classic"), -3);
        User me = AppLaunch.signUp("Lou", "lou@example.org", "secret1");
        new TripRider(me).join(ride.getId());
        AppLaunch.reconnectSocket();
        Activity dashboard = AppLaunch.launch();
        ((View) dashboard.findViewById(R.id.img_logo).getParent()).performClick();
        ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView myEvents = dashboard.findViewById(R.id.eventRecyclerView);
        View empty = ((View) myEvents.getParent()).findViewById(R.id.empty_view);
        // contains uses equals, so a TripItem built from the ride id alone must match the listed
        // entry. The empty view must be hidden while the ride is listed.
        AppLaunch.serveUntil(() -> ((TripListAdapter) myEvents.getAdapter()).getTrips().contains(new TripItem(ride.getId())) && !empty.isShown());
        EventViewerActivity viewer = open(dashboard, ride.getId());
        viewer.onMoreOptionClick(null);
        AppLaunch.idle();
        // For a past ride, delete finishes the viewer without a confirmation. The ride must then
        // leave the list, which shows the empty view, and the local event row must be gone.
        RouteEditorJobsTest.pickMenu(viewer, "ContextMenuFragment", viewer.getString(R.string.btn_context_menu_delete));
        assertTrue(viewer.isFinishing());
        AppLaunch.serveUntil(() -> empty.isShown() && VDDbHelper.getEventDao().load(ride.getId()) == null);
    }

    /** Taps the positive button of the alert in front. */
    static void confirm() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest shown dialog backwards. It clicks the first one still showing that
        // has a positive button, idles and stops; if none qualifies, it fails.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.positive_button) != null) {
                shown.get(i).findViewById(R.id.positive_button).performClick();
                AppLaunch.idle();
                return;
            }
        }
        throw new AssertionError("no alert showing");
    }

    @Test
    public void hostDeletes() throws Exception {
        TripRider me = new TripRider(AppLaunch.signUp("Hal", "hal@example.org", "secret1"));
        Event ride = me.host("Evening ride", me.publishRoute("Riverside classic"), 30);
        EventViewerActivity viewer = open(AppLaunch.launch(), ride.getId());
        viewer.onMoreOptionClick(null);
        AppLaunch.idle();
        // As host, delete asks for confirmation first. Only after confirm does the backend record
        // get a deleted field.
        RouteEditorJobsTest.pickMenu(viewer, "ContextMenuFragment", viewer.getString(R.string.btn_context_menu_delete));
        confirm();
        AppLaunch.serveUntil(() -> servers.backend.stored("events", ride.getId()).has("deleted"));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void hostAgainAfterTheRide() throws Exception {
        TripRider me = new TripRider(AppLaunch.signUp("Ida", "ida@example.org", "secret1"));
        Event ride = me.host("Night ride", me.publishRoute("Riverside classic"), -3);
        EventViewerActivity viewer = open(AppLaunch.launch(), ride.getId());
        viewer.onMoreOptionClick(null);
        AppLaunch.idle();
        RouteEditorJobsTest.pickMenu(viewer, "ContextMenuFragment", viewer.getString(R.string.btn_context_menu_host_again));
        EditorEventActivity editor = (EditorEventActivity) AppLaunch.follow(viewer);
        // The editor has loaded the route when its summary text contains "2".
        AppLaunch.waitUntil(() -> ((TextView) editor.findViewById(R.id.routeSummaryTextView)).getText().toString().contains("2"));
        assertEquals("Night ride", ((TextView) editor.findViewById(R.id.name_edit_text)).getText().toString());
        ((View) editor.findViewById(R.id.start_time_text).getParent()).performClick();
        Activity picker = AppLaunch.follow(editor);
        picker.findViewById(R.id.app_toolbar_button_right).performClick();
        EventEditorJobsTest.returnResult(editor, picker);
        editor.findViewById(R.id.app_toolbar_button_right).performClick();
        // Done when the original ride is still loadable, two events exist locally, and the second
        // row is no longer dirty.
        AppLaunch.serveUntil(() -> TripUtils.loadEvent(ride.getId()) != null && VDDbHelper.getEventDao().loadAll().size() == 2
                && !VDDbHelper.getEventDao().loadAll().get(1).getDirty());
        // Picks whichever of the two rows is not the original: index 1 if row 0 is the original,
        // otherwise index 0.
        Event again = VDDbHelper.getEventDao().loadAll().get(ride.getId().equals(VDDbHelper.getEventDao().loadAll().get(0).getId()) ? 1 : 0);
        assertEquals("Night ride", servers.backend.stored("events", again.getId()).get("name").getAsString());
        assertTrue(again.getStartDateTime().isAfterNow());
    }
}
