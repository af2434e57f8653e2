/*
 * A TextView whose constructors apply the bold face from FontCache once the superclass has
 * finished, replacing any typeface set through attributes. The layout editor is excluded.
 */
package co.alreza.app.ui.custom.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.alreza.app.common.utils.FontCache;

/**
 * A subclass of TextView to set the Circular font face (bold, non-italic)
 */
public class CircularBoldTextView extends TextView {
    public CircularBoldTextView(Context context) {
        super(context);
        // In edit mode no FontCache call is made and the default typeface remains.
        if (!isInEditMode()) {
            applyBoldTypeface(context);
        }
    }

    public CircularBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyBoldTypeface(context);
        }
    }

    public CircularBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            applyBoldTypeface(context);
        }
    }

    private void applyBoldTypeface(Context context) {
        Typeface bold = FontCache.getBold(context);
        setTypeface(bold);
    }
}
