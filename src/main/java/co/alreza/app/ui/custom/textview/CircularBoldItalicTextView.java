/*
 * A TextView that sets the bold italic face from FontCache at the end of every constructor.
 * Because this runs after super, it overrides any typeface from XML or style.
 */
package co.alreza.app.ui.custom.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.alreza.app.common.utils.FontCache;

/**
 * A subclass of TextView to set the Circular font face (bold, italic)
 */
public class CircularBoldItalicTextView extends TextView {
    public CircularBoldItalicTextView(Context context) {
        super(context);
        // The edit-mode check skips the font lookup in the layout editor, where the view keeps its
        // default typeface.
        if (!isInEditMode()) {
            applyBoldItalicTypeface(context);
        }
    }

    public CircularBoldItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyBoldItalicTypeface(context);
        }
    }

    public CircularBoldItalicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            applyBoldItalicTypeface(context);
        }
    }

    private void applyBoldItalicTypeface(Context context) {
        Typeface boldItalic = FontCache.getBoldItalic(context);
        setTypeface(boldItalic);
    }
}
