/*
 * Shows a full-screen list of explore results for one mode, routes or events, chosen by an intent
 * flag that defaults to routes. It first fills the list from trips cached by the last explore,
 * resolving stored IDs through TripUtils. As the user scrolls, ExploreTripTask fetches further
 * pages, and onExploreCompleted appends them. Main-thread EventBus handlers replace list items in
 * place when routes, bookmarks or events change.
 */
package co.alreza.app.ui.dashboard.trips;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.controller.base.BaseToolbarActivity;
import co.alreza.app.controller.trip.explore.ExploreTripTask;
import co.alreza.app.controller.trip.explore.OnExploreTaskCompleted;
import co.alreza.app.model.adapter.EndlessRecyclerViewScrollListener;
import co.alreza.app.model.adapter.TripListAdapter;
import co.alreza.app.model.container.ExploreArgs;
import co.alreza.app.model.container.SearchResult;
import co.alreza.app.model.container.TripItem;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.event.BookmarkUpdateEvent;
import co.alreza.app.model.event.EventDeletedEvent;
import co.alreza.app.model.event.EventUpdateEvent;
import co.alreza.app.model.event.RouteUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TripsReadMoreActivity extends BaseToolbarActivity implements OnExploreTaskCompleted {
    private RecyclerView recyclerView;
    private TripListAdapter adapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    private Toolbar toolbar;
    private boolean isRouteMode;
    private ExploreArgs exploreArgs;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarkUpdate(BookmarkUpdateEvent e) {
        refreshRoute(e.getBookmarkId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteUpdate(RouteUpdateEvent e) {
        refreshRoute(e.getRouteId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleted(EventDeletedEvent e) {
        refreshEvent(e.getEventId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdated(EventUpdateEvent e) {
        refreshEvents(e.getEventIds());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trips_read_more);

        isRouteMode = getIntent().getBooleanExtra("INTENT_EXTRA_IS_ROUTE", true);
        // The explore-args extra is dereferenced without a null check. Its mode is then
        // overwritten to match the route flag.
        exploreArgs = getIntent().getParcelableExtra("INTENT_EXTRA_EXPLORE_ARGS");
        exploreArgs.setMode(isRouteMode ? "route" : "event");

        initToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new TripListAdapter(this);
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Writes the listener's page number into the shared exploreArgs before each task.
                // Every request reuses the same query, with only the page changing.
                exploreArgs.setPage(page);
                new ExploreTripTask(TripsReadMoreActivity.this).execute(exploreArgs);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        // Resets the listener's page tracking before the cached items are added.
        scrollListener.resetState();
        loadCachedTrips();

        // Registered last, after the adapter exists, because the handlers read and modify the
        // adapter's list. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (isRouteMode) {
            setTitleText(getString(R.string.my_route));
        } else {
            setTitleText(getString(R.string.my_event));
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        setUpBackButton();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs right after finishing, so this transition replaces the default one for this close.
        overridePendingTransition(R.anim.no_change, R.anim.slide_down);
    }

    @Override
    public void onExploreCompleted(SearchResult result) {
        // A null or empty result appends nothing and calls rollbackPage on the scroll listener.
        if (result != null &&
                result.trips != null &&
                result.trips.size() > 0) {

            adapter.addTrips(result.trips);
        } else {
            scrollListener.rollbackPage();
        }
    }

    private void loadCachedTrips() {
        // Nothing is loaded when no ID list is stored. IDs whose route or event is not in the
        // cache are skipped.
        if (Preferences.getLastExploreItemList() != null) {
            List<TripItem> items = new ArrayList<>();
            if (isRouteMode) {
                for (String id : Preferences.getLastExploreItemList()) {
                    Route route = TripUtils.getCachedRoute(id);
                    if (route != null) items.add(new TripItem(route));
                }
            } else {
                for (String id : Preferences.getLastExploreItemList()) {
                    Event event = TripUtils.getCachedEvent(id);
                    if (event != null) items.add(new TripItem(event));
                }
            }

            if (isRouteMode) {
                adapter.setTripsWithFilter(items, "route");
            } else {
                adapter.setTripsWithFilter(items, "event");
            }
        }
    }

    private void refreshRoute(String id) {
        // Replaces only an item already in the list; an ID that is not shown changes nothing.
        // Bookmark updates pass their bookmark ID through this same method.
        int position = adapter.getTrips().indexOf(new TripItem(id));
        if (position != -1) {
            Route route = TripUtils.loadRoute(id);
            adapter.getTrips().set(position, new TripItem(route));
            adapter.notifyItemChanged(position);
        }
    }

    private void refreshEvent(String id) {
        // Unlike refreshRoute, this loads the event first and builds the lookup item from the
        // loaded event.
        Event event = TripUtils.loadEvent(id);
        int position = adapter.getTrips().indexOf(new TripItem(event));
        if (position != -1) {
            adapter.getTrips().set(position, new TripItem(event));
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Replaces each matching event in place, then issues one notifyDataSetChanged for the whole
     * batch, even when no ID matched.
     */
    private void refreshEvents(List<String> ids) {
        for (String id : ids) {
            Event event = TripUtils.loadEvent(id);
            int position = adapter.getTrips().indexOf(new TripItem(event));
            if (position != -1) {
                adapter.getTrips().set(position, new TripItem(event));
            }
        }

        adapter.notifyDataSetChanged();
    }
}
