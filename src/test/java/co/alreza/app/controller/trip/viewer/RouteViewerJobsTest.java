/*
 * Runs the route viewer through its features against replacement servers. It views someone else's
 * published route, covering channel presence, bookmarking, the creator's profile, comments,
 * hosting a ride, customising and view counting. It also trims and deletes the user's own route,
 * and shows the exit dialog for a route the backend lacks. open starts the viewer the way a list
 * row would, and edit drives customise or trim through EditorRouteActivity and returns the intent
 * for the viewer it opens next.
 */
package co.alreza.app.controller.trip.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.controller.trip.TripRider;
import co.alreza.app.controller.trip.comment.RouteCommentActivity;
import co.alreza.app.controller.trip.editor.EditorEventActivity;
import co.alreza.app.controller.trip.editor.EditorRouteActivity;
import co.alreza.app.controller.trip.editor.RouteEditorJobsTest;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.ui.custom.viewmodel.chart.ElevationChart;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;
import co.alreza.app.ui.profile.ProfileActivity;

import com.google.android.gms.maps.GoogleMap;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.Replacements;

@RunWith(RobolectricTestRunner.class)
public class RouteViewerJobsTest {

    private static Replacements servers;

    @BeforeClass
    public static void start() throws Exception {
        servers = AppLaunch.replacements();
    }

    /** The viewer as a trip list row opens it. */
    static RouteViewerActivity open(Activity from, String routeId, String type) {
        // Unlike the event viewer's open, this returns without waiting for content, so callers
        // wait on what they need.
        from.startActivity(new Intent(from, RouteViewerActivity.class)
                .putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", routeId).putExtra("co.alreza.app.EXTRA_ROUTETRIP_TYPE", type));
        return (RouteViewerActivity) AppLaunch.follow(from);
    }

    @Test
    public void viewOthersRoute() throws Exception {
        TripRider rae = new TripRider("Rae", "rae.viewer@example.org");
        Route published = rae.publishRoute("Riverside classic");
        User vic = AppLaunch.signUp("Vic", "vic@example.org", "secret1");
        Activity dashboard = AppLaunch.launch();
        RouteViewerActivity viewer = open(dashboard, published.getId(), "route");
        // Ready once the route is stored locally and exactly one user, this viewer, is on the
        // route's socket channel.
        AppLaunch.waitUntil(() -> TripUtils.loadRoute(published.getId()) != null && servers.socket.channelUsers(published.getId()).size() == 1);
        // Two seconds of main-looper time let delayed UI work run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Riverside classic", ((TextView) viewer.findViewById(R.id.tripName)).getText().toString());
        // a route's own button, Start, and none of the event viewer's
        assertTrue(viewer.findViewById(R.id.start_button).isShown());
        // (?s) lets .* cross line breaks in the screen dump. The match fails only if none of the
        // listed ids appears after a '#', so none of the event viewer's buttons are on screen.
        assertFalse(AppLaunch.screen(viewer).matches("(?s).*#(decline_button|first_divider|watch_button|ranking_button|join_button).*"));
        // The chart's three entries and the polyline's three points below both come from the
        // published route.
        assertEquals(3, ((ElevationChart) viewer.findViewById(R.id.elevation_chart)).getLineData().getDataSetByIndex(0).getEntryCount());
        GoogleMap map = RouteEditorJobsTest.map(viewer, R.id.map);
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        // bookmark
        ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_elevation_details, 0);
        assertTrue(TripUtils.isRouteSaved(published.getId()));
        // creator profile
        viewer.findViewById(R.id.riderName).performClick();
        Intent profile = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the creator's id, Rae's, not the viewer's.
        assertEquals(rae.userId, profile.getStringExtra("co.alreza.app.EXTRA_USER_ID"));
        // comments
        ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_share).getActionView().performClick();
        RouteCommentActivity thread = (RouteCommentActivity) AppLaunch.follow(viewer);
        ((EditText) thread.findViewById(R.id.comment_input)).setText("Lovely by the river");
        thread.onPostCommentClick(null);
        // The comment counts once it is stored locally and the backend holds a comment under the
        // same id.
        AppLaunch.waitUntil(() -> VDDbHelper.getRouteCommentDao().loadAll().size() == 1
                && servers.backend.stored("routeComments", VDDbHelper.getRouteCommentDao().loadAll().get(0).getId()) != null);
        // host a ride here
        viewer.onMoreOptionClick(null);
        AppLaunch.idle();
        RouteEditorJobsTest.pickMenu(viewer, "ContextMenuFragment", viewer.getString(R.string.create_ride));
        // The host intent is only checked here, not followed: it must target EditorEventActivity
        // with this route's id and the HOST_AGAIN type.
        Intent host = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditorEventActivity.class.getName(), host.getComponent().getClassName());
        assertEquals(published.getId(), host.getStringExtra("co.alreza.app.EXTRA_ROUTE_ID"));
        assertEquals("HOST_AGAIN", host.getStringExtra("co.alreza.app.EXTRA_EDIT_EVENT_TYPE"));
        // the ride's editor takes a copy of the route; the route, here and as loaded, keeps its creator
        Robolectric.buildActivity(EditorEventActivity.class, host).setup();
        AppLaunch.waitUntil(() -> VDDbHelper.getRouteDao().count() == 2);
        assertEquals(rae.userId, viewer.getRoute().getCreatorId());
        assertEquals(rae.userId, TripUtils.loadRoute(published.getId()).getCreatorId());
        // customise: the editor copies the route under a new id, which saved is the user's own and bookmarked
        Route copy = TripUtils.loadRoute(edit(viewer, R.string.customize, "My riverside").getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
        assertFalse(published.getId().equals(copy.getId()));
        assertEquals(vic.userId, copy.getCreatorId());
        assertEquals("Eiffel Tower", copy.getStops().get(0).getTitle());
        assertEquals(3.16, copy.getDistance(), 0.001);
        // The copy is dirty and bookmarked, under a new id and with Vic as creator.
        assertTrue(copy.getDirty() && TripUtils.isRouteSaved(copy.getId()));
        // leaving leaves the channel; a second look counts a view, which the sync sends
        viewer.finish();
        // Finishing the viewer must empty the route's channel before the second open.
        AppLaunch.waitUntil(() -> servers.socket.channelUsers(published.getId()).isEmpty());
        TextView creator = open(dashboard, published.getId(), "route").findViewById(R.id.riderName);
        // The second open records a view locally; viewsDiff becomes non-null once it does.
        AppLaunch.waitUntil(() -> TripUtils.loadRoute(published.getId()).getViewsDiff() != null);
        assertEquals(viewer.getString(R.string.trip_viewer_created_by, "Rae"), creator.getText().toString());
        // The upload sync sends the view, so the backend's views field reads 1.
        SyncService.startUploadChanges();
        AppLaunch.serveUntil(() -> servers.backend.stored("routes", published.getId()).has("views"));
        assertEquals(1, servers.backend.stored("routes", published.getId()).get("views").getAsInt());
    }

    @Test
    public void trimAndDeleteOwnRoute() throws Exception {
        User ann = AppLaunch.signUp("Ann", "ann.viewer@example.org", "secret1");
        Route published = new TripRider(ann).publishRoute("Morning loop");
        RouteViewerActivity viewer = open(AppLaunch.launch(), published.getId(), "route");
        AppLaunch.waitUntil(() -> TripUtils.loadRoute(published.getId()) != null);
        // trim: the editor works on the route itself
        Intent trimmed = edit(viewer, R.string.trim, "Morning loop, short");
        // Trim keeps the route's id, so the editor changed the published route itself.
        assertEquals(published.getId(), trimmed.getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
        // A fresh viewer is built from the returned intent, so the menu below reflects the trimmed
        // route.
        viewer = Robolectric.buildActivity(RouteViewerActivity.class, trimmed).setup().get();
        AppLaunch.idle();
        viewer.onMoreOptionClick(null);
        AppLaunch.idle();
        RouteEditorJobsTest.pickMenu(viewer, "ContextMenuFragment", viewer.getString(R.string.delete));
        // For the owner, delete finishes the viewer without a confirmation step.
        assertTrue(viewer.isFinishing());
        AppLaunch.serveUntil(() -> servers.backend.stored("routes", published.getId()).has("deleted"));
        assertTrue(servers.backend.stored("routes", published.getId()).get("deleted").getAsBoolean());
        // The backend record carries both the deleted flag and the trimmed name.
        assertEquals("Morning loop, short", servers.backend.stored("routes", published.getId()).get("name").getAsString());
        // Locally the route stays as a row marked deleted, and the wait is for it to stop being
        // dirty after the upload.
        AppLaunch.waitUntil(() -> !VDDbHelper.getRouteDao().load(published.getId()).getDirty());
        assertTrue(VDDbHelper.getRouteDao().load(published.getId()).getDeleted());
    }

    @Test
    public void missingRouteShowsTheExitDialog() throws Exception {
        AppLaunch.signUp("Noa", "noa.viewer@example.org", "secret1");
        RouteViewerActivity viewer = open(AppLaunch.launch(), "no-such-route", "route");
        // the backend answers 404: the spinner goes and the screen offers its way out
        String error = viewer.getString(R.string.route_service_error_message);
        // The error shows in a dialog whose text contains the route service message. No loading
        // dialog may still be showing, and its positive button must finish the viewer.
        AppLaunch.waitUntil(() -> AppLaunch.dialog() != null && AppLaunch.dialog().contains(error));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** Picks customise or trim in the viewer's menu, renames the route in the editor and saves it; returns the viewer the editor opens. */
    private static Intent edit(RouteViewerActivity viewer, int action, String name) throws Exception {
        viewer.onMoreOptionClick(null);
        AppLaunch.idle();
        RouteEditorJobsTest.pickMenu(viewer, "ContextMenuFragment", viewer.getString(action));
        EditorRouteActivity editor = (EditorRouteActivity) AppLaunch.follow(viewer);
        // The editor is ready once the edit-route radio button is visible, so renaming before that
        // could be overwritten.
        AppLaunch.waitUntil(() -> editor.findViewById(R.id.editRouteRadioButton).getVisibility() == View.VISIBLE);
        ((EditText) editor.findViewById(R.id.name_edit_text)).setText(name);
        editor.findViewById(R.id.app_toolbar_button_right).performClick();
        // Saving starts the next activity asynchronously; the wait peeks without consuming it, and
        // the next line takes it.
        AppLaunch.waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(RouteViewerActivity.class.getName(), next.getComponent().getClassName());
        // The name typed into the editor must be saved on the route the returned intent names.
        assertEquals(name, TripUtils.loadRoute(next.getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID")).getName());
        return next;
    }
}
