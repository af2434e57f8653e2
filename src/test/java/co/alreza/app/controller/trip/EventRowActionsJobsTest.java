/*
 * A host publishes two events, one two days ahead and one three days past, and the test drives
 * each control on their rows in the events list of the Trips tab. Tapping the content opens the
 * event viewer. More on the past event opens the editor in HOST_AGAIN mode. Flag hides an event,
 * so the host's explored events drop from two to one. Badge, followed by the dialog's positive
 * button, sets deleted on the event stored by the backend.
 */
package co.alreza.app.controller.trip;

import static co.alreza.app.controller.trip.TripsData.row;
import static co.alreza.app.controller.trip.TripsData.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.controller.trip.editor.EditorEventActivity;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;
import co.alreza.app.model.jsonmodel.User;
import replacement.Replacements;

/** A hosted event's row actions on the events tab. */
@RunWith(RobolectricTestRunner.class)
public class EventRowActionsJobsTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Kept from class setup so the test can read what the backend stored.
     */
    private static Replacements servers;

    @BeforeClass
    public static void servers() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Test
    public void hostedEventRowsOpenHostAgainHideAndDelete() throws Exception {
        TripListsJobsTest.signedInHost("Cd Seine", "cd-seine@example.org");
        String me = User.currentUser().userId;
        String token = User.currentUser().getToken();
        // Both events share this one start stop.
        JsonObject start = TripsData.stop("Eiffel Tower", 48.85837, 2.29448, null);
        TripsData.publishEvent(token, "cd-e-soon", "Seinequist soon", start, System.currentTimeMillis() + 2 * DAY);
        TripsData.publishEvent(token, "cd-e-past", "Seinequist past", start, System.currentTimeMillis() - 3 * DAY);
        // Both events must be stored locally before the tab is opened.
        AppLaunch.serveUntil(() -> VDDbHelper.getEventDao().load("cd-e-past") != null && VDDbHelper.getEventDao().load("cd-e-soon") != null);

        Activity dashboard = TripListsJobsTest.tripsTab(1);
        RecyclerView list = dashboard.findViewById(R.id.eventRecyclerView);
        // Serving continues until both titles are listed.
        AppLaunch.serveUntil(() -> titles(list).size() == 2);

        row(list, "Seinequist soon").findViewById(R.id.content_view).performClick();
        Intent viewer = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EventViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("cd-e-soon", viewer.getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
        assertEquals("event", viewer.getStringExtra("co.alreza.app.EXTRA_ROUTETRIP_TYPE"));

        // The past event's more button leads to hosting it again, not to the viewer.
        row(list, "Seinequist past").findViewById(R.id.more).performClick();
        Intent editor = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EditorEventActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("HOST_AGAIN", editor.getStringExtra("co.alreza.app.EXTRA_EDIT_EVENT_TYPE"));
        assertEquals("cd-e-past", editor.getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));

        // Hiding is checked against the server's explored events for this user: two before the
        // flag tap, one after.
        assertEquals(2, TripListsJobsTest.exploredEventsOf(me).size());
        row(list, "Seinequist past").findViewById(R.id.flag).performClick();
        AppLaunch.serveUntil(() -> TripListsJobsTest.exploredEventsOf(me).size() == 1);
        // The hidden row then leaves the list on screen.
        AppLaunch.waitUntil(() -> !titles(list).contains("Seinequist past"));

        row(list, "Seinequist soon").findViewById(R.id.badge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // The stored event is checked with has() before deleted is read, since the field is absent
        // until the delete lands.
        AppLaunch.serveUntil(() -> servers.backend.stored("events", "cd-e-soon").has("deleted")
                && servers.backend.stored("events", "cd-e-soon").get("deleted").getAsBoolean());
        // with no event left the empty view covers the list
        AppLaunch.waitUntil(() -> ((View) list.getParent()).findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

}
