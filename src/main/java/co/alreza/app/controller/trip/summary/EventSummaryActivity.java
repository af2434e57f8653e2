/*
 * Shows an event's ranking and, when the launching intent asks for it, a map page, in a pager that
 * cannot be swiped. onCreate reads the event id and map flag, registers with the GroupRideManager
 * singleton, builds the fragments and then the pager; onDestroy unregisters. Teammate events from
 * the manager are forwarded to whichever fragment is currently added. The fragments call back
 * through TargetTeammateSelectListener to switch pages.
 */
package co.alreza.app.controller.trip.summary;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.alreza.app.R;
import co.alreza.app.controller.base.TwoButtonToolbarActivity;
import co.alreza.app.model.manager.GroupRideManager;
import co.alreza.app.model.manager.GroupRideManagerListener;
import co.alreza.app.model.socket.message.TeammateInfo;
import co.alreza.app.ui.custom.viewpager.VDViewPager;

import java.util.ArrayList;
import java.util.List;

public class EventSummaryActivity extends TwoButtonToolbarActivity implements TargetTeammateSelectListener, GroupRideManagerListener {
    private String eventId;
    /**
     * This default is replaced in onCreate, where a missing extra gives false, so the map page
     * exists only when the intent sets the flag to true.
     */
    private boolean showMap = true;
    private VDViewPager viewPager;
    private TabLayout tabLayout;
    private TabEventRankingFragment rankingFragment;
    private TabEventSummaryMapFragment summaryMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_summary);

        eventId = getIntent().getStringExtra("co.alreza.app.EXTRA_EVENT_ID");
        showMap = getIntent().getBooleanExtra("co.alreza.app.EXTRA_SUMMARY_SHOW_MAP", false);
        // Registered for the activity's whole life, so callbacks can arrive before the fragments
        // are added; that is why each forwarder checks isAdded.
        GroupRideManager.getInstance().addListener(this);

        setupToolbar();

        // Must run before setupTabs: the pager adapter's constructor copies rankingFragment and
        // summaryMapFragment into its list, and would hold nulls if they did not exist yet.
        createFragments();

        setupTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GroupRideManager.getInstance().removeListener(this);
    }

    private void setupTabs() {
        viewPager = (VDViewPager) findViewById(R.id.container);

        EventSummaryFragmentPagerAdapter fragmentPagerAdapter = new EventSummaryFragmentPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(fragmentPagerAdapter);

        // Pages change only through tab taps and the setCurrentItem calls in showTeammateLocation
        // and showRankingTab.
        viewPager.setSwipeEnabled(false);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        if (showMap) {
            // With the map page present, the indicator line is hidden and the selected tab is
            // marked by its background colour instead.
            tabLayout.setSelectedTabIndicatorHeight(0);
            // Tab style change
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int tabPosition = tab.getPosition();

                    // The first child of the TabLayout is taken as the row of tab views, so a
                    // tab's position indexes its view there.
                    ViewGroup parent = (ViewGroup) tabLayout.getChildAt(0);

                    View tabView = parent.getChildAt(tabPosition);
                    tabView.setBackgroundColor(ContextCompat.getColor(EventSummaryActivity.this, R.color.color_primary));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    ViewGroup parent = (ViewGroup) tabLayout.getChildAt(0);

                    View tabView = parent.getChildAt(tab.getPosition());
                    tabView.setBackgroundColor(ContextCompat.getColor(EventSummaryActivity.this, android.R.color.transparent));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Linking the tabs to the pager is posted to the tab layout's queue, so it runs after
            // onCreate returns rather than inside it.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager);
                }
            });
        } else {
            // With only the ranking page there is nothing to switch to, so the tab row takes no
            // space.
            tabLayout.setVisibility(View.GONE);
        }
    }

    private void createFragments() {
        rankingFragment = TabEventRankingFragment.newInstance(eventId);

        if (showMap) {
            summaryMapFragment = TabEventSummaryMapFragment.newInstance(eventId);
        }
    }

    /**
     * Each forwarder first checks that the target fragment exists and is added, since
     * summaryMapFragment is null without the map page and a fragment may not be attached yet.
     */
    @Override
    public void onTeammateJoined(TeammateInfo teammateInfo) {
        if (summaryMapFragment != null && summaryMapFragment.isAdded()) {
            summaryMapFragment.onTeammateOngoing(teammateInfo);
        }
    }

    @Override
    public void onTeammateUpdated(TeammateInfo teammateInfo) {
        if (summaryMapFragment != null && summaryMapFragment.isAdded()) {
            summaryMapFragment.onTeammatePaused(teammateInfo);
        }

        if (rankingFragment != null && rankingFragment.isAdded()) {
            rankingFragment.updateTeammate(teammateInfo);
        }
    }

    @Override
    public void onTeammateStatusChanged(TeammateInfo teammateInfo) {
        if (summaryMapFragment != null && summaryMapFragment.isAdded()) {
            summaryMapFragment.onTeammateAborted(teammateInfo);
        }

        if (rankingFragment != null && rankingFragment.isAdded()) {
            rankingFragment.updateTeammateStatus(teammateInfo);
        }
    }

    /**
     * A full sync reaches only the ranking, through its throttled refreshRanking.
     */
    @Override
    public void onTeammatesSynced(ArrayList<TeammateInfo> teammateInfoList) {
        if (rankingFragment != null && rankingFragment.isAdded()) {
            rankingFragment.refreshRanking(teammateInfoList);
        }
    }

    @Override
    public void onTeammateLeft(String userId) {
        if (summaryMapFragment != null && summaryMapFragment.isAdded()) {
            summaryMapFragment.onTeammateArrived(userId);
        }

        if (rankingFragment != null && rankingFragment.isAdded()) {
            rankingFragment.reloadRanking();
        }
    }

    @Override
    public void onTeammateRemoved(String userId) {
        if (rankingFragment != null && rankingFragment.isAdded()) {
            rankingFragment.reloadRanking();
        }

        if (summaryMapFragment != null && summaryMapFragment.isAdded()) {
            // The map gets the manager's current TeammateInfo for this id, not the id itself.
            summaryMapFragment.onTeammateOffline(GroupRideManager.getInstance().getTeammate(userId));
        }
    }

    @Override
    public void onTeammateMessage(String userId) {
        if (rankingFragment != null && rankingFragment.isAdded()) {
            rankingFragment.reloadRanking();
        }
    }

    @Override
    public void showTeammateLocation(String teammateId) {
        if (summaryMapFragment == null || !summaryMapFragment.isAdded()) {
            return;
        }

        // The map page opens only when the manager knows the teammate and holds a location for it;
        // otherwise a short toast is shown and the page stays.
        if (GroupRideManager.getInstance().getTeammate(teammateId) == null || GroupRideManager.getInstance().getTeammate(teammateId).getLocation() == null) {
            Toast.makeText(this, "No Last Location", Toast.LENGTH_SHORT).show();
            return;
        }

        // Index 1 exists here because summaryMapFragment is non-null only when showMap added it as
        // the second page.
        viewPager.setCurrentItem(1);
        summaryMapFragment.selectTeammate(teammateId);
    }

    @Override
    public void showRankingTab() {
        // Page 0 is always the ranking fragment.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();

        applyColors();

        setToolbarTitle(getString(R.string.ride_summary_activity_title));

        // Setup right text button
        getRightButton().setText(R.string.generic_done);

        getRightButton().setVisibility(View.VISIBLE);
        // The Done button shows only its text, with no background drawable.
        getRightButton().setBackground(null);
    }

    @Override
    protected void onToolBarRightButtonClick() {
        closeScreen();
    }

    /**
     * super is not called, so Back closes through closeScreen, as the toolbar button does.
     */
    @Override
    public void onBackPressed() {
        closeScreen();
    }

    /**
     * Holds the fragments built in createFragments: position 0 is the ranking and position 1,
     * present only when showMap is true, is the map.
     */
    private class EventSummaryFragmentPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        EventSummaryFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            fragments.add(rankingFragment);

            if (showMap) {
                fragments.add(summaryMapFragment);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same positions as the fragment list; any other position has no
            // title.
            switch (position) {
                case 0:
                    return getString(R.string.event_activity_tab_ranking);
                case 1:
                    return getString(R.string.event_summary_tab_map);
                default:
                    return null;
            }
        }
    }
}
