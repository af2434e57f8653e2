/*
 * ViewPager whose swiping can be switched off. While swipeEnabled is false, both touch handlers
 * return false without passing the event on, so the pager neither intercepts nor handles drags.
 * setSwipeEnabled toggles this, and it starts enabled.
 */
package co.alreza.app.ui.custom.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VDViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public VDViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.swipeEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        // Returning false here leaves the touch to child views.
        return false;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

}
