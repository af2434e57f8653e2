/*
 * Keeps an ImageView square: it measures normally, then sets its height to the width it received.
 */
package co.alreza.app.ui.custom.imageView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail view whose height always follows its measured width.
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Must come after super.onMeasure, which sets the measured width. A view measured at
        // 120×80 ends up 120×120.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
