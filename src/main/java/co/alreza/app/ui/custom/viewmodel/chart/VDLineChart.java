/*
 * Line chart that can shade the band between where a drag started and where it is now, using the
 * custom renderer and touch listener it installs.
 */
package co.alreza.app.ui.custom.viewmodel.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

public class VDLineChart extends LineChart {

    protected boolean highlightBackgroundEnabled = false;
    /**
     * Screen x positions in pixels, set by the touch listener, that bound the shaded band.
     */
    protected float dragStart;
    protected float dragStop;

    public VDLineChart(Context context) {
        super(context);
    }

    public VDLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VDLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        // Replaces the base renderer and touch listener with the custom ones, so highlight drags
        // update the band and onDraw can cast mRenderer.
        mRenderer = new VDLineChartRenderer(this, mAnimator, mViewPortHandler);
        mChartTouchListener = new VDLineChartTouchListener(this, mViewPortHandler.getMatrixTouch(), 3f);
    }

    public void setHighlightBackgroundEnabled(boolean highlightBackgroundEnabled) {
        this.highlightBackgroundEnabled = highlightBackgroundEnabled;
    }

    public boolean isHighlightBackgroundEnabled() {
        return highlightBackgroundEnabled;
    }

    public void setDragPositions(float dragStart, float dragStop) {
        this.dragStart = dragStart;
        this.dragStop = dragStop;
    }

    public float getDragStopPosition() {
        return dragStop;
    }

    public float getDragStratPosition() {
        return dragStart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The band is drawn after the base chart, so it lies over the lines.
        if (highlightBackgroundEnabled) {
            ((VDLineChartRenderer) mRenderer).drawHighlight(canvas, dragStart, dragStop);
        }
    }
}
