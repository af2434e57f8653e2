// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight): which entry of which data set
// is selected; only the members the app and the stand-in chart call.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private float mX;
    private float mY;
    private int mDataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        mX = x;
        mY = y;
        mDataSetIndex = dataSetIndex;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    public boolean equalTo(Highlight h) {
        return h != null && mDataSetIndex == h.mDataSetIndex && mX == h.mX && mY == h.mY;
    }
}
