/*
 * Shows an explore list of trips (events, routes and highlights) fetched by ExploreTripTask and
 * arranged into a capped, date-sectioned list. At start it picks a search origin from the last
 * known location, or the current country, after an optional location-permission dialog;
 * swipe-to-refresh reruns the same arguments. External searches switch it into a search mode
 * through showSearchResult, which clears updatesEnabled, until resetToDefault restores the default
 * list kept in trips and the arguments kept in lastArgs. EventBus handlers patch trips or the
 * adapter's rows in place when bookmarks, routes, events or participants change. The list last
 * shown is also written to Preferences so that a non-exact explore result can fall back to it.
 */
package co.alreza.app.controller.trip;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.PermissionUtils;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.controller.trip.explore.ExploreTripTask;
import co.alreza.app.controller.trip.explore.OnExploreTaskCompleted;
import co.alreza.app.model.adapter.TripListAdapter;
import co.alreza.app.model.adapter.itemdecoration.EventSectionDecoration;
import co.alreza.app.model.container.ExploreArgs;
import co.alreza.app.model.container.SearchResult;
import co.alreza.app.model.container.TripItem;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Participant;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.enumtype.ParticipantState;
import co.alreza.app.model.event.BookmarkUpdateEvent;
import co.alreza.app.model.event.EventDeletedEvent;
import co.alreza.app.model.event.EventUpdateEvent;
import co.alreza.app.model.event.ParticipantUpdateEvent;
import co.alreza.app.model.event.RouteUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.manager.VDLastLocationListener;
import co.alreza.app.model.manager.VDLocationManager;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabExploreFragment extends Fragment implements OnExploreTaskCompleted {

    private static final String TAG = TabExploreFragment.class.getSimpleName();

    private Context context;
    private VDAlertDialog alertDialog;

    private RecyclerView recyclerView;
    /**
     * Receives every arranged list; route refreshes edit its own list directly rather than trips.
     */
    private TripListAdapter tripAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;

    private ExploreTripTask exploreTask;
    private LinearLayoutManager layoutManager;

    /**
     * Default (non-search) items as last returned by an explore; kept unchanged during search mode
     * so resetToDefault can bring them back.
     */
    private List<TripItem> trips;
    /**
     * Arguments for the next refresh; replaced by search arguments in search mode and restored
     * from lastArgs on reset.
     */
    private ExploreArgs exploreArgs = ExploreArgs.forCurrentCountry(false);
    /**
     * Arguments of the last location-based load, set only by loadNearbyTrips.
     */
    private ExploreArgs lastArgs;

    /**
     * flag to indicate whether fragment is operating in reset mode.
     * eg. if user perform a diff. search, all updates will not
     * reflect on UI. IT only return whenever reset is requested.
     */
    private boolean updatesEnabled = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarkUpdate(BookmarkUpdateEvent event) {
        VDLog.logDebug(TAG, "BookmarkUpdateEvent");
        refreshRouteItem(event.getBookmarkId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteUpdate(RouteUpdateEvent event) {
        VDLog.logDebug(TAG, "RouteUpdateEvent");
        refreshRouteItem(event.getRouteId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParticipantUpdate(ParticipantUpdateEvent event) {
        // Stays -1 unless both the event row and the current user's participant entry are found,
        // so nothing changes for events the user is not part of.
        int eventItemPosition = -1;
        String state = "";
        if (trips == null) return;
        for (int position = 0; position < trips.size(); position++) {
            if (trips.get(position).getItemId().equals(event.eventId)) {
                for (Participant participant : event.participants) {
                    if (participant.getUser().getUserId().equals(User.currentUser().userId)) {
                        state = participant.getState();
                        eventItemPosition = position;
                        break;
                    }
                }
                break;
            }
        }

        if (eventItemPosition > -1) {
            // A decline drops the event from the default list; any other state rebuilds the row
            // from the stored event.
            if (state.equals(ParticipantState.Declined.name())) {
                trips.remove(eventItemPosition);
            } else {
                TripItem editedItem = TripItem.createFromEvent(
                    TripUtils.loadEvent(event.eventId), getString(R.string.trip_clubbed_type_club_event_label));
                trips.set(eventItemPosition, editedItem);
            }
        }

        // In search mode trips is still edited but the shown search results are left alone.
        if (updatesEnabled) {
            tripAdapter.setTrips(arrangeItems(trips));
        }
    }

    /**
     * The matching item is rebuilt from whatever TripUtils.loadEvent returns for the id, not
     * removed; outside search mode the adapter gets the arranged list again, as for other updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleted(EventDeletedEvent event) {
        int itemPosition = -1;
        if (trips == null) return;

        for (int position = 0; position < trips.size(); position++) {
            if (trips.get(position).getItemId().equals(event.getEventId())) {
                itemPosition = position;
                break;
            }
        }

        if (itemPosition > -1) {
            String eventId = event.getEventId();
            TripItem editedItem = TripItem.createFromEvent(
                TripUtils.loadEvent(eventId), getString(R.string.trip_clubbed_type_club_event_label));
            trips.set(itemPosition, editedItem);
        }

        if (updatesEnabled) {
            tripAdapter.setTrips(arrangeItems(trips));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdated(EventUpdateEvent event) {
        // No break after a match, so every row carrying the id is rebuilt, for each id in the
        // event.
        for (String eventId : event.getEventIds()) {
            if (trips != null) {
                for (int itemPosition = 0; itemPosition < trips.size(); itemPosition++) {
                    if (trips.get(itemPosition).getItemId().equals(eventId)) {
                        Event eventItem = TripUtils.loadEvent(eventId);
                        TripItem editedItem = TripItem.createFromEvent(
                            eventItem, getString(R.string.trip_clubbed_type_club_event_label));
                        trips.set(itemPosition, editedItem);
                    }
                }
            }
        }


        if (updatesEnabled) {
            tripAdapter.setTrips(arrangeItems(trips));
        }
    }

    public TabExploreFragment() {
        // Required empty public constructor
    }

    public static TabExploreFragment newInstance() {
        TabExploreFragment fragment = new TabExploreFragment();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tab_explore, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        tripAdapter = new TripListAdapter(context);
        recyclerView.setAdapter(tripAdapter);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fresh task per refresh, run with whatever arguments are current, so a refresh
                // during search mode repeats the search.
                exploreTask = new ExploreTripTask(TabExploreFragment.this);
                exploreTask.execute(exploreArgs);
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        layoutManager = new LinearLayoutManager(context);

        EventSectionDecoration decoration = new EventSectionDecoration(
            getResources().getDimensionPixelSize(R.dimen.dimen_24),
            getResources().getDimensionPixelSize(R.dimen.dimen_4),
            ContextCompat.getColor(context, android.R.color.transparent),
            new EventSectionDecoration.EventSectionCallback() {
                @Override
                public String getSectionName(int position) {
                    if (position >= 0 && position < tripAdapter.getTrips().size()) {
                        TripItem singleItem = tripAdapter.getTrips().get(position);
                        return singleItem.getDateLabel();
                    }
                    return "";
                }
            });
        decoration.setTextOffset(getResources().getDimensionPixelOffset(R.dimen.dimen_8));
        decoration.setTextSize(getResources().getDimension(R.dimen.text_size_medium));
        decoration.setTextColor(ContextCompat.getColor(context, R.color.lightBlue));
        decoration.setBackgroundResId(R.drawable.bg_divider_section);

        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(layoutManager);

        // Registered here and unregistered in onDestroy, so handlers may fire while the view
        // exists and rely on tripAdapter being set.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before loadNearbyTrips runs, since that method executes this field rather
        // than creating a task.
        exploreTask = new ExploreTripTask(this);
        // Whether the dialog is shown or not, the load ends in loadNearbyTrips: directly, on
        // dialog cancel, or after the permission result.
        if (Preferences.isPermissionRequired()) {
            showLocationPermissionDialog();
        } else {
            loadNearbyTrips();
        }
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
        cancelExploreTask();
        EventBus.getDefault().unregister(this);
    }

    private void loadNearbyTrips() {
        // Falls back from the location manager's last fix to the last location saved in
        // Preferences, and to the current country when both are null.
        Location currentLocation =
            VDLocationManager.getInstance().getLastLocation() != null ?
                VDLocationManager.getInstance().getLastLocation() :
                    Preferences.getLastKnownLocation() != null ?
                        Preferences.getLastKnownLocation() : null;

        ExploreArgs searchArgs;

        if (currentLocation != null) {
            LatLng location = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            searchArgs = ExploreArgs.forCoordinate(location, false);
        } else {
            searchArgs = ExploreArgs.forCurrentCountry(false);
        }

        // Setting both makes this location-based search the one resetToDefault returns to.
        lastArgs = searchArgs;
        exploreArgs = searchArgs;

        exploreTask.execute(searchArgs);
    }

    /**
     * Patches only the adapter's own list and notifies the single row, so no re-arranging happens;
     * an id not present in the list is ignored.
     */
    private void refreshRouteItem(String routeId) {
        // Position is found through TripItem equality against an item built only from the id.
        int routePosition = tripAdapter.getTrips().indexOf(new TripItem(routeId));
        if (routePosition == -1) return;
        Route editedRoute = TripUtils.loadRoute(routeId);
        TripItem newItem = TripItem.createFromRoute(editedRoute, getString(R.string.trip_clubbed_type_other_route_label));
        tripAdapter.getTrips().set(routePosition, newItem);
        tripAdapter.notifyItemChanged(routePosition);
    }

    @Override
    public void onExploreCompleted(SearchResult searchResult) {
        // only load saved trips if no results are found
        List<TripItem> returnedItem;
        // Only an exact match is shown as is; a null or non-exact result falls back to the ids
        // saved from the previous list.
        if (searchResult != null && searchResult.exactMatch) {
            returnedItem = searchResult.trips;
        } else {
            returnedItem = loadSavedTrips();
        }

        // loadSavedTrips never returns null, so this fails only when an exact match carries a null
        // trips list, in which case the progress bar stays visible.
        if (returnedItem != null) {
            progressBar.setVisibility(View.GONE);
            // Stored so a later non-exact explore can rebuild the same list through
            // loadSavedTrips.
            Preferences.setLastExploreItemList(returnedItem);

            // In search mode trips keeps the default list, while the adapter still shows the new
            // result below.
            if (updatesEnabled) {
                this.trips = returnedItem;
            }
            tripAdapter.setTrips(arrangeItems(returnedItem));
            tripAdapter.setExploreArgs(exploreArgs);
        }

        // Runs in every case so the refresh spinner never stays on.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Enters search mode: the pending explore is cancelled first so its completion cannot replace
     * these results, and updatesEnabled is cleared so update handlers stop redrawing the list.
     */
    public void showSearchResult(SearchResult searchResult, ExploreArgs searchArgs) {
        cancelAndStopRefresh();

        Preferences.setLastExploreItemList(searchResult.trips);
        this.exploreArgs = searchArgs;
        updatesEnabled = false;

        // The adapter is null until onCreateView has run; the arguments and mode are still
        // recorded in that case.
        if (tripAdapter != null) {
            tripAdapter.setTrips(arrangeItems(searchResult.trips));
            tripAdapter.setExploreArgs(exploreArgs);
        }
    }

    /**
     * Leaves search mode by showing trips again with lastArgs, and stores them in Preferences as
     * the list to fall back to.
     */
    public void resetToDefault() {
        cancelAndStopRefresh();

        Preferences.setLastExploreItemList(trips);
        exploreArgs = lastArgs;
        tripAdapter.setTrips(arrangeItems(trips));
        updatesEnabled = true;
        tripAdapter.setExploreArgs(lastArgs);
    }

    /***** HELPER_FUNCTIONS *****/

    /**
     * Orders items as highlights, then at most two events, then at most ten routes.
     * The last kept item of a shortened list is flagged.
     */
    private List<TripItem> arrangeItems(List<TripItem> tripList) {
        if (tripList != null) {
            List<TripItem> routes = new ArrayList<>();
            List<TripItem> events = new ArrayList<>();
            List<TripItem> highlights = new ArrayList<>();

            for (TripItem singleItem : tripList) {
                singleItem.setSelected(false);
                switch (singleItem.getType()) {
                    case "event":
                        events.add(singleItem);
                        break;
                    case "route":
                        routes.add(singleItem);
                        break;
                    case "highlight":
                        highlights.add(singleItem);
                }
            }

            List<TripItem> result = new ArrayList<>();

            if (events.size() > 2) {
                events.get(1).setSelected(true);
                // Copied into a new list so the result does not stay a view over the original
                // list.
                events = new ArrayList<>(events.subList(0, 2));
            }

            if (routes.size() > 10) {
                routes.get(9).setSelected(true);
                routes = new ArrayList<TripItem>(routes.subList(0, 10));
            }

            if (highlights.size() > 0) {
                result.addAll(highlights);
            }

            result.addAll(events);
            result.addAll(routes);

            return result;
        } else {
            return null;
        }
    }

    /**
     * This method loads saved routes and events from list of ids
     */
    private List<TripItem> loadSavedTrips() {
        if (Preferences.getLastExploreItemList() != null) {
            List<TripItem> tripItemList = new ArrayList<>();
            for (String id : Preferences.getLastExploreItemList()) {
                Event event = TripUtils.loadEvent(id);
                if (event != null) {
                    tripItemList.add(TripItem.createFromEvent(event, getString(R.string.trip_clubbed_type_club_event_label)));
                } else {
                    Route route = TripUtils.loadRoute(id);
                    if (route != null) {
                        tripItemList.add(TripItem.createFromRoute(route, getString(R.string.trip_clubbed_type_other_route_label)));
                    }
                }
            }
            return tripItemList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The flag is set right after showing, so the dialog is not shown again on later starts.
     */
    private void showLocationPermissionDialog() {
        alertDialog = new VDAlertDialog(getContext());
        alertDialog.setTitle(getString(R.string.dialog_location_permission_title));
        alertDialog.setMessage(getString(R.string.dialog_location_permission_message));
        alertDialog.setIcon(R.drawable.ic_location_enable);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadNearbyTrips();
            }
        });

        alertDialog.setPositiveButton(getString(R.string.button_continue), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission outcome arrives in onActivityResult through
                // PermissionUtils.REQUEST_LOCATION.
                PermissionUtils.requestLocationPermission(TabExploreFragment.this, true);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        Preferences.markPermissionRequested();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PermissionUtils.REQUEST_LOCATION) {
            // On success a fresh last location is requested before loading; otherwise the load
            // falls back to stored location or country.
            if (resultCode == Activity.RESULT_OK) {
                VDLocationManager.getInstance().requestLastLocation(new VDLastLocationListener() {
                    @Override
                    public void onLastLocationReceived(Location location) {
                        loadNearbyTrips();
                    }
                });
            } else {
                loadNearbyTrips();
            }
        }
    }

    /**
     * Used before switching lists so a running explore cannot overwrite the new content and the
     * spinner is stopped.
     */
    private void cancelAndStopRefresh() {
        cancelExploreTask();
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    private void cancelExploreTask() {
        if (exploreTask != null) {
            exploreTask.cancel(true);
        }
    }

}
