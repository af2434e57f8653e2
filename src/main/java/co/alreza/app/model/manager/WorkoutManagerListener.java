/*
 * Callback contract through which a workout reports state changes, live and computed metrics such
 * as speed, cadence, heart rate, distance and calories, and its final stop.
 */
package co.alreza.app.model.manager;

import co.alreza.app.model.enumtype.WorkoutState;

/**
 * Accuracy, elevation and duration arrive as integers; the other values arrive as doubles.
 */
public interface WorkoutManagerListener {

    void onStateChanged(WorkoutState state);
    void onCadenceChanged(double cadence);
    void onAverageSpeedChanged(double averageSpeed);
    void onHeartRateChanged(double heartRate);
    void onSpeedChanged(double speed);
    void onAverageCadenceChanged(double averageCadence);
    void onDistanceChanged(double distance);
    void onTemperatureChanged(double temperature);
    void onAccuracyChanged(int accuracy);
    void onElevationChanged(int elevation);
    void onDurationChanged(int duration);
    void onCaloriesChanged(double calories);
    void onStopped();

}
