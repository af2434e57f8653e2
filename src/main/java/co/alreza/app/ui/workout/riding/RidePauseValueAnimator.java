/*
 * Blinks a set of text views while a ride is paused, using one ValueAnimator with an ArgbEvaluator
 * that runs between a value colour and a background colour and reverses forever. applyDayColors or
 * applyNightColors pick the colour pair, and refreshColors puts that pair onto the steady text or
 * into the running blink. A non-null animator marks a running blink; startPauseAnimation and
 * stopPauseAnimation are meant to pair up, and stopping restores the steady value colour.
 */
package co.alreza.app.ui.workout.riding;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import co.alreza.app.R;

/**
 * Blinks the data page values while the ride is paused: their text colour fades to the page
 * background and back. The colours follow the display mode.
 */
public class RidePauseValueAnimator {

    private TextView[] displayTextViews;
    private Context context;
    private int valueColor;
    private int backgroundColor;
    private ValueAnimator animator;

    public RidePauseValueAnimator(TextView[] displayTextViews, Context context) {
        this.displayTextViews = displayTextViews;
        this.context = context;
        // Day colours are the default until a night call follows; nothing is painted on the views
        // yet.
        applyDayColors();
    }

    public void applyDayColors() {
        valueColor = ContextCompat.getColor(context, R.color.colorPrimary);
        backgroundColor = ContextCompat.getColor(context, R.color.colorPrimaryLight);
    }

    public void applyNightColors() {
        valueColor = ContextCompat.getColor(context, R.color.colorPrimaryLight);
        backgroundColor = ContextCompat.getColor(context, R.color.riding_bg_night);
    }

    /**
     * Puts the current colours on the values, or into the running blink.
     */
    public void refreshColors() {
        if (animator != null) {
            // While blinking, the new pair becomes the animator's endpoints instead of being set
            // on the views directly.
            animator.setObjectValues(valueColor, backgroundColor);
        } else {
            setTextColor(valueColor);
        }
    }

    public void startPauseAnimation() {
        if (animator != null) {
            // A second animator here would leave the first one running with no reference left to
            // cancel it.
            return;
        }
        animator = ValueAnimator.ofObject(new ArgbEvaluator(), valueColor, backgroundColor);
        // Each leg takes 800 ms; with REVERSE, one full blink from value to background and back
        // takes 1600 ms.
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTextColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void stopPauseAnimation() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field lets the next start build a fresh animator and lets refreshColors
            // set the text directly.
            animator = null;
        }
        // A cancelled blink can stop mid-fade, so the steady value colour is put back.
        setTextColor(valueColor);
    }

    private void setTextColor(int color) {
        for (TextView textView : displayTextViews) {
            textView.setTextColor(color);
        }
    }
}
