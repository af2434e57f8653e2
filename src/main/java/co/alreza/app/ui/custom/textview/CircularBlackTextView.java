/*
 * A TextView whose three constructors all swap in the black face from FontCache after the
 * superclass has applied XML attributes, so this face wins over any styled typeface. The swap is
 * skipped inside the layout editor.
 */
package co.alreza.app.ui.custom.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.alreza.app.common.utils.FontCache;

/**
 * A subclass of TextView to set the Circular font face (black, non-italic)
 */
public class CircularBlackTextView extends TextView {
    public CircularBlackTextView(Context context) {
        super(context);
        // The layout preview keeps the default typeface, because the FontCache lookup is skipped
        // in edit mode.
        if (!isInEditMode()) {
            applyBlackTypeface(context);
        }
    }

    public CircularBlackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyBlackTypeface(context);
        }
    }

    public CircularBlackTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            applyBlackTypeface(context);
        }
    }

    private void applyBlackTypeface(Context context) {
        Typeface black = FontCache.getBlack(context);
        setTypeface(black);
    }
}
