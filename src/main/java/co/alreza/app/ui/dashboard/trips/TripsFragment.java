/*
 * Runs the trips dashboard screen. It holds a three-page pager (explore, event, saved) that cannot
 * be swiped, with a tab strip above it. A heading offers a notification bell and a new-trip
 * button. Search is driven by TripExploreController, which calls back through the
 * OnSearchResultListener methods. Those callbacks show or hide the top search container, the
 * bottom bar and the explore container, and hand results to the explore tab fragment. The
 * notification badge is recounted from the local database on resume and whenever a
 * NotificationUpdateEvent arrives on the EventBus.
 */
package co.alreza.app.ui.dashboard.trips;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.controller.trip.TabEventFragment;
import co.alreza.app.controller.trip.TabExploreFragment;
import co.alreza.app.controller.trip.TabSavedFragment;
import co.alreza.app.controller.trip.explore.TripExploreController;
import co.alreza.app.model.container.SearchResult;
import co.alreza.app.model.dao.NotificationDao;
import co.alreza.app.model.event.NotificationUpdateEvent;
import co.alreza.app.ui.custom.HeadingView;
import co.alreza.app.ui.custom.viewpager.VDViewPager;
import co.alreza.app.ui.dashboard.DashboardActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TripsFragment extends Fragment implements TripExploreController.OnSearchResultListener {
    /**
     * Set in onAttach and cleared in onDetach. The click handlers cast it to DashboardActivity or
     * Activity, so they only work while the fragment is attached.
     */
    private Context context;

    private View rootView;
    private VDViewPager viewPager;
    private TabLayout tabLayout;
    private HeadingView headingView;
    private AutoCompleteTextView searchInput;
    private View exploreContainer;
    private TripListPagerAdapter pagerAdapter;
    /**
     * Assigned twice: first in onActivityCreated, then again by the adapter's instantiateItem.
     * After the second assignment it points at the page fragment the child fragment manager really
     * holds, which may be a restored instance rather than the new one.
     */
    private TabExploreFragment exploreFragment;
    private TripExploreController exploreController;

    /**
     * Uses the default thread mode, so delivery happens on the posting thread. That is why
     * updateNotificationCount hops to the UI thread before touching the heading.
     */
    @Subscribe
    public void onNotificationUpdated(NotificationUpdateEvent event) {
        refreshNotificationCount();
    }

    public static TripsFragment newInstance() {
        return new TripsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trips,
                container, false);

        searchInput = (AutoCompleteTextView) rootView.findViewById(R.id.search_input);

        initHeading();
        initViewPager();
        initTabLayout();
        initButtons();

        exploreContainer = rootView.findViewById(R.id.explore_container);
        initExploreController();

        ActivityUtils.applyElevation(rootView.findViewById(R.id.trip_top_container), getActivity());

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        exploreFragment = TabExploreFragment.newInstance();

        // The bus registration lasts from here until onDestroy, which spans the fragment's whole
        // life rather than just its view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshNotificationCount();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops any search the controller still has running before the fragment is torn down.
        if (exploreController != null) exploreController.cancelSearch();

        EventBus.getDefault().unregister(this);
    }

    public void showExploreTab() {
        // Page 0 is the explore tab in TripListPagerAdapter.
        viewPager.setCurrentItem(0);
    }

    /**
     * Closes search in two stages. If the search bar is open, the search is reset and the keyboard
     * hidden. Otherwise results are showing in the explore container, and the whole layout returns
     * to its non-search state.
     */
    public void closeSearch() {
        if (!isSearching()) return;

        if (rootView.findViewById(R.id.search_container).getVisibility() == View.VISIBLE) {
            resetSearch();
            hideKeyboard();
        } else {
            resetSearchView();
        }
    }

    public boolean isSearching() {
        // Before onCreateView has run, rootView is null and this reports false. After that,
        // searching means either the search bar or the explore results container is visible.
        return rootView != null && (rootView
                .findViewById(R.id.search_container).getVisibility() == View.VISIBLE ||
                exploreContainer.getVisibility() == View.VISIBLE);
    }

    private void hideKeyboard() {
        ActivityUtils.hideKeyboard((Activity) context);
        searchInput.clearFocus();
    }

    private void updateNotificationCount(final int nCount) {
        // Posts to the UI thread because a bus delivery can call this from another thread.
        // getActivity() must be non-null at that moment.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                headingView.setNotificationCounts(nCount);
            }
        });
    }

    private void showSearch() {
        // Opens the search bar and then empties its text, so each opening starts from a blank
        // query.
        exploreController.showSearchBar();
        exploreController.clearSearchText();
    }

    private void resetSearch() {
        exploreController.resetSearch();
    }

    @Override
    public void onSearchResult(SearchResult result) {
        resetSearch();
        showExploreTab();
        exploreFragment.showSearchResult(result, exploreController.getCurrentArgs());
        rootView.findViewById(R.id.top_search_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.bottom_bar).setVisibility(View.GONE);
    }

    @Override
    public void onSearchStarted() {
        rootView.findViewById(R.id.top_search_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchCleared() {
        resetSearchView();
    }

    /**
     * Restores the default layout: top container visible, bottom bar hidden, input emptied,
     * results container hidden, and explore tab reset. exploreFragment must already be set.
     */
    private void resetSearchView() {
        rootView.findViewById(R.id.top_search_container).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        searchInput.setText("");
        exploreContainer.setVisibility(View.GONE);
        exploreFragment.resetToDefault();
    }

    private void initExploreController() {
        // Must run after exploreContainer has been looked up in onCreateView, because that view is
        // passed in here.
        exploreController = new TripExploreController(this.getContext(),
            rootView, exploreContainer, this);
    }

    private void initButtons() {
        // A tap on search_cancel reopens the search bar with empty text.
        rootView.findViewById(R.id.search_cancel).setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showSearch();
            }
        });

        TextView btnCreate = (TextView) rootView.findViewById(R.id.btn_create_trip);
        btnCreate.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        rootView.findViewById(R.id.btn_create_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any open search before asking the host activity to open the trip editor
                // in "route" mode. The host must be a DashboardActivity.
                closeSearch();
                rootView.findViewById(R.id.bottom_bar).setVisibility(View.GONE);
                ((DashboardActivity) context).openTripEditor("route", null);
            }
        });
    }

    private void refreshNotificationCount() {
        // Counts notifications whose createdAt is later than the stored read time. For example,
        // three rows created after that time give a badge of 3. The long count is narrowed to int.
        int nCount = (int) VDDbHelper.getNotificationDao().queryBuilder()
                .where(NotificationDao.Properties.createdAtProperty.gt(Preferences.getNotificationReadTime())).count();

        updateNotificationCount(nCount);
    }

    private void initHeading() {
        headingView = (HeadingView)rootView.findViewById(R.id.heading);
        headingView.getHeadingRightButton().setImageResource(R.drawable.ic_new_trip);
        headingView.getHeadingLeftButton().setImageResource(R.drawable.ic_bell);

        headingView.getHeadingRightButton().setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((DashboardActivity) context).showTripTypeDialog();
            }
        });

        headingView.getHeadingLeftButton().setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((DashboardActivity)context).openNotificationCenter();
            }
        });
    }

    private void initViewPager() {
        viewPager = (VDViewPager) rootView.findViewById(R.id.view_pager);
        // With swiping off, the page changes only through the tabs or showExploreTab. An offscreen
        // limit of 3 with only three pages keeps every page alive.
        viewPager.setSwipeEnabled(false);
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new TripListPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void initTabLayout() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        // A zero-height indicator hides the selected-tab underline.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setupWithViewPager(viewPager);

        // The first child of TabLayout is its tab strip. When that strip is a LinearLayout, a 3x1
        // px stroke-coloured divider with 27 px padding is drawn between tabs.
        View root = tabLayout.getChildAt(0);
        if (root instanceof android.widget.LinearLayout) {
            ((android.widget.LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.stroke));
            drawable.setSize(3, 1);
            ((android.widget.LinearLayout) root).setDividerPadding(27);
            ((android.widget.LinearLayout) root).setDividerDrawable(drawable);
        }

        // The last tab gets a slightly larger share of the width
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        // With three tabs the weights are 1.0, 1.0 and 1.2. The last tab therefore gets 1.2/3.2 =
        // 37.5% of the width, against 31.25% for each of the others.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            float weight = i == tabStrip.getChildCount() - 1 ? 1.2f : 1.0f;

            View tabView = tabStrip.getChildAt(i);
            android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams)
                    tabView.getLayoutParams();
            layoutParams.weight = weight;
            tabView.setLayoutParams(layoutParams);
        }

        // Forces a new layout pass so the changed weights take effect.
        tabLayout.invalidate();
        tabLayout.requestLayout();
    }

    /**
     * FragmentPagerAdapter calls getItem only when the child fragment manager has no fragment for
     * a position yet. Otherwise it reuses the existing one, which is why instantiateItem resyncs
     * exploreFragment.
     */
    private class TripListPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the live page fragments by position. Entries are added in instantiateItem and
         * removed in destroyItem.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();
        /**
         * The length of this array sets the page count at three. getString in a field initializer
         * needs the fragment to be attached when the adapter is built, which initViewPager
         * satisfies.
         */
        private final String[] titles = {
                getString(R.string.trips_tab_explore),
                getString(R.string.trips_tab_event),
                getString(R.string.trips_tab_saved),
        };

        public TripListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return exploreFragment;
                case 1:
                    return TabEventFragment.newInstance();
                case 2:
                    return TabSavedFragment.newInstance();
            }

            // Any position outside 0 to 2 yields null, but getCount keeps the pager within that
            // range.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Position 0 always holds the explore page, so the cast holds.
            if (position == 0) exploreFragment = (TabExploreFragment) fragment;

            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
