/*
 * A TextView whose three constructors set the book face from FontCache after the superclass has
 * applied its attributes, overriding any typeface given there. The layout editor is skipped.
 */
package co.alreza.app.ui.custom.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.alreza.app.common.utils.FontCache;

/**
 * A subclass of TextView to set the Circular font face (book, non-italic)
 */
public class CircularBookTextView extends TextView {
    public CircularBookTextView(Context context) {
        super(context);
        // In edit mode FontCache is not consulted and the default typeface is kept.
        if (!isInEditMode()) {
            applyBookTypeface(context);
        }
    }

    public CircularBookTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyBookTypeface(context);
        }
    }

    public CircularBookTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            applyBookTypeface(context);
        }
    }

    private void applyBookTypeface(Context context) {
        Typeface book = FontCache.getBook(context);
        setTypeface(book);
    }
}
