// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout): a row of two children, the secondary view
// (first child, the actions) behind the main view (second child). Dragging the main view to the left reveals
// the secondary view at the right edge; let go past half way it opens, else it closes. open/close move it at
// once (no animation) and tell the listener and a bound ViewBinderHelper.
package com.chauthai.swipereveallayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRevealLayout extends ViewGroup {

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    public static class SimpleSwipeListener implements SwipeListener {
        @Override
        public void onClosed(SwipeRevealLayout view) {
        }

        @Override
        public void onOpened(SwipeRevealLayout view) {
        }

        @Override
        public void onSlide(SwipeRevealLayout view, float slideOffset) {
        }
    }

    private SwipeListener mSwipeListener;
    /** 0 closed .. 1 open: how much of the secondary view's width the main view has moved aside. */
    private float mSlideOffset;
    private boolean mIsOpened;
    private boolean mDragging;
    private float mDownX;
    private float mDownOffset;
    private final int mTouchSlop;
    /** The helper this layout was last bound by, told of every change of state. */
    ViewBinderHelper mHelper;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    public void open(boolean animation) {
        setOpened(true, true);
    }

    public void close(boolean animation) {
        setOpened(false, true);
    }

    /** With notify false (a helper restoring a bound row) neither the listener nor the helper hears of it. */
    void setOpened(boolean opened, boolean notify) {
        boolean changed = opened != mIsOpened;
        mIsOpened = opened;
        setSlideOffset(opened ? 1f : 0f, notify);
        if (notify && changed) {
            if (mHelper != null)
                mHelper.onStateChanged(this, opened);
            if (mSwipeListener != null) {
                if (opened)
                    mSwipeListener.onOpened(this);
                else
                    mSwipeListener.onClosed(this);
            }
        }
    }

    private void setSlideOffset(float offset, boolean notify) {
        if (offset == mSlideOffset)
            return;
        mSlideOffset = offset;
        requestLayout();
        if (notify && mSwipeListener != null)
            mSwipeListener.onSlide(this, offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width = Math.max(width, getChildAt(i).getMeasuredWidth());
            height = Math.max(height, getChildAt(i).getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams().height == LayoutParams.MATCH_PARENT)
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View secondary = getChildAt(0);
        View main = getChildAt(getChildCount() - 1);
        int secondaryWidth = secondary.getMeasuredWidth();
        secondary.layout(r - l - secondaryWidth, 0, r - l, secondary.getMeasuredHeight());
        int dx = Math.round(mSlideOffset * secondaryWidth);
        main.layout(-dx, 0, main.getMeasuredWidth() - dx, main.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        drag(ev);
        return mDragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        drag(ev);
        return true;
    }

    private void drag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownOffset = mSlideOffset;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                int secondaryWidth = getChildAt(0).getWidth();
                if (mDragging && secondaryWidth > 0)
                    setSlideOffset(Math.max(0f, Math.min(1f, mDownOffset - dx / secondaryWidth)), true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging)
                    setOpened(mSlideOffset > 0.5f, true);
                mDragging = false;
                break;
        }
    }
}
