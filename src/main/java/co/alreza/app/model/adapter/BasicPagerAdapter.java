/*
 * Pages through a list of prebuilt views, adding each to the container when instantiated and
 * removing it when destroyed; the list is shared with the caller.
 */
package co.alreza.app.model.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BasicPagerAdapter extends PagerAdapter {
    private List<View> pages = new ArrayList<>();

    public BasicPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == o;
    }


    /**
     * Detaching and reattaching the adapter makes the pager rebuild its pages after the removal.
     * The given position is returned unchanged.
     */
    public int removePage(final ViewPager pager, final int position) {
        pager.setAdapter(null);
        pages.remove(position);
        pager.setAdapter(this);

        return position;
    }

    public View getPage(int position){
        return pages.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page whenever the data set changes.
        return POSITION_NONE;
    }
}
