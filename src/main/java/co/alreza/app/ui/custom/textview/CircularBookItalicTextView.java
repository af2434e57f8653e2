/*
 * A TextView that, outside the layout editor, replaces its typeface with the book italic face from
 * FontCache. Each of the three constructors does this after super, so the face overrides any XML
 * or style typeface.
 */
package co.alreza.app.ui.custom.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.alreza.app.common.utils.FontCache;

/**
 * A subclass of TextView to set the Circular font face (book, italic)
 */
public class CircularBookItalicTextView extends TextView {
    public CircularBookItalicTextView(Context context) {
        super(context);
        // The layout preview skips the lookup and shows the default typeface.
        if (!isInEditMode()) {
            applyBookItalicTypeface(context);
        }
    }

    public CircularBookItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyBookItalicTypeface(context);
        }
    }

    public CircularBookItalicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            applyBookItalicTypeface(context);
        }
    }

    private void applyBookItalicTypeface(Context context) {
        Typeface bookItalic = FontCache.getBookItalic(context);
        setTypeface(bookItalic);
    }
}
