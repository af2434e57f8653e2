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
import co.alreza.app.ui.profile.ProfileActivity;

import com.google.android.gms.maps.GoogleMap;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        from.startActivity(new Intent(from, RouteViewerActivity.class)
                .putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", routeId).putExtra("co.alreza.app.EXTRA_ROUTETRIP_TYPE", type));
        return (RouteViewerActivity) AppLaunch.follow(from);
    }

    @Test
    public void viewOthersRoute() throws Exception {
        TripRider rae = new TripRider("Rae", "rae.viewer@example.org");
        Route published = rae.publishRoute("Riverside classic");
        AppLaunch.signUp("Vic", "vic@example.org", "secret1");
        Activity dashboard = AppLaunch.launch();
        RouteViewerActivity viewer = open(dashboard, published.getId(), "route");
        AppLaunch.waitUntil(() -> TripUtils.loadRoute(published.getId()) != null && servers.socket.channelUsers(published.getId()).size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Riverside classic", ((TextView) viewer.findViewById(R.id.tripName)).getText().toString());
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
        assertEquals(rae.userId, profile.getStringExtra("co.alreza.app.EXTRA_USER_ID"));
        // comments
        ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_share).getActionView().performClick();
        RouteCommentActivity thread = (RouteCommentActivity) AppLaunch.follow(viewer);
        ((EditText) thread.findViewById(R.id.comment_input)).setText("Lovely by the river");
        thread.onPostCommentClick(null);
        AppLaunch.waitUntil(() -> VDDbHelper.getRouteCommentDao().loadAll().size() == 1
                && servers.backend.stored("routeComments", VDDbHelper.getRouteCommentDao().loadAll().get(0).getId()) != null);
        // host a ride here
        viewer.onMoreOptionClick(null);
        AppLaunch.idle();
        RouteEditorJobsTest.pickMenu(viewer, "ContextMenuFragment", viewer.getString(R.string.create_ride));
        Intent host = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditorEventActivity.class.getName(), host.getComponent().getClassName());
        assertEquals(published.getId(), host.getStringExtra("co.alreza.app.EXTRA_ROUTE_ID"));
        assertEquals("HOST_AGAIN", host.getStringExtra("co.alreza.app.EXTRA_EDIT_EVENT_TYPE"));
        // leaving leaves the channel; a second look counts a view, which the sync sends
        viewer.finish();
        AppLaunch.waitUntil(() -> servers.socket.channelUsers(published.getId()).isEmpty());
        open(dashboard, published.getId(), "route");
        AppLaunch.waitUntil(() -> TripUtils.loadRoute(published.getId()).getViewsDiff() != null);
        SyncService.startUploadChanges();
        AppLaunch.serveUntil(() -> servers.backend.stored("routes", published.getId()).has("views"));
        assertEquals(1, servers.backend.stored("routes", published.getId()).get("views").getAsInt());
    }
}
