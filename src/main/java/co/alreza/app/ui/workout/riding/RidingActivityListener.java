/*
 * Callbacks RidingActivity implements to customise displays, pause workouts and reload the track.
 */
package co.alreza.app.ui.workout.riding;

public interface RidingActivityListener {

    void onDisplayContainerSelected(int selectedContainerIndex);

    void onPauseRequested();

    void requestTrackReload();
}
