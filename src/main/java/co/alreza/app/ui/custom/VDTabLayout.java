/*
 * TabLayout that puts FontCache's bold typeface on each tab's text as the tab is added. After the
 * normal add, it finds the new tab's view by position in the strip held as the layout's first
 * child. It then sets the typeface on every direct TextView child of that view.
 */
package co.alreza.app.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.alreza.app.common.utils.FontCache;

public class VDTabLayout extends TabLayout {

    /**
     * Loaded once in each constructor and reused for every tab added later.
     */
    private Typeface typeface;

    public VDTabLayout(Context context) {
        super(context);
        initTypeface();
    }

    public VDTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    public VDTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface();
    }

    private void initTypeface() {
        typeface = FontCache.getBold(getContext());
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);

        // Assumes the first child is the strip holding one view per tab, in position order.
        ViewGroup root = (ViewGroup) getChildAt(0);
        ViewGroup tabView = (ViewGroup) root.getChildAt(tab.getPosition());

        int tabChildrenCount = tabView.getChildCount();
        // Only direct children are checked, so a TextView nested deeper keeps its own typeface.
        for (int i = 0; i < tabChildrenCount; i++) {
            View tabViewChild = tabView.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(typeface, Typeface.NORMAL);
            }
        }
    }
}
