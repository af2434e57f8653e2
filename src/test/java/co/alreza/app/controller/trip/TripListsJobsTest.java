/*
 * Checks the dashboard's trip lists: guest bookmarks and their limit, rows that open viewers, and
 * the purge of an event deleted elsewhere. It also covers deleting one's own saved route, the
 * explore list's read-more screen, and uploading a new route's snapshot before the route itself.
 * Tests seed the backend replacement through TripsData, open a tab with exploreAt or tripsTab, and
 * then find rows by title with titles and row. MyEventsJobsTest also uses the static helpers
 * tripsTab, stateOnBackend and invite, and calls servers() from its own setup to fill the servers
 * field.
 */
package co.alreza.app.controller.trip;

import static co.alreza.app.controller.trip.TripsData.row;
import static co.alreza.app.controller.trip.TripsData.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.controller.trip.editor.EditorEventActivity;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;
import co.alreza.app.controller.trip.viewer.RouteViewerActivity;
import co.alreza.app.model.adapter.TripListAdapter;
import co.alreza.app.model.dao.Participant;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.ui.dashboard.trips.TripsReadMoreActivity;
import replacement.Geo;
import replacement.Replacements;

/** Read more, bookmarks and the trip rows' actions. */
@RunWith(RobolectricTestRunner.class)
public class TripListsJobsTest {

    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Set in servers(). stateOnBackend reads the stored events through it, so servers() must have
     * run before that helper is used.
     */
    private static Replacements servers;

    @BeforeClass
    public static void servers() throws Exception {
        servers = AppLaunch.replacements();
    }

    /**
     * Launches the dashboard, opens the trips area through the logo's parent, selects the tab at
     * the given index and idles. In these tests, index 1 is the events tab and 2 the saved tab.
     */
    static Activity tripsTab(int tab) {
        Activity dashboard = AppLaunch.launch();
        ((View) dashboard.findViewById(R.id.img_logo).getParent()).performClick();
        ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        AppLaunch.idle();
        return dashboard;
    }

    /**
     * Returns the given user's participant state in the stored event, or null when the user is not
     * among its participants.
     */
    static String stateOnBackend(String eventId, String userId) {
        for (JsonElement p : servers.backend.stored("events", eventId).getAsJsonArray("participants")) {
            if (userId.equals(p.getAsJsonObject().get("userId").getAsString())) {
                return p.getAsJsonObject().get("state").getAsString();
            }
        }
        return null;
    }

    /**
     * The invite endpoint takes a JSON array of user ids, and this call sends one.
     */
    static void invite(String token, String eventId, String userId) throws Exception {
        JsonArray ids = new JsonArray();
        ids.add(userId);
        TripsData.call("POST", "/events/" + eventId + "/invite", token, ids);
    }

    @Test
    public void guestBookmarksThreeRoutesNotFourAndUnsavesOne() throws Exception {
        String rider = TripsData.rider("Cd Romer", "cd-romer@example.org");
        // Four routes, each stop 0.001 degrees of latitude (about 111 m) further north, so all
        // four lie near the explore fix.
        for (int i = 1; i <= 4; i++) {
            TripsData.publishRoute(rider, "cd-r-rome" + i, "Romaquist loop " + i,
                    TripsData.stop("Colosseum", 41.8902 + i * 0.001, 12.4922, null));
        }
        RecyclerView explore = TripsData.exploreAt(41.8902, 12.4922);
        AppLaunch.waitUntil(() -> titles(explore).contains("Romaquist loop 4"));
        for (int i = 1; i <= 3; i++) {
            // Tapping a row's icon bookmarks the route, and all three taps succeed.
            row(explore, "Romaquist loop " + i).findViewById(R.id.icon).performClick();
        }
        assertEquals(3, TripUtils.countSavedRoutes());
        // The fourth tap hits the guest's limit. A dialog shows the limit message, the count stays
        // at 3, and route 4 remains unsaved.
        row(explore, "Romaquist loop 4").findViewById(R.id.icon).performClick();
        Activity dashboard = (Activity) explore.getContext();
        assertEquals(dashboard.getString(R.string.guest_max_saved_routes_reached),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertEquals(3, TripUtils.countSavedRoutes());
        assertFalse(TripUtils.isRouteSaved("cd-r-rome4"));

        // a guest has no events of its own
        ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppLaunch.idle();
        // The empty view is a sibling of the event list, so it is found through the list's parent.
        assertTrue(((View) dashboard.findViewById(R.id.eventRecyclerView).getParent()).findViewById(R.id.empty_view).isShown());
        ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabAt(2).select();
        RecyclerView saved = dashboard.findViewById(R.id.recyclerview_saved);
        AppLaunch.waitUntil(() -> titles(saved).size() == 3);
        // The end marker on a saved row unsaves that route, which leaves two.
        row(saved, "Romaquist loop 2").findViewById(R.id.end_maker).performClick();
        AppLaunch.waitUntil(() -> !titles(saved).contains("Romaquist loop 2"));
        assertFalse(TripUtils.isRouteSaved("cd-r-rome2"));
        assertEquals(2, titles(saved).size());
    }

    /**
     * Signs up with a fixed password and reconnects the socket under the new account.
     */
    static void signedInHost(String name, String email) throws Exception {
        AppLaunch.signUp(name, email, "secret1");
        AppLaunch.reconnectSocket();
    }

    /**
     * Fetches the "events" array of the explore-by-user query for events, using the signed-in
     * user's token.
     */
    static JsonArray exploredEventsOf(String userId) throws Exception {
        return TripsData.call("GET", "/trips/exploreByUserId?userId=" + userId + "&queryType=event",
                User.currentUser().getToken(), null).getAsJsonArray("events");
    }

    @Test
    public void exploredRowsOpenViewersPurgeADeletedEventAndDeleteMyRoute() throws Exception {
        signedInHost("Cd Louvre", "cd-louvre@example.org");
        String me = User.currentUser().userId;
        String rider = TripsData.rider("Cd Pantheon", "cd-pantheon@example.org");
        JsonObject start = TripsData.stop("Champ de Mars", 48.8556, 2.2986, null);
        TripsData.publishEvent(rider, "cd-e-gone", "Louvrequist ride", start, System.currentTimeMillis() + 8 * DAY);
        // The invitation gives the signed-in user a local participant row for this event, keyed by
        // the event id plus the user id.
        invite(rider, "cd-e-gone", me);
        // as the route editor leaves a route: with its elevation and its snapshot
        JsonObject mine = TripsData.route("cd-r-mine", "Louvrequist route", start);
        JsonArray elevation = new JsonArray();
        elevation.add(start.getAsJsonObject("coordinate"));
        mine.add("elevationPoints", elevation);
        mine.addProperty("snapshotId", "snap1");
        TripsData.publish(User.currentUser().getToken(), "/routes", mine);
        JsonObject saved = new JsonObject();
        saved.addProperty("routeId", "cd-r-mine");
        saved.addProperty("saved", true);
        saved.addProperty("updatedAt", System.currentTimeMillis());
        JsonArray bookmarks = new JsonArray();
        bookmarks.add(saved);
        TripsData.call("PUT", "/users/" + me + "/savedRoutes", User.currentUser().getToken(), bookmarks);
        // Waits until both the invitation and the bookmark have synced to the local database.
        AppLaunch.serveUntil(() -> VDDbHelper.getParticipantDao().load("cd-e-gone" + me) != null
                && TripUtils.isRouteSaved("cd-r-mine"));

        RecyclerView explore = TripsData.exploreAt(48.8556, 2.2986);
        Activity dashboard = (Activity) explore.getContext();
        AppLaunch.waitUntil(() -> titles(explore).containsAll(Arrays.asList("Louvrequist ride", "Louvrequist route")));
        // Tapping a route row's content starts RouteViewerActivity with the route id and the type
        // "route" as extras. The test only reads the intent and launches nothing.
        row(explore, "Louvrequist route").findViewById(R.id.content_view).performClick();
        Intent viewer = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(RouteViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("cd-r-mine", viewer.getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
        assertEquals("route", viewer.getStringExtra("co.alreza.app.EXTRA_ROUTETRIP_TYPE"));

        // The host deletes the event on the backend. At this point the local event is only flagged
        // as deleted, not removed.
        TripsData.call("DELETE", "/events/cd-e-gone", rider, null);
        AppLaunch.serveUntil(() -> Boolean.TRUE.equals(VDDbHelper.getEventDao().load("cd-e-gone").getDeleted()));
        // the socket thread flags the row, then posts the deletion that rebuilds the listed item
        AppLaunch.waitUntil(() -> ((TripListAdapter) explore.getAdapter()).getTrips().stream()
                .anyMatch(t -> "cd-e-gone".equals(t.getItemId()) && t.isDeleted()));
        // Tapping the flagged row shows the event-not-exist dialog. After that, the row, the local
        // event and the participant row are all gone.
        row(explore, "Louvrequist ride").findViewById(R.id.content_view).performClick();
        String gone = dashboard.getString(R.string.dlg_event_not_exist_hint);
        // among the dialogs showing: the explore tab's location permission dialog may open after it
        AppLaunch.waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.title_not_scrolling) != null
                && gone.equals(((TextView) d.findViewById(R.id.title_not_scrolling)).getText().toString())));
        assertFalse(titles(explore).contains("Louvrequist ride"));
        assertEquals(null, VDDbHelper.getEventDao().load("cd-e-gone"));
        assertEquals(null, VDDbHelper.getParticipantDao().load("cd-e-gone" + me));

        ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabAt(2).select();
        RecyclerView savedList = dashboard.findViewById(R.id.recyclerview_saved);
        AppLaunch.waitUntil(() -> titles(savedList).contains("Louvrequist route"));
        // Tapping route_line on one's own saved route deletes it. The backend route gets deleted
        // set to true, and the row leaves the saved list.
        row(savedList, "Louvrequist route").findViewById(R.id.route_line).performClick();
        AppLaunch.serveUntil(() -> servers.backend.stored("routes", "cd-r-mine").has("deleted")
                && servers.backend.stored("routes", "cd-r-mine").get("deleted").getAsBoolean());
        AppLaunch.waitUntil(() -> !titles(savedList).contains("Louvrequist route"));
    }

    @Test
    public void readMoreListsEveryExploredEvent() throws Exception {
        String rider = TripsData.rider("Cd Berliner", "cd-berliner@example.org");
        // Three events at the Brandenburg Gate, 8, 9 and 10 days ahead.
        for (int i = 1; i <= 3; i++) {
            TripsData.publishEvent(rider, "cd-e-berlin" + i, "Spreequist ride " + i,
                    TripsData.stop("Brandenburg Gate", 52.5163, 13.3777, null), System.currentTimeMillis() + (7 + i) * DAY);
        }
        RecyclerView explore = TripsData.exploreAt(52.5163, 13.3777);
        AppLaunch.waitUntil(() -> titles(explore).contains("Spreequist ride 2"));
        // The explore list shows only the first two.
        assertEquals(Arrays.asList("Spreequist ride 1", "Spreequist ride 2"), titles(explore));
        // The first row has no overlay, while the second carries the read-more overlay.
        assertEquals(View.GONE, row(explore, "Spreequist ride 1").findViewById(R.id.overlay).getVisibility());
        row(explore, "Spreequist ride 2").findViewById(R.id.overlay).performClick();
        Intent started = shadowOf((Activity) explore.getContext()).getNextStartedActivity();
        assertEquals(TripsReadMoreActivity.class.getName(), started.getComponent().getClassName());
        // The extra is read with a default of true, so false proves the intent marks the list as
        // events, not routes.
        assertFalse(started.getBooleanExtra("INTENT_EXTRA_IS_ROUTE", true));
        // Robolectric records started activities without launching them, so the read-more activity
        // is built here from the captured intent.
        Activity readMore = Robolectric.buildActivity(TripsReadMoreActivity.class, started).setup().get();
        AppLaunch.idle();
        RecyclerView all = readMore.findViewById(R.id.recycler_view);
        // The read-more screen lists all three events.
        assertEquals(Arrays.asList("Spreequist ride 1", "Spreequist ride 2", "Spreequist ride 3"), titles(all));
    }

    @Test
    public void newRouteSnapshotGoesToS3ThenTheRouteToTheBackend() throws Exception {
        signedInHost("Cd Snapper", "cd-snapper@example.org");
        // the route as the route editor saves it: no snapshot yet, dirty, bookmarked
        JsonObject json = TripsData.route("cd-r-snap", "Snapquist loop", TripsData.stop("Vondelpark", 52.358, 4.868, null));
        // The route gets an encoded overview path of three points and, unlike the published route
        // above, no snapshotId.
        json.addProperty("overviewEncodedPath", Geo.encode(Arrays.asList(
                new double[]{52.358, 4.868}, new double[]{52.360, 4.872}, new double[]{52.362, 4.866})));
        json.add("elevationPoints", new JsonArray());
        // The JSON becomes a local Route owned by the signed-in user. It is marked dirty, saved
        // and then bookmarked.
        Route route = VDApplication.gson.fromJson(json, Route.class);
        route.setCreator(User.currentUser());
        route.setCreatorId(User.currentUser().userId);
        route.setDirty(true);
        route.save();
        TripUtils.bookmarkRoute("cd-r-snap");

        Activity dashboard = tripsTab(2);
        RecyclerView saved = dashboard.findViewById(R.id.recyclerview_saved);
        // Opening the saved tab leads to an upload under route/cd-r-snap/snapshot/ in the
        // alreza-images bucket. The test waits for that upload and for the row.
        AppLaunch.serveUntil(() -> titles(saved).contains("Snapquist loop")
                && !servers.s3.keys("alreza-images", "route/cd-r-snap/snapshot/").isEmpty());
        // the upload leaves the static map that the row shows in one piece
        ImageView thumbnail = row(saved, "Snapquist loop").findViewById(R.id.thumbnail);
        assertFalse(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().isRecycled());
        // The route reaches the backend after the upload, and its snapshotId must name the
        // uploaded key.
        AppLaunch.serveUntil(() -> servers.backend.stored("routes", "cd-r-snap") != null);
        String key = "route/cd-r-snap/snapshot/" + servers.backend.stored("routes", "cd-r-snap").get("snapshotId").getAsString();
        assertTrue(servers.s3.keys("alreza-images", "route/cd-r-snap/snapshot/").contains(key));
    }
}
