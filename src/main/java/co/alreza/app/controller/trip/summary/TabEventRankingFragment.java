/*
 * Lists an event's teammates in ranked order. When the activity is created it loads the event; if
 * the event or its route is missing, it shows a progress bar, starts a download and waits for an
 * EventUpdateEvent with the same id before loading. loadRanking merges the stored non-deleted
 * summaries with riding teammates not yet among them. refreshRanking ranks a list pushed by the
 * activity plus finished teammates, at most once per second. Both paths go through sortAndRank and
 * showRanking, and row clicks reach the host as teammate selections.
 */
package co.alreza.app.controller.trip.summary;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.comparator.EventRankingComparator;
import co.alreza.app.model.adapter.EventSummaryRankingAdapter;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventSummary;
import co.alreza.app.model.dao.EventSummaryDao;
import co.alreza.app.model.event.EventUpdateEvent;
import co.alreza.app.model.manager.GroupRideManager;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.model.socket.message.TeammateInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabEventRankingFragment extends Fragment implements EventSummaryRankingAdapter.RankingListClickListener {
    private String eventId;
    private EventSummaryRankingAdapter adapter;
    private RecyclerView recyclerView;
    private TargetTeammateSelectListener listener;
    private ProgressBar progressBar;
    /**
     * Time of the last accepted refreshRanking; starting at 0 lets the first call through.
     */
    private long lastRefreshTime = 0;
    /**
     * Latest list held back by the throttle; a newer held list replaces an older one.
     */
    private ArrayList<TeammateInfo> pendingTeammates;
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs the held list once the throttle window ends; its delay makes the elapsed time exceed
     * 1000 ms, so refreshRanking accepts the list instead of holding it again.
     */
    private final Runnable pendingRefresh = new Runnable() {
        @Override
        public void run() {
            if (pendingTeammates != null) {
                ArrayList<TeammateInfo> teammates = pendingTeammates;
                pendingTeammates = null;
                refreshRanking(teammates);
            }
        }
    };

    /**
     * Delivered on the main thread; only the first matching id is acted on, and the ranking is
     * then rebuilt from the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdated(EventUpdateEvent event) {
        for (String id : event.getEventIds()) {
            if (id.equals(eventId)) {
                progressBar.setVisibility(View.GONE);

                loadRanking();
                break;
            }
        }
    }

    private void showRanking(List<TeammateInfo> teammateInfos) {
        // The adapter is created once, with the first list, and every call then replaces its
        // items.
        if (adapter == null) {
            adapter = new EventSummaryRankingAdapter(teammateInfos, getContext(), this);
            recyclerView.setAdapter(adapter);
        }

        adapter.updateItems(teammateInfos);
    }

    public static TabEventRankingFragment newInstance(String eventId) {
        TabEventRankingFragment fragment = new TabEventRankingFragment();

        Bundle args = new Bundle();
        args.putString("co.alreza.app.EXTRA_EVENT_ID", eventId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement TargetTeammateSelectListener, listener stays null and row
        // clicks are ignored.
        if (context instanceof TargetTeammateSelectListener) {
            listener = (TargetTeammateSelectListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_event_ranking, null);

        recyclerView = (RecyclerView) root.findViewById(R.id.ranking_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        progressBar = (ProgressBar) root.findViewById(com.facebook.R.id.progress_bar);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registered before startDownloadEvent is called below; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            eventId = getArguments().getString("co.alreza.app.EXTRA_EVENT_ID");

            Event event = TripUtils.loadEvent(eventId);

            // A route is needed before summaries are shown; without one the list stays empty under
            // the progress bar until onEventUpdated loads it.
            if (event == null || event.getRoute() == null) {
                progressBar.setVisibility(View.VISIBLE);

                SyncService.startDownloadEvent(eventId);
            } else {
                loadRanking();
            }
        }

        // Started whether or not the event had to be downloaded.
        SyncService.startUploadEventSummaries();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any held refresh so pendingRefresh cannot run after the fragment is destroyed.
        refreshHandler.removeCallbacks(pendingRefresh);
    }

    private void loadRanking() {
        EventSummaryDao eventSummaryDao = VDDbHelper.getEventSummaryDao();
        // Matches rows of this event whose deleted flag is null or false.
        List<EventSummary> eventSummaries = eventSummaryDao.queryBuilder()
                .where(EventSummaryDao.Properties.eventIdProperty.eq(eventId))
                .whereOr(EventSummaryDao.Properties.deletedProperty.isNull(), EventSummaryDao.Properties.deletedProperty.eq(false))
                .list();

        if (eventSummaries != null) {
            List<TeammateInfo> teammateInfoList = TripUtils.buildTeammateInfos(eventSummaries, eventId);

            // Append teammates of the group ride that have no summary yet
            List<TeammateInfo> ridingTeammates = GroupRideManager.getInstance().getRankedTeammates();

            // Teammates are matched by userId: with summaries for users A and B and riding
            // teammates B and C, only C is appended, so B keeps its summary entry.
            if (ridingTeammates != null) {
                List<TeammateInfo> toBeAddedTeammates = new ArrayList<>();

                for (TeammateInfo teammate : ridingTeammates) {
                    boolean teamMateExisted = false;

                    for (TeammateInfo teammateInfo : teammateInfoList) {
                        if (teammate.getUserId().equals(teammateInfo.getUserId())) {
                            teamMateExisted = true;
                            break;
                        }
                    }

                    if (!teamMateExisted) {
                        toBeAddedTeammates.add(teammate);
                    }
                }

                teammateInfoList.addAll(toBeAddedTeammates);
            }

            showRanking(sortAndRank(teammateInfoList));
        }
    }

    private List<TeammateInfo> sortAndRank(List<TeammateInfo> infoList) {
        // The list is copied but its elements are not, so setRanking below changes the same
        // TeammateInfo objects the caller holds.
        List<TeammateInfo> teammateInfos = new ArrayList<>(infoList);

        Collections.sort(teammateInfos, new EventRankingComparator());

        // Ranks are 1-based and follow the comparator's order: three teammates get 1, 2 and 3, and
        // ties still get distinct ranks.
        int rank = 0;
        for (TeammateInfo info : teammateInfos) {
            info.setRanking(++rank);
        }

        return teammateInfos;
    }

    public void refreshRanking(ArrayList<TeammateInfo> teammateInfos) {
        long currentTime = System.currentTimeMillis();

        // Calls within 1000 ms of the last accepted refresh are held, and the latest one runs when
        // the window ends. For example, after a refresh at t=10000, a call at 10800 runs at 11001.
        // Only an accepted refresh moves lastRefreshTime.
        refreshHandler.removeCallbacks(pendingRefresh);
        if (currentTime - lastRefreshTime <= 1000) {
            pendingTeammates = teammateInfos;
            refreshHandler.postDelayed(pendingRefresh, 1001 - (currentTime - lastRefreshTime));
            return;
        }
        pendingTeammates = null;

        // The pushed list is combined with the manager's finished teammates before ranking; the
        // pushed list itself is not changed.
        List<TeammateInfo> allTeammates = new ArrayList<>(teammateInfos);
        allTeammates.addAll(GroupRideManager.getInstance().getFinishedTeammates());
        showRanking(sortAndRank(allTeammates));

        lastRefreshTime = currentTime;
    }

    public void reloadRanking() {
        loadRanking();
    }

    /**
     * Redraws all rows from the items the adapter already holds; the passed teammate is not read,
     * and the same holds for updateTeammateStatus.
     */
    public void updateTeammate(TeammateInfo teammateInfo) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateTeammateStatus(TeammateInfo teammateInfo) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * In EventSummaryActivity this opens the map page on the clicked teammate when a location is
     * known.
     */
    @Override
    public void onUserClick(String userId) {
        if (listener != null) {
            listener.showTeammateLocation(userId);
        }
    }
}
