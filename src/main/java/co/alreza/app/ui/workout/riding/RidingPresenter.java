/*
 * Presenter behind the riding screen that connects the WorkoutManager and VDLocationManager
 * singletons and the event bus to the ride view and its map. start() subscribes to all three,
 * holds a partial wake lock, starts or blocks location updates depending on GPS status, and
 * records the route and group-ride ids that decide the ride type. releaseResources undoes these
 * steps and must be called to balance start(). Ride button presses go through onRideActionClick,
 * which starts, pauses or resumes depending on the manager's current state. Manager callbacks
 * arrive in the inner listener and are forwarded to the view or the map.
 */
package co.alreza.app.ui.workout.riding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.PowerManager;
import android.text.TextUtils;

import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.dao.LocationData;
import co.alreza.app.model.dao.LocationDataDao;
import co.alreza.app.model.enumtype.WorkoutState;
import co.alreza.app.model.event.GpsEnableEvent;
import co.alreza.app.model.event.WebSocketStatusUpdateEvent;
import co.alreza.app.model.manager.AbstractWorkoutManagerListener;
import co.alreza.app.model.manager.GroupRideManager;
import co.alreza.app.model.manager.VDLocationListener;
import co.alreza.app.model.manager.VDLocationManager;
import co.alreza.app.model.manager.WorkoutManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RidingPresenter implements VDLocationListener, RidingContract.Presenter {

    private RidingContract.View view;
    /**
     * Set by setMapView after start(); used by the location, track and duration callbacks.
     */
    private RidingContract.MapView mapView;
    /**
     * Held from start() until releaseResources; null means no lock has been created.
     */
    private PowerManager.WakeLock wakeLock = null;
    private WorkoutManagerListener workoutListener;

    /**
     * Ids read from WorkoutManager in start(); whether each is empty alone decides isRouteRide and
     * isGroupRide.
     */
    private String routeId;
    private String groupRideId;

    RidingPresenter(RidingContract.View view) {
        this.view = view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebSocketStatusUpdateEvent(WebSocketStatusUpdateEvent event) {
        VDLog.logDebug("RidingPresenter", "onWebSocketStatusUpdateEvent");
        // The overlay matters only for group rides; a connected socket hides it.
        if (isGroupRide()) {
            view.setOverlayHidden(event.isConnected());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGpsEnableUpdate(GpsEnableEvent event) {
        VDLog.logDebug("RidingPresenter", "onGpsEnableUpdate");
        // Only the disabled case reacts, by showing the location-off indicator and dialog.
        if (!event.isEnabled()) {
            showGpsDisabled();
        }
    }

    @Override
    public void start() {
        // Every registration here is mirrored in releaseResources.
        EventBus.getDefault().register(this);

        workoutListener = new WorkoutManagerListener();
        WorkoutManager.getInstance().addListener(workoutListener);
        VDLocationManager.getInstance().addListener(this);

        acquireWakeLock();

        // Updates start only when location is on and permitted; otherwise the view is asked to fix
        // the first missing condition.
        switch (getGpsStatus()) {
            case 0:
                VDLocationManager.getInstance().startLocationUpdates();
                break;
            case 1: // must request location enabled
                showGpsDisabled();
                break;
            case 2: // must request location permission
                view.requestLocationPermission();
                break;
        }

        // An existing workout keeps its ids and the stored ride type. Without one, a non-empty
        // event id marks an event ride, a route id alone marks a basic ride with a route, and
        // neither marks a plain basic ride.
        if (WorkoutManager.getInstance().getWorkout() != null) {
            groupRideId = WorkoutManager.getInstance().getEventId();
            routeId = WorkoutManager.getInstance().getRouteId();
        } else if (!TextUtils.isEmpty(WorkoutManager.getInstance().getEventId())) {
            Preferences.setRideType("event");
            groupRideId = WorkoutManager.getInstance().getEventId();
            routeId = WorkoutManager.getInstance().getRouteId();
        } else if (!TextUtils.isEmpty(WorkoutManager.getInstance().getRouteId())) {
            Preferences.setRideType("basic");
            routeId = WorkoutManager.getInstance().getRouteId();
        } else {
            Preferences.setRideType("basic");
        }
    }

    @Override
    public void setMapView(RidingContract.MapView mapView) {
        this.mapView = mapView;
    }

    // 0: ready, 1: location disabled, 2: permission missing
    private int getGpsStatus() {
        // Location-enabled is checked before permission, so a device with location off and no
        // permission reports 1 and gets the dialog, not the permission request.
        if (!isLocationEnabled()) {
            return 1;
        }

        if (!hasLocationPermission()) {
            return 2;
        }

        return 0;
    }

    @SuppressLint("WakelockTimeout")
    private void acquireWakeLock() {
        // The null guard means repeated calls hold at most one lock. The lock is acquired without
        // a timeout and lives until releaseWakeLock.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) VDApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return;
            }

            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RidingPresenter");
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        // The field is cleared only after a held lock has been released.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void resumeWorkout() {
        WorkoutManager.getInstance().updateWheelSize();
    }

    @Override
    public void releaseResources() {
        EventBus.getDefault().unregister(this);
        WorkoutManager.getInstance().removeListener(workoutListener);
        releaseWakeLock();
        VDLocationManager.getInstance().removeListener(this);

        // only stop location updates if no workout has started
        if (WorkoutManager.getInstance().getWorkout() == null) {
            VDLocationManager.getInstance().stopLocationUpdates();
        }
    }

    @Override
    public void startNewWorkout() {
        // Does nothing when a workout already exists, so the resume dialog's OK and tryStartRide
        // cannot start a second one.
        if (WorkoutManager.getInstance().getWorkout() == null) {
            WorkoutManager.getInstance().startWorkout();
        }
    }

    @Override
    public void pauseWorkout() {
        WorkoutManager.getInstance().pauseWorkout();
    }

    @Override
    public void onRideActionClick() {
        // Ride button cycle: STOP tries to start, RIDING pauses, and PAUSE and AUTO_PAUSE resume;
        // any other state does nothing.
        WorkoutState state = WorkoutManager.getInstance().getState();
        switch (state) {
            case STOP:
                tryStartRide();
                break;
            case RIDING:
                WorkoutManager.getInstance().pauseWorkout();
                break;
            case PAUSE:
            case AUTO_PAUSE:
                WorkoutManager.getInstance().resumeWorkout();
                break;
        }
    }

    @Override
    public WorkoutState getWorkoutState() {
        return WorkoutManager.getInstance().getState();
    }

    @Override
    public String getWorkoutId() {
        // Returns an empty string, not null, when no workout exists; loadTrackPoints relies on
        // that to return early.
        return WorkoutManager.getInstance().getWorkout() == null ? "" : WorkoutManager.getInstance().getWorkout().getId();
    }

    @Override
    public boolean isRouteRide() {
        // A route ride has a route id and no group-ride id, and a group ride has both. A
        // group-ride id without a route id is neither, so at most one of the two methods returns
        // true.
        return !TextUtils.isEmpty(routeId) && TextUtils.isEmpty(groupRideId);
    }

    @Override
    public boolean isGroupRide() {
        return !TextUtils.isEmpty(routeId) && !TextUtils.isEmpty(groupRideId);
    }

    @Override
    public void startPendingRide() {
        // For route and group rides the map page opens at once. With no workout yet, a ride start
        // is attempted; with an existing group-ride workout, group tracking is started again.
        if (isRouteRide() || isGroupRide()) {
            view.showMapPage();
            if (WorkoutManager.getInstance().getWorkout() == null) {
                tryStartRide();
            } else {
                if (isGroupRide()) {
                    GroupRideManager.getInstance().startTracking();
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location lastLocation) {
        // Precondition: setMapView has been called, since mapView is used here without a null
        // check.
        mapView.updateLocation(lastLocation);
    }

    @Override
    public void loadTrackPoints() {
        final String workoutId = getWorkoutId();
        if (TextUtils.isEmpty(workoutId)) {
            return;
        }

        // The query and the showTrack call both run inside the runnable given to the async
        // session's runInTx.
        VDDbHelper.getAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                List<LocationData> locationDatas = VDDbHelper.getLocationDataDao()
                        .queryBuilder()
                        .where(LocationDataDao.Properties.workoutId.eq(workoutId))
                        .orderAsc(LocationDataDao.Properties.timestamp)
                        .list();

                // When no points are stored, showTrack is not called and the map stays as it is.
                if (locationDatas != null && locationDatas.size() > 0) {
                    List<LatLng> latLngs = new ArrayList<>(locationDatas.size());

                    for (LocationData locationData : locationDatas) {
                        Double latitude = locationData.getLatitude();
                        Double longitude = locationData.getLongitude();
                        // Rows with a missing coordinate are dropped, so the track can have fewer
                        // points than rows; the remaining points stay in ascending timestamp
                        // order.
                        if (latitude != null && longitude != null) {
                            latLngs.add(new LatLng(latitude, longitude));
                        }
                    }

                    mapView.showTrack(latLngs);
                }
            }
        });
    }

    private boolean isLocationEnabled() {
        return VDLocationManager.getInstance().isGpsEnabled();
    }

    private boolean hasLocationPermission() {
        return view.hasLocationPermission();
    }

    private void showGpsDisabled() {
        // -1 makes showLocationAccuracy show the location-off indicator.
        view.showLocationAccuracy(-1);
        view.showLocationDisabledDialog();
    }

    /**
     * Uses the same status check as start(), but on success the workout starts only with a fix
     * that is accurate enough. For example, a last fix with accuracy 45 shows the resume dialog,
     * 25 starts at once, and no fix at all also shows the dialog.
     */
    private void tryStartRide() {
        switch (getGpsStatus()) {
            case 0: {
                // Start only with a last location accurate to 30 meters, otherwise show a dialog
                if (VDLocationManager.getInstance().getLastLocation() != null
                        && VDLocationManager.getInstance().getLastLocation().getAccuracy() <= 30) {
                    startNewWorkout();
                } else {
                    view.showResumeDialog();
                }
                break;
            }
            case 1: { // must request location enabled
                showGpsDisabled();
                break;
            }
            case 2: { // must request location permission
                view.requestLocationPermission();
                break;
            }
        }
    }

    @Override
    public String getMapTargetId() {
        // Returns the route id even for group rides, which is the value the group-ride map
        // fragment receives.
        return routeId;
    }

    /**
     * Receives WorkoutManager callbacks and forwards them to the view; registered in start() and
     * removed in releaseResources.
     */
    private class WorkoutManagerListener extends AbstractWorkoutManagerListener {
        @Override
        public void onStateChanged(WorkoutState state) {
            view.onWorkoutStateChanged(state);
        }

        @Override
        public void onAccuracyChanged(int accuracy) {
            view.showLocationAccuracy(accuracy);
        }

        @Override
        public void onStopped() {
            // A stopped workout sends the user to the finish zone, whose result can lead on to the
            // save screen.
            view.openFinishZone();
        }

        @Override
        public void onDurationChanged(int duration) {
            // The duration value is passed unchanged to setMapZoom, and skipped while no map view
            // is set.
            super.onDurationChanged(duration);
            if (mapView != null) {
                mapView.setMapZoom(duration);
            }
        }
    }
}
