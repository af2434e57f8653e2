/*
 * A TextView that replaces its typeface with the black italic face from FontCache in each of its
 * three constructors, except in the layout editor. The superclass constructor runs first, so this
 * typeface overrides any typeface set by XML attributes or style.
 */
package co.alreza.app.ui.custom.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.alreza.app.common.utils.FontCache;

/**
 * A subclass of TextView to set the Circular font face (black, italic)
 */
public class CircularBlackItalicTextView extends TextView {
    public CircularBlackItalicTextView(Context context) {
        super(context);
        // In edit mode (layout preview) the font lookup is skipped and the default typeface stays.
        if (!isInEditMode()) {
            applyBlackItalicTypeface(context);
        }
    }

    public CircularBlackItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyBlackItalicTypeface(context);
        }
    }

    public CircularBlackItalicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            applyBlackItalicTypeface(context);
        }
    }

    private void applyBlackItalicTypeface(Context context) {
        Typeface blackItalic = FontCache.getBlackItalic(context);
        setTypeface(blackItalic);
    }
}
