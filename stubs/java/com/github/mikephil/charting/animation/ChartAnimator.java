// Stand-in for MPAndroidChart's ChartAnimator (com.github.mikephil.charting.animation): runs the x phase from 0 to
// 1 and tells the chart on each step.
package com.github.mikephil.charting.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

public class ChartAnimator {

    private AnimatorUpdateListener mListener;
    protected float mPhaseX = 1f;

    public ChartAnimator(AnimatorUpdateListener listener) {
        mListener = listener;
    }

    public void animateX(int durationMillis) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "phaseX", 0f, 1f);
        animatorX.setDuration(durationMillis);
        animatorX.addUpdateListener(mListener);
        animatorX.start();
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phase) {
        mPhaseX = phase;
    }
}
