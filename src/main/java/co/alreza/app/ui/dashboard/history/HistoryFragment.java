/*
 * Shows ride history as a pager of per-year summary pages with radio-button tabs, above an
 * expandable list of workout groups. A HistoryPresenter created in onActivityCreated supplies the
 * data. The fragment builds pages from its year summaries and receives results through the
 * HistoryContract.View callbacks. Workout-update and download-complete events from EventBus
 * trigger a reload. List rows forward delete, edit and click actions to the presenter or the host
 * DashboardActivity. The context field is set on attach and cleared on detach, and every call into
 * the host casts it to DashboardActivity.
 */
package co.alreza.app.ui.dashboard.history;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.controller.workout.SaveConfirmActivity;
import co.alreza.app.model.adapter.BasicPagerAdapter;
import co.alreza.app.model.adapter.HistoryListAdapter;
import co.alreza.app.model.container.GroupData;
import co.alreza.app.model.dao.Summary;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.dao.WorkoutDao;
import co.alreza.app.model.event.WorkoutDownloadCompleteEvent;
import co.alreza.app.model.event.WorkoutUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.ui.custom.HeadingView;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.app.ui.dashboard.DashboardActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class HistoryFragment extends Fragment implements HistoryContract.View {
    private static final String TAG = HistoryFragment.class.getSimpleName();

    private Context context;
    private View rootView;
    private ProgressBar progressBar;
    private HeadingView heading;
    private ViewPager pager;
    private BasicPagerAdapter pagerAdapter;
    private RadioGroup pageTabs;
    private ExpandableListView listView;
    private HistoryListAdapter listAdapter;
    private RelativeLayout emptyView;

    /**
     * One inflated summary view per year, in the same order as the presenter's year summaries.
     * buildPages replaces the whole list each time.
     */
    private List<android.view.View> pageViews = new ArrayList<>();

    private HistoryContract.Presenter presenter;

    /**
     * Defers pager and tab work to a later pass of the main loop, after the current call has
     * returned.
     */
    private Handler handler = new Handler();

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkoutUpdate(WorkoutUpdateEvent event) {
        VDLog.logDebug(TAG, "onWorkoutUpdate");
        presenter.loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkoutDownloadComplete(WorkoutDownloadCompleteEvent event) {
        VDLog.logDebug(TAG, "onWorkoutDownloadComplete");
        // Only workout downloads matter here. A successful download with zero workouts changes
        // nothing, and a failed one shows the dismiss dialog.
        if (event.getDownloadType().equals(SyncService.DownloadType.WORKOUT)) {
            if (event.isSuccess() && event.getCount() > 0) {
                presenter.loadData();
            } else if (!event.isSuccess()) {
                ActivityUtils.showDismissDialog(getActivity());
            }
        }
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        heading = (HeadingView) rootView.findViewById(R.id.heading);
        // The heading's round button opens the add-ride screen through the host activity.
        heading.setRoundButtonClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((DashboardActivity)context).openAddRide();
            }
        });


        pager = (ViewPager) rootView.findViewById(R.id.history_pager);
        pageTabs = (RadioGroup) rootView.findViewById(R.id.page_tabs);

        listView = (ExpandableListView) rootView.findViewById(R.id.history_list);
        listAdapter = new HistoryListAdapter(getContext()) {

            @Override
            public void onItemDelete(String workoutId) {
                // Long rides are only deleted after confirmation
                Workout workout = VDDbHelper.getWorkoutDao().load(workoutId);
                // The 25 is compared with the workout's stored distance, which rides added by hand
                // keep in km. A 30 km ride asks first, and a 10 km ride is deleted at once.
                if (workout.getDistance() >= 25) {
                    confirmDelete(workoutId);
                }
                else {
                    presenter.deleteWorkout(workoutId);
                }
            }

            @Override
            public void onItemEdit(String workoutId) {
                editWorkout(workoutId);
            }

            @Override
            public void onItemClick(String workoutId) {
                openWorkoutInDashboard(workoutId);
            }
        };

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any row swiped open is closed as soon as the list starts moving.
                if (i != SCROLL_STATE_IDLE && listAdapter != null) {
                    listAdapter.closeOpenedItem();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        listView.setAdapter(listAdapter);

        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_view);
        // With no history, tapping the empty view sends the user to the riding screen.
        emptyView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                ((DashboardActivity)context).openRiding();
            }
        });
        TextView link = (TextView) rootView.findViewById(R.id.create_profile_link);
        link.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Paired with unregister in onDestroy. Events that arrive before the presenter exists
        // would reach a null presenter, which onActivityCreated sets soon after.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter must exist before buildPages, which reads its year summaries.
        presenter = new HistoryPresenter(this);
        presenter.start();

        buildPages();

        // Stays visible until showGroups hides it when the first data arrives.
        progressBar.setVisibility(android.view.View.VISIBLE);
        presenter.loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (User.currentUser().isGuest()) {
            // Guests are asked to upgrade on every fifth matching ride
            long savedWorkoutsCount = VDDbHelper.getWorkoutDao().queryBuilder()
                    .where(WorkoutDao.Properties.Saved.eq(true), WorkoutDao.Properties.Deleted.notEq(true))
                    .count();
            if (savedWorkoutsCount != 0 && savedWorkoutsCount % 5 == 0) {
                showUpgradePrompt();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for dialogs, inflation and the DashboardActivity casts. It is null between detach
        // and the next attach.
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
        EventBus.getDefault().unregister(this);
    }

    public void openWorkoutInDashboard(String workoutId) {
        ((DashboardActivity)context).openWorkoutReview(workoutId);
    }

    public void editWorkout(String workoutId) {
        // Opens SaveConfirmActivity in edit mode for this workout. The flags reuse an instance
        // already on top and clear any activities above an existing one.
        Intent intent = new Intent(getActivity(), SaveConfirmActivity.class);
        intent.setAction("co.alreza.app.ACTION_EDIT_RIDE_INFO");
        intent.putExtra("co.alreza.app.EXTRA_WORKOUT_ID", workoutId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.open_enter_alt, R.anim.open_exit_alt);
    }

    public void confirmDelete(final String workoutId) {
        // The workout is deleted only from the positive button. The negative button is given no
        // listener.
        final VDAlertDialog dialog = new VDAlertDialog(context);
        dialog.setTitle(getString(R.string.history_delete_title))
                .setMessage(getString(R.string.history_delete_message))
                .setPositiveButton(getString(R.string.delete_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.deleteWorkout(workoutId);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel_button), null)
                .show();
    }

    private void showUpgradePrompt() {
        // Confirming the prompt sends the guest to the launch screen through the host activity.
        final VDAlertDialog dialog = new VDAlertDialog(context);
        dialog.setMessage(getString(R.string.history_dialog_message))
                .setTitle(getString(R.string.history_dialog_title))
                .setIcon(R.drawable.ic_dialog_history)
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((DashboardActivity)context).openLaunch();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void buildPages() {
        final List<Summary> summaries = presenter.getYearSummaries();
        final int count = summaries.size();
        // The current page index is read before the rebuild so the same page can be restored
        // afterwards.
        final int snapPage = pager == null ? 0 : pager.getCurrentItem();

        pageViews = new ArrayList<>(count);
        for (int i = 0; i < count; i ++) {
            addSummaryPage(i, summaries.get(i));
        }

        // Tabs and the adapter are set up in a posted runnable. It uses the count, summaries and
        // snapPage captured above, not values read when it runs.
        handler.post(() -> {
            pageTabs.clearCheck();
            pageTabs.removeAllViews();
            for (int i = 0; i < count; i++) {
                addPageTab(i);
            }

            // Old listeners are cleared first so that repeated rebuilds do not stack listeners and
            // report one page change several times.
            pager.clearOnPageChangeListeners();
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Tab ids equal their positions, as set in addPageTab, so the selected page
                    // checks its own tab.
                    pageTabs.check(position);
                    dispatchPageChange();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            pagerAdapter = new BasicPagerAdapter(pageViews);
            pager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            // After the new adapter is set, the pager goes back to the page shown before the
            // rebuild, and the heading shows that page's year.
            pager.setCurrentItem(snapPage);

            String curHeading = summaries.get(snapPage).getYear() + " " + getString(R.string.history_heading_suffix);
            heading.setHeading(curHeading);
            pageTabs.check(snapPage);
        });
    }

    @Override
    public void showGroups(List<GroupData> groups) {
        // A late result after detach is dropped, since the views and resources need an attached
        // fragment.
        if (context == null) {
            return;
        }
        progressBar.setVisibility(android.view.View.GONE);

        listAdapter.setGroups(groups);
        listAdapter.notifyDataSetChanged();
        expandFirstGroup();

        // The heading shows the first group's id, or the current year when there are no groups.
        Object defaultYear = groups.size() == 0 ? (Object) DateTime.now().getYear() : (Object) groups.get(0).getGroupId();
        String curHeading = defaultYear + " " + getString(R.string.history_heading_suffix);
        heading.setHeading(curHeading);
        emptyView.setVisibility(listAdapter.getGroupCount() <= 0 ?
                android.view.View.VISIBLE : android.view.View.GONE);
    }

    @Override
    public void onPageDeleteResult(int page, boolean success) {
        // Posted to the handler so the pager and tabs are only touched on the main thread. On
        // success the page is removed and the presenter is told the new current page. On failure
        // the existing pages are refilled from the presenter's summaries.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    removePage(page);
                    onPagesLoaded(pager.getCurrentItem());
                }
                else {
                    refreshPageViews();
                    dispatchPageChange();
                }
            }
        });
    }

    @Override
    public void onPagesLoaded(int page) {
        // Only offset 0 rebuilds the pages. Any other offset just reports the page to the
        // presenter.
        if (page == 0) {
            buildPages();
        }
        presenter.onPageChanged(page);
    }

    private void addSummaryPage(int position, Summary summary) {
        android.view.View pageView = ((DashboardActivity)context).getLayoutInflater().inflate(R.layout.view_history_summary_page, null);

        // The distance is formatted to two decimals in the display unit and parsed back, so the
        // value shown matches that rounding. Only the hours part of the duration split is
        // displayed.
        double distance = Utils.parseNumber(Utils.formatDistanceTwoDecimals(summary.getDistance()));
        long[] duration = Utils.splitHoursMinutes(summary.getDuration());

        findText(pageView, R.id.history_total_distance).setText(Utils.formatTwoDecimals(distance));
        findText(pageView, R.id.history_dist_metric).setText(Utils.getDistanceUnitShort());

        findText(pageView, R.id.history_c_elevation).setText(Utils.formatDistance(summary.getTotalAscent()));
        findText(pageView, R.id.history_e_metric).setText(Utils.getDistanceUnitLabel());

        findText(pageView, R.id.history_c_duration).setText(String.valueOf(duration[0]));

        findText(pageView, R.id.history_workout_count).setText(String.valueOf(summary.getWorkoutCount()));

        // Positions arrive in ascending order from buildPages, so each view is appended at the
        // end.
        pageViews.add(position, pageView);
    }

    private void addPageTab(int position) {
        RadioButton tab = new RadioButton(context);
        // The tab's id is its position, which pageTabs.check relies on. The id is set again after
        // the view is added.
        tab.setId(position);
        tab.setButtonDrawable(R.drawable.page_tab_selector);

        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int spacing = getResources().getDimensionPixelSize(R.dimen.page_indicator_margin);

        layoutParams.setLayoutDirection(RadioGroup.LAYOUT_DIRECTION_LOCALE);
        layoutParams.setMargins(spacing, 0, spacing, 0);
        pageTabs.addView(tab, position, layoutParams);
        pageTabs.getChildAt(position).setId(position);
    }

    private void refreshPageViews() {
        // Pages are matched to summaries by index, so the presenter's page list is expected to
        // line up with the adapter's pages.
        if (presenter.getPageSummaries().size() > 0) {
            for (int i = 0; i < presenter.getPageSummaries().size(); i++) {
                android.view.View pageView = pagerAdapter.getPage(i);
                fillSummaryView(pageView, presenter.getPageSummaries().get(i));
            }
        }
    }

    private void fillSummaryView(android.view.View page, Summary summary) {
        long[] splitTime = Utils.splitHoursMinutes(summary.getDuration());

        findText(page, R.id.history_dist_metric).setText(Utils.getDistanceUnitShort());
        // Unlike addSummaryPage, the distance text is written straight from the formatted value.
        findText(page, R.id.history_total_distance).setText(Utils.formatDistanceTwoDecimals(summary.getDistance()));

        findText(page, R.id.history_c_duration).setText(String.valueOf(splitTime[0]));

        findText(page, R.id.history_c_elevation).setText(Utils.formatDistance(summary.getTotalAscent()));
        findText(page, R.id.history_e_metric).setText(Utils.getDistanceUnitLabel());

        findText(page, R.id.history_workout_count).setText(String.valueOf(summary.getWorkoutCount()));
    }

    private void removePage(int page) {
        int currentPage = pager.getCurrentItem();

        // The adapter drops the page and its tab is removed.
        pagerAdapter.removePage(pager, page);
        pagerAdapter.notifyDataSetChanged();

        pageTabs.removeView(pageTabs.getChildAt(page));

        // Where the pager lands depends on the page before removal. Deleting page 2 while on page
        // 2 lands on page 1, and while on page 0 it stays on 0.
        int position = currentPage > 0 ? page - 1 : currentPage;
        pager.setCurrentItem(position);
        pageTabs.check(position);
    }

    private void expandFirstGroup() {
        // Only the first group is expanded. When the slide-animation preference is on, the
        // adapter's auto-open of the first row is switched on one second later.
        if (listAdapter.getGroupCount() > 0) {
            listView.expandGroup(0);
            if (Preferences.getSlideAnimationShow()) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.setAutoOpenFirst(true);
                    }
                }, 1000);
            }
        }
    }

    private void dispatchPageChange() {
        // Reports the pager's current page to the presenter, or page 0 when no pager exists.
        int page = pager == null ? 0 : pager.getCurrentItem();
        presenter.onPageChanged(page);
    }

    private TextView findText(android.view.View parent, int id) {
        return (TextView) parent.findViewById(id);
    }

}
