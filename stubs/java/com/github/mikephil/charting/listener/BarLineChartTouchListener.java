// Stand-in for MPAndroidChart's BarLineChartTouchListener (com.github.mikephil.charting.listener): a drag longer
// than the trigger distance moves the highlight with the finger (the stand-in chart neither pans nor zooms).
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class BarLineChartTouchListener extends ChartTouchListener<BarLineChartBase<?>> {

    private Matrix mMatrix;
    private MPPointF mTouchStartPoint = new MPPointF(0, 0);
    private float mDragTriggerDist;

    public BarLineChartTouchListener(BarLineChartBase<?> chart, Matrix touchMatrix, float dragTriggerDistance) {
        super(chart);
        mMatrix = touchMatrix;
        mDragTriggerDist = dragTriggerDistance;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startAction(event);
                mLastGesture = ChartGesture.NONE;
                mTouchStartPoint.x = event.getX();
                mTouchStartPoint.y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dX = event.getX() - mTouchStartPoint.x;
                float dY = event.getY() - mTouchStartPoint.y;
                // The library pans a zoomed-in chart on a drag and moves the highlight only when
                // highlighting per drag is on; this stub always moves the highlight.
                if (mChart.isDragEnabled() && (mLastGesture == ChartGesture.DRAG
                        || Math.sqrt(dX * dX + dY * dY) > mDragTriggerDist)) {
                    mLastGesture = ChartGesture.DRAG;
                    performHighlightDrag(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endAction(event);
                break;
        }
        return true;
    }

    protected void performHighlightDrag(MotionEvent e) {
        Highlight h = mChart.getHighlightByTouchPoint(e.getX(), e.getY());
        if (h != null && !h.equalTo(mLastHighlighted)) {
            mLastHighlighted = h;
            mChart.highlightValue(h, true);
        }
    }
}
