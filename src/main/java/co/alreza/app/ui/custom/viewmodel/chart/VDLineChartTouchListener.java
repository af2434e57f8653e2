/*
 * Touch listener that keeps the base chart gestures and, when band shading is on, records the
 * drag's start and current x on the chart.
 */
package co.alreza.app.ui.custom.viewmodel.chart;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;

public class VDLineChartTouchListener extends BarLineChartTouchListener {

    private float touchDownX;

    public VDLineChartTouchListener(VDLineChart barLineChart, Matrix touchMatrix, float dragTriggerDistance) {
        super(barLineChart, touchMatrix, dragTriggerDistance);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The base handling runs first; this method then returns true whatever the base returned,
        // so it keeps receiving the event stream.
        super.onTouch(v, event);


        // A new press collapses the band to zero width at the touch point.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && ((VDLineChart) mChart).isHighlightBackgroundEnabled()) {
            touchDownX = event.getX();
            ((VDLineChart) mChart).setDragPositions(touchDownX, touchDownX);
        }

        return true;
    }

    @Override
    protected void performHighlightDrag(MotionEvent event) {

        Highlight h = ((BarLineChartBase<?>) mChart).getHighlightByTouchPoint(event.getX(), event.getY());

        // Re-highlights only when the touched value differs from the last highlighted one.
        if (h != null && !h.equalTo(mLastHighlighted)) {
            mLastHighlighted = h;
            ((BarLineChartBase<?>) mChart).highlightValue(h, true);
        }

        // The band spans from the press point to the finger's current x.
        if (((VDLineChart) mChart).isHighlightBackgroundEnabled()) {
            ((VDLineChart) mChart).setDragPositions(touchDownX, event.getX());

        }
    }
}
