/*
 * A custom view that draws a progress ring: an arc that starts at the top of a circle and sweeps
 * clockwise in proportion to a fraction. The same fraction is shown as a whole-number percentage
 * in the middle. init builds the stroke and text paints from dimension and colour resources and
 * the medium font. onDraw recomputes the arc bounds from the view's current center, draws the arc
 * and then the centered label. The setters only change fields or paints and never call invalidate,
 * so a change shows on the next draw.
 */
package co.alreza.app.ui.custom.viewmodel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import co.alreza.app.R;
import co.alreza.app.common.utils.FontCache;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;

public class PieChart extends View {
    private static final String TAG = "co.alreza.app.ui.custom.viewmodel.PieChart";
    /**
     * A fraction of the full circle, so 1 means 360 degrees. No clamping is done here.
     */
    private  float percentage = 0f;
    private  float innerRadius;
    private  float strokeWidth;
    private Paint strokePaint;
    private Paint textPaint;
    private RectF arcBounds;
    private Rect textBounds;
    private String text;

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. It creates the paints and the reusable bounds objects that
     * onDraw relies on, so onDraw itself allocates only the label string.
     */
    private void init() {

        arcBounds = new RectF();
        strokePaint = new Paint();

        innerRadius = getResources().getDimensionPixelSize(R.dimen.pie_inner_radius);
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.pie_stroke_width);
        strokePaint.setColor(getResources().getColor(R.color.pie_stroke));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        strokePaint.setStyle(Paint.Style.STROKE);

        textBounds = new Rect();
        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.light));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.pie_text_size));
        Typeface mediumTypeface = FontCache.getMedium(getContext());
        textPaint.setTypeface(mediumTypeface);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw
        final float cx = getWidth() / 2;
        final float cy = getHeight() / 2;

        // The stroke is centered on the arc path, so the path sits half a stroke outside
        // innerRadius. With innerRadius 40 and strokeWidth 10, the path radius is 45 and the ring
        // covers 40 to 50 from the center.
        float offset = strokeWidth / 2;
        // left, top, right, bottom
        float left = cx - innerRadius - offset;
        float top = cy - innerRadius - offset;
        float right = cx + innerRadius + offset;
        float bottom = cy + innerRadius + offset;
        VDLog.logDebug(TAG, "left: " + left + " top: " + top + " right: " + right + " bottom: " + bottom +
                    " width: " + getWidth());
        arcBounds.set(left, top, right, bottom);

        // percentage = 0.25 would mean 25% of the circle
        VDLog.logInfo(TAG, "percentage = " + percentage);

        // Android angles start at 3 o'clock and grow clockwise, so 270 starts at 12 o'clock. A
        // percentage of 0.25 sweeps 90 degrees.
        float swipeAngle = percentage * 360;
        canvas.drawArc(arcBounds, 270f, swipeAngle, false, strokePaint);
        // For example, percentage 0.25 passes 25.0 to Utils.formatWholeNumber before the percent sign
        // is added.
        text = Utils.formatWholeNumber((double) (percentage * 100)) + "%";
        drawCenteredText(canvas, textPaint, text, cx, cy);

    }

    /**
     * Draw the given text at the center of the given X,Y position
     */
    private void drawCenteredText(Canvas canvas, Paint paint, String text, float cx, float cy){
        // exactCenterX and exactCenterY give the center of the glyph box relative to the drawing
        // origin. With bounds left 2, right 50, top -30 and bottom 0, the center is (26, -15), so
        // the text is drawn at (cx - 26, cy + 15) and its box centers on (cx, cy).
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float txtWidth = textBounds.exactCenterX();
        float txtHeight = textBounds.exactCenterY();
        float x = cx - txtWidth;
        float y = cy - txtHeight;
        canvas.drawText(text, x, y, paint);

    }

    public void setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
    }

    /**
     * This updates both the field used for the arc offset in onDraw and the paint's width, which
     * keeps the ring's inner edge at innerRadius.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
    }
    public void setTextTypeface(Typeface face) {
        textPaint.setTypeface(face);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);

    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
    }

    public void setText(String text) {
        this.text = text;
    }
}
