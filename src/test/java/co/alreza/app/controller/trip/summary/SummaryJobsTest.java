package co.alreza.app.controller.trip.summary;

import static org.junit.Assert.assertEquals;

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
import co.alreza.app.model.server.Server;

import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SummaryJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        AppLaunch.replacements();
    }

    /** The rider's summary: the route ridden in the given seconds, arriving that long after the start. */
    static void finish(TripRider rider, Event ride, double km, int seconds) throws Exception {
        rider.join(ride.getId());
        EventSummary summary = new EventSummary();
        summary.setId(UUID.randomUUID().toString());
        summary.setEventId(ride.getId());
        summary.setUserId(rider.userId);
        summary.setDistanceOnPath(km);
        summary.setDistanceAfterFirstPointOnPath(km);
        summary.setTimeAfterFirstPointOnPath(seconds);
        summary.setArrivedTime(ride.getStartDateTime().getMillis() + seconds * 1000L);
        summary.setUpdatedAt(System.currentTimeMillis());
        Server.vdServer.postRideSummary(rider.token, ride.getId(), summary).execute();
    }

    @Test
    public void rankingOfTheRide() throws Exception {
        TripRider rae = new TripRider("Rae", "rae.summary@example.org");
        TripRider bo = new TripRider("Bo", "bo.summary@example.org");
        Route route = rae.publishRoute("Riverside classic");
        Event ride = rae.host("Dawn ride", route, -3);
        finish(rae, ride, 3.16, 900);
        finish(bo, ride, 3.16, 800);
        AppLaunch.signUp("Sam", "sam@example.org", "secret1");
        EventViewerActivity viewer = EventViewerJobsTest.open(AppLaunch.launch(), ride.getId());
        AppLaunch.waitUntil(() -> viewer.findViewById(R.id.ranking_button).getVisibility() == View.VISIBLE);
        viewer.findViewById(R.id.ranking_button).performClick();
        EventSummaryActivity summary = (EventSummaryActivity) AppLaunch.follow(viewer);
        RecyclerView ranking = summary.findViewById(R.id.ranking_list);
        AppLaunch.waitUntil(() -> ranking.getAdapter() != null && ranking.getAdapter().getItemCount() == 3);
        ranking.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        ranking.layout(0, 0, 1080, 4000);
        assertEquals("Bo", text(ranking.getChildAt(1), R.id.full_name_view)); // first to the finish
        assertEquals("14.2 km/h", text(ranking.getChildAt(1), R.id.num_value_1_view)); // 3.16 km in 800 s
        assertEquals("Rae", text(ranking.getChildAt(2), R.id.full_name_view));
        assertEquals("2", text(ranking.getChildAt(2), R.id.rank_view));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
