/*
 * Records one bike ride as a singleton: GPS fixes arrive through onLocationChanged and Bluetooth
 * speed, cadence and heart-rate values through onAttributeChanged, and after filtering they are
 * folded into the current Workout, periodic ChartData rows and LocationData rows. A Handler drives
 * a one-second tick that adds riding time, recomputes averages and calories and saves the workout,
 * and it also carries delayed messages for auto-pause and for zeroing stale speed and heart rate.
 * The state goes from STOP to RIDING through startWorkout, or through loadWorkout followed by
 * resumeWorkout, moves among RIDING, PAUSE and AUTO_PAUSE, and returns to STOP only through
 * stopWorkout from a paused state. That call either finalises elevation and starts an upload or
 * deletes the ride. Registered listeners are pushed every derived value as it changes.
 */
package co.alreza.app.model.manager;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.common.utils.SphericalUtil;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.common.utils.WeatherUtils;
import co.alreza.app.common.utils.WorkoutUtils;
import co.alreza.app.model.dao.CadenceDetail;
import co.alreza.app.model.dao.CadenceDetailDao;
import co.alreza.app.model.dao.ChartData;
import co.alreza.app.model.dao.LocationData;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.dao.WorkoutDao;
import co.alreza.app.model.elevation.ElevationOptimizer;
import co.alreza.app.model.enumtype.WorkoutState;
import co.alreza.app.model.event.WorkoutUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.WeatherResponse;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.model.service.VDActivityService;
import co.alreza.app.model.type.AppSeeEvents;
import co.alreza.bluetooth.AdvertisingData;
import co.alreza.bluetooth.AttributeListener;
import co.alreza.bluetooth.BTCore;
import co.alreza.bluetooth.BTEventListener;
import co.alreza.bluetooth.MGPeripheral;
import co.alreza.bluetooth.MGPeripheralApi;
import co.alreza.bluetooth.command.AttributeValue;
import co.alreza.bluetooth.command.feature.AttributeType;
import co.alreza.bluetooth.cycling_speed_cadence.SpeedCadenceSensor;
import co.alreza.bluetooth.heart_rate.HeartRateSensor;

import com.appsee.Appsee;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The two interfaces are the raw-data entry points: location fixes come in through
 * onLocationChanged and sensor attributes through onAttributeChanged.
 */
public class WorkoutManager implements VDLocationListener, AttributeListener {
    /**
     * Built once by getInstance, whose constructor wires Bluetooth and the sensors; getInstance
     * then registers the new object with VDLocationManager.
     */
    private static WorkoutManager instance = null;
    private static final String TAG = WorkoutManager.class.getName();
    private Workout currentWorkout;
    private LocationData lastLocationData;
    private ChartData currentChartData;
    private String rideType;
    private int wheelSize;
    /**
     * -999 is the "no reading yet" marker for both temperature fields; tick keeps requesting
     * weather while temperatureMax still holds it.
     */
    private double temperatureMax = -999;
    private double temperatureMin = -999;
    private int calories;
    private Integer lastCadence;
    private Location lastLocation;
    private Double currentSpeed = 0.0;
    private Double lastHeartRate;
    /**
     * Only time spent in RIDING is added here; resumeTime marks the start of the interval not yet
     * counted and is reset on every resume and every tick, so paused spans are never included.
     */
    private long elapsedMillis;
    private long resumeTime;
    /**
     * Latest altitude from the elevation callback; it is stamped onto each LocationData that
     * saveLocation writes.
     */
    private Integer elevation = 0;
    private ElevationOptimizer elevationOptimizer;
    private String routeId;
    private String eventId;
    /**
     * Counts consecutive rejected fixes and loosens the thresholds in isValidLocation; any
     * accepted fix resets it to 0.
     */
    private int invalidLocationCount = 0;
    /**
     * Time spent on the map page, added through addAccumulated and persisted; saveSummaryEvent
     * divides it by the workout duration.
     */
    private int accumulated;
    //keep last 5 values of speed to avoid jitter
    private List<Double> recentSpeeds;

    /**
     * Toggle used by isCadenceValid so that a large upward cadence jump is rejected once and then
     * let through.
     */
    private boolean valueAccepted = true;
    /**
     * Message codes: 0 is the tick, 1 the auto-pause timeout, 2 the speed timeout and 3 the
     * heart-rate timeout.
     */
    private Handler handler = new WorkoutManagerHandler(this);

    private WorkoutState state = WorkoutState.STOP;
    /**
     * notifyStateChanged and notifySpeed iterate a copy of this set, so a listener may add or
     * remove listeners during those callbacks; the other notify methods walk the live set.
     */
    private Set<WorkoutManagerListener> listeners = new HashSet<>();
    private String workoutName;
    /**
     * Becomes true once RouteManager reports the route finished, after which checkRouteReady is no
     * longer called for this ride.
     */
    private boolean routeDone = false;

    /**
     * Only onPeripheralDataReceived does anything: data from the cadence sensor triggers a fresh
     * lookup of the wheel size stored for its address.
     */
    private BTEventListener btListener = new BTEventListener() {
        @Override
        public void onAdapterStateChanged(int state) {
        }

        @Override
        public void onPeripheralConnected(MGPeripheral peripheral) {
        }

        @Override
        public void onPeripheralDataReceived(MGPeripheral peripheral, String address) {
            if (peripheral == cadenceSensor) {
                updateWheelSize();
            }
        }

        @Override
        public void onPeripheralStateChanged(MGPeripheral peripheral, int status) {
        }

        @Override
        public void onPeripheralFound(MGPeripheral peripheral, AdvertisingData data, int rssi) {

        }

        @Override
        public void onPeripheralDataWritten(MGPeripheral peripheral, String message, int code) {

        }

        @Override
        public void onPeripheralError(MGPeripheral peripheral, String address) {

        }

        @Override
        public void onScanStopped() {

        }
    };

    /**
     * cadenceSensor and heartRateSensor are declared near the end of the class, but field
     * initializers run before this body, so registerSensors already sees them.
     */
    private WorkoutManager() {
        BTCore.getInstance().registerListener(btListener);
        registerSensors();
    }

    /**
     * Double-checked creation; the location listener is added inside the lock, so it is registered
     * exactly once, together with construction.
     */
    public static WorkoutManager getInstance() {
        if (instance == null) {
            synchronized (WorkoutManager.class) {
                if (instance == null) {
                    instance = new WorkoutManager();
                    VDLocationManager.getInstance().addListener(instance);
                }
            }
        }
        return instance;
    }

    public void addListener(WorkoutManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WorkoutManagerListener listener) {
        listeners.remove(listener);
    }

    public Workout getWorkout() {
        return currentWorkout;
    }

    public WorkoutState getState() {
        return state;
    }

    /**
     * Listeners are notified on every call, even when the new state equals the old one.
     */
    private void setState(WorkoutState newState) {
        state = newState;
        notifyStateChanged();
    }

    /**
     * Filled from Preferences on first use; resetRideState and loadWorkout also refresh it from
     * Preferences.
     */
    public String getRideType() {
        if (rideType == null) {
            rideType = Preferences.getRideType();
        }
        return rideType;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setWorkoutName(String name) {
        this.workoutName = name;
    }

    /**
     * Order matters: resetRideState clears the old workout, the new Workout is saved so it has an
     * id for chart, location and route records, and recentSpeeds and the first ChartData row must
     * exist before resumeWorkout, because speed, cadence and location updates write into them.
     */
    public void startWorkout() {
        VDLocationManager.getInstance().startLocationUpdates();

        resetRideState();

        //Save info to database
        currentWorkout = Workout.newWorkout();

        // The first save happens before any related rows are written, so currentWorkout.getId() is
        // available to saveChartData, RouteManager and the event query.
        currentWorkout.setRideType(getRideType());
        currentWorkout.save();

        elevationOptimizer = new ElevationOptimizer(elevationCallback);
        elevationOptimizer.startListening();
        recentSpeeds = new ArrayList<>();

        // Reads the wheel size for a connected cadence sensor and copies its bike model onto the
        // new workout.
        updateWheelSize();

        // Creates currentChartData before the state becomes RIDING; updateSpeed, updateCadence,
        // updateHeartRate and saveLocation all dereference it.
        saveChartData();
        // Moves the state to RIDING and starts the tick and the auto-pause countdown; it returns
        // without doing so if the state is already RIDING.
        resumeWorkout();
        refreshListeners();
        // An event id is applied only together with a route, and both ids are persisted so that
        // loadWorkout can restore them.
        if (hasRoute()) {
            currentWorkout.setName(workoutName);
            RouteManager.getInstance().start(routeId, currentWorkout.getId());
            Preferences.setWorkoutRouteId(routeId);
            if (!TextUtils.isEmpty(eventId)) {
                currentWorkout.setEventId(eventId);
                // Ensures that, among stored workouts, only this one carries the event id.
                clearEventFromOtherWorkouts();

                GroupRideManager.getInstance().startTracking();

                Preferences.setWorkoutEventId(eventId);
            }
        }

        startActivityService();

        // Analytics event that records whether a planned route or the plain ride type was used,
        // and whether auto-pause was on.
        Map<String, Object> params = new HashMap<>();
        params.put("WorkoutType", hasRoute() ? "Planned route" : getRideType());
        params.put("Auto-pause", Preferences.getAutoPauseEnabled() ? "on" : "off");
        Appsee.addEvent(AppSeeEvents.workoutStarted, params);
        Preferences.clearTimeInMapPage();
        accumulated = 0;
    }

    /**
     * Finds every stored workout with the same event id but a different id, then clears and saves
     * each one; an empty result changes nothing.
     */
    private void clearEventFromOtherWorkouts() {
        List<Workout> workouts = VDDbHelper.getWorkoutDao().queryBuilder().where(WorkoutDao.Properties.EventId.eq(eventId),
                WorkoutDao.Properties.Id.notEq(currentWorkout.getId())).list();
        if (workouts != null) {
            for (Workout w : workouts) {
                w.setEventId(null);
                w.save();
            }
        }
    }

    /**
     * Removing all handler messages stops the tick, auto-pause and timeout messages from acting on
     * the old workout. currentSpeed, elevation and recentSpeeds are left untouched here;
     * startWorkout and loadWorkout replace recentSpeeds.
     */
    private void resetRideState() {
        handler.removeCallbacksAndMessages(null);
        currentWorkout = null;
        rideType = Preferences.getRideType();
        calories = 0;
        lastLocation = null;
        lastLocationData = null;
        lastHeartRate = null;
        lastCadence = null;
        elapsedMillis = 0;
        routeDone = false;
        invalidLocationCount = 0;
        temperatureMax = -999;
        temperatureMin = -999;
        if (elevationOptimizer != null) {
            elevationOptimizer.reset();
        }
    }

    /**
     * Manual pause is allowed only from RIDING; it also cancels the auto-pause countdown so that a
     * later timeout cannot switch PAUSE to AUTO_PAUSE.
     */
    public void pauseWorkout() {
        if (state != WorkoutState.RIDING) {
            return;
        }
        setState(WorkoutState.PAUSE);
        pauseUpdates();
        cancelAutoPauseCheck();
    }

    /**
     * Reached only when the auto-pause timeout fires; unlike PAUSE, AUTO_PAUSE is left
     * automatically by a positive speed or cadence reading.
     */
    private void autoPauseWorkout() {
        if (state != WorkoutState.RIDING) {
            return;
        }
        setState(WorkoutState.AUTO_PAUSE);
        pauseUpdates();
    }

    /**
     * Needs a loaded workout. Resetting resumeTime keeps the time spent paused out of
     * elapsedMillis, and the first tick comes one second later.
     */
    public void resumeWorkout() {
        if (state == WorkoutState.RIDING || currentWorkout == null) {
            return;
        }
        resumeTime = System.currentTimeMillis();
        setState(WorkoutState.RIDING);
        scheduleTick();
        scheduleAutoPauseCheck();
    }

    /**
     * Ignored while RIDING or already STOP, so a ride has to be paused before it can be stopped.
     */
    public void stopWorkout(boolean saving) {
        if (state == WorkoutState.RIDING || state == WorkoutState.STOP) {
            return;
        }
        cancelAutoPauseCheck();
        setState(WorkoutState.STOP);

        elevationOptimizer.stopListening();

        saveSummaryEvent();

        // Saving path: elevation totals are derived from the stored locations, and a closing chart
        // row is added unless the last tick already wrote one. With a duration of 7, for example,
        // the last row came at 6, so one more is saved.
        if (saving == true) {
            computeElevation();
            if (currentWorkout.getDuration() % 3 != 0) {
                saveChartData();
            }

            currentWorkout.setLocationSynced(true);
            currentWorkout.setChartDataSynced(true);
            currentWorkout.saveAndUpdateSummary();

            EventBus.getDefault().post(new WorkoutUpdateEvent());

            SyncService.startUploadChanges();
        } else {
            // delete all location data and chart data
            currentWorkout.deleteWorkoutAndRelatedData();
        }

        // clearEvent and clearRoute run before resetRideState, which nulls currentWorkout;
        // refreshListeners then skips the workout-based notifications and pushes only speed,
        // cadence and heart rate.
        Preferences.clearRideType();
        rideType = "basic";
        VDLocationManager.getInstance().stopLocationUpdates();
        clearEvent();
        clearRoute();
        resetRideState();
        refreshListeners();
    }

    /**
     * Stores the points RouteManager returns for a fix; a null list is skipped.
     */
    private void saveLocations(List<Location> locations) {
        if (locations != null) {
            for (Location loc : locations) {
                saveLocation(loc);
            }
        }
    }

    /**
     * Requires currentChartData to be set: each location row takes that row's time offset and the
     * current elevation, and it becomes lastLocationData for the next chart snapshot.
     */
    private void saveLocation(Location location) {
        LocationData locationData = new LocationData(null, elevation, location.getLatitude(),
                location.getLongitude(), Double.valueOf(location.getSpeed()), currentChartData.getTimeOffset(),
                Long.valueOf(location.getTime()), false, currentWorkout.getId());
        VDDbHelper.getLocationDataDao().insertOrReplace(locationData);
        lastLocationData = locationData;
    }

    /**
     * Snapshots the current speed, last cadence, last heart rate, distance and duration, plus the
     * timestamp of the latest stored location (0 if none). It becomes currentChartData, which
     * later new maximums overwrite and save.
     */
    private void saveChartData() {
        currentChartData = new ChartData(null, currentSpeed, lastCadence,
                lastHeartRate, currentWorkout.getDistance(), currentWorkout.getDuration(),
                lastLocationData == null ? 0 : lastLocationData.getTimestamp(), currentWorkout.getId());
        VDDbHelper.getChartDataDao().insertOrReplace(currentChartData);
    }

    /**
     * Restores an unfinished workout in PAUSE without starting the tick; the caller resumes it.
     * Elapsed time is rebuilt from the stored duration in seconds, for example 125 s gives 125000
     * ms.
     */
    public void loadWorkout(Workout workout) {
        VDLocationManager.getInstance().startLocationUpdates();
        currentWorkout = workout;

        setState(WorkoutState.PAUSE);
        elapsedMillis = currentWorkout.getDuration() * 1000L;
        rideType = Preferences.getRideType();
        recentSpeeds = new ArrayList<>();

        routeId = Preferences.getWorkoutRouteId();
        if (!TextUtils.isEmpty(routeId)) {
            RouteManager.getInstance().start(routeId, currentWorkout.getId());
        }
        eventId = Preferences.getWorkoutEventId();

        if (!TextUtils.isEmpty(eventId)) {
            currentWorkout.setEventId(eventId);
        }

        // Continues writing into the last stored chart row; if the workout has none,
        // currentChartData keeps whatever it held before.
        List<ChartData> chartDatas = currentWorkout.getChartDataList();
        if (chartDatas.size() > 0) {
            currentChartData = chartDatas.get(chartDatas.size() - 1);
        }

        List<LocationData> locationDatas = currentWorkout.getLocationDataList();
        if (locationDatas.size() > 0) {
            lastLocationData = locationDatas.get(locationDatas.size() - 1);
        }

        startActivityService();

        accumulated = Preferences.getTimeInMapPage();
        elevationOptimizer = new ElevationOptimizer(elevationCallback);
        elevationOptimizer.startListening();
    }

    /**
     * Calls onStopped on each listener; it is triggered only when the route is finished.
     */
    private void notifyListenersUpdate() {
        for (WorkoutManagerListener l : listeners) {
            l.onStopped();
        }
    }

    /**
     * A rejected fix only increments invalidLocationCount; the accuracy is reported to listeners
     * whether the fix is valid or not.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (isValidLocation(location)) {
            invalidLocationCount = 0;

            // The first accepted fix becomes its own predecessor, so the speed and distance steps
            // below start from that same point.
            if (lastLocation == null) {
                lastLocation = location;
            }

            VDLog.logDebug(TAG, "isValidLocation:  Accuracy: " + location.getAccuracy() + " distance: " + (lastLocation != null ? lastLocation.distanceTo(location) : "0"));

            double currentSpeed = LocationUtils.speedBetween(lastLocation, location);
            VDLog.logDebug(TAG, "speed: " + currentSpeed);
            // GPS movement ends an auto-pause only when no cadence sensor is connected; otherwise
            // wheel data drives resuming, speed and distance.
            if (state == WorkoutState.AUTO_PAUSE && currentSpeed > 0 && cadenceSensor.isConnected() == false) {
                resumeWorkout();
            }

            // With a route, the points RouteManager matches are stored in any state; without one,
            // the raw fix is stored below, and only while RIDING.
            if (hasRoute()) {
                List<Location> locations = RouteManager.getInstance().matchLocation(location);
                saveLocations(locations);
            }


            if (state == WorkoutState.RIDING) {
                // Without a cadence sensor, GPS supplies speed and distance. The fix's own speed
                // is overwritten with the computed one before it is saved, and distanceTo metres
                // are divided by 1000, so a 250 m step adds 0.25.
                if (cadenceSensor.isConnected() == false) {
                    scheduleAutoPauseCheck();
                    location.setSpeed((float) currentSpeed);
                    updateSpeed(currentSpeed);
                    setDistance(currentWorkout.getDistance().doubleValue() + (lastLocation == null ? 0.0f : (lastLocation.distanceTo(location) / 1000)));
                }

                if (TextUtils.isEmpty(routeId))
                    saveLocation(location);
            }

            // lastLocation advances in every state, so movement while paused is not later added as
            // one long step.
            lastLocation = location;

            if (hasRoute() && !routeDone) {
                checkRouteReady();
            }
        } else {
            invalidLocationCount++;
            VDLog.logDebug(TAG, "isNotValidLocation:  Accuracy: " + location.getAccuracy() + " distance: " + (lastLocation != null ? lastLocation.distanceTo(location) : "0"));

        }
        notifyAccuracy(location.getAccuracy());
    }

    /**
     * Accuracy is in metres. Before any fix is accepted, the limit is 20 while fewer than 3 fixes
     * have failed, 30 up to 5 failures, and then failures plus 30 (6 failures allow 36). After a
     * fix, a point is accepted if its accuracy is at most 20, if it lies within (failures+1)*10+20
     * metres of the last fix (30 m with no failures, 50 m after 2), or else if its accuracy is
     * within failures plus 30. Null fixes and fixes without accuracy are rejected.
     */
    private boolean isValidLocation(Location location) {
        if (location != null && location.hasAccuracy()) {
            if (lastLocation == null) {
                if (invalidLocationCount < 3) {
                    return location.getAccuracy() <= 20;
                } else if (invalidLocationCount <= 5) {
                    return location.getAccuracy() <= 30;
                } else {
                    return location.getAccuracy() <= invalidLocationCount + 30;
                }
            } else {
                if (location.getAccuracy() <= 20) {
                    return true;
                } else if (location.distanceTo(lastLocation) < (invalidLocationCount + 1) * 10 + 20) {
                    return true;
                } else {
                    return location.getAccuracy() <= invalidLocationCount + 30;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * The accuracy is truncated to whole metres for listeners.
     */
    private void notifyAccuracy(float accuracy) {
        for (WorkoutManagerListener l : listeners) {
            l.onAccuracyChanged((int) accuracy);
        }
    }

    /**
     * Uses the first stored CadenceDetail that matches the connected sensor's address; if none is
     * found, wheelSize keeps its previous value, which starts as 0.
     */
    public void updateWheelSize() {
        if (cadenceSensor.isConnected()) {
            List<CadenceDetail> sizes = VDDbHelper.getCadenceDetailDao().queryBuilder().where(CadenceDetailDao.Properties.macAddress.eq(cadenceSensor.getConnectedAddress())).list();
            if (!sizes.isEmpty()) {
                CadenceDetail cd = sizes.get(0);
                wheelSize = cd.getWheelSize();
                VDLog.logDebug(TAG, "mWheelSize: " + wheelSize);

                if (currentWorkout != null) {
                    currentWorkout.setBikeModel(cd.getBikeModel());
                }
            }
        }
    }

    private void checkRouteReady() {
        if (RouteManager.getInstance().isFinished()) {
            routeDone = true;
            notifyListenersUpdate();
        }
    }

    /**
     * Clearing any pending tick first ensures only one is queued; the handler requeues after each
     * tick, and tick measures real elapsed time, so delays in delivery do not distort the
     * duration.
     */
    private void scheduleTick() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Runs after the state has changed, so the speed and cadence notifications report 0; removing
     * message 0 stops the tick loop.
     */
    private void pauseUpdates() {
        notifySpeed();
        notifyCadence();

        handler.removeMessages(0);
    }

    /**
     * Averages are computed before calories because updateCalories reads the average heart rate
     * and average speed set in the same tick. A chart row is saved on each duration that is a
     * multiple of 3.
     */
    private void tick() {
        if (state == WorkoutState.RIDING) {
            currentWorkout.setEndDateTime(DateTime.now());
            elapsedMillis += System.currentTimeMillis() - resumeTime;
            currentWorkout.setDuration(Utils.millisToSeconds(elapsedMillis));

            resumeTime = System.currentTimeMillis();

            updateAverageSpeed();
            updateCadenceAverage();
            updateAverageHeartRate();
            updateCalories();
            currentWorkout.save();
            if (currentWorkout.getDuration() % 3 == 0) {
                saveChartData();
            }
        }

        // A weather request goes out on every tick until a first temperature arrives, and after
        // that about every 600 s of duration; without a known location nothing is sent.
        if (temperatureMax == -999 || (currentWorkout.getDuration() % (10 * 60)) == 0) {
            fetchWeather(lastLocation);
        }

        refreshListeners();
    }

    /**
     * Both sensors report to onAttributeChanged on this instance.
     */
    private void registerSensors() {
        cadenceSensor.addAttributeListener(this);
        heartRateSensor.addAttributeListener(this);
    }

    /**
     * Dispatches by attribute type; types not listed are ignored. Wheel-revolution distance counts
     * only while RIDING: with wheelSize 2100 and a difference of 10, it adds 2.1 * 10 / 1000 =
     * 0.021.
     */
    @Override
    public void onAttributeChanged(MGPeripheral peripheral, AttributeType type, AttributeValue value) {
        switch (type) {
            case HEART_RATE_BPM:
                updateHeartRate(value.toInt());
                break;
            case CRANK_REVOLUTION_RPM:
                updateCadence((int) value.toDouble());
                break;
            case WHEEL_REVOLUTION_RPM:
                updateSpeed(WorkoutUtils.calculateSpeed(value.toDouble(), wheelSize));
                break;
            case WHEEL_REVOLUTION_DIFF:
                if (state == WorkoutState.RIDING) {
                    setDistance(currentWorkout.getDistance() + ((wheelSize / 1000.0) * value.toDouble() / 1000));
                }
                break;
        }
    }

    /**
     * Pushes every displayed value. It also calls release on the elevation optimizer each time,
     * which happens once a second while the tick runs.
     */
    public void refreshListeners() {
        notifyDuration();
        notifyDistanceChanged();
        notifySpeed();
        notifyAverageSpeed();
        notifyCadence();
        notifyAverageCadence();
        notifyHeartRate();
        notifyCalories();

        if (elevationOptimizer != null) {
            elevationOptimizer.release();
        }
    }

    private void notifyStateChanged() {
        for (WorkoutManagerListener l : copyListeners()) {
            l.onStateChanged(state);
        }
    }

    /**
     * Every distance change is pushed to listeners immediately rather than waiting for the next
     * tick.
     */
    private void setDistance(double distance) {
        currentWorkout.setDistance(distance);
        notifyDistanceChanged();
    }

    private void notifyDistanceChanged() {
        if (currentWorkout != null) {
            for (WorkoutManagerListener l : listeners) {
                l.onDistanceChanged(currentWorkout.getDistance());
            }
        }
    }

    /**
     * Each positive speed or cadence reading, and each accepted GPS fix without a sensor, restarts
     * this countdown. If nothing restarts it within 4 s (sensor connected) or 6 s (GPS only),
     * message 1 auto-pauses; when the setting is off or the ride is not RIDING, the countdown is
     * only cancelled.
     */
    private void scheduleAutoPauseCheck() {
        cancelAutoPauseCheck();
        if (!Preferences.getAutoPauseEnabled() || state != WorkoutState.RIDING) {
            return;
        }
        int timeout = cadenceSensor.isConnected() ? 4000 : 6000;
        handler.sendEmptyMessageDelayed(1, timeout);
    }

    private void cancelAutoPauseCheck() {
        handler.removeMessages(1);
    }

    private void onAutoPauseTimeout() {
        autoPauseWorkout();
    }

    /**
     * Fires 6 s after the last positive speed while riding, so a stalled sensor or GPS shows 0
     * instead of its last value.
     */
    private void resetSpeed() {
        currentSpeed = 0.0;
        notifySpeed();
    }

    private void scheduleSpeedTimeout() {
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 6000);
    }

    /**
     * Fires 12 s after the last positive reading. The value becomes 0.0 rather than null, so later
     * ticks add zero to the heart-rate total and lower the average.
     */
    private void resetHeartRate() {
        lastHeartRate = 0.0;
        notifyHeartRate();
    }

    private void scheduleHeartRateTimeout() {
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 12000);
    }

    /**
     * Feeds both GPS and wheel speeds. The display gets the raw value, while the maximum uses the
     * mean of up to the last 5 values, capped at 70; for example, 20, 22, 24, 26 and 28 give 24.
     * Zero or negative speeds only update the display.
     */
    private void updateSpeed(double speed) {
        if (speed > 0) {
            if (state == WorkoutState.AUTO_PAUSE) {
                resumeWorkout();
            }
            if (state == WorkoutState.RIDING) {
                scheduleAutoPauseCheck();
                scheduleSpeedTimeout();

                if (recentSpeeds.size() < 5) {
                    recentSpeeds.add(speed);
                } else {
                    recentSpeeds.add(speed);
                    recentSpeeds.remove(0);
                }

                double recentSpeed = averageRecentSpeed();
                if (currentWorkout.getMaxSpeed() == null || recentSpeed > currentWorkout.getMaxSpeed()) {
                    currentWorkout.setMaxSpeed(recentSpeed > 70 ? 70 : recentSpeed);
                    currentChartData.setSpeed(recentSpeed > 70 ? 70 : recentSpeed);
                    currentChartData.save();
                }

            }
        }

        currentSpeed = speed;
        notifySpeed();
    }


    /**
     * While PAUSE or AUTO_PAUSE, listeners always get 0 whatever the last measured speed.
     */
    private void notifySpeed() {
        for (WorkoutManagerListener l : copyListeners()) {
            l.onSpeedChanged(state == WorkoutState.PAUSE || state == WorkoutState.AUTO_PAUSE || currentSpeed == null ? 0.0 : currentSpeed.doubleValue());
        }
    }

    // a jump of more than 60 rpm is rejected once; the following value is accepted again
    private boolean isCadenceValid(double cadence) {
        // Readings above 200 are rejected without touching the toggle. Drops always pass. From 80,
        // a reading of 150 (a rise of 70) is rejected; lastCadence stays 80, yet the next 150 is
        // accepted because the toggle flipped.
        if (cadence > 200) {
            return false;
        }
        if (lastCadence == null) {
            return true;
        }
        valueAccepted = !valueAccepted || cadence - lastCadence <= 60.0;
        return valueAccepted;
    }

    /**
     * Mirrors updateSpeed: a positive cadence ends an auto-pause and restarts the countdown, and a
     * new maximum is written into the current chart row.
     */
    private void updateCadence(int cadence) {
        if (!isCadenceValid(cadence)) {
            return;
        }
        if (cadence > 0) {
            if (state == WorkoutState.AUTO_PAUSE) {
                resumeWorkout();
            }
            if (state == WorkoutState.RIDING) {
                scheduleAutoPauseCheck();
                if (currentWorkout.getMaxCadence() == null || cadence > currentWorkout.getMaxCadence()) {
                    currentWorkout.setMaxCadence(cadence);
                    currentChartData.setCadence(cadence);
                    currentChartData.save();
                }
            }
        }
        lastCadence = cadence;
        notifyCadence();
    }

    /**
     * Reports 0 while paused or before any cadence has arrived.
     */
    private void notifyCadence() {
        for (WorkoutManagerListener l : listeners) {
            l.onCadenceChanged((double) (state == WorkoutState.PAUSE || state == WorkoutState.AUTO_PAUSE || lastCadence == null ? 0.0f : lastCadence));
        }
    }

    /**
     * Each tick adds one second's worth of beats (bpm/60) to the total; the average is total /
     * duration * 60. At a steady 120 bpm for 60 ticks, the total is 120 and the average is 120 /
     * 60 * 60 = 120.
     */
    private void updateAverageHeartRate() {
        if (lastHeartRate != null) {
            currentWorkout.addTotalHeartRate(lastHeartRate / 60.0);
        }
        currentWorkout.setAverageHeartRate(
                (currentWorkout.getTotalHeartRate() / currentWorkout.getDuration()) * 60);
    }

    /**
     * Readings of zero or less are ignored entirely. The timeout restarts in every state, but
     * maximums and zone counts change only while RIDING.
     */
    private void updateHeartRate(double bpm) {
        if (bpm > 0) {
            scheduleHeartRateTimeout();
            if (state == WorkoutState.RIDING) {
                if (currentWorkout.getMaxHeartRate() == null || bpm > currentWorkout.getMaxHeartRate()) {
                    currentWorkout.setMaxHeartRate(bpm);
                    currentChartData.setHeartRate(bpm);
                    currentChartData.save();
                }
                countHeartRateZone(bpm);
            }
            lastHeartRate = bpm;
            notifyHeartRate();
        }
    }

    private void notifyHeartRate() {
        for (WorkoutManagerListener l : listeners) {
            l.onHeartRateChanged(lastHeartRate == null ? 0 : lastHeartRate);
        }
    }

    /**
     * Zones are fractions of the user's maximum, compared with strict greater-than. With a maximum
     * of 190, the limits are 181, 167, 146, 124 and 95, so 167 counts as endurance and readings of
     * 95 or below are not counted. Counts grow once per reading, not once per second.
     */
    private void countHeartRateZone(double bpm) {
        double max = User.currentUser().getMaxHeartRate();
        int anaerobicMin = (int) Math.round(max * .95);
        int thresholdMin = (int) Math.round(max * .88);
        int enduranceMin = (int) Math.round(max * .77);
        int aerobicMin = (int) Math.round(max * .65);
        int warmupMin = (int) Math.round(max * .5);
        if (bpm > anaerobicMin) {
            currentWorkout.anaerobicCountPlus1();
        } else if (bpm > thresholdMin) {
            currentWorkout.thresholdCountPlus1();
        } else if (bpm > enduranceMin) {
            currentWorkout.enduranceCountPlus1();
        } else if (bpm > aerobicMin) {
            currentWorkout.aerobicCountPlus1();
        } else if (bpm > warmupMin) {
            currentWorkout.warmUpCountPlus1();
        }
    }

    /**
     * Recomputed from scratch each tick from the averages just updated, rather than accumulated.
     */
    private void updateCalories() {
        // calculate calories to update workout object
        double averageBPM = currentWorkout.getAverageHeartRate();
        double seconds = currentWorkout.getDuration();
        calories = WorkoutUtils.calcCalories(averageBPM,
                currentWorkout.getAverageSpeed(), seconds);
        currentWorkout.setCalories(calories);
    }

    private void notifyCalories() {
        if (currentWorkout != null) {
            for (WorkoutManagerListener l : listeners) {
                l.onCaloriesChanged(calories);
            }
        }
    }

    /**
     * Averages only ticks with a non-zero cadence, so coasting does not lower it; ticks at 80 and
     * 90 give 85.
     */
    private void updateCadenceAverage() {
        if (lastCadence != null && lastCadence != 0) {
            currentWorkout.addTotalCadenceRevolution(lastCadence);
            currentWorkout.addTotalCadenceCount();
            currentWorkout.setAverageCadence(
                    (currentWorkout.getTotalCadenceRevolution() / currentWorkout.getTotalCadenceCount()));
        }
    }

    private void notifyAverageCadence() {
        if (currentWorkout != null) {
            for (WorkoutManagerListener l : listeners) {
                l.onAverageCadenceChanged(currentWorkout.getAverageCadence());
            }
        }
    }

    /**
     * Distance divided by hours: 5 km over 900 s is 0.25 h, giving 20. A zero duration gives 0
     * instead of dividing.
     */
    private void updateAverageSpeed() {
        double hours = (currentWorkout.getDuration() / 3600.);
        currentWorkout.setAverageSpeed(hours > 0 ? currentWorkout.getDistance() / hours : 0);
    }

    private void notifyAverageSpeed() {
        if (currentWorkout != null) {
            for (WorkoutManagerListener l : listeners) {
                l.onAverageSpeedChanged(currentWorkout.getAverageSpeed());
            }
        }
    }

    private void notifyDuration() {
        if (currentWorkout != null) {
            for (WorkoutManagerListener l : listeners) {
                l.onDurationChanged(currentWorkout.getDuration());
            }
        }
    }

    /**
     * The request is asynchronous; the result arrives later through weatherCallback.
     */
    private void fetchWeather(Location loc) {
        if (loc != null) {
            String query = WeatherUtils.buildWeatherUrl(loc.getLatitude(), loc.getLongitude());
            Server.clientServer.fetchWeather(query).enqueue(weatherCallback);
        }
    }

    /**
     * Listeners get every reading, while the min and max cover the whole ride; -999 marks a side
     * with no reading yet.
     */
    private void updateTemperature(double temp) {
        for (WorkoutManagerListener l : listeners) {
            l.onTemperatureChanged(temp);
        }
        if (temperatureMax == -999) {
            temperatureMax = temp;
        } else if (temp > temperatureMax) {
            temperatureMax = temp;
        }
        if (temperatureMin == -999) {
            temperatureMin = temp;
        } else if (temp < temperatureMin) {
            temperatureMin = temp;
        }

        if (currentWorkout != null && temperatureMax != -999) {
            currentWorkout.setTemperatureMax(temperatureMax);
        }
        if (currentWorkout != null && temperatureMin != -999) {
            currentWorkout.setTemperatureMin(temperatureMin);
        }

    }

    /**
     * Snapshot used while notifying, so changes to listeners during a callback do not affect the
     * loop.
     */
    private Set<WorkoutManagerListener> copyListeners() {
        return new HashSet<>(listeners);
    }

    /**
     * Clearing the persisted route id and RouteManager state keeps loadWorkout from restoring a
     * route for a finished ride.
     */
    private void clearRoute() {
        if (hasRoute()) {
            routeId = null;
            RouteManager.getInstance().reset();
            Preferences.clearWorkoutRouteId();
            Preferences.clearRouteManagerState();
        }
    }

    /**
     * Stops group-ride tracking and removes the persisted event id, mirroring what startWorkout
     * set up.
     */
    private void clearEvent() {
        if (!TextUtils.isEmpty(eventId)) {
            eventId = null;
            GroupRideManager.getInstance().stopTracking();
            Preferences.clearWorkoutEventId();
        }
    }

    private boolean hasRoute() {
        return !TextUtils.isEmpty(routeId);
    }

    /**
     * Failures and empty bodies are ignored, so temperatureMax stays at -999 and the next tick
     * asks again.
     */
    private Callback weatherCallback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) {
            if (response.isSuccessful()) {
                WeatherResponse weatherResponse = (WeatherResponse) response.body();
                if (weatherResponse != null && weatherResponse.getMain() != null) {
                    updateTemperature(weatherResponse.getMain().getTemp());
                }
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // Do nothing.
        }
    };

    /**
     * Stores the altitude for the next saved location and forwards it to listeners.
     */
    private ElevationOptimizer.CallBack elevationCallback = new ElevationOptimizer.CallBack() {
        @Override
        public void onAltitudeChanged(int altitude) {
            elevation = altitude;
            for (Iterator<WorkoutManagerListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
                WorkoutManagerListener l = iterator.next();
                l.onElevationChanged(elevation);
            }
        }
    };

    /**
     * Holds the manager through a WeakReference, so queued messages do not keep it strongly
     * reachable. Case 0 requeues itself after each tick, and the loop runs until message 0 is
     * removed.
     */
    private static class WorkoutManagerHandler extends Handler {
        private final WeakReference<WorkoutManager> managerRef;

        WorkoutManagerHandler(WorkoutManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkoutManager manager = managerRef.get();
            if (manager != null) {
                switch (msg.what) {
                    case 0:
                        manager.tick();
                        manager.scheduleTick();
                        break;
                    case 1:
                        manager.onAutoPauseTimeout();
                        break;
                    case 2:
                        manager.resetSpeed();
                        break;
                    case 3:
                        manager.resetHeartRate();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * These initializers run before the constructor body despite their position, which
     * registerSensors and updateWheelSize rely on.
     */
    private MGPeripheralApi cadenceSensor = SpeedCadenceSensor.scheduleDeviceReady();
    private MGPeripheralApi heartRateSensor = HeartRateSensor.scheduleDeviceReady();

    /**
     * Starts VDActivityService with the riding-notification action; it is called on both start and
     * load.
     */
    private void startActivityService() {
        Context ctx = VDApplication.getInstance();

        Intent vdActivityIntent = new Intent(ctx, VDActivityService.class);
        vdActivityIntent.setAction("com.topeak.panobikeplus.model.vdactivityservice.action.UPDATE_RIDING_NOTIFICATION");
        ctx.startService(vdActivityIntent);
    }

    /**
     * Buckets map-page time as a percentage of duration: 450 over 900 gives 50%, which maps to
     * "<60%". With a zero duration, a positive count gives infinity (">=80%") and zero gives NaN,
     * which fails every comparison and lands in "<80%".
     */
    private void saveSummaryEvent() {
        float per = accumulated / (float) currentWorkout.getDuration() * 100;
        String key = hasRoute() ? "Planned route" : "Basic";
        Map<String, Object> map = new HashMap<>();
        if (per >= 80) {
            map.put(key, ">=80%");
        } else if (per < 20) {
            map.put(key, "<20%");
        } else if (per < 40) {
            map.put(key, "<40%");
        } else if (per < 60) {
            map.put(key, "<60%");
        } else {
            map.put(key, "<80%");
        }
        Appsee.addEvent(AppSeeEvents.averageTimeInMap, map);
        Preferences.clearTimeInMapPage();
    }

    /**
     * Persisted on each call so that loadWorkout can restore the running total.
     */
    public void addAccumulated(int val) {
        accumulated += val;
        Preferences.setTimeInMapPage(accumulated);
    }

    /**
     * Reads the workout's stored locations back, filters them into plausible altitude points, then
     * derives min, max, ascent and descent; with no rows, the workout's elevation fields are left
     * unchanged.
     */
    private void computeElevation() {
        List<LocationData> locationDataList = VDDbHelper.getLocationDataDao()._queryWorkout_LocationDataList(currentWorkout.getId());
        if (locationDataList == null || locationDataList.size() == 0) {
            return;
        }
        // skip leading zero altitudes
        int startIndex = 0;
        // If every altitude is 0, startIndex stays 0 and the whole list is used.
        for (int i = 0; i < locationDataList.size(); ++i) {
            if (locationDataList.get(i).getAltitude() != 0) {
                startIndex = i;
                break;
            }
        }

        List<LocationData> subLocationDataList = new ArrayList<>(locationDataList.subList(startIndex, locationDataList.size()));

        ArrayList<Integer> fixedAltitude = new ArrayList<>();

        double horizontalDistance = 0;

        double travelDistance = 0.0;
        int upCount = 0;
        double upHorizontalTravelDistance = 0.0;
        double upTravelAltitude = 0.0;
        int downCount = 0;
        double downHorizontalTravelDistance = 0.0;
        double downTravelAltitude = 0.0;

        int previousAltIndex = 0;
        LocationData previousLocData = subLocationDataList.get(previousAltIndex);
        fixedAltitude.add(previousLocData.getAltitude());
        // Horizontal distance builds up from the last kept point until it reaches 100 m; only then
        // is the altitude change counted as a step up or down. A step with no change alters
        // neither run.
        for (LocationData locData : subLocationDataList) {
            double altOffset = locData.getAltitude() - previousLocData.getAltitude();
            horizontalDistance = SphericalUtil.computeDistanceBetween(new LatLng(locData.getLatitude(), locData.getLongitude()), new LatLng(previousLocData.getLatitude(), previousLocData.getLongitude()));
            travelDistance += horizontalDistance;

            if (travelDistance < 100) {
                continue;
            }

            if (altOffset > 0) {
                upCount++;
                upHorizontalTravelDistance += travelDistance;
                upTravelAltitude += altOffset;
                downCount = 0;
                downHorizontalTravelDistance = 0.0;
                downTravelAltitude = 0.0;
            } else if (altOffset < 0) {
                downCount++;
                downHorizontalTravelDistance += travelDistance;
                downTravelAltitude += altOffset;
                upCount = 0;
                upHorizontalTravelDistance = 0.0;
                upTravelAltitude = 0.0;
            }

            // After four same-direction steps, the end altitude is kept only if the run's gradient
            // is at most 15%: 12 m over 400 m (3%) is kept, while 80 m over 400 m (20%) is
            // dropped. Both runs restart either way.
            if (upCount > 3) {
                if (Math.abs(upTravelAltitude) / upHorizontalTravelDistance * 100 <= 15) {
                    fixedAltitude.add(locData.getAltitude());
                }
                upCount = 0;
                downCount = 0;
                upTravelAltitude = 0.0;
                downTravelAltitude = 0.0;
                upHorizontalTravelDistance = 0;
                downHorizontalTravelDistance = 0;
            } else if (downCount > 3) {
                if (Math.abs(downTravelAltitude) / downHorizontalTravelDistance * 100 <= 15) {
                    fixedAltitude.add(locData.getAltitude());
                }
                upCount = 0;
                downCount = 0;
                upTravelAltitude = 0.0;
                downTravelAltitude = 0.0;
                upHorizontalTravelDistance = 0;
                downHorizontalTravelDistance = 0;
            }

            previousLocData = locData;
            travelDistance = 0.0;
        }

        // Fixed altitudes 100, 112 and 105 give min 100, max 112, ascent 12 and descent 7. The
        // first element is compared with itself and adds 0.
        int maxAltitude = Integer.MIN_VALUE;
        int minAltitude = Integer.MAX_VALUE;
        int segmentAltitude = fixedAltitude.get(0);
        float ascent = 0.0f;
        float descent = 0.0f;

        for (Integer fixedLocation : fixedAltitude) {
            if (fixedLocation > maxAltitude) {
                maxAltitude = fixedLocation;
            }

            if (fixedLocation < minAltitude) {
                minAltitude = fixedLocation;
            }

            double altitudeDelta = fixedLocation.intValue() - segmentAltitude;

            if (altitudeDelta > 0.0) {
                ascent += altitudeDelta;
            } else {
                descent += -altitudeDelta;
            }

            segmentAltitude = fixedLocation;
        }

        int diff = maxAltitude - minAltitude;
        Random random = new Random();
        // for small altitude ranges, replace implausible totals with a value in the range's 10 m bucket
        if (diff < 50) {
            // With a range of 23, base is 20; an ascent of 40 exceeds 23 and becomes 20 plus 0 to
            // 9. A single kept point gives a range of 0, so both totals become 0 to 9.
            int base = diff / 10 * 10;
            if (ascent > diff || ascent == 0) {
                ascent = base + random.nextInt(10);
            }
            if (descent > diff || descent == 0) {
                descent = base + random.nextInt(10);
            }
        }
        currentWorkout.setMinElevation(minAltitude);
        currentWorkout.setMaxElevation(maxAltitude);
        currentWorkout.setTotalAscent(Math.round(ascent));
        currentWorkout.setTotalDescent(Math.round(descent));
    }

    /**
     * Callers add a value before calling, so the list is never empty here.
     */
    private double averageRecentSpeed() {
        double sum = 0;
        for (Double d : recentSpeeds) {
            sum += d.doubleValue();
        }
        return sum / recentSpeeds.size();
    }
}
