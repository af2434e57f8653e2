// Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting.charts): a view that holds its data, x axis,
// legend, marker and listeners, keeps the highlighted entry and tells the listeners; it draws nothing itself.
// Only the members the app and the other stand-in classes call.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    protected XAxis mXAxis;
    protected Legend mLegend;
    protected MarkerView mMarker;
    protected String mDescription;
    protected String mNoDataText;
    protected Highlight[] mIndicesToHighlight;
    protected OnChartValueSelectedListener mSelectionListener;
    protected OnChartGestureListener mGestureListener;
    protected ChartTouchListener mChartTouchListener;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mAnimator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidate();
            }
        });
        mViewPortHandler = new ViewPortHandler();
        mXAxis = new XAxis();
        mLegend = new Legend();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mViewPortHandler.setChartDimens(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /**
     * The library's line charts recompute axis ranges, legend and content offsets here; this stub
     * only asks for a redraw.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public float getYMin() {
        return mData.getYMin();
    }

    public float getYMax() {
        return mData.getYMax();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarkerView(MarkerView v) {
        mMarker = v;
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void animateX(int durationMillis) {
        mAnimator.animateX(durationMillis);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    /** Highlights the entry of the given data set nearest to x. */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        IDataSet<? extends Entry> set = mData == null ? null : mData.getDataSetByIndex(dataSetIndex);
        Entry e = set == null ? null : set.getEntryForXValue(x, Float.NaN);
        highlightValue(e == null ? null : new Highlight(e.getX(), e.getY(), dataSetIndex), callListener);
    }

    /** Null (or a highlight that matches no entry) clears the selection. */
    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = high == null || mData == null ? null : mData.getEntryForHighlight(high);
        mIndicesToHighlight = e == null ? null : new Highlight[]{high};
        if (callListener && mSelectionListener != null) {
            if (e == null)
                mSelectionListener.onNothingSelected();
            else
                mSelectionListener.onValueSelected(e, high);
        }
        invalidate();
    }

    /**
     * The entry under a touch: x is mapped linearly over the content width to the data's x range, and the
     * visible data set whose nearest entry is closest in x wins.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        // The library asks its highlighter, which maps pixels through the axis transformers and
        // keeps within a maximum highlight distance on screen; this stub uses x alone, ignores y,
        // and so picks an entry even for a touch far from every point.
        if (mData == null || mViewPortHandler.contentWidth() <= 0)
            return null;
        float xValue = mData.getXMin() + (x - mViewPortHandler.contentLeft()) / mViewPortHandler.contentWidth()
                * (mData.getXMax() - mData.getXMin());
        Highlight closest = null;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            Entry e = set.isVisible() ? set.getEntryForXValue(xValue, Float.NaN) : null;
            if (e != null && (closest == null || Math.abs(e.getX() - xValue) < Math.abs(closest.getX() - xValue)))
                closest = new Highlight(e.getX(), e.getY(), i);
        }
        return closest;
    }
}
