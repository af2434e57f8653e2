/*
 * Robolectric tests that call editor helpers directly and check their numbers.
 * GetRouteDirectionTask is run over more stops than one slice holds, and ElevationController over
 * more points than one request holds; the start time picker is checked for a full round trip. Each
 * test starts from a fresh process, and the backend handle, set once per class, is used to load
 * elevation samples.
 */
package co.alreza.app.controller.trip.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.utils.PolyUtil;
import co.alreza.app.common.utils.SphericalUtil;
import co.alreza.app.controller.elevation.ElevationController;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.jsonmodel.response.direction.DirectionResponse;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.Replacements;

/** The rules the route and event editors rest on: direction and elevation slices and the start time picker. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    private static Replacements servers;

    @BeforeClass
    public static void start() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Before
    public void fresh() throws Exception {
        AppLaunch.freshProcess();
        AppLaunch.freshMainThreadPoster();
    }

    @Test
    public void directionsInSlicesOfTwelveStopsKeepEveryLeg() {
        List<Stop> stops = new ArrayList<>();
        for (int i = 0; i < 14; i++) { // 13 legs of 0.01° latitude (1.112 km): slices 0→11 and 11→13
            Stop stop = new Stop();
            stop.setName("Stop " + i);
            // Each stop lies 0.01° north of the one before at the same longitude, so every leg has
            // the same length.
            stop.setCoordinate(new LatLng(48.80 + i * 0.01, 2.30));
            stops.add(stop);
        }
        Route[] result = new Route[1];
        // The listener fills result[0], which is read as soon as computeRoute returns, so the
        // callback must have run by then; a failure callback fails the test with the response
        // status.
        new GetRouteDirectionTask(RuntimeEnvironment.getApplication(), new OnDirectionGetListener() {
            @Override
            public void onDirectionReceived(Route route, List<LatLng> path, List<Stop> resultStops) {
                result[0] = route;
            }

            @Override
            public void onDirectionFailed(DirectionResponse response) {
                throw new AssertionError(response.getStatus());
            }
        }).computeRoute(new Route(), stops, -1, "driving");
        // Total and per-stop distances are cumulative kilometres. Stop 11 ends the first slice and
        // stop 13 ends the second, so these values show the second slice adding onto the first
        // with no leg lost at the seam.
        assertEquals(13 * 1.112, result[0].getDistance(), 0.01);
        assertEquals(11 * 1.112, stops.get(11).getDistance(), 0.01);
        assertEquals(13 * 1.112, stops.get(13).getDistance(), 0.01);
    }

    @Test
    public void elevationOfALongRouteInSlicesOf512PointsJoinsAtTheSeams() throws Exception {
        List<LatLng> path = new ArrayList<>();
        for (int i = 0; i < 1100; i++) { // 200 m apart northwards: slices 0-511, 512-1023, 1024-1099
            path.add(new LatLng(10 + i * 0.0018, 20));
            // Heights climb 6 m a point from 100 m to 4300 m at point 700, then fall 6 m a point
            // to 1906 m at point 1099.
            servers.google.addElevation(10 + i * 0.0018, 20, i <= 700 ? 100 + 6 * i : 4300 - 6 * (i - 700));
        }
        Route route = new Route();
        route.setId("long-climb");
        // Path, overview path and distance in kilometres are saved first, since requestElevation
        // is given only the route id.
        route.setEncodedPath(PolyUtil.encode(path));
        route.setOverviewEncodedPath(route.getEncodedPath());
        route.setDistance(SphericalUtil.computeLength(path) / 1000);
        route.save();
        ElevationController.getInstance().requestElevation(route.getId());
        // The wait ends once the reloaded route has elevation points.
        AppLaunch.waitUntil(() -> ElevationController.getInstance().loadRoute("long-climb").getElevationPoints() != null);
        Route done = ElevationController.getInstance().loadRoute("long-climb");
        assertEquals(1100, done.getElevationPoints().size()); // one sample a point, 512 at most a request
        // Point 600 lies in the second slice, and 100 + 6 × 600 = 3700 shows its sample landed at
        // the right index.
        assertEquals(3700, done.getElevationPoints().get(600).getAlt(), 0);
        // up 4200 m to point 700 over the first seam, down 2394 m over the second
        assertEquals(4200, (int) done.getTotalAscent());
        // Ascent 4300 − 100 = 4200 and descent 4300 − 1906 = 2394 hold only if no slice boundary
        // drops or repeats a point.
        assertEquals(2394, (int) done.getTotalDescent());
    }

    @Test
    public void startTimePickerKeepsTheGivenMinutes() {
        AppLaunch.launch();
        // The start is two days ahead at 10:30, with seconds and milliseconds set to zero, and is
        // passed as the DateTime's ISO string.
        DateTime start = DateTime.now().plusDays(2).withTime(10, 30, 0, 0);
        Intent intent = new Intent().putExtra("co.alreza.app.EXTRA_SET_START_TIME", start.toString());
        EventTimePickerActivity picker = Robolectric.buildActivity(EventTimePickerActivity.class, intent).setup().get();
        // Confirms without changing anything, so the result must give back the same instant.
        picker.findViewById(R.id.app_toolbar_button_right).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(start.getMillis(), new DateTime(result.getStringExtra("co.alreza.app.EXTRA_SET_START_TIME")).getMillis());
    }
}
