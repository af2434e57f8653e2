/*
 * Drives the three ability rows (endurance, climbing, speed) inside a given root view, where each
 * row is a progress bar with a minus and a plus button. initialize must run first so the views are
 * looked up and this object listens to all six buttons. showUserLevels then fills the bars, and
 * bindUser sets the user that button presses write into. A press moves the matching bar by one,
 * floored at 1, and copies the bar's resulting progress into the bound user's level field, so the
 * bars and the bound user stay in step.
 */
package co.alreza.app.ui.profile;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.alreza.app.R;
import co.alreza.app.model.jsonmodel.User;

public class AbilityViewController implements View.OnClickListener {

    private View rootView;

    private ProgressBar enduranceBar;
    private ProgressBar climbingBar;
    private ProgressBar speedBar;
    private ImageButton enduranceMinusButton;
    private ImageButton endurancePlusButton;
    private ImageButton climbingMinusButton;
    private ImageButton climbingPlusButton;
    private ImageButton speedMinusButton;
    private ImageButton speedPlusButton;
    private ImageView overlayImage;

    /**
     * Target of every button press; bindUser must set it before any of the six buttons is pressed.
     */
    private User user;

    public AbilityViewController(View rootView) {
        this.rootView = rootView;
    }

    public void initialize() {
        setUpViews();
    }

    private void setUpViews() {
        enduranceBar = (ProgressBar) rootView.findViewById(R.id.progressbar_endurance);
        climbingBar = (ProgressBar) rootView.findViewById(R.id.progressbar_climb);
        speedBar = (ProgressBar) rootView.findViewById(R.id.progressbar_speed);
        enduranceMinusButton = (ImageButton) rootView.findViewById(R.id.button_endurance_minus);
        endurancePlusButton = (ImageButton) rootView.findViewById(R.id.button_endurance_plus);
        climbingMinusButton = (ImageButton) rootView.findViewById(R.id.button_climbing_minus);
        climbingPlusButton = (ImageButton) rootView.findViewById(R.id.button_climbing_plus);
        speedMinusButton = (ImageButton) rootView.findViewById(R.id.button_speed_minus);
        speedPlusButton = (ImageButton) rootView.findViewById(R.id.button_speed_plus);
        overlayImage = (ImageView) rootView.findViewById(R.id.imageview_overlay);

        enduranceMinusButton.setOnClickListener(this);
        endurancePlusButton.setOnClickListener(this);
        climbingMinusButton.setOnClickListener(this);
        climbingPlusButton.setOnClickListener(this);
        speedMinusButton.setOnClickListener(this);
        speedPlusButton.setOnClickListener(this);
    }

    /**
     * Reads levels from the given user without storing it. A level of 0 is shown as 5, so a user
     * with enduranceLevel 0 sees the bar at 5 while that field stays 0 until a button is pressed.
     */
    public void showUserLevels(User user) {
        enduranceBar.setProgress(user.enduranceLevel == 0 ? 5 : user.enduranceLevel);
        speedBar.setProgress(user.speedLevel == 0 ? 5 : user.speedLevel);
        climbingBar.setProgress(user.climbingLevel == 0 ? 5 : user.climbingLevel);
    }

    /**
     * Stores the user that presses will edit, hides the overlay and shows all six buttons. The
     * bars are not refreshed here, so showUserLevels is what sets their starting positions.
     */
    public void bindUser(User user) {
        this.user = user;
        overlayImage.setVisibility(View.GONE);
        enduranceMinusButton.setVisibility(View.VISIBLE);
        endurancePlusButton.setVisibility(View.VISIBLE);
        climbingMinusButton.setVisibility(View.VISIBLE);
        climbingPlusButton.setVisibility(View.VISIBLE);
        speedMinusButton.setVisibility(View.VISIBLE);
        speedPlusButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; a click from any other view is ignored.
        switch (v.getId()) {
            case R.id.button_endurance_minus: {
                adjustEndurance(-1);
                break;
            }
            case R.id.button_endurance_plus: {
                adjustEndurance(1);
                break;
            }
            case R.id.button_speed_minus: {
                adjustSpeed(-1);
                break;
            }
            case R.id.button_speed_plus: {
                adjustSpeed(1);
                break;
            }
            case R.id.button_climbing_minus: {
                adjustClimbing(-1);
                break;
            }
            case R.id.button_climbing_plus: {
                adjustClimbing(1);
                break;
            }
        }
    }

    private void adjustEndurance(int delta) {
        // Floors the new value at 1: at progress 1 a minus press gives 0, which is replaced by 1.
        // There is no upper check here, because ProgressBar.setProgress clamps to the bar's
        // maximum.
        int newProgress = (enduranceBar.getProgress() + delta >= 1) ? enduranceBar.getProgress() + delta : 1;
        enduranceBar.setProgress(newProgress);
        // Reads back from the bar rather than using newProgress, so the stored level is the
        // clamped value. For example, a plus press at the maximum stores the maximum, not one
        // above it.
        user.enduranceLevel = enduranceBar.getProgress();
    }

    /**
     * Same rule as adjustEndurance, applied to the speed bar and speedLevel.
     */
    private void adjustSpeed(int delta) {
        int newProgress = (speedBar.getProgress() + delta >= 1) ? speedBar.getProgress() + delta : 1;
        speedBar.setProgress(newProgress);
        user.speedLevel = speedBar.getProgress();
    }

    /**
     * Same rule as adjustEndurance, applied to the climbing bar and climbingLevel.
     */
    private void adjustClimbing(int delta) {
        int newProgress = (climbingBar.getProgress() + delta >= 1) ? climbingBar.getProgress() + delta : 1;
        climbingBar.setProgress(newProgress);
        user.climbingLevel = climbingBar.getProgress();
    }

}
