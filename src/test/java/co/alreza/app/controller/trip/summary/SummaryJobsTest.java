/*
 * Checks the ride summary screen with several riders. Other riders join and post their finishes
 * through the server API, and the signed-in user opens the ranking from the event viewer. The user
 * then joins the ride and watches a rider still on the course on the map tab, and sees that rider
 * move into the finish zone once their summary is posted. finish builds and posts each summary,
 * while marker and text read the map and the ranking rows.
 */
package co.alreza.app.controller.trip.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.controller.trip.TripRider;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;
import co.alreza.app.controller.trip.viewer.EventViewerJobsTest;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventSummary;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.manager.GroupRideManager;
import co.alreza.app.model.server.Server;
import co.alreza.app.ui.workout.riding.GuidedRideJobsTest;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SummaryJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        // Called only for its side of starting the replacement servers; the returned handle is not
        // kept.
        AppLaunch.replacements();
    }

    /** The rider's summary: the route ridden in the given seconds, arriving that long after the start. */
    static void finish(TripRider rider, Event ride, double km, int seconds) throws Exception {
        // The rider joins before the summary is posted, so the summary belongs to a participant.
        rider.join(ride.getId());
        EventSummary summary = new EventSummary();
        summary.setId(UUID.randomUUID().toString());
        summary.setEventId(ride.getId());
        summary.setUserId(rider.userId);
        summary.setDistanceOnPath(km);
        summary.setDistanceAfterFirstPointOnPath(km);
        summary.setTimeAfterFirstPointOnPath(seconds);
        // Arrival is the ride's start plus the riding time. The 1000L keeps the product in long
        // arithmetic, so 900 s gives the start plus 900000 ms.
        summary.setArrivedTime(ride.getStartDateTime().getMillis() + seconds * 1000L);
        summary.setUpdatedAt(System.currentTimeMillis());
        // execute sends the call synchronously, so the summary is on the server when finish
        // returns.
        Server.vdServer.postRideSummary(rider.token, ride.getId(), summary).execute();
    }

    @Test
    public void rankingOfTheRide() throws Exception {
        TripRider rae = new TripRider("Rae", "rae.summary@example.org");
        TripRider bo = new TripRider("Bo", "bo.summary@example.org");
        Route route = rae.publishRoute("Riverside classic");
        Event ride = rae.host("Dawn ride", route, -1);
        finish(rae, ride, 3.16, 900);
        // Bo's 800 s beats Rae's 900 s over the same distance, so Bo ranks first. Cy joins below
        // but posts nothing yet, which makes a third ranking entry.
        finish(bo, ride, 3.16, 800);
        TripRider cy = new TripRider("Cy", "cy.summary@example.org");
        cy.join(ride.getId());
        AppLaunch.signUp("Sam", "sam@example.org", "secret1");
        Activity home = AppLaunch.launch();
        AppLaunch.reconnectSocket(); // as at the next start: the socket carries Sam's token
        EventViewerActivity viewer = EventViewerJobsTest.open(home, ride.getId());
        AppLaunch.waitUntil(() -> viewer.findViewById(R.id.ranking_button).getVisibility() == View.VISIBLE);
        viewer.findViewById(R.id.ranking_button).performClick();
        EventSummaryActivity summary = (EventSummaryActivity) AppLaunch.follow(viewer);
        RecyclerView ranking = summary.findViewById(R.id.ranking_list);
        AppLaunch.waitUntil(() -> ranking.getAdapter() != null && ranking.getAdapter().getItemCount() == 3);
        // Exact 1080 by 4000 specs lay out every row, so the rows can be read as children. Bo and
        // Rae are read from children 1 and 2.
        ranking.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        ranking.layout(0, 0, 1080, 4000);
        assertEquals("Bo", text(ranking.getChildAt(1), R.id.full_name_view)); // first to the finish
        // 3.16 km in 800 s is 3.16 / (800 / 3600) ≈ 14.22 km/h, shown with one decimal.
        assertEquals("14.2 km/h", text(ranking.getChildAt(1), R.id.num_value_1_view)); // 3.16 km in 800 s
        assertEquals("Rae", text(ranking.getChildAt(2), R.id.full_name_view));
        assertEquals("2", text(ranking.getChildAt(2), R.id.rank_view));
        // Sam joins; Cy, still riding, makes the ride watchable: the map tab shows the route and Cy
        viewer.findViewById(R.id.join_button).performClick();
        AppLaunch.serveUntil(() -> viewer.findViewById(R.id.join_button).getVisibility() == View.GONE);
        // Cy's position is broadcast on the ride's channel as a rider still out, which is what
        // should bring up the watch button.
        new GuidedRideJobsTest.Teammate(cy.token, ride.getId()).broadcast(48.8595, 2.316, 1.6);
        AppLaunch.waitUntil(() -> viewer.findViewById(R.id.watch_button).getVisibility() == View.VISIBLE);
        viewer.findViewById(R.id.watch_button).performClick();
        // The group ride manager must already hold Cy with ride status 1 after the watch click.
        assertTrue(GroupRideManager.getInstance().getRankedTeammates().stream().anyMatch(t -> "Cy".equals(t.getFullName()) && t.getRideStatus() == 1));
        EventSummaryActivity watch = (EventSummaryActivity) AppLaunch.follow(viewer);
        assertTrue(watch.getIntent().getBooleanExtra("co.alreza.app.EXTRA_SUMMARY_SHOW_MAP", false));
        GoogleMap[] map = new GoogleMap[1];
        // get throws if no map tab fragment is attached, so the watch screen must have created it.
        Fragment tab = watch.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TabEventSummaryMapFragment).findFirst().get();
        ((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The route line is complete when it has three points, the same count the route viewer
        // test checks.
        AppLaunch.waitUntil(() -> map[0] != null && !map[0].getPolylines().isEmpty() && map[0].getPolylines().get(0).getPoints().size() == 3);
        Marker cyMarker = marker(map[0], "TAG_TEAMMATE_MARKER");
        assertEquals(cy.userId, cyMarker.getSnippet());
        // the live ranking (the riders seen on the channel) lists Cy; tapping Cy selects Cy on the map
        RecyclerView rows = watch.findViewById(R.id.ranking_list);
        AppLaunch.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        assertEquals("Cy", text(rows.getChildAt(1), R.id.full_name_view));
        // Tapping Cy's row must switch the pager to page 1, open Cy's info window and centre the
        // camera on the broadcast position.
        rows.getChildAt(1).performClick();
        AppLaunch.idle();
        assertEquals(1, ((ViewPager) watch.findViewById(R.id.container)).getCurrentItem());
        assertTrue(cyMarker.isInfoWindowShown());
        assertEquals(new LatLng(48.8595, 2.316), map[0].getCameraPosition().target);
        // Cy arrives: the marker goes into the finish zone at the last stop, which shows Cy
        finish(cy, ride, 3.16, 1000);
        // Cy's finish replaces the teammate marker. The finish-zone marker sits on stop 1, the
        // route's last stop here, and carries Cy's id as its snippet.
        AppLaunch.waitUntil(() -> !map[0].getMarkers().contains(cyMarker));
        Marker zone = marker(map[0], "TAG_FINISHZONE_MARKER");
        assertEquals(route.getStops().get(1).getCoordinate().getLatLng(), zone.getPosition());
        assertEquals(cy.userId, zone.getSnippet());
        assertTrue(zone.isInfoWindowShown());
    }

    static Marker marker(GoogleMap map, String tag) {
        // Returns the first marker whose tag equals the given one. If none matches, the
        // AssertionError names the missing tag.
        for (Marker m : map.getMarkers()) {
            if (tag.equals(m.getTag())) {
                return m;
            }
        }
        throw new AssertionError("no " + tag);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
