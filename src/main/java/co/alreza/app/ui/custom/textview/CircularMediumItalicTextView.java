/*
 * A TextView that applies the medium italic face from FontCache at the end of each constructor.
 * Because super has already run, this face replaces any typeface from XML attributes or style,
 * except in the layout editor.
 */
package co.alreza.app.ui.custom.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.alreza.app.common.utils.FontCache;

/**
 * A subclass of TextView to set the Circular font face (medium, italic)
 */
public class CircularMediumItalicTextView extends TextView {
    public CircularMediumItalicTextView(Context context) {
        super(context);
        // The edit-mode check leaves the layout preview with the default typeface.
        if (!isInEditMode()) {
            applyMediumItalicTypeface(context);
        }
    }

    public CircularMediumItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyMediumItalicTypeface(context);
        }
    }

    public CircularMediumItalicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            applyMediumItalicTypeface(context);
        }
    }

    private void applyMediumItalicTypeface(Context context) {
        Typeface mediumItalic = FontCache.getMediumItalic(context);
        setTypeface(mediumItalic);
    }
}
