/*
 * Computes directions for an ordered list of stops and writes the result into a Route. Arguments
 * arrive by position as the route, the stop list, the index of a stop to drop (or -1) and the
 * travel mode. Stops are split into batches of up to 12, and each batch is sent as one synchronous
 * Directions request with an origin, waypoints and a destination. Step polylines and overview
 * polylines from every batch are appended, and each stop's cumulative distance is set along the
 * way. On success the route gets bounds, encoded paths and total distance and goes to the
 * listener; a non-OK status goes to onDirectionFailed, and HTTP or transport failure shows a
 * dismiss dialog.
 */
package co.alreza.app.controller.trip.editor;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import co.alreza.app.R;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.common.utils.PolyUtil;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.Coordinate;
import co.alreza.app.model.jsonmodel.LatLngBound;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.jsonmodel.response.direction.DirectionResponse;
import co.alreza.app.model.jsonmodel.response.direction.Leg;
import co.alreza.app.model.jsonmodel.response.direction.Step;
import co.alreza.app.model.server.Server;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class GetRouteDirectionTask extends AsyncTask<Object, Void, Void> {
    private String logTag = GetRouteDirectionTask.class.getSimpleName();
    private Context context;
    /**
     * One request covers at most 12 stops: an origin, up to 10 waypoints and a destination.
     */
    private final int maxStopsPerRequest = 12;

    private OnDirectionGetListener listener;
    /**
     * Overwritten by the fourth argument on every run, so the initial value only holds until then.
     */
    private String travelMode = "driving";

    public GetRouteDirectionTask() {
        super();
    }

    public GetRouteDirectionTask(Context context, OnDirectionGetListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Object... stops) {
        return computeRoute(stops);
    }

    protected Void computeRoute(Object... objects) {
        if (isCancelled()) {
            VDLog.logDebug(logTag, " GetRouteDirectionTask is Canceled");
            return null;
        }
        try {
            Route route = (Route) objects[0];
            List<Stop> stops = (List<Stop>) objects[1];
            int removedStopIndex = (Integer) objects[2];
            travelMode = (String) objects[3];

            Double totalDistance = 0.0;

            List<LatLng> directionPoints = new ArrayList<>();
            List<LatLng> overviewPoints = new ArrayList<>();
            // The copy means the removal leaves the caller's list at its size, but the Stop
            // objects are shared and receive their distances here; removedStopIndex is an int, so
            // remove drops by position.
            List<Stop> stopsCopy = new ArrayList<>();
            stopsCopy.addAll(stops);

            if (removedStopIndex != -1) {
                stopsCopy.remove(removedStopIndex);
            }

            int totalStopCount = stopsCopy.size();
            VDLog.logDebug(logTag, "stopCount: " + totalStopCount);
            int leftCount = totalStopCount;

            int startIndex = 0;
            int endIndex = 0;
            int stopCount = 0;

            // Consecutive batches share a boundary stop, because a batch's destination is the next
            // batch's origin. With 25 stops the batches run from 0 to 11, 11 to 22 and 22 to 24,
            // and leftCount goes 25, 14, 3, 1.
            while (leftCount > 1) {
                List<String> waypoints = new ArrayList<>();
                startIndex = startIndex + stopCount;
                stopCount = leftCount < maxStopsPerRequest ? leftCount - 1 : maxStopsPerRequest - 1;
                endIndex = startIndex + stopCount;

                String origin = "";
                String destination;

                int legCount = 0;
                // The first stop of the batch becomes the origin and the rest before endIndex
                // become pipe-joined waypoints; legCount ends equal to stopCount, the number of
                // legs in the batch.
                for (int i = startIndex; i < endIndex; i++) {
                    if (TextUtils.isEmpty(origin)) {
                        origin = Utils.formatLatLng(stopsCopy.get(i).getCoordinate().getLatLng());
                    } else {
                        waypoints.add(Utils.formatLatLng(stopsCopy.get(i).getCoordinate().getLatLng()));
                    }
                    legCount++;
                }

                destination = Utils.formatLatLng(stopsCopy.get(endIndex).getCoordinate().getLatLng());

                Call<DirectionResponse> caller = Server.googleApiServer.getDirections(
                        origin,
                        StringUtils.join(waypoints.iterator(), '|'),
                        destination,
                        "tolls|highways|ferries",
                        travelMode,
                        context.getString(R.string.google_maps_key));
                try {
                    Response<DirectionResponse> response = caller.execute();
                    // The call runs synchronously, which fits because computeRoute is reached from
                    // doInBackground off the UI thread.
                    if (response.isSuccessful() && response.body() != null && response.body() instanceof DirectionResponse) {

                        DirectionResponse directionResponse = response.body();

                        // Any status other than OK ends the whole run through onDirectionFailed,
                        // and the points gathered from earlier batches are not written to the
                        // route.
                        if (!directionResponse.getStatus().equals("OK")) {
                            listener.onDirectionFailed(directionResponse);
                            return null;
                        }

                        // Only the first returned route is used; when none comes back, the batch
                        // adds no points or distances, but leftCount still advances.
                        if (directionResponse.getRoutes().size() > 0) {
                            List<Leg> legs = directionResponse.getRoutes().get(0).getLegs();
                            List<Step> steps;
                            for (Leg l : legs) {
                                steps = l.getSteps();
                                for (Step step : steps) {
                                    List<LatLng> subDirectionPoints = PolyUtil.decode(step.getPolyline().getPoints());
                                    directionPoints.addAll(subDirectionPoints);
                                }
                            }
                            overviewPoints.addAll(PolyUtil.decode(
                                    directionResponse.getRoutes().get(0).getOverview_polyline().getPoints()));

                            // setStopDistances returns metres, which are added to totalDistance as
                            // kilometres.
                            Double legDistance = setStopDistances(stopsCopy, legs, startIndex, totalDistance);
                            totalDistance += legDistance / 1000;
                        }
                    } else {
                        ActivityUtils.showDismissDialog((Activity) context);
                        return null;
                    }

                } catch (IOException e) {
                    // After an IOException the run ends the same way as an unsuccessful response.
                    ActivityUtils.showDismissDialog((Activity) context);
                    return null;
                }
                leftCount = leftCount - legCount;
                VDLog.logDebug(logTag, String.format("route start index: %s, end: %s, leftCount: %s", startIndex, endIndex, leftCount));
            }
            // Bounds come from the detailed step points, not the overview points.
            LatLngBounds bounds = LocationUtils.boundsFromLatLngs(directionPoints);

            Coordinate northeastCoordinate = new Coordinate(bounds.northeast);
            Coordinate southwestCoordinate = new Coordinate(bounds.southwest);
            route.setLatLngBound(new LatLngBound(northeastCoordinate, southwestCoordinate));
            route.setEncodedPath(PolyUtil.encode(directionPoints));
            route.setDistance(totalDistance);
            route.setOverviewEncodedPath(PolyUtil.encode(overviewPoints));
            listener.onDirectionReceived(route, directionPoints, stopsCopy);
            return null;
        } catch (NullPointerException e) {
            // On a NullPointerException, neither listener callback is called; the dismiss dialog
            // is shown as on the other failure paths.
            VDLog.logError(logTag, e.getMessage());
            if (context instanceof Activity) {
                ActivityUtils.showDismissDialog((Activity) context);
            }
        }
        return null;
    }

    /**
     * Gives each stop after startIndex its cumulative distance in km from the first stop, one stop
     * per leg, and returns the batch total in metres. Starting at 0 with legs of 1200 m and 800 m,
     * stops 1 and 2 get 1.2 and 2.0, and 2000 is returned. Only the first batch sets stop 0 to
     * zero.
     */
    private double setStopDistances(
            List<Stop> stops, List<Leg> legs, int startIndex, Double currentTotalDistance) {
        int subTotalDistance = 0;
        if (startIndex == 0) {
            stops.get(startIndex).setDistance(0.0);
        }
        int legIndex = 0;
        int stopIndex = startIndex + 1;
        while(stopIndex < startIndex + 1 + legs.size()) {
            subTotalDistance += legs.get(legIndex++).getDistance().getValue();
            stops.get(stopIndex++).setDistance(
                    currentTotalDistance + subTotalDistance / 1000.0);
        }
        return subTotalDistance;
    }
}
