/*
 * Lists the trips the signed-in user has joined, read from the local database, with swipe actions
 * to join or decline. loadEvents queries in a background transaction and passes the results to
 * showEvents. showEvents filters them into TripItems and hands them to the adapter on the UI
 * thread, or shows the empty view. The list reloads on view creation, on resume, on EventBus
 * updates about events or participants, and on visibility changes when the last timed update is
 * over an hour old. Join and decline call the server, then update the local Participant and patch
 * the affected row.
 */
package co.alreza.app.controller.trip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.adapter.TripListAdapter;
import co.alreza.app.model.adapter.itemdecoration.EventSectionDecoration;
import co.alreza.app.model.container.TripItem;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventDao;
import co.alreza.app.model.dao.Participant;
import co.alreza.app.model.dao.ParticipantDao;
import co.alreza.app.model.enumtype.ParticipantState;
import co.alreza.app.model.event.EventDeletedEvent;
import co.alreza.app.model.event.EventUpdateEvent;
import co.alreza.app.model.event.ParticipantUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.VDResponse;
import co.alreza.app.model.server.Server;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TabEventFragment extends Fragment {

    private static final String TAG = "TabEventFragment";
    private TripListAdapter adapter;
    private View emptyView;
    private RecyclerView recyclerView;
    private LoadingDialog loadingDialog;
    /**
     * Time of view creation or of the last reload done by refreshIfStale. It is null until
     * onCreateView runs, which refreshIfStale checks.
     */
    private DateTime lastUpdateTime;

    public static TabEventFragment newInstance() {
        return new TabEventFragment();
    }


    /**
     * Every bus update, whatever event it names, reloads the whole list; loadEvents then moves the
     * queries off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeletedEvent(EventDeletedEvent event) {
        loadEvents();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParticipantsUpdate(ParticipantUpdateEvent event) {
        loadEvents();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdate(EventUpdateEvent event) {
        loadEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tab_event, container, false);


        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.eventRecyclerView);

        adapter = new TripListAdapter(getContext());
        adapter.setSwipeEnabled(true);
        // The first slide action joins the trip and the second declines it, both by the item's id.
        adapter.setEventSlideButtonClickListener(new TripListAdapter.OnEventSlideButtonClick() {
            @Override
            public void onFirstSlideAction(TripItem item) {
                joinEvent(item.getItemId());
            }

            @Override
            public void onSecondSlideAction(TripItem item) {
                declineEvent(item.getItemId());
            }
        });

        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);

        EventSectionDecoration sectionItemDecoration =
                new EventSectionDecoration(getResources().getDimensionPixelSize(R.dimen.day_separator_height),
                        getResources().getDimensionPixelSize(R.dimen.screen_half_margin),
                        ContextCompat.getColor(getContext(),android.R.color.transparent),
                        new EventSectionDecoration.EventSectionCallback() {
                            @Override
                            public String getSectionName(int position) {
                                // Out-of-range positions get an empty section name instead of an
                                // index error.
                                if(position < 0 || position >= adapter.getTrips().size())
                                    return "";
                                return String.valueOf(((TripItem) adapter.getTrips().get(position)).getDateLabel());
                            }
                        });

        sectionItemDecoration.setTextOffset(getResources().getDimensionPixelOffset(R.dimen.day_separator_text_offset));
        sectionItemDecoration.setTextSize(getResources().getDimension(R.dimen.day_separator_textSize));
        sectionItemDecoration.setTextColor(ContextCompat.getColor(getContext(),R.color.day_separator_text_color));
        sectionItemDecoration.setBackgroundResId(R.drawable.day_separator_background);
        recyclerView.addItemDecoration(sectionItemDecoration);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.scrollToPosition(0);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Any vertical scroll closes open swipe menus; purely horizontal movement leaves
                // them open.
                if (dy!= 0)
                    closeSwipeMenus();
            }
        });

        // onResume also calls loadEvents after this, so the first showing queries the database
        // twice.
        loadEvents();

        // Registration lasts until onDestroy, so bus updates keep reloading the list while the tab
        // is off screen.
        EventBus.getDefault().register(this);
        lastUpdateTime = DateTime.now();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Menus are closed only when the tab is hidden while the fragment is resumed. The stale
        // check runs on every visibility change.
        if (!isVisibleToUser && isResumed()){
            closeSwipeMenus();
        }
        refreshIfStale();
    }

    public void closeSwipeMenus(){
        if (adapter != null) {
            adapter.closeOpenSwipeLayout();
        }
    }

    private void refreshIfStale(){
        // setUserVisibleHint can be called before onCreateView, hence the null check. Example:
        // with the last update at 10:00, a change at 11:05 reloads and resets the time to 11:05,
        // while a change at 10:50 does nothing.
        if (lastUpdateTime != null && lastUpdateTime.isBefore(DateTime.now().minusMinutes(60))){
            loadEvents();
            lastUpdateTime = DateTime.now();
            VDLog.logDebug(TAG, "update Event List");
        }
    }

    private void loadEvents() {

        User currentUser = User.currentUser();

        // Guests and a missing user get the empty view without any database query.
        if (currentUser != null && !currentUser.isGuest()) {

            // runInTx on the async session runs the queries off the calling thread, which is why
            // showEvents posts its view changes to the UI thread.
            VDDbHelper.getAsyncSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    List<Event> events = new ArrayList<>();
                    // Events that started less than two hours ago still count as upcoming.
                    // Example: at 14:00 the base is 12:00, so a 13:00 event joins the first,
                    // ascending block and an 11:00 event joins the second, descending block.
                    long onGoingBaseTime = DateTime.now().minusHours(2).getMillis();

                    // greenDAO joins where and whereOr with AND, so this selects the current
                    // user's participant rows that are Declined or marked deleted. Their event ids
                    // are excluded from both event queries.
                    List<Participant> rejected = VDDbHelper.getParticipantDao().queryBuilder()
                            .where(ParticipantDao.Properties.UserId.eq(User.currentUser().userId))
                            .whereOr(ParticipantDao.Properties.State.eq(ParticipantState.Declined.name()), ParticipantDao.Properties.Deleted.eq(true))
                            .list();

                    List<String> rejectedEvents = new ArrayList<>();
                    for (Participant p: rejected) {
                        rejectedEvents.add(p.getEventId());
                    }

                    // Upcoming events come first, soonest first, with ties broken by name.
                    events.addAll(VDDbHelper.getEventDao().queryBuilder()
                            .where(EventDao.Properties.StartDateTime.gt(onGoingBaseTime), EventDao.Properties.Id.notIn(rejectedEvents))
                            .orderAsc(EventDao.Properties.StartDateTime, EventDao.Properties.Name)
                            .list());
                    // Older events follow, most recent first.
                    events.addAll(VDDbHelper.getEventDao().queryBuilder()
                            .where(EventDao.Properties.StartDateTime.le(onGoingBaseTime), EventDao.Properties.Id.notIn(rejectedEvents))
                            .orderDesc(EventDao.Properties.StartDateTime, EventDao.Properties.Name)
                            .list());

                    showEvents(events);
                }
            });

        } else {
            showEmptyView();
        }
    }

    private void showEvents(List<Event> events) {

        final List<TripItem> items = new ArrayList<>();

        for (Event event : events) {
            // Deleted and hidden events, and events the user has not joined according to
            // TripUtils.isUserJoined, are skipped. A null deleted or hidden flag counts as false.
            if (event == null || (event.getDeleted() != null && event.getDeleted())
                    || (event.getIsHidden() != null && event.getIsHidden())
                    || !TripUtils.isUserJoined(event.getId())) continue;

            items.add(new TripItem(event));
        }

        //show proper views, when there is no items
        if (items.size() == 0) {
            showEmptyView();
        } else {
            FragmentActivity activity = getActivity();
            // A detached fragment has no activity, so the update is dropped.
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.GONE);
                    adapter.setTrips(items);
                }
            });
        }
    }

    private void showEmptyView() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                adapter.setTrips(new ArrayList<TripItem>());
            }
        });
    }


    private void joinEvent(final String eventId) {
        showLoading(true);

        Server.vdServer.joinEvent(User.currentUser().getToken(), eventId).enqueue(new Callback<VDResponse>() {
            @Override
            public void onResponse(Call<VDResponse> call, Response<VDResponse> response) {
                showLoading(false);
                if (response != null && response.isSuccessful()) {

                    // The local participant row is keyed by the event id followed directly by the
                    // user id.
                    Participant p = VDDbHelper.getParticipantDao().load(eventId + User.currentUser().userId);
                    p.setState(ParticipantState.Joined.name());
                    p.save();

                    // Finds the row through indexOf with an id-only TripItem. A result of -1 means
                    // the trip is not shown, and nothing is patched.
                    int position = adapter.getTrips().indexOf(new TripItem(eventId));
                    if (position != -1) {
                        Event event = TripUtils.loadEvent(eventId);
                        updateEventItem(event, position);
                    }

                }
            }

            @Override
            public void onFailure(Call<VDResponse> call, Throwable t) {
                showLoading(false);
                ActivityUtils.showDismissDialog(getActivity());
            }
        });
    }

    private void declineEvent(final String eventId) {
        Server.vdServer.declineEvent(User.currentUser().getToken(), eventId).enqueue(new Callback<VDResponse>() {
            @Override
            public void onResponse(Call<VDResponse> call, Response<VDResponse> response) {
                if (response != null && response.isSuccessful()) {
                    Participant p = VDDbHelper.getParticipantDao().load(eventId + User.currentUser().userId);
                    p.setState(ParticipantState.Declined.name());
                    p.save();

                    int position = adapter.getTrips().indexOf(new TripItem(eventId));
                    if (position != -1) {
                        removeEventItem(position);
                    }
                }
            }

            @Override
            public void onFailure(Call<VDResponse> call, Throwable t) {
                showLoading(false);
                ActivityUtils.showDismissDialog(getActivity());
            }
        });

    }

    private void updateEventItem(Event event, int position){
        TripItem item = (TripItem) adapter.getTrips().get(position);
        // The row is replaced in place only when its start time is unchanged, because the list is
        // ordered by start time. Otherwise the whole list reloads.
        if(item.getStartTime() != null && event.getStartDateTime() != null &&
                item.getStartTime().isEqual(event.getStartDateTime())){
            adapter.getTrips().set(position, new TripItem(event));
            adapter.notifyItemChanged(position);
        }else{
            loadEvents();
        }
    }

    private void removeEventItem(int position){
        adapter.getTrips().remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates the dialog lazily and calls show or dismiss only when the requested state differs
     * from the current one.
     */
    private void showLoading(final boolean show) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        if (!show && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        } else if (show && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

}
