/*
 * Starts a workout automatically once enough location fixes have arrived. register subscribes to
 * both the workout and location managers only while no workout exists. The twentieth location
 * update calls startWorkout, and reaching the RIDING state drops both subscriptions.
 */
package co.alreza.app.ui.workout.riding;

import android.location.Location;

import co.alreza.app.model.enumtype.WorkoutState;
import co.alreza.app.model.manager.AbstractWorkoutManagerListener;
import co.alreza.app.model.manager.VDLocationListener;
import co.alreza.app.model.manager.VDLocationManager;
import co.alreza.app.model.manager.WorkoutManager;

public class AutoStartPresenter extends AbstractWorkoutManagerListener implements VDLocationListener {

    private int locationUpdateCount = 0;

    public void register() {
        if (WorkoutManager.getInstance().getWorkout() == null) {
            WorkoutManager.getInstance().addListener(this);

            VDLocationManager locationManager = VDLocationManager.getInstance();
            locationManager.addListener(this);
        }
    }

    public void unregister() {
        WorkoutManager.getInstance().removeListener(this);
        VDLocationManager.getInstance().removeListener(this);
    }

    private void countLocationUpdate() {
        locationUpdateCount++;

        // Testing equality rather than >= makes startWorkout fire once, on exactly the twentieth
        // update, even if more updates arrive before unregistering.
        if (locationUpdateCount == 20) {
            WorkoutManager.getInstance().startWorkout();
        }
    }

    @Override
    public void onStateChanged(WorkoutState state) {
        if (state == WorkoutState.RIDING)
            unregister();
    }

    @Override
    public void onLocationChanged(Location location) {
        countLocationUpdate();
    }
}
