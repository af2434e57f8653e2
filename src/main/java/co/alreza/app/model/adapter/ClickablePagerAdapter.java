/*
 * Adds, on each page instantiation, a click listener that reports the page and its position to
 * onPageClick, which subclasses implement.
 */
package co.alreza.app.model.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ClickablePagerAdapter extends BasicPagerAdapter {
    private List<View> pages = new ArrayList<>();

    public ClickablePagerAdapter(List<View> pages) {
        super(pages);
        // Keeps its own reference to the same list passed to the parent, so removals through
        // removePage are seen here too.
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int pagerPosition) {
        final View page = pages.get(pagerPosition);
        container.addView(page);
        final int currentItemPosition = pagerPosition;

        setClickListener(page, currentItemPosition);

        return page;
    }

    /**
     * The position is fixed when the page is instantiated; removePage resets the adapter, so the
     * pages are instantiated again with new positions.
     */
    private void setClickListener(final View page, final int position) {
        page.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onPageClick(page, position);
            }
        });
    }

    public abstract void onPageClick(View page, int position);
}
