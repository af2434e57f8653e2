/*
 * Gives WorkoutManagerListener callbacks empty bodies, so a subclass such as GroupRideManager
 * overrides only the events it needs, such as speed changes or a stop.
 */
package co.alreza.app.model.manager;

import co.alreza.app.model.enumtype.WorkoutState;

/**
 * Declared abstract although it declares no abstract methods of its own, so it cannot be created
 * directly and must be subclassed.
 */
public abstract class AbstractWorkoutManagerListener implements WorkoutManagerListener{

    @Override
    public void onAverageSpeedChanged(double averageSpeed) {

    }

    @Override
    public void onAverageCadenceChanged(double averageCadence) {

    }

    @Override
    public void onCadenceChanged(double cadence) {

    }

    @Override
    public void onStateChanged(WorkoutState state) {

    }

    @Override
    public void onDurationChanged(int duration) {

    }

    @Override
    public void onElevationChanged(int elevation) {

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

    /**
     * Left empty here; GroupRideManager overrides it to finish the ride.
     */
    @Override
    public void onStopped() {

    }
}
