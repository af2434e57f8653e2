/*
 * Keeps a foreground riding notification in step with the workout. On creation it registers with
 * the WorkoutManager singleton, and on destruction it unregisters and leaves the foreground. Two
 * paths drive the same two helpers, which start or stop the foreground notification through
 * VDNotificationManager. The first path is intents carrying an update or cancel action. The second
 * is the duration and state callbacks, where STOP stops it and any other state refreshes it.
 * onStopped shows a separate finished notification, and the metric callbacks do nothing.
 */
package co.alreza.app.model.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.alreza.app.model.enumtype.WorkoutState;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.app.model.manager.WorkoutManagerListener;
import co.alreza.app.model.notification.VDNotificationManager;

public class VDActivityService extends Service implements WorkoutManagerListener {
    private static final String TAG = VDActivityService.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();

        // Listen to workout manager events
        WorkoutManager.getInstance().addListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system receives a null intent, so the action is read
        // only when one is present; unknown actions fall through with no effect.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.topeak.panobikeplus.model.vdactivityservice.action.UPDATE_RIDING_NOTIFICATION".equals(action)) {
                updateRidingNotification();
            } else if ("com.topeak.panobikeplus.model.vdactivityservice.action.CANCEL_RIDING_NOTIFICATION".equals(action)) {
                cancelRidingNotification();
            }
        }

        super.onStartCommand(intent, flags, startId);
        // START_STICKY makes the system recreate the service after it is killed, delivering the
        // null intent handled above.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Remove listener from workout manager
        WorkoutManager.getInstance().removeListener(this);

        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    private void updateRidingNotification() {

        VDNotificationManager.startForegroundNotification(this);
    }

    private void cancelRidingNotification() {

        VDNotificationManager.stopForegroundNotification(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDurationChanged(int duration) {
        updateRidingNotification();
    }

    @Override
    public void onStateChanged(WorkoutState state) {
        if (state == WorkoutState.STOP) {
            cancelRidingNotification();
        } else {
            updateRidingNotification();
        }
    }

    @Override
    public void onStopped() {
        VDNotificationManager.showFinishedNotification(this);
    }

    /**
     * The metric callbacks below are required by the listener interface but do not touch the
     * notification.
     */
    @Override
    public void onAverageCadenceChanged(double averageCadence) {

    }

    @Override
    public void onAverageSpeedChanged(double averageSpeed) {

    }

    @Override
    public void onElevationChanged(int elevation) {

    }

    @Override
    public void onCadenceChanged(double cadence) {

    }

    @Override
    public void onAccuracyChanged(int accuracy) {

    }

    @Override
    public void onCaloriesChanged(double calories) {

    }

    @Override
    public void onDistanceChanged(double distance) {

    }

    @Override
    public void onHeartRateChanged(double heartRate) {

    }

    @Override
    public void onSpeedChanged(double speed) {

    }

    @Override
    public void onTemperatureChanged(double temperature) {

    }
}
