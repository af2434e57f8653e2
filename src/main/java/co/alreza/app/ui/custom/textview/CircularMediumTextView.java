/*
 * A TextView whose constructors set the medium face from FontCache once the superclass is built,
 * overriding any styled typeface. The layout editor is skipped. The same face is also used for the
 * pie chart label.
 */
package co.alreza.app.ui.custom.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.alreza.app.common.utils.FontCache;

/**
 * A subclass of TextView to set the Circular font face (medium, non-italic)
 */
public class CircularMediumTextView extends TextView {
    public CircularMediumTextView(Context context) {
        super(context);
        // In the layout preview no font lookup is done, so the default typeface shows.
        if (!isInEditMode()) {
            applyMediumTypeface(context);
        }
    }

    public CircularMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyMediumTypeface(context);
        }
    }

    public CircularMediumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            applyMediumTypeface(context);
        }
    }

    private void applyMediumTypeface(Context context) {
        Typeface medium = FontCache.getMedium(context);
        setTypeface(medium);
    }

}
