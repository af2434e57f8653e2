/*
 * Groups the three interfaces of the riding screen: View is implemented by RidingActivity,
 * Presenter by RidingPresenter, and MapView by the map page that the activity passes to
 * setMapView. RidingActivity drives the presenter. The presenter calls back into View for state,
 * accuracy, dialogs and navigation, and into MapView for location, track and zoom updates.
 */
package co.alreza.app.ui.workout.riding;

import android.location.Location;

import co.alreza.app.model.enumtype.WorkoutState;
import co.alreza.app.ui.base.BasePresenter;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class RidingContract {

    interface View {

        boolean hasLocationPermission();

        void onWorkoutStateChanged(WorkoutState state);

        /**
         * An accuracy of -1 signals that location is off, not a measurement.
         */
        void showLocationAccuracy(int accuracy);

        void showLocationDisabledDialog();

        void openFinishZone();

        void showResumeDialog();

        void requestLocationPermission();

        void setOverlayHidden(boolean isHidden);

        void showMapPage();
    }

    interface MapView {

        void updateLocation(Location location);

        void showTrack(List<LatLng> trackPoints);

        void setMapZoom(int mapZoom);
    }

    interface Presenter extends BasePresenter {

        void setMapView(MapView mapView);

        void resumeWorkout();

        String getWorkoutId();

        WorkoutState getWorkoutState();

        void onRideActionClick();

        void startNewWorkout();

        void pauseWorkout();

        void releaseResources();

        void loadTrackPoints();

        boolean isGroupRide();

        boolean isRouteRide();

        void startPendingRide();

        String getMapTargetId();
    }
}
