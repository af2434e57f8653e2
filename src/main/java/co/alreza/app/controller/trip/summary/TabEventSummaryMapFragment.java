/*
 * Draws an event's route, stop markers and teammates on a Google map, and keeps the teammate
 * markers current as the activity forwards teammate events. Setup needs both the route, loaded in
 * onActivityCreated, and the map, delivered to onMapReady. Each of these sends one message to
 * DrawMapHandler, and the second message installs stops and listeners, draws the polyline and
 * finish zone, and fits the camera to the route. Teammates whose ride is completed are kept in
 * activeTeammates and shown in the finish zone rather than as markers. selectedTeammateId, set by
 * selectTeammate or a teammate-marker tap, decides whose info is shown and what the camera
 * follows, unless the user is dragging the map.
 */
package co.alreza.app.controller.trip.summary;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.alreza.app.R;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.common.utils.PolyUtil;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.controller.trip.MarkerController;
import co.alreza.app.model.adapter.MapInfoWindowAdapter;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.daocustomtype.Stops;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.manager.GroupRideManager;
import co.alreza.app.model.socket.message.RideInfo;
import co.alreza.app.model.socket.message.TeammateInfo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class TabEventSummaryMapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * A dotted line: each dot is followed by a 10-pixel gap.
     */
    private static final List<PatternItem> dashPattern = Arrays.asList(new Dot(), new Gap(10));
    private GoogleMap map;
    private String eventId;
    private MarkerController markerController;
    private TeammatesFinishZoneController finishZoneController;
    /**
     * An empty string means no teammate is selected.
     */
    private String selectedTeammateId = "";
    /**
     * Completed teammates shown in the finish zone, kept in the order they were added; duplicates
     * are judged by TeammateInfo's equals.
     */
    private Set<TeammateInfo> activeTeammates = new LinkedHashSet<>();
    private Polyline routePolyline;
    private Route route;
    private DrawMapHandler drawHandler;
    private TargetTeammateSelectListener listener;
    private LatLng finishPoint;
    /**
     * True from a gesture-started camera move until the camera goes idle; while it is true, camera
     * following is skipped.
     */
    private boolean cameraMoving;

    public TabEventSummaryMapFragment() {
        // Created with the fragment, so the Handler binds to the looper of the thread that
        // constructs it.
        drawHandler = new DrawMapHandler(this);
    }

    // Draws the map once both the route and the map are ready
    private static class DrawMapHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep the fragment reachable after it is gone.
         */
        WeakReference<TabEventSummaryMapFragment> fragmentRef;
        private AtomicInteger pendingCount;

        DrawMapHandler(TabEventSummaryMapFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            // Two messages are expected, one from loadRoute and one from onMapReady, in either
            // order.
            pendingCount = new AtomicInteger(2);
        }

        @Override
        public void handleMessage(Message msg) {
            TabEventSummaryMapFragment summaryMapFragment = fragmentRef.get();

            if (summaryMapFragment == null) {
                return;
            }

            // Only the second message brings the count to 0; any later message takes it below 0,
            // so setup runs once.
            if (pendingCount.decrementAndGet() == 0) {
                summaryMapFragment.setupMapListeners();
                summaryMapFragment.drawRoutePolyline();
                summaryMapFragment.setupFinishZone();
                GroupRideManager.getInstance().refresh();
                // Fits the camera to the route's bounds with 100 of padding; route is loaded by
                // now because its message was one of the two counted.
                LocationUtils.moveCameraToBounds(summaryMapFragment.map, summaryMapFragment.route.getLatLngBounds(), 100);
            }
        }
    }

    public static TabEventSummaryMapFragment newInstance(String eventId) {
        TabEventSummaryMapFragment fragment = new TabEventSummaryMapFragment();

        Bundle args = new Bundle();
        args.putString("co.alreza.app.EXTRA_EVENT_ID", eventId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof TargetTeammateSelectListener) {
            listener = (TargetTeammateSelectListener) context;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Without arguments no route is loaded, so the handler's count never reaches 0 and the map
        // stays undrawn.
        if (getArguments() != null) {
            eventId = getArguments().getString("co.alreza.app.EXTRA_EVENT_ID");

            Event event = TripUtils.loadEvent(eventId);
            // The route is read synchronously, but its message is queued, so drawing still happens
            // later on the handler's thread.
            loadRoute(event.getRouteId());
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Passing null removes every queued message and posted runnable, including the polyline
        // update from drawRoutePolyline.
        drawHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_event_summary_map, container, false);

        // The SupportMapFragment comes from the inflated layout through the child fragment
        // manager; onMapReady is called once the map is ready.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        return root;
    }

    private void loadRoute(String routeId) {
        route = TripUtils.loadRoute(routeId);
        drawHandler.sendEmptyMessage(0);
    }

    private void drawRoutePolyline() {
        // The line is added empty here, and its points are set in a posted runnable after the
        // current message completes.
        PolylineOptions options = new PolylineOptions()
                .color(ContextCompat.getColor(getContext(), R.color.color_primary))
                .width(getResources().getDimension(R.dimen.ride_history_map_line_thickness));

        options.pattern(dashPattern);

        routePolyline = map.addPolyline(options);

        // A posted Runnable is run directly by the Handler and never reaches handleMessage, so it
        // does not change pendingCount.
        drawHandler.post(new Runnable() {
            @Override
            public void run() {
                routePolyline.setPoints(PolyUtil.decode(route.getEncodedPath()));
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // markerController exists only from here on; the teammate event methods return early while
        // it is null.
        markerController = new MarkerController(getContext(), map);

        map.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));

        int mapPadding = getResources().getDimensionPixelSize(R.dimen.map_padding);
        // Equal padding on three sides and none at the bottom.
        map.setPadding(mapPadding, mapPadding, mapPadding, 0);

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);

        // Queued rather than handled now, so even when the route arrived first, setup runs after
        // this method has set the listeners below.
        drawHandler.sendEmptyMessage(0);

        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Only user gestures set the flag; moves started by animation or API calls leave
                // it unchanged.
                if (i == REASON_GESTURE) {
                    cameraMoving = true;
                }
            }
        });

        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                cameraMoving = false;
            }
        });

        map.setInfoWindowAdapter(new MapInfoWindowAdapter(getContext()));
    }

    private void setupFinishZone() {
        Event event = TripUtils.loadEvent(eventId);
        Stops stops = event.getRoute().getStops();
        // The finish point is the last stop of the event's route; the camera also goes there for a
        // completed teammate.
        finishPoint = stops.get(stops.size() - 1).getCoordinate().getLatLng();

        finishZoneController = new TeammatesFinishZoneController(getContext(), map, finishPoint);

        addTeammatesToMap(GroupRideManager.getInstance().getRankedTeammates());
    }

    private void setupMapListeners() {
        final Stops stops = route.getStops();
        // With fewer than two stops, neither the stop markers nor the click listeners below are
        // installed.
        if (stops.size() < 2)
            return;

        markerController.showStops(stops);

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Reset the selection first
                selectedTeammateId = "";

                // A teammate marker returns false, leaving the tap to the map's default handling;
                // the branches that return true consume the tap after switching to the ranking
                // page.
                if ("TAG_TEAMMATE_MARKER".equals(marker.getTag())) {
                    // Marker snippet is used for userId in this fragment
                    selectedTeammateId = marker.getSnippet();
                } else if ("TAG_FINISHZONE_MARKER".equals(marker.getTag())) {
                    listener.showRankingTab();

                    return true;
                } else if ("TAG_STOPS_MARKER_END".equals(marker.getTag())) {
                    // The end stop opens the ranking only while the finish zone shows a marker;
                    // otherwise the tap falls through to the default handling.
                    if (finishZoneController != null && finishZoneController.hasMarker()) {
                        marker.setSnippet(selectedTeammateId);

                        listener.showRankingTab();

                        return true;
                    }
                }

                return false;
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A map tap never clears a selection of the current user.
                if (!TextUtils.isEmpty(selectedTeammateId) && !User.currentUser().userId.equals(selectedTeammateId)) {
                    markerController.hideTeammateInfo(selectedTeammateId);
                    selectedTeammateId = "";
                }
            }
        });
    }

    private void addTeammatesToMap(final List<TeammateInfo> teammateInfos) {
        // Needs the finish zone, which setupFinishZone creates; a null list is ignored.
        if (finishZoneController == null) {
            return;
        }

        if (teammateInfos == null) {
            return;
        }

        // The set is emptied on the calling thread and refilled on the UI thread below.
        activeTeammates.clear();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (final TeammateInfo teammateInfo : teammateInfos) {
                    // Finished teammates move from their marker into the finish zone
                    if (teammateInfo.getRideStatus() == TeammateInfo.COMPLETED) {
                        activeTeammates.add(teammateInfo);

                        markerController.removeTeammateMarker(teammateInfo.getUserId());
                    }
                }

                // An empty set leaves the finish zone's current teammates untouched.
                if (activeTeammates.size() > 0) {
                    finishZoneController.updateTeammates(new ArrayList<>(activeTeammates));
                }
            }
        });
    }

    /**
     * The four status methods share one pattern: they do nothing before onMapReady, update the
     * marker on the UI thread with a flag saying whether it is the selected teammate, and move the
     * camera only for the selected one.
     */
    public void onTeammateOngoing(final TeammateInfo teammateInfo) {
        if (markerController == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean isSelectedTeammate = isSelectedTeammate(teammateInfo.getUserId());

                markerController.setTeammateOngoing(teammateInfo, isSelectedTeammate);

                if (isSelectedTeammate) {
                    moveCameraToSelected();
                }
            }
        });
    }

    public void onTeammatePaused(final TeammateInfo teammateInfo) {
        if (markerController == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean isSelectedTeammate = isSelectedTeammate(teammateInfo.getUserId());

                markerController.setTeammatePaused(teammateInfo, isSelectedTeammate);

                if (isSelectedTeammate) {
                    moveCameraToSelected();
                }
            }
        });
    }

    public void onTeammateAborted(final TeammateInfo teammateInfo) {
        if (markerController == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean isSelectedTeammate = isSelectedTeammate(teammateInfo.getUserId());

                markerController.setTeammateAborted(teammateInfo, isSelectedTeammate);

                if (isSelectedTeammate) {
                    moveCameraToSelected();
                }
            }
        });


    }

    public void onTeammateOffline(final TeammateInfo teammateInfo) {
        if (markerController == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean isSelectedTeammate = isSelectedTeammate(teammateInfo.getUserId());

                markerController.setTeammateOffline(teammateInfo, isSelectedTeammate);

                if (isSelectedTeammate) {
                    moveCameraToSelected();
                }
            }
        });
    }

    public void onTeammateArrived(final String userId) {
        if (markerController == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The marker is removed even when there is no finish zone yet.
                markerController.removeTeammateMarker(userId);

                if (finishZoneController == null) {
                    return;
                }

                activeTeammates.add(GroupRideManager.getInstance().getTeammate(userId));
                finishZoneController.updateTeammates(new ArrayList<>(activeTeammates));

                // If selected teammate arrived need to show snippet for this teammate
                if (userId.equals(selectedTeammateId) && !userId.equals(User.currentUser().userId)) {
                    finishZoneController.showSnippet(selectedTeammateId);
                }
            }
        });
    }

    private boolean isSelectedTeammate(String teammateId) {
        return selectedTeammateId.equals(teammateId);
    }

    public void selectTeammate(String userId) {
        // Remove last selected team mate info window
        markerController.hideTeammateInfo(selectedTeammateId);

        selectedTeammateId = userId;

        // Insert or refresh selected teammateInfo marker
        // If arrived pop out finish zone marker with updated info
        if (activeTeammates.contains(GroupRideManager.getInstance().getTeammate(selectedTeammateId))) {
            finishZoneController.showSnippet(selectedTeammateId);
        } else {
            markerController.showTeammateInfo(selectedTeammateId);
        }

        moveCameraToSelected();
    }

    private void moveCameraToSelected() {
        // A user drag in progress takes priority over following the selected teammate.
        if (cameraMoving)
            return;

        TeammateInfo teammateInfo = GroupRideManager.getInstance().getTeammate(selectedTeammateId);
        LatLng locationPoint = null;

        if (teammateInfo != null) {
            // If selected teammateInfo ride has finished
            if (teammateInfo.getRideStatus() == TeammateInfo.COMPLETED) {
                // finishPoint is null until setupFinishZone runs; in that case no move is made.
                locationPoint = finishPoint;
            } else {
                RideInfo rideInfo = teammateInfo.getRideInfo();

                if (rideInfo != null && rideInfo.getLocation() != null) {
                    locationPoint = new LatLng(rideInfo.getLocation().getLat(), rideInfo.getLocation().getLng());
                }
            }

            if (locationPoint != null) {
                // Centres on the chosen point at zoom level 15.
                LocationUtils.animateOrMoveCamera(locationPoint, map, 15, false);
            }
        }
    }
}
