/*
 * Line renderer that adds a translucent white band across the full height of the chart's content
 * area.
 */
package co.alreza.app.ui.custom.viewmodel.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class VDLineChartRenderer extends LineChartRenderer {

    private Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VDLineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);

        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(Color.WHITE);
        // An alpha of 50 out of 255 keeps the lines readable under the band.
        highlightPaint.setAlpha(50);
    }

    /**
     * Positions may arrive in either order; they are sorted and clamped to the content edges.
     * Example: 300 and 80 with content from 40 to 1000 give a band from 80 to 300; 10 and 1200
     * give 40 to 1000.
     */
    public void drawHighlight(Canvas canvas, float position1, float position2) {
        float min = position1 < position2 ? position1 : position2;
        float max = position1 > position2 ? position1 : position2;

        if (min < mViewPortHandler.contentLeft())
            min = mViewPortHandler.contentLeft();

        if (max > mViewPortHandler.contentRight())
            max = mViewPortHandler.contentRight();

        canvas.drawRect(min, mViewPortHandler.contentTop(), max, mViewPortHandler.contentBottom(), highlightPaint);
    }
}
