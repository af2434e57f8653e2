package co.alreza.app.ui.custom.textview;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Applies a given Typeface object instead of looking one up by name; the family string only goes
 * to the superclass.
 */
public class CustomTypeFaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    /**
     * Creates a new {@code TypefaceSpan} to wrap the provided family name.
     *
     * @param family               The font family for this typeface.  Examples include
     *                             "monospace", "serif", and "sans-serif".
     * @param typeface A custom typeface to be able to use font style
     */
    public CustomTypeFaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Drawing and measuring apply the same style, so measured widths match the drawn text.
        applyStyle(textPaint, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyStyle(paint, typeface);
    }

    /**
     * tf must not be null. If its style flags include bold or italic, the paint also fakes them,
     * with italic as a -0.25 skew.
     */
    private static void applyStyle(Paint paint, Typeface tf) {
        if ((tf.getStyle() & android.graphics.Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((tf.getStyle() & android.graphics.Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
