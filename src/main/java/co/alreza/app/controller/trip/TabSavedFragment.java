/*
 * Lists the user's saved routes, newest first by updatedAt, from the local database.
 * loadSavedRoutes queries in a greenDAO async-session transaction and hands the routes to
 * displayRoutes, which builds items and updates the adapter and empty view on the UI thread.
 * EventBus handlers keep rows in step with bookmark, route and download events, reloading the
 * whole list when a bookmark's route is not yet shown. Open swipe layouts are closed when the list
 * scrolls vertically or the tab becomes hidden.
 */
package co.alreza.app.controller.trip;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.adapter.TripListAdapter;
import co.alreza.app.model.container.TripItem;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.dao.SavedRoute;
import co.alreza.app.model.dao.SavedRouteDao;
import co.alreza.app.model.event.BookmarkUpdateEvent;
import co.alreza.app.model.event.RouteUpdateEvent;
import co.alreza.app.model.event.SavedRouteDownloadedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TabSavedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TabSavedFragment extends Fragment {

    private static final String TAG = TabSavedFragment.class.getSimpleName();

    private Context context;
    private RecyclerView recyclerView;
    private TripListAdapter tripAdapter;
    private View emptyView;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarkUpdate(BookmarkUpdateEvent event) {
        VDLog.logDebug(TAG, "BookmarkUpdateEvent");
        // A bookmark for a route not yet listed means a newly saved route, so the whole list is
        // reloaded instead.
        int itemPosition = tripAdapter.getTrips().indexOf(new TripItem(event.getBookmarkId()));

        if (itemPosition == -1) {
            loadSavedRoutes();
        } else {
            // The bookmark event is used for both saving and unsaving; the stored saved state
            // decides whether the row is rebuilt or removed.
            if (TripUtils.isRouteSaved(event.getBookmarkId())) {
                Route route = TripUtils.loadRoute(event.getBookmarkId());
                tripAdapter.getTrips().set(itemPosition, new TripItem(route));
                tripAdapter.notifyItemChanged(itemPosition);
            } else {
                tripAdapter.getTrips().remove(itemPosition);
                tripAdapter.notifyItemRemoved(itemPosition);
                // Rebinds the remaining rows so positions held by their views match the shortened
                // list.
                tripAdapter.notifyItemRangeChanged(0, tripAdapter.getTrips().size());
            }
        }

        // Only an emptied list updates the empty view here; a reload updates it through
        // displayRoutes.
        if (tripAdapter.getTrips().size() == 0) {
            updateEmptyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteUpdate(RouteUpdateEvent event) {
        VDLog.logDebug(TAG, "RouteUpdateEvent");
        // Updates to routes that are not saved, or are saved but not listed, are ignored.
        if (TripUtils.isRouteSaved(event.getRouteId())) {
            int routePosition = tripAdapter.getTrips().indexOf(new TripItem(event.getRouteId()));
            if (routePosition == -1) return;
            Route updatedRoute = TripUtils.loadRoute(event.getRouteId());
            tripAdapter.getTrips().set(routePosition, new TripItem(updatedRoute));
            tripAdapter.notifyItemChanged(routePosition);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSavedRouteDownloadedFinished(SavedRouteDownloadedEvent event) {
        VDLog.logDebug(TAG, "onSavedRouteDownloadedFinished");
        // A route id of 0 is ignored and causes no reload.
        if (event.getRouteId() == 0) return;
        loadSavedRoutes();
    }

    public TabSavedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TabSavedFragment.
     */
    public static TabSavedFragment newInstance() {
        TabSavedFragment fragment = new TabSavedFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_saved, container, false);

        emptyView = view.findViewById(R.id.emptyView);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_saved);
        tripAdapter = new TripListAdapter(context);
        // Swipe is enabled here, which is why open swipe layouts have to be closed on scroll and
        // when the tab is hidden.
        tripAdapter.setSwipeEnabled(true);
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(tripAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.scrollToPosition(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only vertical movement closes open swipe layouts; horizontal-only scroll events
                // do not.
                if (dy != 0) refreshList();
            }
        });

        loadSavedRoutes();

        EventBus.getDefault().register(this);

        return view;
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
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Closes swipe layouts when the user leaves this tab while the fragment is resumed.
        if (!isVisibleToUser && isResumed()) {
            refreshList();
        }
    }

    /***** HELPER_FUNCTIONS *****/

    /**
     * Closes any item whose swipe layout is open.
     */
    public void refreshList() {
        if (tripAdapter != null) {
            tripAdapter.closeOpenSwipeLayout();
        }
    }

    private void loadSavedRoutes() {
        // The query runs in the async session's background transaction, so the results reach the
        // view only through displayRoutes posting to the UI thread.
        VDDbHelper.getAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                List<Route> savedRoutes = new ArrayList<>();
                List<SavedRoute> deUnsavedRoutes = VDDbHelper.getSavedRouteDao().queryBuilder()
                    .where(SavedRouteDao.Properties.saved.eq(true))
                    .orderDesc(SavedRouteDao.Properties.updatedAt).list();

                // An empty query still calls displayRoutes with an empty list, so rows removed
                // elsewhere disappear.
                if (deUnsavedRoutes != null && deUnsavedRoutes.size() > 0) {
                    for (int i = 0; i < deUnsavedRoutes.size(); i++) {
                        Route route = TripUtils.loadRoute(deUnsavedRoutes.get(i).getRouteId());
                        savedRoutes.add(route);
                    }
                    if (savedRoutes.size() > 0) {
                        displayRoutes(savedRoutes, false);
                    }
                } else {
                    displayRoutes(savedRoutes, false);
                }
            }
        });
    }

    /**
     * Null routes are skipped; isLoadMore appends instead of replacing, and loadSavedRoutes always
     * passes false.
     */
    private void displayRoutes(List<Route> routeList, final boolean isLoadMore) {
        final List<TripItem> tripItems = new ArrayList<>();
        for (Route savedRoute : routeList) {
            if (savedRoute == null) continue;
            TripItem tripItem = new TripItem(savedRoute);
            tripItems.add(tripItem);
        }

        final Activity activity = getActivity();
        // A detached fragment has no activity, so the results are dropped.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateEmptyView();
                if (isLoadMore) {
                    tripAdapter.addTrips(tripItems);
                } else {
                    tripAdapter.setTrips(tripItems);
                }
                recyclerView.scrollToPosition(0);
            }
        });
    }

    private void updateEmptyView() {
        // The visibility comes from TripUtils.countSavedRoutes rather than the adapter's size, so
        // it reflects the stored state even when rows are out of step.
        if (context == null || getActivity().isFinishing()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility((TripUtils.countSavedRoutes() == 0) ? View.VISIBLE : View.GONE);
            }
        });
    }

}
