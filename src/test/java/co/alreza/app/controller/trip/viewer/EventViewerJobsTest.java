package co.alreza.app.controller.trip.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.controller.trip.TripRider;
import co.alreza.app.controller.trip.editor.EditorEventActivity;
import co.alreza.app.controller.trip.editor.EventEditorJobsTest;
import co.alreza.app.controller.trip.editor.RouteEditorJobsTest;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.User;

import com.google.gson.JsonElement;

import java.util.List;
import com.google.gson.JsonObject;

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

    /** The viewer as a trip list row opens it. */
    public static EventViewerActivity open(Activity from, String eventId) throws Exception {
        from.startActivity(new Intent(from, EventViewerActivity.class)
                .putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", eventId).putExtra("co.alreza.app.EXTRA_ROUTETRIP_TYPE", "event"));
        EventViewerActivity viewer = (EventViewerActivity) AppLaunch.follow(from);
        TripRider.serveUntil(() -> TripUtils.loadEvent(eventId) != null && TripUtils.loadEvent(eventId).getRoute() != null);
        return viewer;
    }

    static String participantState(String eventId, String userId) {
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
        Event ride = rae.host("Morning ride", route, 24);
        servers.weather.add(48.858, 2.294, 17.5, 800);
        User me = AppLaunch.signUp("Joe", "joe@example.org", "secret1");
        EventViewerActivity viewer = open(AppLaunch.launch(), ride.getId());
        AppLaunch.waitUntil(() -> ((TextView) viewer.findViewById(R.id.weather_temperature)).getText().toString().startsWith("17.5"));
        viewer.findViewById(R.id.join_button).performClick();
        TripRider.serveUntil(() -> "Joined".equals(participantState(ride.getId(), me.userId)) && TripUtils.isUserJoined(ride.getId()));
    }

    /** Taps the positive button of the alert in front. */
    static void confirm() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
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
    public void hostEditsAndDeletes() throws Exception {
        TripRider me = new TripRider(AppLaunch.signUp("Hal", "hal@example.org", "secret1"));
        Event ride = me.host("Evening ride", me.publishRoute("Riverside classic"), 30);
        EventViewerActivity viewer = open(AppLaunch.launch(), ride.getId());
        viewer.onMoreOptionClick(null);
        AppLaunch.idle();
        RouteEditorJobsTest.pickMenu(viewer, "ContextMenuFragment", viewer.getString(R.string.btn_context_menu_edit));
        Intent editor = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ride.getId(), editor.getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
        assertEquals("EDIT", editor.getStringExtra("co.alreza.app.EXTRA_EDIT_EVENT_TYPE"));
        viewer.onMoreOptionClick(null);
        AppLaunch.idle();
        RouteEditorJobsTest.pickMenu(viewer, "ContextMenuFragment", viewer.getString(R.string.btn_context_menu_delete));
        confirm();
        TripRider.serveUntil(() -> servers.backend.stored("events", ride.getId()).has("deleted"));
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
        AppLaunch.waitUntil(() -> ((TextView) editor.findViewById(R.id.routeSummaryTextView)).getText().toString().contains("2"));
        assertEquals("Night ride", ((TextView) editor.findViewById(R.id.name_edit_text)).getText().toString());
        ((View) editor.findViewById(R.id.start_time_text).getParent()).performClick();
        Activity picker = AppLaunch.follow(editor);
        picker.findViewById(R.id.app_toolbar_button_right).performClick();
        EventEditorJobsTest.returnResult(editor, picker);
        editor.findViewById(R.id.app_toolbar_button_right).performClick();
        TripRider.serveUntil(() -> TripUtils.loadEvent(ride.getId()) != null && VDDbHelper.getEventDao().loadAll().size() == 2
                && !VDDbHelper.getEventDao().loadAll().get(1).getDirty());
        Event again = VDDbHelper.getEventDao().loadAll().get(ride.getId().equals(VDDbHelper.getEventDao().loadAll().get(0).getId()) ? 1 : 0);
        assertEquals("Night ride", servers.backend.stored("events", again.getId()).get("name").getAsString());
        assertTrue(again.getStartDateTime().isAfterNow());
    }
}
