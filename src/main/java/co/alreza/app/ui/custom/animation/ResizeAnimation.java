/*
 * Animation that moves a view's layout width and height linearly from the start values to the end
 * values over 300 ms. On each frame it writes the values into the view's existing LayoutParams and
 * requests layout.
 */
package co.alreza.app.ui.custom.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    private float startWidth, startHeight, endWidth, endHeight;
    private View mView;

    public ResizeAnimation(View v, float startWidth, float startHeight,
                           float endWidth, float endHeight) {
        mView = v;
        this.endHeight = endHeight;
        this.endWidth = endWidth;
        this.startHeight = startHeight;
        this.startWidth = startWidth;
        this.setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear interpolation: from 100 to 300 at interpolatedTime 0.5 gives 200. The int casts
        // below drop fractions.
        float height = (endHeight - startHeight) * interpolatedTime + startHeight;
        float width = (endWidth - startWidth) * interpolatedTime + startWidth;
        // Changes the view's current LayoutParams in place, so the view must already have some.
        ViewGroup.LayoutParams p = mView.getLayoutParams();
        p.height = (int) height;
        p.width = (int) width;
        mView.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
