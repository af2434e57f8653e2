/*
 * Computes and stores a route's elevation profile from an elevation web service. requestElevation
 * registers the route as pending and starts a background thread that decodes the route's overview
 * path, records how many slices of up to 512 points it needs, and sends one request per slice.
 * Each ElevationCallBack stores its slice's samples under the slice index and calls
 * computeElevationStats, which only proceeds once every slice is in. It then derives total ascent
 * and descent, moves the samples onto the full path, saves the route as dirty, posts an
 * ElevationUpdateEvent and starts an upload. pendingRoutes, elevationSamples and segmentCounts are
 * shared per route id, and removePending clears all three together.
 */
package co.alreza.app.controller.elevation;

import android.text.TextUtils;
import android.util.SparseArray;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.PolyUtil;
import co.alreza.app.common.utils.SphericalUtil;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.dao.RouteDao;
import co.alreza.app.model.daocustomtype.Coordinates;
import co.alreza.app.model.event.ElevationUpdateEvent;
import co.alreza.app.model.jsonmodel.Coordinate;
import co.alreza.app.model.jsonmodel.response.Elevation.ElevationResponse;
import co.alreza.app.model.jsonmodel.response.Elevation.Result;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.service.SyncService;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ElevationController {
    /**
     * Created lazily in getInstance with double-checked locking on the class.
     */
    private static ElevationController instance;
    /**
     * Ids of routes with elevation work in flight; requestElevation ignores an id listed here
     * until removePending drops it. Created together with elevationSamples on the first request.
     */
    private List<String> pendingRoutes;
    /**
     * Per route, the results keyed by slice index. The identity of the map entry marks one run, so
     * replies from a dropped run can tell they are stale.
     */
    private Map<String, SparseArray<Coordinates>> elevationSamples;
    /**
     * Per route, how many slices were requested; computeElevationStats waits until the sample
     * array holds this many entries.
     */
    private final Map<String, Integer> segmentCounts = new ConcurrentHashMap<>();

    public static ElevationController getInstance() {
        if (instance == null) {
            synchronized (ElevationController.class) {
                if (instance == null) {
                    instance = new ElevationController();
                }
            }
        }
        return instance;
    }

    /**
     * Queues one background run for a route that exists in the database; calls for an unknown id
     * or one already pending return without effect.
     */
    public void requestElevation(String routeId) {
        Route route = VDDbHelper.getRouteDao().queryBuilder().where(RouteDao.Properties.id.eq(routeId)).unique();
        if (route == null) {
            return;
        }

        if (pendingRoutes != null && pendingRoutes.contains(routeId)) {
            return;
        }
        if (pendingRoutes == null) {
            pendingRoutes = Collections.synchronizedList(new ArrayList<String>());
            elevationSamples = new ConcurrentHashMap<>();
        }
        pendingRoutes.add(routeId);
        new Thread(new ElevationDivideRunnable(routeId)).start();
    }

    private void fetchSegment(int segmentIndex, List<LatLng> overviewSegment, String id) {
        // Asks for about one sample per 200 m of the slice, clamped to 1..512. A 1,250 m slice
        // gives ceil(6.25) = 7 samples, a 150 km slice would give 750 and is capped at 512, and a
        // zero-length slice still asks for 1.
        int samplesInThisSegment = (int) Math.ceil(SphericalUtil.computeLength(overviewSegment) / 200);
        samplesInThisSegment = samplesInThisSegment > 512 ? 512 :
                samplesInThisSegment == 0 ? 1 : samplesInThisSegment;
        // The slice is sent as an "enc:" encoded polyline path; the callback carries the slice
        // index so results can be put back in order.
        Server.googleApiServer.getElevation(String.format("enc:%s", PolyUtil.encode(overviewSegment)),
                samplesInThisSegment,
                VDApplication.getInstance().getString(R.string.public_key))
                .enqueue(new ElevationCallBack(segmentIndex, id));
    }

    /**
     * Handles one slice's reply. The sample array is captured at construction, so if the run is
     * dropped and restarted with a new array, old replies do not mix into it.
     */
    private class ElevationCallBack implements Callback {
        int segmentIndex;
        String routeId;
        SparseArray<Coordinates> samples;

        private ElevationCallBack(int requestCode, String id) {
            this.segmentIndex = requestCode;
            this.routeId = id;
            this.samples = elevationSamples.get(id);
        }

        @Override
        public void onResponse(Call call, Response response) {
            // An error status or empty body abandons the whole route and clears its state, so the
            // run's remaining slices are discarded when they arrive.
            if (!response.isSuccessful() || response.body() == null) {
                removePending(routeId);
                return;
            }
            ElevationResponse body = (ElevationResponse) response.body();
            List<Result> elevations = body.getResults();
            Coordinates coordinates = new Coordinates();
            // An empty result list still stores an empty entry, so the slice counts as done and
            // the completion check can be met.
            if (elevations.size() > 0) {
                for (int j = 0; j < elevations.size(); j++) {
                    Coordinate coordinate = new Coordinate();
                    coordinate.setAlt(elevations.get(j).getElevation());
                    coordinate.setLat(elevations.get(j).getLocation().getLat());
                    coordinate.setLng(elevations.get(j).getLocation().getLng());
                    coordinates.add(coordinate);
                }
            }
            // A missing or replaced entry means this request was already dropped after an earlier
            // slice failed, so this result is discarded.
            if (samples != null && elevationSamples.get(routeId) == samples) {
                samples.put(segmentIndex, coordinates);
            }
            // Called after every reply, stored or not; it does nothing until the last slice is in.
            computeElevationStats(routeId);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            removePending(routeId);
        }
    }

    /**
     * Runs only once every requested slice has a result: with 3 slices, the first two replies
     * return here early. Slices are joined by index 0..count-1, so arrival order does not matter.
     */
    private void computeElevationStats(String id) {
        Integer count = segmentCounts.get(id);
        if (elevationSamples.get(id) == null || count == null || elevationSamples.get(id).size() != count) {
            return;
        }
        Coordinates allElevationSamples = new Coordinates();
        double delta;
        double dist = 0;

        List<Double> nice_samples = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            allElevationSamples.addAll(elevationSamples.get(id).get(i));
        }
        // All slices came back empty, so there is nothing to measure and the run is dropped.
        if (allElevationSamples.size() == 0) {
            removePending(id);
            return;
        }
        // The first sample is always kept as the profile's start; the first loop pass compares it
        // with itself, giving delta 0 and distance 0.
        Coordinate previousSample = allElevationSamples.get(0);
        nice_samples.add(previousSample.getAlt());
        double previousDelta = 0;
        double sum_delta = 0;
        double sum_dist = 0;
        // Splits the profile into runs of rising and falling samples. At each turn, the turning
        // sample (the last of the finished run) is kept only if that run averaged a 2–20% grade, so
        // noise and spikes are dropped. A 10 m rise over 200 m is 5% and is kept; 2 m over 200 m is
        // 1% and is dropped.
        for (Coordinate sample : allElevationSamples) {
            delta = sample.getAlt() - previousSample.getAlt();
            dist = SphericalUtil.computeDistanceBetween(new LatLng(sample.getLat(), sample.getLng()),
                    new LatLng(previousSample.getLat(), previousSample.getLng()));

            // A flat step (delta 0) counts as rising, so it extends a climb or ends a descent.
            if (delta >= 0) {
                if (previousDelta < 0) { // We have an Inflection Point
                    double avg_grade = (Math.abs(sum_delta) / sum_dist) * 100.0;
                    // Keep the turning sample only if the finished slope had a grade between 2% and 20%
                    if (avg_grade >= 2.0 && avg_grade <= 20.0) {
                        nice_samples.add(previousSample.getAlt());
                    }
                    // The new run starts with the step that turned it, not from zero.
                    sum_dist = dist;
                    sum_delta = delta;
                } else {
                    sum_dist += dist;
                    sum_delta += delta;
                }
            } else {
                if (previousDelta > 0) { // We have an Inflection Point!
                    double avg_grade = (Math.abs(sum_delta) / sum_dist) * 100.0;
                    // Keep the turning sample only if the finished slope had a grade between 2% and 20%
                    if (avg_grade >= 2.0 && avg_grade <= 20.0) {
                        nice_samples.add(previousSample.getAlt());
                    }
                    sum_dist = dist;
                    sum_delta = delta;
                } else {
                    sum_dist += dist;
                    sum_delta += delta;
                }
            }

            previousDelta = delta;
            previousSample = sample;
        }
        // The final sample is always kept as the profile's end.
        nice_samples.add(previousSample.getAlt());

        // Sums the differences between consecutive kept samples: kept altitudes 100, 130, 110 give
        // 30 m ascent and 20 m descent. The first pass compares the first value with itself and
        // adds 0.
        float total_ascent = 0;
        float total_descent = 0;
        previousSample = new Coordinate();
        previousSample.setAlt(nice_samples.get(0));
        for (double sample : nice_samples) {
            delta = sample - previousSample.getAlt();
            if (delta > 0) {
                total_ascent += delta;
            } else {
                total_descent += (-delta);
            }
            previousSample.setAlt(sample);
        }

        // If the route is no longer in the database, the results are discarded and the run is
        // cleared.
        Route route = loadRoute(id);
        if (route == null) {
            removePending(id);
            return;
        }
        alignToPath(route, allElevationSamples);
        route.setTotalAscent(Math.round(total_ascent));
        route.setTotalDescent(Math.round(total_descent));
        route.setElevationPoints(allElevationSamples);
        // Marking the route dirty flags it for the upload that SyncService.startUploadChanges
        // starts below.
        route.setDirty(true);
        route.save();
        // Pending state is cleared before the event is posted, so a listener that requests
        // elevation again for this route is not ignored.
        removePending(id);
        EventBus.getDefault().post(new ElevationUpdateEvent());
        SyncService.startUploadChanges();
    }

    public Route loadRoute(String id) {
        return VDDbHelper.getRouteDao().load(id);
    }

    /**
     * Clears all three per-route entries together; for an id that is not pending it has no effect.
     */
    private void removePending(String id) {
        if (pendingRoutes.contains(id)) {
            pendingRoutes.remove(id);
            elevationSamples.remove(id);
            segmentCounts.remove(id);
        }
    }

    private class ElevationDivideRunnable implements Runnable {

        private String routeId;

        private ElevationDivideRunnable(String id) {
            this.routeId = id;
        }

        @Override
        public void run() {
            Route route = loadRoute(routeId);
            // The sample entry is created before any request because each ElevationCallBack reads
            // it in its constructor; on the early return removePending deletes it again.
            elevationSamples.put(routeId, new SparseArray<Coordinates>());
            if (route == null || TextUtils.isEmpty(route.getOverviewEncodedPath())) {
                removePending(routeId);
                return;
            }
            List<LatLng> overview = PolyUtil.decode(route.getOverviewEncodedPath());
            // Splits the overview into slices of at most 512 points: 1,100 points give ceil(2.15)
            // = 3 slices covering 0–512, 512–1024 and 1024–1100.
            int count = (int) Math.ceil(overview.size() / 512f);
            // Stored before the requests go out, so the completion check in computeElevationStats
            // knows how many slices to wait for.
            segmentCounts.put(routeId, count);
            for (int i = 0; i < count; i++) {
                int startSliceAt = i * 512;
                int endSliceAt = (i + 1) * 512 > overview.size() ? overview.size() : (i + 1) * 512;
                // Copies the slice into its own list rather than keeping a view of the overview
                // list.
                List<LatLng> overviewSegment = new ArrayList<>(overview.subList(startSliceAt, endSliceAt));
                fetchSegment(i, overviewSegment, routeId);
            }
        }
    }

    // Moves the elevation samples onto evenly spaced points of the full route path
    private void alignToPath(Route route, Coordinates coordinates) {
        // Spacing in metres between samples along the route, treating getDistance as kilometres: a
        // 2 km route with 40 samples gives 50 m. Needs at least one sample and at least one path
        // point.
        double distancePerSegment = 1000.0 * route.getDistance() / coordinates.size();
        List<LatLng> pathPoints = PolyUtil.decode(route.getEncodedPath());
        double distanceBetweenLatlng = 0;
        LatLng prevLatLng = pathPoints.get(0);
        Iterator<Coordinate> elevationPointIterator = coordinates.iterator();
        Iterator<LatLng> pathPointIterator = pathPoints.iterator();
        // Starting at one full spacing makes the first path point, at distance 0, take the first
        // sample.
        double thresholdDistance = distancePerSegment;
        while (pathPointIterator.hasNext()) {
            LatLng latLng = pathPointIterator.next();
            distanceBetweenLatlng += SphericalUtil.computeDistanceBetween(prevLatLng, latLng);
            thresholdDistance += distanceBetweenLatlng;
            // Each path point takes at most one sample, and leftover distance carries over after
            // one spacing is subtracted. Samples still unmatched when the path ends keep their own
            // positions, except the last.
            if (thresholdDistance >= distancePerSegment && elevationPointIterator.hasNext()) {
                Coordinate elevationPoint = elevationPointIterator.next();
                elevationPoint.setLat(latLng.latitude);
                elevationPoint.setLng(latLng.longitude);
                thresholdDistance -= distancePerSegment;
            }
            prevLatLng = latLng;
            distanceBetweenLatlng = 0;
        }
        // The last sample is pinned to the path's end point, whatever the loop matched.
        coordinates.get(coordinates.size() - 1).setLat(pathPoints.get(pathPoints.size() - 1).latitude);
        coordinates.get(coordinates.size() - 1).setLng(pathPoints.get(pathPoints.size() - 1).longitude);
    }

}
