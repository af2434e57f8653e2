/*
 * Adds group-ride features to the route map: teammate markers through avatarController, a
 * finish-zone marker that gathers teammates who are done, and a selection that decides what the
 * camera follows. selectedUserId is the shared state. An empty value means nothing is selected;
 * the current user's id means the user's own position is followed and the route is drawn; any
 * other id means the camera tracks that teammate and route drawing is held back. Once the route is
 * ready, the fragment builds the finish zone and subscribes to GroupRideManager, whose callbacks
 * update markers on the UI thread. The pin-teammates screen, opened with request code 15, returns
 * the teammate to select.
 */
package co.alreza.app.ui.workout.riding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.alreza.app.R;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.controller.trip.PinTeammatesActivity;
import co.alreza.app.controller.trip.summary.TeammatesFinishZoneController;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.manager.GroupRideManager;
import co.alreza.app.model.manager.GroupRideManagerListener;
import co.alreza.app.model.socket.message.RideInfo;
import co.alreza.app.model.socket.message.TeammateInfo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class GroupRideMapFragment extends RouteMapFragment implements GroupRideManagerListener {
    private View fragmentView;
    private TeammatesFinishZoneController finishZoneController;
    private View pinTeammatesButton;

    // data
    private String selectedUserId = "";
    /**
     * Holds teammates shown at the finish zone instead of as avatars. LinkedHashSet keeps
     * first-insertion order and drops repeats, as judged by TeammateInfo equality.
     */
    private Set<TeammateInfo> pendingTeammates = new LinkedHashSet<>();
    private ArrayList<TeammateInfo> allTeammates = new ArrayList<>();

    public static MapPageFragment newInstance(String routeId) {
        Bundle args = new Bundle();
        args.putString("co.alreza.app.EXTRA_ROUTE_ID", routeId);
        GroupRideMapFragment fragment = new GroupRideMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Lifecycle
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        pinTeammatesButton = fragmentView.findViewById(R.id.btn_pin_teammates);

        return fragmentView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        pinTeammatesButton.setVisibility(View.VISIBLE);
        pinTeammatesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPinTeammates();
            }
        });

        // Pending teammates are collected before the superclass call, so setupFinishZone, which
        // reads them, finds them when the route becomes ready.
        loadPendingTeammates();
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        // Pairs with the addListener call in onRouteReady.
        GroupRideManager.getInstance().removeListener(this);

        super.onDestroy();
    }

    // Interface - OnMapReadyCallBack
    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Every marker tap first drops the selection. Only a teammate marker sets a new
                // one, taking the user id from the marker's snippet.
                selectedUserId = "";
                if ("TAG_TEAMMATE_MARKER".equals(marker.getTag())) {
                    resetFocus();

                    selectedUserId = marker.getSnippet();
                } else if ("TAG_FINISHZONE_MARKER".equals(marker.getTag())) {
                    openPinTeammates();
                    // Returning true consumes the tap, so the map skips its default camera move
                    // and info window.
                    return true;
                } else if ("TAG_STOPS_MARKER_END".equals(marker.getTag())) {
                    // The end stop opens the pin-teammates screen only when the finish zone has
                    // its own marker; otherwise the tap falls through to the default handling.
                    if (finishZoneController != null && finishZoneController.hasMarker()) {
                        marker.setSnippet(selectedUserId);
                        openPinTeammates();
                        return true;
                    }
                }

                // Returning false lets the map center on the marker and open its info window.
                return false;
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map releases a teammate selection and moves the camera back to the
                // user at zoom 15. With no selection, or with the user's own id selected, map taps
                // do nothing.
                if (!TextUtils.isEmpty(selectedUserId) && !User.currentUser().userId.equals(selectedUserId)) {
                    clearSelection();

                    selectedUserId = "";
                    LocationUtils.moveCameraToCurrentLocation(map, 15);
                }

            }
        });
    }

    // Interface GroupRideManagerListener
    @Override
    protected void onRouteReady() {
        // The finish zone is built before subscribing, because onTeammateLeft and onActivityResult
        // use finishZoneController.
        setupFinishZone();

        GroupRideManager.getInstance().addListener(this);
        GroupRideManager.getInstance().refresh();
    }

    @Override
    public void onTeammateJoined(final TeammateInfo teammate) {
        // Marker changes are posted to the UI thread. Each callback restyles the marker and
        // refocuses the camera if that teammate is the one selected.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean selected = isSelected(teammate.getUserId());
                avatarController.setTeammateOngoing(teammate, selected);

                if (selected)
                    focusSelectedTeammate();
            }
        });
    }

    @Override
    public void onTeammateUpdated(final TeammateInfo teammate) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean selected = isSelected(teammate.getUserId());
                avatarController.setTeammatePaused(teammate, selected);

                if (selected)
                    focusSelectedTeammate();
            }
        });
    }

    @Override
    public void onTeammateStatusChanged(final TeammateInfo teammate) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean selected = isSelected(teammate.getUserId());
                avatarController.setTeammateOffline(teammate, selected);

                if (selected)
                    focusSelectedTeammate();
            }
        });
    }

    @Override
    public void onTeammateMessage(String message) {

    }

    @Override
    public void onTeammatesSynced(ArrayList<TeammateInfo> teammates) {
        // Stores the list reference as given; pendingTeammates is filled from it only in
        // loadPendingTeammates.
        allTeammates = teammates;
    }

    private void loadPendingTeammates() {
        for (TeammateInfo t : allTeammates) {
            // ride status 0: teammate is shown at the finish zone
            if (t.getRideStatus() == TeammateInfo.COMPLETED) {
                pendingTeammates.add(t);
            }
        }
    }

    private void setupFinishZone() {
        // The finish zone sits at the route's last stop, so the route needs at least one stop.
        LatLng finishZoneLocation = route.getStops().get(route.getStops().size() - 1).getCoordinate().getLatLng();
        finishZoneController = new TeammatesFinishZoneController(getContext(), map, finishZoneLocation);

        // Teammates already pending move to the finish zone and lose their avatar marker, so no
        // one appears twice.
        if (pendingTeammates.size() > 0) {
            finishZoneController.updateTeammates(new ArrayList<>(pendingTeammates));
            // remove from user avatar controller
            for (TeammateInfo teammateInfo : pendingTeammates)
                avatarController.removeTeammateMarker(teammateInfo.getUserId());
        }
    }

    @Override
    public void onTeammateLeft(String userId) {
        final String teammateId = userId;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                avatarController.removeTeammateMarker(teammateId);
                // A teammate who leaves joins the finish-zone set, and the whole set is handed
                // over as a fresh list. The snippet opens only if that teammate is selected and is
                // not the current user.
                pendingTeammates.add(GroupRideManager.getInstance().getTeammate(teammateId));
                finishZoneController.updateTeammates(new ArrayList<TeammateInfo>(pendingTeammates));
                if (teammateId.equals(selectedUserId) && !teammateId.equals(User.currentUser().userId))
                    finishZoneController.showSnippet(selectedUserId);
            }
        });
    }

    @Override
    // Remove all location info
    public void onTeammateRemoved(String userId) {
        final String teammateId = userId;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean selected = isSelected(teammateId);
                // Unlike onTeammateLeft, this keeps the teammate on the avatar layer and restyles
                // the marker as aborted.
                avatarController.setTeammateAborted(GroupRideManager.getInstance().getTeammate(teammateId), selected);

                if (selected)
                    focusSelectedTeammate();
            }
        });
    }

    // Pin teammates
    private void openPinTeammates() {
        Intent intent = new Intent(getContext(), PinTeammatesActivity.class);
        // Request code 15 ties the result back to onActivityResult.
        startActivityForResult(intent, 15);
        getActivity().overridePendingTransition(R.anim.anim_slide_down_in, R.anim.anim_slide_hold);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            String targetUserId = data.getStringExtra("co.alreza.app.EXTRA_TARGET_TEAMMATE");
            // Focus is reset only when the choice changes. clearSelection must run before the
            // reassignment, so it hides the info of the old selection.
            if (!selectedUserId.equals(targetUserId))
                resetFocus();

            clearSelection();

            selectedUserId = targetUserId;
            // A pending teammate's info sits on the finish-zone marker; anyone else's info sits on
            // their avatar.
            if (pendingTeammates.contains(GroupRideManager.getInstance().getTeammate(selectedUserId)))
                finishZoneController.showSnippet(selectedUserId);
            else
                avatarController.showTeammateInfo(selectedUserId);

            focusSelectedTeammate();
        }
    }

    @Override
    protected void showRoute() {
        // The route is drawn only with no selection or with the user's own id; while a teammate is
        // selected, drawing is held back.
        if (TextUtils.isEmpty(selectedUserId) || User.currentUser().userId.equals(selectedUserId))
            super.showRoute();
    }

    @Override
    protected void focusCurrentTarget() {
        // Uses the same test as showRoute: with a teammate selected, the camera follows that
        // teammate instead of the inherited target.
        if (!TextUtils.isEmpty(selectedUserId) && !User.currentUser().userId.equals(selectedUserId))
            focusSelectedTeammate();
        else
            super.focusCurrentTarget();
    }

    @Override
    protected void selectCurrentUser() {
        // Hides the previous selection's info before switching to the user's own id.
        clearSelection();
        selectedUserId = User.currentUser().userId;
        super.selectCurrentUser();
    }

    // Interaction
    private void focusSelectedTeammate() {
        // Nothing moves while the inherited autoFocusPaused flag is set.
        if (autoFocusPaused)
            return;

        TeammateInfo teammateInfo = GroupRideManager.getInstance().getTeammate(selectedUserId);
        if (teammateInfo != null) {
            LatLng teammateLocation = null;
            // A completed teammate is placed at the route's last stop and others at their last
            // reported RideInfo location. With neither, the camera stays where it is.
            if (teammateInfo.getRideStatus() == TeammateInfo.COMPLETED)
                teammateLocation = route.getStops().get(route.getStops().size() - 1).getCoordinate().getLatLng();
            else {
                RideInfo rideInfo = teammateInfo.getRideInfo();
                if (rideInfo != null && rideInfo.getLocation() != null)
                    teammateLocation = new LatLng(rideInfo.getLocation().getLat(), rideInfo.getLocation().getLng());
            }

            if (teammateLocation != null) {
                LocationUtils.animateOrMoveCamera(teammateLocation, map, 15, false);
            }
        }
    }

    private void clearSelection() {
        finishZoneController.hideInfo();
        // Both controllers are asked to hide, because the selected teammate's info may be on
        // either one.
        avatarController.hideTeammateInfo(selectedUserId);
    }

    @Override
    protected void clearRoute() {
        if (TextUtils.isEmpty(selectedUserId) || User.currentUser().userId.equals(selectedUserId))
            super.clearRoute();
    }

    private boolean isSelected(String userId) {
        // With nothing selected, this matches only an empty id.
        return selectedUserId.equals(userId);
    }
}
