package co.alreza.app.ui.workout.riding;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.controller.trip.MarkerController;
import co.alreza.app.model.enumtype.DisplayMode;
import co.alreza.app.model.enumtype.WorkoutState;
import co.alreza.app.model.manager.WorkoutManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Map page of the ride screen. It draws the recorded track and keeps the camera on the current
 * target while riding. A drag on the map pauses that until the focus button is tapped. While the
 * ride is not running, the camera shows the whole route instead.
 */
public class MapPageFragment extends Fragment implements OnMapReadyCallback, RidingContract.MapView {

    protected GoogleMap map;
    /**
     * Teammate markers. Route and group rides add them; a plain ride has none.
     */
    protected MarkerController avatarController;
    protected boolean autoFocusPaused;

    private Polyline trackPolyline;
    private WorkoutState workoutState = WorkoutManager.getInstance().getState();
    private int mapZoom = 15;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_riding_map_page, container, false);
        rootView.findViewById(R.id.btn_focus_current_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCurrentUser();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The display mode may have been changed on the ride settings screen.
        if (map != null) {
            applyThemeFromPreferences();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        avatarController = new MarkerController(getContext(), map);
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                if (reason == REASON_GESTURE) {
                    autoFocusPaused = true;
                }
            }
        });

        addPolylines();
        applyThemeFromPreferences();
        focusCurrentTarget();
        // The points recorded so far come back through showTrack.
        ((RidingActivityListener) getActivity()).requestTrackReload();
    }

    /**
     * Empties the track after a discarded ride, so the next ride starts on a clean map.
     */
    public void resetMap() {
        trackPolyline.setPoints(new ArrayList<LatLng>());
        resetFocus();
        focusCurrentTarget();
    }

    public void updateWorkoutState(WorkoutState state) {
        workoutState = state;
        // State changes can arrive before the map is ready.
        if (map == null) {
            return;
        }

        if (state == WorkoutState.RIDING) {
            clearRoute();
        } else {
            showRoute();
        }
    }

    private void applyThemeFromPreferences() {
        if (Preferences.getDisplayMode() == DisplayMode.DAY) {
            applyDayTheme();
        } else {
            applyNightTheme();
        }
    }

    public void applyDayTheme() {
        map.setMapStyle(new MapStyleOptions(getString(R.string.style_json)));
    }

    public void applyNightTheme() {
        map.setMapStyle(new MapStyleOptions(getString(R.string.riding_map_night_style)));
    }

    /**
     * The track of a plain ride. Route rides replace it with their own lines.
     */
    public void addPolylines() {
        trackPolyline = map.addPolyline(new PolylineOptions()
                .color(ContextCompat.getColor(getContext(), R.color.riding_record_actual_route_path_color))
                .width(getResources().getDimension(R.dimen.route_path_width)));
    }

    /**
     * Receives the whole track, possibly from a non-UI thread.
     */
    public void onTrackUpdated(final List<LatLng> points) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                trackPolyline.setPoints(points);
                if (workoutState == WorkoutState.RIDING) {
                    focusCurrentTarget();
                } else {
                    showRoute();
                }
            }
        });
    }

    @Override
    public void updateLocation(Location location) {
        if (workoutState != WorkoutState.RIDING) {
            return;
        }
        // Route rides draw their recorded path from RouteManager and have no track line here.
        if (trackPolyline != null) {
            List<LatLng> points = trackPolyline.getPoints();
            points.add(new LatLng(location.getLatitude(), location.getLongitude()));
            trackPolyline.setPoints(points);
        }
        focusCurrentTarget();
    }

    @Override
    public void showTrack(List<LatLng> trackPoints) {
        onTrackUpdated(trackPoints);
    }

    @Override
    public void setMapZoom(int mapZoom) {
        this.mapZoom = mapZoom;
    }

    protected void fitRouteBounds() {
        LocationUtils.fitCameraToPoints(map, trackPolyline.getPoints());
    }

    /**
     * Shows the whole route while the ride is not running.
     */
    protected void showRoute() {
        fitRouteBounds();
    }

    /**
     * Leaves the whole-route view: the camera follows the current target again.
     */
    protected void clearRoute() {
        resetFocus();
        focusCurrentTarget();
    }

    protected void focusCurrentTarget() {
        if (autoFocusPaused) {
            return;
        }
        LocationUtils.animateCameraToCurrentLocation(map, mapZoom);
    }

    protected void selectCurrentUser() {
        resetFocus();
        focusCurrentTarget();
    }

    /**
     * Lets the camera follow the target again after the user has dragged the map.
     */
    protected void resetFocus() {
        autoFocusPaused = false;
    }
}
