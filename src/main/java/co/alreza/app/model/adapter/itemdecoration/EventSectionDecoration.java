/*
 * Draws section headers for the items of a RecyclerView laid out by a vertical
 * LinearLayoutManager, with the names supplied by an EventSectionCallback. getItemOffsets reserves
 * headerHeight pixels above each item whose section name differs from the previous item's. onDraw
 * paints a band and the name into that gap. onDrawOver then paints a header again for each visible
 * section start after position 0, clamped near the top of the list. Every pass walks the currently
 * attached children and asks the callback for names by adapter position.
 */
package co.alreza.app.model.adapter.itemdecoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.FontCache;

/**
 * An ItemDecoration that draws section headers (or dividers) for the items of a vertical list.
 */

public class EventSectionDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "EventSectionDecoration";

    /**
     * Supplies the section name for each adapter position; the names are compared with equals, so
     * it must not return null.
     */
    private EventSectionCallback callback;

    /**
     * Paint for section names; it starts black, 18 px, anti-aliased, in the medium typeface from
     * FontCache.
     */
    private Paint textPaint;
    /**
     * Fill used for header bands when no background drawable is set; backgroundPaint refers to
     * this same object.
     */
    private Paint fillPaint;

    /**
     * Height in pixels of the gap reserved above a section's first item and of every header band;
     * one third of it places the text baseline above the band's bottom.
     */
    private int headerHeight = 30;
    /**
     * Gap and strip thickness for the divider path, which runs only when sectionMode is false.
     */
    private int dividerHeight = 2;
    /**
     * Extra x offset added to the left padding where the section name starts.
     */
    private int textOffset;
    /**
     * -1 means no drawable; any other value is a drawable resource, loaded on every header draw in
     * place of the backgroundPaint fill.
     */
    private int backgroundResId = -1;
    private Paint backgroundPaint;
    /**
     * Picks headers over plain dividers in getItemOffsets, onDraw and onDrawOver; the constructor
     * sets it to true.
     */
    private boolean sectionMode = false;

    /**
     * Sizes are in pixels and backgroundColor is a color int; the callback is stored as given and
     * queried on every layout and draw pass.
     */
    public EventSectionDecoration(int headerHeight, int dividerHeight, int backgroundColor, EventSectionCallback callback) {
        this.headerHeight = headerHeight;
        this.dividerHeight = dividerHeight;
        this.callback = callback;

        sectionMode = true;

        // Wraps the medium font from FontCache at normal style for the header text.
        Typeface boldUrlTypeface = Typeface.create(
                FontCache.getMedium(VDApplication.getInstance()), Typeface.NORMAL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(18);
        textPaint.setDither(true);
        textPaint.setTypeface(boldUrlTypeface);

        // Header bands and the divider path share one Paint, so both use backgroundColor.
        initFillPaint(backgroundColor);
        backgroundPaint = fillPaint;
    }

    /**
     * Size in pixels; takes effect from the next draw pass.
     */
    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
    }

    public void setTextOffset(int offset) {
        textOffset = offset;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    private void initFillPaint(int backgroundColor) {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(backgroundColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setDither(true);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adapter position of this child, used to decide whether it starts a section.
        int position = parent.getChildAdapterPosition(view);

        // Other layout managers and horizontal lists get no extra space, leaving outRect as the
        // superclass set it.
        if(!(parent.getLayoutManager() instanceof LinearLayoutManager)
                || ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() != LinearLayoutManager.VERTICAL) {
            return;
        }

        if (sectionMode) {
            offsetSectionHeader(outRect, position);
        } else {
            offsetDivider(outRect, position);
        }
    }

    /**
     * Only the first item of a section is pushed down; outRect's top becomes the header gap and
     * its other sides are zero.
     */
    private void offsetSectionHeader(Rect outRect, int position) {
        if(isSectionStart(position)) {
            outRect.set(0, headerHeight, 0, 0);
        }
    }

    /**
     * Every item except the first gets a dividerHeight gap above it.
     */
    private void offsetDivider(Rect outRect, int position) {
        if (position != 0) {
            outRect.set(0, dividerHeight, 0, 0);
        }
    }

    /**
     * Position 0 always starts a section; any other position starts one when its name differs from
     * position - 1, e.g. names A, A, B make position 2 a start.
     */
    private boolean isSectionStart(int position) {
        return position == 0 || !callback.getSectionName(position).equals(
                callback.getSectionName(position - 1));
    }

    /**
     * Paints beneath the items, into the gaps getItemOffsets reserved, under the same orientation
     * check so drawing matches the offsets.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        if(!(parent.getLayoutManager() instanceof LinearLayoutManager)
                || ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() != LinearLayoutManager.VERTICAL) {
            return;
        }

        if (sectionMode) {
            drawSectionHeaders(c, parent);
        } else {
            drawDividers(c, parent);
        }
    }

    /**
     * Walks attached children in layout order and fills the header gap above each section start
     * with the background and the section name.
     */
    private void drawSectionHeaders(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        View child;
        RecyclerView.LayoutParams params;
        int position;
        int bottom;
        int top;
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            params = (RecyclerView.LayoutParams) child.getLayoutParams();
            position = parent.getChildAdapterPosition(child);

            bottom = child.getTop() + params.topMargin + dividerHeight;
            if (isSectionStart(position)) {
                // draw section decoration on top of section divider
                top = child.getTop() - headerHeight + params.topMargin;
                // The band spans exactly the reserved gap: a child top of 100, topMargin 0 and
                // headerHeight 30 give top 70 and bottom 100.
                bottom = top + headerHeight;

                // A set drawable resource takes precedence over the plain color fill.
                if (backgroundResId != -1) {
                    Drawable background = ContextCompat.getDrawable(VDApplication.getInstance(), backgroundResId);
                    background.setBounds(left, top, right, bottom);
                    background.draw(c);
                } else {
                    c.drawRect(left, top, right, bottom, backgroundPaint);
                }
            }
            if (sectionMode && isSectionStart(position)) {
                // The baseline sits a third of headerHeight above the band bottom: headerHeight 30
                // and bottom 100 put the text at y 90, and integer division drops any remainder.
                c.drawText(callback.getSectionName(position), textOffset + left, bottom - headerHeight / 3, textPaint);
            }
        }
    }

    /**
     * Draws a dividerHeight strip starting at each non-first child's top plus its top margin,
     * spanning the list's width inside its horizontal padding.
     */
    private void drawDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        View child;
        RecyclerView.LayoutParams params;
        int position;
        int top;
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            params = (RecyclerView.LayoutParams) child.getLayoutParams();
            position = parent.getChildAdapterPosition(child);

            if (position != 0) {
                top = child.getTop() + params.topMargin;
                c.drawRect(left, top, right, top + dividerHeight, fillPaint);
            }
        }
    }

    /**
     * Paints above the items after onDraw; unlike onDraw it does not check the layout manager, and
     * it needs a non-null adapter.
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        if (!sectionMode) {
            return;
        }

        final int childCount = parent.getChildCount();
        // Adapter item count, which keeps isSectionEnd from asking for a name past the last item.
        final int itemCount = parent.getAdapter().getItemCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        View child;
        RecyclerView.LayoutParams params;
        int position;
        String sectionName;
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            params = (RecyclerView.LayoutParams) child.getLayoutParams();
            position = parent.getChildAdapterPosition(child);
            sectionName = callback.getSectionName(position);

            // Position 0 is skipped; only later section starts get a header drawn over the items.
            if (position != 0 && !sectionName.equals(callback.getSectionName(position - 1))) {

                int sectionTop = parent.getPaddingTop() + params.topMargin;
                int bottom = child.getBottom();
                // The band bottom is the larger of headerHeight below the top padding and the
                // child's top shifted by that padding: with padding 0, margin 0 and headerHeight
                // 30, a child at top 50 gives 50 and one at top 10 gives 30.
                int sectionBottom = Math.max(
                        headerHeight + sectionTop, sectionTop + child.getTop());

                // When this item is the only one in its section and not the last in the adapter, a
                // child bottom above the band bottom replaces it, e.g. child bottom 20 turns 30
                // into 20.
                if (position + 1 < itemCount && isSectionEnd(position) && bottom < sectionBottom) {
                    sectionBottom = bottom;
                }

                if (backgroundResId != -1) {
                    Drawable background = ContextCompat.getDrawable(VDApplication.getInstance(), backgroundResId);
                    background.setBounds(left, sectionBottom - headerHeight, right, sectionBottom);
                    background.draw(canvas);
                } else {
                    canvas.drawRect(left, sectionBottom - headerHeight, right, sectionBottom, backgroundPaint);
                }

                canvas.drawText(callback.getSectionName(position), textOffset + left,
                        sectionBottom - headerHeight / 3, textPaint);
            }
        }
    }

    /**
     * True when position + 1 has a different name, making position the last item of its section;
     * the caller must keep position + 1 inside the adapter.
     */
    private boolean isSectionEnd(int position) {
        return !callback.getSectionName(position).equals(callback.getSectionName(position + 1));
    }

    /**
     * Interface for getting the section names
     */
    public interface EventSectionCallback {

        /**
         * The section title for the position of the data set.
         * @param position The position of the data set
         * @return The title of the section
         */
        String getSectionName(int position);
    }

}
