/*
 * Shows and hides a pause banner that follows the workout state held by the WorkoutManager
 * singleton. The constructor reads the current state, so a banner for a workout that is already
 * paused appears at once. After register, each state change shows the banner for PAUSE or
 * AUTO_PAUSE and hides it for any other state. Both directions use a 300 ms vertical scale
 * anchored at the view's bottom edge.
 */
package co.alreza.app.ui.workout.riding;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.model.enumtype.WorkoutState;
import co.alreza.app.model.manager.AbstractWorkoutManagerListener;
import co.alreza.app.model.manager.WorkoutManager;

public class AutoPausePresenter extends AbstractWorkoutManagerListener {
    private View rootView;
    private TextView pauseText;

    public AutoPausePresenter(View rootView) {
        this.rootView = rootView;
        pauseText = (TextView) rootView.findViewById(R.id.tv_auto_pause_text);

        refreshPauseState();
    }
    /**
     * Only ever shows the banner; for any non-pause state the view keeps the visibility it has in
     * the layout.
     */
    private void refreshPauseState() {
        WorkoutManager workoutManager = WorkoutManager.getInstance();
        WorkoutState state = workoutManager.getState();

        if (state == WorkoutState.PAUSE || state == WorkoutState.AUTO_PAUSE)
            showPauseView();
    }

    /**
     * Pair with unregister, or the singleton manager keeps a reference to this presenter and its
     * views.
     */
    public void register() {
        WorkoutManager workoutManager = WorkoutManager.getInstance();
        workoutManager.addListener(this);
    }

    public void unregister() {
        WorkoutManager workoutManager = WorkoutManager.getInstance();
        workoutManager.removeListener(this);
    }

    private void showPauseView() {
        WorkoutManager workoutManager = WorkoutManager.getInstance();
        WorkoutState state = workoutManager.getState();
        // The state is read again from the manager rather than passed in. AUTO_PAUSE picks the
        // automatic-pause message and PAUSE picks the plain one.
        pauseText.setText((state == WorkoutState.AUTO_PAUSE) ?
                VDApplication.getInstance().getString(R.string.auto_paused_message) :
                VDApplication.getInstance().getString(R.string.paused_message));
        // show
        rootView.setVisibility(View.VISIBLE);
        // Y scale goes from 0 to 1 with its pivot at the view's own bottom (RELATIVE_TO_SELF 1),
        // so the banner grows upward from its lower edge while X stays at 1.
        Animation scaleAnim = new ScaleAnimation(1, 1, 0, 1, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1);
        scaleAnim.setDuration(300);
        rootView.setAnimation(scaleAnim);
        scaleAnim.start();
    }

    private void hidePauseView() {
        // Reverse of the show animation: Y scale runs from 1 to 0 toward the bottom edge.
        Animation scaleAnim = new ScaleAnimation(1, 1, 1, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1);
        scaleAnim.setDuration(300);
        rootView.setAnimation(scaleAnim);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only after the shrink finishes; setting GONE first would cut
                // the animation off.
                rootView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleAnim.start();
    }

    // WorkoutManagerListener
    @Override
    public void onStateChanged(WorkoutState state) {
        super.onStateChanged(state);

        if (state == WorkoutState.PAUSE || state == WorkoutState.AUTO_PAUSE)
            showPauseView();
        else
            hidePauseView();
    }

}
