/*
 * Lets the user pick one route for the trip editor, from either saved routes or explore search
 * results, and hands the chosen route id back to the hosting activity. The "arg_is_from_saved"
 * argument read in onCreateView decides the mode. Saved mode hides the map container and fills the
 * list from the local database. Explore mode builds a TripExploreController, which reports
 * searches back through the OnSearchResultListener callbacks, and scrolling past the loaded rows
 * calls loadPage, which reruns the controller's current ExploreArgs with a new page and appends
 * the results through exploreTaskListener. Both the cancel button and the "use this route" button
 * end by popping the back stack.
 */
package co.alreza.app.controller.trip.editor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.controller.base.BaseToolbarFragment;
import co.alreza.app.controller.base.BaseTripEditorActivity;
import co.alreza.app.controller.trip.explore.ExploreTripTask;
import co.alreza.app.controller.trip.explore.OnExploreTaskCompleted;
import co.alreza.app.controller.trip.explore.TripExploreController;
import co.alreza.app.model.adapter.EndlessRecyclerViewScrollListener;
import co.alreza.app.model.adapter.TripListAdapter;
import co.alreza.app.model.container.SearchResult;
import co.alreza.app.model.container.TripItem;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.dao.SavedRoute;
import co.alreza.app.model.dao.SavedRouteDao;

import java.util.ArrayList;
import java.util.List;

public class RouteSelectionFragment extends BaseToolbarFragment implements TripExploreController.OnSearchResultListener {

    private TripListAdapter adapter;
    private Context context;
    private TripExploreController exploreController;
    private View rootView, placeholderView;
    /**
     * Set once in onCreateView; when true, exploreController is never created and stays null.
     */
    private boolean isFromSaved;

    /**
     * When true, onCreateAnimation returns a zero-duration animation in place of the default one,
     * for both entering and leaving transitions; it is set through disableEnterAnimation.
     */
    private boolean animationDisabled = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_route_selection, container, false);
        initViews(rootView);
        // The fragment must be created with an arguments bundle; if the key is absent it reads as
        // false, which selects explore mode.
        isFromSaved = getArguments().getBoolean("arg_is_from_saved");
        if (!isFromSaved) {
            // The controller gets the whole root view for its search bar and the map container as
            // its results bar; setSelectionEnabled then passes the flag on to the suggestion
            // adapter created in the constructor.
            exploreController = new TripExploreController(context, rootView, rootView.findViewById(R.id.mapContainer), this);
            exploreController.setSelectionEnabled(true);
        } else {
            rootView.findViewById(R.id.mapContainer).setVisibility(View.GONE);
        }

        placeholderView = rootView.findViewById(R.id.placeholder);
        placeholderView.setVisibility(isFromSaved ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.loading_indicator).setVisibility(View.GONE);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        adapter = new TripListAdapter(context);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Endless loading only applies to explore results
        if (!isFromSaved) {
            // Each page number this listener produces goes to loadPage. The same listener is given
            // to the controller so a new search can reset its state and an empty result can roll
            // its page back.
            EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    loadPage(page);
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
            exploreController.setScrollListener(scrollListener);
        }

        // Runs after the adapter is attached. Saved routes load on this thread; explore items load
        // on a background task.
        loadItems();
        return rootView;
    }


    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        setTitle(getString(R.string.itinerary___select_route));
        getLeftButton().setVisibility(View.GONE);
        getRightButton().setVisibility(View.GONE);
        getPrimaryButton().setVisibility(View.VISIBLE);
        getSecondaryButton().setVisibility(View.VISIBLE);
        getPrimaryButton().setText(getString(R.string.general___cancel));
        getSecondaryButton().setText(getString(R.string.general___use_this_route));
        getPrimaryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });

        getSecondaryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 means no row is selected, so the button does nothing until the user picks
                // one.
                if (adapter.getSelectedPosition() == -1) return;
                ((BaseTripEditorActivity)context).onRouteIdSelected(adapter.getSelectedTripId());
                closeFragment();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used by the adapter, the controller and the activity cast in the select button; it is
        // cleared again in onDetach.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only explore mode has a controller; dismissing here keeps its loading dialog from
        // staying on screen after the fragment is gone.
        if (!isFromSaved) exploreController.dismissLoading();
    }

    /**
     * Hides the keyboard, cancels a running explore request in explore mode, then pops the back
     * stack to return to the editor.
     */
    private void closeFragment() {
        ActivityUtils.hideKeyboard(getActivity());
        if (!isFromSaved) exploreController.cancelSearch();
        FragmentManager manager = getActivity().getSupportFragmentManager();
        manager.popBackStack();
    }

    private void loadItems() {
        if (isFromSaved) {
            // The query and the route loads run on the calling thread. Only entries whose saved
            // flag is true are listed, and ids whose route cannot be loaded are skipped.
            List<SavedRoute> savedTrips = VDDbHelper.getSavedRouteDao().queryBuilder().where(SavedRouteDao.Properties.saved.eq(true)).list();
            final List<TripItem> tripItems = new ArrayList<>();

            for (SavedRoute saved : savedTrips) {
                Route route = TripUtils.loadRoute(saved.getRouteId());
                if (route != null) {
                    tripItems.add(new TripItem(route));
                }
            }
            // The adapter update is posted to the UI thread; the list is final so the Runnable can
            // capture it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setTripsWithFilter(tripItems, "selection");
                }
            });

        } else {
            new GetExploreItemsTask().execute();
        }
    }

    /**
     * Rebuilds the last explore list from route ids stored in Preferences. The loading runs in
     * doInBackground, and the adapter is updated in onPostExecute on the main thread.
     */
    private class GetExploreItemsTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return loadTripItems(objects);
        }

        @Override
        protected void onPostExecute(Object objects) {
            publishItems((List<TripItem>) objects);
        }

        protected List<TripItem> loadTripItems(Object... params) {
            // Stays null when no id list is stored, and publishItems then leaves the adapter
            // untouched; a stored empty list yields an empty list that is passed to the adapter.
            List<TripItem> filteredTripItems = null;
            if (Preferences.getLastExploreItemList() != null) {
                filteredTripItems = new ArrayList<>();
                for (String id : Preferences.getLastExploreItemList()) {
                    Route trip = TripUtils.loadRoute(id);
                    if (trip != null) {
                        filteredTripItems.add(new TripItem(trip));
                    }
                }
            }
            return filteredTripItems;
        }

        protected void publishItems(List<TripItem> tripItems) {
            super.onPostExecute(tripItems);
            if (tripItems != null) {
                adapter.setTripsWithFilter(tripItems, "selection");
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (animationDisabled) {
            // A bare Animation subclass with duration 0 applies no transformation, so the fragment
            // appears or disappears at once.
            Animation animation = new Animation() {
            };
            animation.setDuration(0);
            return animation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public void disableEnterAnimation() {
        animationDisabled = true;
    }

    @Override
    public void onSearchResult(SearchResult result) {
        // A null result, or one without trips, leaves both the list and the loading indicator as
        // they are.
        if (result != null && result.trips != null) {
            rootView.findViewById(R.id.loading_indicator).setVisibility(View.GONE);
            adapter.setTripsWithFilter(result.trips, "selection");
        }
    }

    @Override
    public void onSearchStarted() {
        // The controller calls this when a search returns no trips, so the indicator stays visible
        // in that case.
        rootView.findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchCleared() {
        // Reached from the controller's refresh button; it closes the search header and empties
        // the input.
        exploreController.resetSearch();
    }

    /**
     * Receives the pages requested by loadPage and appends them, whereas onSearchResult replaces
     * the list; an empty or failed page adds nothing.
     */
    private OnExploreTaskCompleted exploreTaskListener = new OnExploreTaskCompleted() {
        @Override
        public void onExploreCompleted(SearchResult result) {
            if (result != null && result.trips != null && result.trips.size() > 0) {
                adapter.addTrips(result.trips);
            }
        }
    };

    private void loadPage(int page) {
        // No search has run yet, so there is no query to page through.
        if (exploreController.getCurrentArgs() == null) return;
        // Writes the page into the same ExploreArgs object the first search used. For example,
        // page 2 from the scroll listener changes that shared object and is then sent as a fresh
        // request.
        exploreController.getCurrentArgs().setPage(page);
        ExploreTripTask task = new ExploreTripTask(exploreTaskListener);
        task.execute(exploreController.getCurrentArgs());
    }


    /**
     * Called by the host. A first back press closes an open search header; a second one leaves the
     * fragment.
     */
    public void onBackPressed() {
        if (rootView.findViewById(R.id.menu_search_header).getVisibility() == View.VISIBLE) {
            exploreController.resetSearch();
        } else {
            closeFragment();
        }
    }
}
