/*
 * Draws a drawable as an inline text span. getSize reports line metrics that center the drawable
 * on the font's vertical middle. draw places the drawable using the paint's own font metrics and
 * shifts it right by a fixed dp spacing.
 */
package co.alreza.app.ui.custom.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.Utils;

public class SettingEditImageSpan extends ImageSpan {

    /**
     * Twelve dp converted to pixels once per instance through the application singleton. It is
     * added only to the horizontal draw offset, not to the width that getSize reports.
     */
    private int iconSpacing = (int) Utils.dpToPx(12.0f, VDApplication.getInstance());

    public SettingEditImageSpan(Drawable drawable) {
        super(drawable, ImageSpan.ALIGN_BASELINE);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            int centerY = fmPaint.ascent + fontHeight / 2;

            // This centers the drawable on the font's middle. With ascent -40, descent 10 and a
            // 30px drawable, centerY is -15, so ascent and top become -30 and descent and bottom
            // become 0.
            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        // The reported width is the right edge of the drawable's bounds, so with empty bounds the
        // span takes no width.
        return rect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int fontHeight = fm.descent - fm.ascent;
        // Center of the text line in canvas coordinates, taken from baseline y as y + descent -
        // (descent - ascent) / 2.
        int centerY = y + fm.descent - fontHeight / 2;

        // The vertical translation is 0.9 times that center value. The save and restore keep this
        // translation from affecting later drawing on the canvas.
        canvas.translate(x + iconSpacing, centerY * 0.9f);
        drawable.draw(canvas);
        canvas.restore();
    }

}
