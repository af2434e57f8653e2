package co.alreza.app.model.manager;

import co.alreza.app.model.enumtype.WorkoutState;

/**
 * No-op adapter for WorkoutManagerListener. Subclasses override only the callbacks they care
 * about, and every callback left here does nothing.
 */
public abstract class AbstractWorkoutManagerListener implements WorkoutManagerListener{

    @Override
    public void onSpeedChanged(double speedKm) {

    }

    @Override
    public void onDistanceChanged(double distanceKm) {

    }

    @Override
    public void onAltitudeChanged(double altitude) {

    }

    @Override
    public void onStateChanged(WorkoutState state) {

    }

    @Override
    public void onCadenceChanged(int cadence) {

    }

    @Override
    public void onHeartRateChanged(int heartRate) {

    }

    @Override
    public void onPowerChanged(int power) {

    }

    @Override
    public void onCaloriesChanged(double calories) {

    }

    @Override
    public void onElevationGainChanged(double elevationGain) {

    }

    @Override
    public void onAverageSpeedChanged(double averageSpeed) {

    }

    @Override
    public void onMaxSpeedChanged(double maxSpeed) {

    }

    @Override
    public void onDurationChanged(double duration) {

    }

    @Override
    public void onStopped() {

    }
}
