package co.alreza.app.model.manager;

import co.alreza.app.model.enumtype.WorkoutState;

/**
 * Power, heart rate and cadence arrive as integers; the other metrics arrive as doubles.
 */
public interface WorkoutManagerListener {

    void onStateChanged(WorkoutState state);
    void onAltitudeChanged(double altitude);
    void onSpeedChanged(double speed);
    void onAverageSpeedChanged(double avgSpeed);
    void onMaxSpeedChanged(double maxSpeed);
    void onDistanceChanged(double distance);
    void onElevationGainChanged(double elevationGain);
    void onDurationChanged(double duration);
    void onPowerChanged(int power);
    void onHeartRateChanged(int hr);
    void onCadenceChanged(int cadence);
    void onCaloriesChanged(double calories);
    void onStopped();

}
