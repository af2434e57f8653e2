/*
 * Draws a half-transparent filled pie wedge centred on the straight-up direction of an oval. The
 * oval is the view's measured size moved down by 20dp. progress is the wedge's sweep in degrees.
 * setProgress and reset store the value and call invalidate, so onDraw repaints with it.
 */
package co.alreza.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import co.alreza.app.R;
import co.alreza.app.common.utils.Utils;

public class SectorProgressView extends View {

    private Paint paint;
    private RectF rect;
    private int offsetY;
    private float progress = 0.f;

    public SectorProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public SectorProgressView(Context context) {
        this(context, null);
        initPaint(context);
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.sector_progress));
        // 127 of 255 gives roughly half opacity.
        paint.setAlpha(127);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.FILL);

        offsetY = (int)Utils.dpToPx(20.f, getContext());
        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0.f, 0.f,
                 getMeasuredWidth(), getMeasuredHeight());

        // Moves the oval's centre 20dp below the view's vertical middle. The upward wedge
        // therefore starts lower in the view.
        rect.offset(0, offsetY);

        // Android angles run clockwise from 3 o'clock, so 270 points up. Starting at 270 minus
        // half the sweep centres the wedge there: progress 90 starts at 225 and ends at 315. The
        // true argument draws lines to the centre, making a pie slice.
        canvas.drawArc(rect,
            270 - (progress / 2),
            progress, true, paint);
    }

    public void setProgress(float percentage) {
        progress = percentage;
        invalidate();
    }

    public void reset() {
        progress = 0.f;
        invalidate();
    }
}
