// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components): what axes and legend
// share; settings are kept, not drawn; only the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mXOffset;
    protected float mYOffset;
    protected float mTextSize;
    protected int mTextColor;
    protected Typeface mTypeface;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setXOffset(float xOffset) {
        mXOffset = xOffset;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTypeface(Typeface tf) {
        mTypeface = tf;
    }
}
