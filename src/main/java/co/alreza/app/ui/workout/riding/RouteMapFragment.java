/*
 * Shows one stored route on a Google map, built from three polylines and stop markers. The route
 * is loaded in a database transaction on the async session while the map initialises.
 * DrawMapHandler counts two signals, "route loaded" and "map ready", and runs onDataLoaded only
 * after both have arrived. The paths are then filled either by RouteManager listener callbacks
 * (remaining, passed and recorded paths) or by the route's stored encoded path. Day and night
 * theme changes recolour the existing lines and refresh the marker icons.
 */
package co.alreza.app.ui.workout.riding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.common.utils.PolyUtil;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.controller.trip.MarkerController;
import co.alreza.app.model.adapter.MapInfoWindowAdapter;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.daocustomtype.Stops;
import co.alreza.app.model.enumtype.DisplayMode;
import co.alreza.app.model.manager.RouteManager;
import co.alreza.app.model.manager.RouteManagerListener;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RouteMapFragment extends MapPageFragment implements RouteManagerListener {

    /**
     * A dot followed by a gap of 10. The primary and secondary lines share this stroke; the
     * highlight line stays solid.
     */
    private static final List<PatternItem> dashPattern = Arrays.asList(new Dot(), new Gap(10));
    private String routeId;
    /**
     * Written by the load task in loadRoute. onDataLoaded and the draws it starts read it only
     * after the load signal has been counted.
     */
    protected Route route;
    /**
     * Dotted line fed by onRemainingPathChanged, or by the decoded stored path when RouteManager
     * is not ready.
     */
    private Polyline primaryPolyline;
    /**
     * Dotted line fed by onPassedPathChanged.
     */
    private Polyline secondaryPolyline;
    /**
     * Solid line fed by onRecordedPathChanged and onTrackUpdated.
     */
    private Polyline highlightPolyline;

    /**
     * Created in onMapReady and null before that, which the theme methods check for.
     */
    protected MarkerController markerController;

    private DrawMapHandler drawHandler;

    /**
     * The route id goes in the arguments bundle, so it is kept when the fragment is recreated.
     * onActivityCreated reads it back under the same key.
     */
    public static MapPageFragment newInstance(String routeId) {

        Bundle args = new Bundle();
        args.putString("co.alreza.app.EXTRA_ROUTE_ID", routeId);
        MapPageFragment fragment = new RouteMapFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        routeId = getArguments().getString("co.alreza.app.EXTRA_ROUTE_ID");
        // The handler must exist before loadRoute, because the load task sends its signal through
        // it. Created here, it handles messages on this thread's looper.
        drawHandler = new DrawMapHandler(this);
        RouteManager.getInstance().addListener(this);
        loadRoute(routeId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued draws and any pending signal are dropped, so nothing touches the polylines after
        // destruction.
        RouteManager.getInstance().removeListener(this);
        drawHandler.removeCallbacksAndMessages(null);
    }

    private void loadRoute(final String routeId) {
        // The empty message sent after the load is the "route loaded" half of the two signals that
        // DrawMapHandler counts.
        VDDbHelper.getAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                route = TripUtils.loadRoute(routeId);
                drawHandler.sendEmptyMessage(0);
            }
        });
    }

    private void drawEncodedPath() {

        // Posted to the handler, so the polyline is changed on the handler's thread whichever
        // thread calls this. The route's stored encoded path is decoded into a point list.
        drawHandler.post(new Runnable() {
            @Override
            public void run() {
                primaryPolyline.setPoints(PolyUtil.decode(route.getEncodedPath()));
            }
        });
    }

    /**
     * Like drawSecondaryPoints and drawHighlightPoints, this hands the list to the handler thread
     * and replaces the line's whole point list rather than appending to it.
     */
    private void drawPrimaryPoints(final List<LatLng> points) {
        drawHandler.post(new Runnable() {
            @Override
            public void run() {
                primaryPolyline.setPoints(points);
            }
        });
    }

    private void drawSecondaryPoints(final List<LatLng> points) {
        drawHandler.post(new Runnable() {
            @Override
            public void run() {
                secondaryPolyline.setPoints(points);
            }
        });
    }

    private void drawHighlightPoints(final List<LatLng> points) {
        drawHandler.post(new Runnable() {
            @Override
            public void run() {
                highlightPolyline.setPoints(points);
            }
        });
    }

    private void showStops() {
        Stops stops = route.getStops();
        // Fewer than two stops shows no markers; for example, a route with a single stop returns
        // here.
        if (stops.size() < 2) {
            return;
        }
        markerController.showStops(stops, true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // markerController must exist before onDataLoaded calls showStops. Building it here,
        // before the map-ready signal is sent, keeps that order.
        markerController = new MarkerController(getContext(), map);
        map.setInfoWindowAdapter(new MapInfoWindowAdapter(getContext()));

        // This is the "map ready" half of the two signals. Whichever of this and the load arrives
        // second triggers onDataLoaded.
        drawHandler.sendEmptyMessage(0);
    }

    @Override
    public void applyDayTheme() {
        super.applyDayTheme();
        // Each polyline is null until addPolylines runs, so a theme change before that only
        // updates what already exists.
        if (primaryPolyline != null) {
            primaryPolyline.setColor(
                    ContextCompat.getColor(getContext(), R.color.riding_primary_route_path_day_color));
        }
        if (secondaryPolyline != null) {
            secondaryPolyline.setColor(
                    ContextCompat.getColor(getContext(), R.color.riding_secondary_route_path_day_color));
        }
        if (markerController != null) {
            markerController.refreshIcons();
        }
    }

    @Override
    public void applyNightTheme() {
        super.applyNightTheme();
        if (primaryPolyline != null) {
            primaryPolyline.setColor(
                    ContextCompat.getColor(getContext(), R.color.riding_secondary_route_path_day_color));
        }
        if (secondaryPolyline != null) {
            secondaryPolyline.setColor(
                    ContextCompat.getColor(getContext(), R.color.riding_secondary_route_path_night_color));
        }
        if (markerController != null) {
            markerController.refreshIcons();
        }
    }

    @Override
    public void addPolylines() {
        PolylineOptions primaryOptions;
        PolylineOptions secondaryOptions;
        // Colours are chosen from the stored display mode when the lines are created. Later
        // switches go through applyDayTheme and applyNightTheme.
        if (Preferences.getDisplayMode() == DisplayMode.DAY) {
            primaryOptions = new PolylineOptions()
                    .color(ContextCompat.getColor(getContext(), R.color.riding_primary_route_path_day_color))
                    .width(getResources().getDimension(R.dimen.route_path_width));
            secondaryOptions = new PolylineOptions()
                    .color(ContextCompat.getColor(getContext(), R.color.riding_secondary_route_path_day_color))
                    .width(getResources().getDimension(R.dimen.route_path_width));
        } else {
            primaryOptions = new PolylineOptions()
                    .color(ContextCompat.getColor(getContext(), R.color.riding_secondary_route_path_day_color))
                    .width(getResources().getDimension(R.dimen.route_path_width));
            secondaryOptions = new PolylineOptions()
                    .color(ContextCompat.getColor(getContext(), R.color.riding_secondary_route_path_night_color))
                    .width(getResources().getDimension(R.dimen.route_path_width));
        }
        primaryOptions.pattern(dashPattern);
        // The primary and highlight lines use the highest z-index, so they draw above the
        // secondary line, which keeps the default.
        primaryOptions.zIndex(Float.MAX_VALUE);
        primaryPolyline = map.addPolyline(primaryOptions);
        secondaryOptions.pattern(dashPattern);
        secondaryPolyline = map.addPolyline(secondaryOptions);

        PolylineOptions hightLightOptions = new PolylineOptions()
                .color(ContextCompat.getColor(getContext(), R.color.riding_record_actual_route_path_color))
                .width(getResources().getDimension(R.dimen.route_path_width));
        hightLightOptions.zIndex(Float.MAX_VALUE);
        highlightPolyline = map.addPolyline(hightLightOptions);
    }

    @Override
    public void onTrackUpdated(final List<LatLng> points) {
        // Runs the polyline and camera changes on the UI thread, and refits the camera to the full
        // point list on every update.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                highlightPolyline.setPoints(points);
                LocationUtils.fitCameraToPoints(map, points);
            }
        });
    }

    @Override
    protected void fitRouteBounds() {
        // Frames the whole route's bounds, using a padding argument of 100.
        LocationUtils.moveCameraToBounds(
                map, route.getLatLngBounds(), 100);
    }

    @Override
    public void onPassedPathChanged(List<LatLng> points) {
        // These callbacks can arrive before addPolylines has created the lines; such updates are
        // dropped, not queued.
        if (secondaryPolyline == null) {
            return;
        }
        drawSecondaryPoints(points);
    }

    @Override
    public void onRemainingPathChanged(List<LatLng> points) {
        if (primaryPolyline == null) {
            return;
        }
        drawPrimaryPoints(points);
    }

    @Override
    public void onRecordedPathChanged(List<LatLng> points) {
        if (highlightPolyline == null) {
            return;
        }
        drawHighlightPoints(points);
    }

    /**
     * Runs when DrawMapHandler's counter reaches zero, so both route and markerController are set.
     * If RouteManager is ready, all its listeners, this fragment included, are notified; otherwise
     * only the stored encoded path is drawn. The camera then frames the route, and the subclass
     * hook runs last.
     */
    private void onDataLoaded() {
        showStops();
        if (RouteManager.getInstance().isReady()) {
            RouteManager.getInstance().notifyAllListeners();
        } else {
            drawEncodedPath();
        }
        LocationUtils.moveCameraToBounds(
                map, route.getLatLngBounds(), 100);

        onRouteReady();
    }

    /**
     * Empty hook that subclasses can override. It is called after the stops, paths and camera have
     * been set up.
     */
    protected void onRouteReady() {
    }

    // Draws once both the route is loaded and the map is ready.
    private static class DrawMapHandler extends Handler {

        /**
         * Held weakly, so a queued message does not keep a destroyed fragment alive; a cleared
         * reference drops the message.
         */
        WeakReference<RouteMapFragment> fragmentRef;
        /**
         * Starts at 2, one per signal. Example: map ready first takes it to 1, then route loaded
         * takes it to 0 and onDataLoaded runs. Any later message drives it negative and runs
         * nothing.
         */
        private AtomicInteger pendingCount;

        DrawMapHandler(RouteMapFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            pendingCount = new AtomicInteger(2);
        }

        @Override
        public void handleMessage(Message msg) {
            RouteMapFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (pendingCount.decrementAndGet() == 0) {
                    fragment.onDataLoaded();
                }
            }
        }
    }
}
