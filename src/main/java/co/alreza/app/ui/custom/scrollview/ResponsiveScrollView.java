package co.alreza.app.ui.custom.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports the scroll direction once per change of direction, and the bottom of
 * its content each time it is reached. Scrolling by touch can be switched off.
 */
public class ResponsiveScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollDown();

        void onScrollUp();

        void onReachedBottom();
    }

    private static final int STATE_NONE = 0;
    private static final int STATE_DOWN = 1;
    private static final int STATE_UP = 2;

    private OnScrollListener onScrollListener;
    private int scrollState = STATE_NONE;
    private boolean scrollable = true;

    public ResponsiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /**
     * Forgets the last reported direction, so the next scroll is reported again.
     */
    public void resetScrollState() {
        scrollState = STATE_NONE;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener == null || getChildCount() == 0) {
            return;
        }

        if (getChildAt(0).getBottom() <= getHeight() + t) {
            onScrollListener.onReachedBottom();
        } else if (t > oldt && scrollState != STATE_DOWN) {
            scrollState = STATE_DOWN;
            onScrollListener.onScrollDown();
        } else if (t < oldt && scrollState != STATE_UP) {
            scrollState = STATE_UP;
            onScrollListener.onScrollUp();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }
}
