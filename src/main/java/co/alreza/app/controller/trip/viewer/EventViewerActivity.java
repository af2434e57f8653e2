/*
 * Shows one group-ride event, identified by tripEditorId, on top of the shared trip viewer base
 * class. It fills in the start time, weather, participants, bottom buttons and menus, and lets
 * users join, decline, edit, delete, start or host the event again. refreshRoute is where data
 * enters: it reads the event from local storage and, if the event, route or stops are missing,
 * starts a download and keeps the loading indicator up; otherwise it binds every view and starts
 * the realtime session once. Main-thread EventBus subscribers run parts of this again when data
 * changes; comment, event-update, deletion and participant events are matched to this event's id,
 * the others are not. A delayed check and the participant handler close the screen through a
 * dialog when the event is deleted, or is private and the user has not joined.
 */
package co.alreza.app.controller.trip.viewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.controller.base.BaseTripViewerActivity;
import co.alreza.app.controller.base.ContextMenuFragment;
import co.alreza.app.controller.trip.InvitedParticipantActivity;
import co.alreza.app.controller.trip.ParticipantListActivity;
import co.alreza.app.controller.trip.comment.EventCommentActivity;
import co.alreza.app.controller.trip.editor.EditorEventActivity;
import co.alreza.app.controller.trip.summary.EventSummaryActivity;
import co.alreza.app.model.adapter.ParticipantDisplayRowAdapter;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventComment;
import co.alreza.app.model.dao.EventCommentDao;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.dao.WorkoutDao;
import co.alreza.app.model.enumtype.ParticipantState;
import co.alreza.app.model.event.ElevationUpdateEvent;
import co.alreza.app.model.event.EventCommentUpdateEvent;
import co.alreza.app.model.event.EventDeletedEvent;
import co.alreza.app.model.event.EventUpdateEvent;
import co.alreza.app.model.event.GroupRideSummariesUpdateEvent;
import co.alreza.app.model.event.ParticipantUpdateEvent;
import co.alreza.app.model.event.RideInfoUpdateEvent;
import co.alreza.app.model.event.SimpleUserUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.VDResponse;
import co.alreza.app.model.jsonmodel.response.WeatherForecastResponse;
import co.alreza.app.model.manager.GroupRideManager;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.model.socket.WebSocketManager;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.app.ui.workout.riding.RidingActivity;
import co.alreza.bluetooth.types.UnitType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Hours;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventViewerActivity extends BaseTripViewerActivity {

    /**
     * Created once by initBottomButtons after the first complete load and null before that, which
     * is why refreshData checks it.
     */
    private EventViewerBottomButtonController bottomButtonController;

    private Event event;
    /**
     * Set just before this activity deletes the event itself, so an EventDeletedEvent for this id
     * received afterwards does not open the deleted dialog while the screen is finishing.
     */
    private boolean isDeleting = false;
    /**
     * True after the first ride-info update since the last resume; it limits those updates to one
     * refreshData per resume and is passed to the bottom buttons.
     */
    private boolean hasPendingRideUpdate = false;

    /**
     * Guards startRealtimeSession so the group ride session and channel join happen once per
     * activity instance, however often refreshRoute runs.
     */
    private volatile boolean routeLoaded = false;

    /**
     * Created along with the activity on the main thread, so the delayed access check runs there
     * and can show dialogs.
     */
    private Handler accessCheckHandler = new Handler();

    /**
     * Any earlier pending check is dropped first, so repeated refreshRoute calls leave a single
     * check that fires one second after the latest call. A deleted event takes precedence over an
     * inaccessible one.
     */
    private void scheduleAccessCheck() {
        accessCheckHandler.removeCallbacksAndMessages(null);
        accessCheckHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (event != null && event.getDeleted() != null && event.getDeleted()) {
                    showDeletedDialog();
                } else if (!isAccessible()) {
                    showInaccessibleDialog();
                }
            }
        }, 1000);
    }

    /**
     * A summary change for any event only refreshes the bottom buttons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRideSummaryUpdate(GroupRideSummariesUpdateEvent event) {
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentUpdate(EventCommentUpdateEvent event) {
        // Makes onCreateOptionsMenu run again so the menu is rebuilt with the new comments; it is
        // called once for each matching comment in the batch.
        for (EventComment comment : event.getComments()) {
            if (comment.getEventId().equals(tripEditorId)) {
                invalidateOptionsMenu();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdated(EventUpdateEvent event) {
        // A matching id reloads everything through refreshRoute; if the stored event is still
        // incomplete there, another download starts.
        for (String eventId : event.getEventIds()) {
            if (eventId.equals(tripEditorId)) {
                refreshRoute();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeletedEvent(EventDeletedEvent event) {
        if (event.getEventId().equals(tripEditorId) && !isDeleting) {
            showDeletedDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onElevationEvent(ElevationUpdateEvent event) {
        // Reloaded from storage before binding, so the stats come from the stored event and not
        // from the copy held since the last refresh.
        this.event = TripUtils.loadEvent(tripEditorId);
        bindElevationStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRideInfoUpdate(RideInfoUpdateEvent event) {
        // A batch holding only the current user's own ride info is ignored. Any other batch
        // triggers at most one refreshData until onResume clears the flag.
        if (User.currentUser() != null && event.rideInfos.size() == 1 && event.rideInfos.get(0).getUserId().equals(User.currentUser().userId))
            return;

        if (!hasPendingRideUpdate) {
            hasPendingRideUpdate = true;
            refreshData();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsersUpdated(SimpleUserUpdateEvent event) {
        // Ignored until the route has loaded, as participant updates are.
        if (this.event == null || this.event.getRoute() == null)
            return;
        updateParticipants();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParticipantUpdated(ParticipantUpdateEvent event) {
        if (!event.eventId.equals(tripEditorId))
            return;

        // Same guard as onUsersUpdated: nothing is updated before refreshRoute has a route.
        if (this.event == null || this.event.getRoute() == null)
            return;

        // A private event the user is not joined to closes the screen through the dialog instead
        // of refreshing.
        if (isAccessible()) {
            updateParticipants();
            refreshData();
        } else {
            showInaccessibleDialog();
        }
    }

    /**
     * The forecast is stored on the in-memory event only for a successful response with a body.
     * The view is updated on every outcome, so when the event has no forecast it shows the
     * no-weather text.
     */
    private Callback weatherCallback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) {
            if (response.isSuccessful() && response.body() != null) {
                WeatherForecastResponse weatherResponse = (WeatherForecastResponse) response.body();
                event.setWeatherForecast(weatherResponse.weatherForecast);
            }
            updateWeatherView();
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            updateWeatherView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When launched to show comments, the id is read here and the comment screen opens at
        // once, before the viewer has loaded anything.
        boolean show_comment = getIntent().getBooleanExtra("co.alreza.app.EXTRA_VIEWER_SHOW_COMMENT", false);

        if (show_comment) {
            tripEditorId = getIntent().getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID");
            onShareClick();
        }

        findViewById(R.id.viewer_tripname).setVisibility(View.GONE);
    }

    private void initBottomButtons() {
        // Built only once; later refreshRoute calls reuse it, and only refreshData updates its
        // buttons after that.
        if (bottomButtonController == null) {
            bottomButtonController = new EventViewerBottomButtonController(
                    findViewById(R.id.button_panel_layout),
                    tripEditorId);

            bottomButtonController.updateButtons(hasPendingRideUpdate);
        }
    }

    @Override
    protected void loadData() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Every menu item click is consumed by returning true, but only the share item acts.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_share) {
                    shareTrip();
                }
                return true;
            }
        });
    }

    @Override
    protected void refreshData() {
        // Updates can arrive before the first complete load, when the controller does not exist
        // yet.
        if (bottomButtonController != null)
            bottomButtonController.updateButtons(hasPendingRideUpdate);
    }

    @Override
    protected void onResume() {
        // Cleared before the base class resume logic runs, so the first ride-info update after
        // returning to the screen refreshes again.
        hasPendingRideUpdate = false;
        super.onResume();
    }

    @Override
    protected SpannableString getCreatorLabel() {
        // Needs a loaded host; the host name inside the formatted created-by text is highlighted.
        String hostName = event.getHost().getFullName();
        return TripUtils.highlightText(getString(R.string.event_viewer_created_by, hostName), hostName);
    }

    @Override
    protected void showMoreOptions() {
        // Precedence: an event started two or more hours ago gets the past menu even for its host;
        // otherwise the host menu, and else the ordinary one.
        int menuId = 0;
        int menuTitleId = 0;
        if (TripUtils.hasStartedTwoHoursAgo(tripEditorId)) {
            menuId = R.array.menu_viewer_event_finished;
            menuTitleId = R.array.event_viewer_context_menu_title_past;
        } else if (isCurrentUserHost()) {
            menuId = R.array.menu_viewer_event_host;
            menuTitleId = R.array.event_viewer_context_menu_title_host;
        } else {
            menuId = R.array.menu_viewer_event;
            menuTitleId = R.array.event_viewer_context_menu_title;
        }

        if (menuId != 0) {
            new ContextMenuFragment().configure(menuId, menuTitleId, this).show(getSupportFragmentManager(), ContextMenuFragment.TAG);
        }
    }

    @Override
    public void onItemSelected(String menuTag) {
        super.onItemSelected(menuTag);

        // Tags are compared with button string resources; a tag that matches none of them is left
        // to the base class call above.
        if (menuTag.equals(getString(R.string.btn_context_menu_edit))) {
            openEditor("EDIT");
        } else if (menuTag.equals(getString(R.string.btn_context_menu_decline))) {
            declineEvent();
        } else if (menuTag.equals(getString(R.string.btn_context_menu_delete))) {
            // Past events are passed to TripUtils.hideEvent and the screen closes without
            // confirmation; upcoming events go through a confirmation dialog first.
            if (TripUtils.hasStartedTwoHoursAgo(tripEditorId)) {
                TripUtils.hideEvent(tripEditorId);
                finish();
            } else {
                final VDAlertDialog dialog = new VDAlertDialog(this);
                dialog.setTitle(getString(R.string.event_viewer_delete_dialog_title))
                        .setMessage(getString(R.string.event_viewer_delete_dialog_message))
                        .setPositiveButton(getString(R.string.btn_context_menu_delete), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Set before the delete call so a deletion event for this id is
                                // not answered with the deleted dialog.
                                isDeleting = true;
                                TripUtils.deleteEvent(tripEditorId);
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.btn_cancel), null)
                        .show();
            }
        } else if (menuTag.equals(getString(R.string.btn_context_menu_host_again))) {
            // Hosting again needs a current user who is not a guest; others get the inherited
            // alert dialog.
            if (User.currentUser() != null && !User.currentUser().isGuest()) {
                openEditor("HOST_AGAIN");
            } else {
                showAlertDialog();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_viewer_share, menu);
        configureMenu(menu);
        // Share is hidden for events that started two or more hours ago.
        if (TripUtils.hasStartedTwoHoursAgo(tripEditorId)) {
            menu.findItem(R.id.action_share).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected Route getRoute() {
        // Returns null until an event is loaded.
        return event == null ? null : event.getRoute();
    }

    @Override
    protected String getTripName() {
        return event.getName();
    }

    @Override
    protected String getDescription() {
        return event.getNote();
    }

    @Override
    protected void refreshRoute() {
        // The stored copy is reloaded on every call. A missing event, route or stop list means
        // local data is incomplete, so a download starts and the loading indicator stays up until
        // a later call finds complete data.
        event = TripUtils.loadEvent(tripEditorId);
        if (event == null || event.getRoute() == null || event.getRoute().getStops() == null) {
            syncEvent(tripEditorId);
        } else {
            // Each step reads the event loaded above. startRealtimeSession and initBottomButtons
            // act only on the first complete load; the other steps rebind on each call, and the
            // access check is scheduled again each time.
            startRealtimeSession();
            initBottomButtons();
            loadWeatherForecast();
            photoPaths = getPhotoPaths();
            setStartTimeText();
            refreshOnResume();
            populateViews();
            updateParticipants();
            scheduleAccessCheck();
            showLoading(false);
        }
    }

    @Override
    protected List<String> getPhotoPaths() {
        // Never returns null; an event without photos gives an empty list.
        return event.getPhotos() == null ? new ArrayList<String>() : event.getPhotos();
    }

    @Override
    protected void goBackToRide() {
        // The workout manager gets this event's id, route id and name before RidingActivity
        // starts, so a loaded route is required.
        Intent intent = new Intent(this, RidingActivity.class);
        WorkoutManager.getInstance().setEventId(tripEditorId);
        WorkoutManager.getInstance().setRouteId(getRoute().getId());
        WorkoutManager.getInstance().setWorkoutName(getTripName());
        startActivity(intent);
    }

    @Override
    protected String getSharedDescription() {
        // Joined by commas: the created-by text, the start as MMM dd, HH:mm, the distance with two
        // decimals and the total ascent.
        return getString(R.string.event_viewer_created_by, event.getHost().getFullName()) + ", " +
                Utils.formatDate(event.getStartDateTime().getMillis(), "MMM dd, HH:mm") + ", " +
                getString(R.string.event_viewer_parameter_dist) + " " + Utils.formatDistanceTwoDecimals(getRoute().getDistance().doubleValue()) + ", " +
                getString(R.string.event_viewer_parameter_elev_gain) + " " + Utils.formatDistance(getRoute().getTotalAscent().intValue());
    }

    private void setStartTimeText() {
        String dateTimeText = Utils.formatDate(event.getStartDateTime().getMillis(), "MMM dd, HH:mm");
        TextView viewDateTime = (TextView) findViewById(R.id.route_route_start);
        viewDateTime.setVisibility(View.VISIBLE);
        viewDateTime.setText(dateTimeText);
    }

    private void loadWeatherForecast() {
        // No forecast is requested for events that started two or more hours ago.
        if (TripUtils.hasStartedTwoHoursAgo(event.getId())) {
            return;
        }
        // Whole hours from now to the start, truncated. A start 130 hours away gives 130, which
        // reaches the 120-hour limit, so the start layout is hidden (INVISIBLE keeps its space)
        // and no request is sent; a start 30 hours away sends the request.
        int hours = Hours.hoursBetween(new DateTime(), event.getStartDateTime()).getHours();
        int weatherForecastLimitHour = 24 * 5;
        if (hours >= weatherForecastLimitHour) {
            hideStartButton();
        } else {
            Server.vdServer.getWeatherForecast(tripEditorId).enqueue(weatherCallback);
        }
    }

    private void hideStartButton() {
        findViewById(R.id.start_layout).setVisibility(View.INVISIBLE);
    }

    private void updateWeatherView() {
        // Made visible on every response, undoing a hide from an earlier loadWeatherForecast run.
        findViewById(R.id.start_layout).setVisibility(View.VISIBLE);
        TextView temperature = (TextView) findViewById(R.id.weather_temperature);
        ImageView weatherImage = (ImageView) findViewById(R.id.weather_icon);
        int imgRes = getWeatherIconRes();
        // -1 means there is no forecast or the id is below every range; the no-weather text is
        // shown instead of a temperature.
        if (imgRes != -1) {
            weatherImage.setVisibility(View.VISIBLE);
            weatherImage.setImageResource(imgRes);
        } else {
            weatherImage.setVisibility(View.GONE);
            temperature.setVisibility(View.VISIBLE);
            temperature.setText(getString(R.string.event_viewer_no_weather));
            return;
        }
        UnitType temperatureUnitType = Preferences.getUnitForAltRegion();
        // The forecast temperature is treated as Celsius and converted for imperial units: 20
        // becomes 68.0, and then the matching unit string is appended.
        String temperatureStr = temperatureUnitType == UnitType.IMPERIAL
                ? Utils.formatOneDecimal(Utils.celsiusToFahrenheit(event.getWeatherForecast().getTemperature()))
                : Utils.formatOneDecimal((double) event.getWeatherForecast().getTemperature());
        temperatureStr += (temperatureUnitType == UnitType.IMPERIAL ? getString(R.string.imperial_temperature_unit) : getString(R.string.metric_temperature_unit));
        SpannableString spannableString = new SpannableString(temperatureStr);
        // Only the final character, the end of the unit string, gets the 17 size; true makes that
        // size density-independent.
        spannableString.setSpan(new AbsoluteSizeSpan(17, true), temperatureStr.length() - 1, temperatureStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        temperature.setText(spannableString);
        temperature.setVisibility(View.VISIBLE);
    }

    private void updateParticipants() {
        VDLog.logDebug(EventViewerActivity.class.getSimpleName(), "updateParticipants");
        findViewById(R.id.participant_layout).setVisibility(View.VISIBLE);
        // Width reserved beside the participant row: 40 dp, plus 35 dp when the invite button
        // shows. On a 1080 px wide screen at density 3 that is 120 + 105 = 225 px, leaving the
        // adapter 855 px.
        int extraPadding = (int) Utils.dpToPx(40, this);
        // The invite button is offered only to the host, and only for an event that did not start
        // two or more hours ago.
        if (User.currentUser() != null && User.currentUser().userId != null
                && User.currentUser().userId.equals(event.getHost().getUserId())
                && !TripUtils.hasStartedTwoHoursAgo(tripEditorId)) {
            extraPadding += Utils.dpToPx(35, this);
            findViewById(R.id.btn_invite).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_invite).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(getDescription())) {
            findViewById(R.id.note_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.note_layout).setVisibility(View.VISIBLE);
        }
        RecyclerView rv = (RecyclerView) findViewById(R.id.data_player_recycler_view);
        rv.setVisibility(View.VISIBLE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openParticipantList();
            }
        };
        // A new adapter is built on every call from the participants currently stored for this
        // event.
        ParticipantDisplayRowAdapter adapter = new ParticipantDisplayRowAdapter(this, TripUtils.getEventParticipants(event.getId()), listener);
        adapter.setAvailableWidth(Utils.getScreenWidth() - extraPadding);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(adapter);

        // Both the row items and the whole card open the participant list.
        findViewById(R.id.card_view).setOnClickListener(listener);
    }

    private int getWeatherIconRes() {
        if (event == null || event.getWeatherForecast() == null) {
            return -1;
        }
        // Ranges are checked from the top down, so each branch runs from its threshold up to the
        // one above: 802 gives cloudy, exactly 800 gives clear, 750 gives misty, and anything
        // below 200 returns -1.
        int weatherId = event.getWeatherForecast().getWeatherId();
        if (weatherId >= 951) {
            return R.drawable.weather_setting;
        } else if (weatherId >= 900) {
            return R.drawable.weather_extreme;
        } else if (weatherId >= 801) {
            return R.drawable.weather_cloudy;
        } else if (weatherId >= 800) {
            return R.drawable.weather_clear;
        } else if (weatherId >= 700) {
            return R.drawable.weather_misty;
        } else if (weatherId >= 600) {
            return R.drawable.weather_snow;
        } else if (weatherId >= 500) {
            return R.drawable.weather_rain;
        } else if (weatherId >= 300) {
            return R.drawable.weather_sprinkle;
        } else if (weatherId >= 200) {
            return R.drawable.weather_thunder;
        } else {
            return -1;
        }
    }

    private void openEditor(String mode) {
        Intent intent = new Intent(this, EditorEventActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an editor already in the task and clears anything above
        // it, instead of stacking a second one; the mode is EDIT or HOST_AGAIN.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", tripEditorId);
        intent.putExtra("co.alreza.app.EXTRA_EDIT_EVENT_TYPE", mode);
        startActivity(intent);
        overridePendingTransition(R.anim.modal_bottom_in, R.anim.no_transition);
    }

    private void openEventSummary(boolean showMap) {
        Intent intent = new Intent(this, EventSummaryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("co.alreza.app.EXTRA_EVENT_ID", tripEditorId);
        // The watch button passes true and the ranking button false for the show-map extra.
        intent.putExtra("co.alreza.app.EXTRA_SUMMARY_SHOW_MAP", showMap);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter_alt, R.anim.open_exit_alt);
    }

    private boolean isCurrentUserHost() {
        // A missing host, a host without an id, or a guest current user never counts as host.
        if (event.getHost() == null || TextUtils.isEmpty(event.getHost().getUserId()) || User.currentUser().isGuest())
            return false;
        return User.currentUser().userId.equals(event.getHost().getUserId());
    }

    private void openParticipantList() {
        Intent intent = new Intent(this, ParticipantListActivity.class);
        intent.putExtra("co.alreza.app.EXTRA_EVENT_ID", event.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter_alt, R.anim.open_exit_alt);
    }

    private void declineEvent() {
        // The loading indicator stays until ParticipantStateCallBack answers; a successful decline
        // finishes the screen.
        showLoading(true);
        Server.vdServer.declineEvent(User.currentUser().getToken(), tripEditorId)
                .enqueue(new ParticipantStateCallBack(ParticipantState.Declined.name()));
    }

    private boolean isAccessible() {
        // A null private flag counts as public; a private event is accessible only when TripUtils
        // reports the user as joined.
        boolean isPublic = event.getIsPrivate() == null || !event.getIsPrivate();
        return isPublic || TripUtils.isUserJoined(tripEditorId);
    }

    private void showInaccessibleDialog() {
        VDAlertDialog dialog = new VDAlertDialog(this);
        dialog.setTitle(getString(R.string.route_viewer_deleted_dialog_title));
        dialog.setMessage(getString(R.string.event_viewer_deleted_dialog_message));
        // OK and cancel both finish the activity, so the user cannot dismiss the dialog and stay
        // on the screen.
        dialog.setPositiveButton(getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onShareClick() {
        // Opens the event's comment screen, not a share sheet; onCreate also calls it to open
        // comments directly.
        Intent intent = new Intent(this, EventCommentActivity.class);
        intent.putExtra("co.alreza.app.EXTRA_EVENT_ID", tripEditorId);
        startActivity(intent);
        overridePendingTransition(R.anim.modal_bottom_in, R.anim.no_transition);
    }

    @Override
    protected boolean isEditable() {
        // The comment read time stored on the event, or 0 when the event or the time is missing.
        long readTime = TripUtils.loadEvent(tripEditorId) == null || TripUtils.loadEvent(tripEditorId).getCommentReadTime() == null
                ? 0 :
                TripUtils.loadEvent(tripEditorId).getCommentReadTime();
        // The newest comment for this event by creation time.
        EventComment lastComment = VDDbHelper.getEventCommentDao()
                .queryBuilder()
                .where(EventCommentDao.Properties.eventIdProperty.eq(tripEditorId))
                .orderDesc(EventCommentDao.Properties.createdAtProperty)
                .limit(1)
                .unique();
        long lastCommentTime = lastComment == null ? 0 : lastComment.getCreatedAt();
        // True only when a comment is newer than the read time: a read time of 1000 and a last
        // comment at 1500 give true. With no comments the last time is 0, so any read time of 0 or
        // more gives false.
        return readTime < lastCommentTime;
    }

    @Override
    protected void releaseResources() {
        // Drops the pending access check so no dialog opens after release, and resets the
        // GroupRideManager that startRealtimeSession started.
        accessCheckHandler.removeCallbacksAndMessages(null);
        showLoading(false);
        GroupRideManager.getInstance().reset();
    }

    @Override
    protected void refreshOnResume() {
        // No event or route, and events that started two or more hours ago, show the start layout.
        // Otherwise it shows only for a joined user whose current workout is not this event.
        if (event == null || event.getRoute() == null) {
            findViewById(R.id.start_button_layout).setVisibility(View.VISIBLE);
        } else if (TripUtils.hasStartedTwoHoursAgo(tripEditorId)) {
            findViewById(R.id.start_button_layout).setVisibility(View.VISIBLE);
        } else if (!TripUtils.isUserJoined(tripEditorId)) {
            findViewById(R.id.start_button_layout).setVisibility(View.GONE);
        } else if (tripEditorId.equals(WorkoutManager.getInstance().getEventId())) {
            findViewById(R.id.start_button_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.start_button_layout).setVisibility(View.VISIBLE);
        }
    }

    private void showDeletedDialog() {
        // Closes the screen on OK or cancel, as showInaccessibleDialog does, with the
        // deleted-event text.
        VDAlertDialog dialog = new VDAlertDialog(this);
        dialog.setTitle(getString(R.string.event_deleted));
        dialog.setMessage(getString(R.string.event_viewer_delete_dialog_message2));
        dialog.setPositiveButton(getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected String getTripType() {
        return "event";
    }

    public void onStartClick(View v) {
        // Whole hours, truncated: a start 3 hours away gives 3 and shows the too-early message,
        // while 2 hours 59 minutes gives 2 and lets the ride start. A past start gives a negative
        // value and passes.
        if (Hours.hoursBetween(DateTime.now(), event.getStartDateTime()).getHours() > 2) {
            ActivityUtils.showMessageDialog(
                    this,
                    "",
                    getString(R.string.event_viewer_start_message)
            );
        } else {
            // An active workout blocks starting this event.
            if (WorkoutManager.getInstance().getWorkout() != null) {
                new VDAlertDialog(this)
                        .setTitle(getString(R.string.event_viewer_ride_is_on_title))
                        .setMessage(getString(R.string.event_viewer_ride_is_on_message))
                        .setPositiveButton(getString(R.string.ok_button_viewer), null)
                        .show();
            } else {
                // Workouts already stored with this event id must be confirmed with
                // continue-without-saving before goBackToRide runs.
                long workoutCount = VDDbHelper.getWorkoutDao().queryBuilder().where(WorkoutDao.Properties.EventId.eq(tripEditorId)).count();
                if (workoutCount > 0) {
                    final VDAlertDialog dialog = new VDAlertDialog(this);
                    dialog.setTitle(getString(R.string.event_viewer_recover_ride_title))
                            .setMessage(getString(R.string.event_viewer_recover_ride_message))
                            .setPositiveButton(getString(R.string.btn_continue_without_saving), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goBackToRide();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.btn_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    goBackToRide();
                }
            }
        }
    }

    public void onJoinClick(View v) {
        if (User.currentUser().isGuest()) {
            showAlertDialog();
        } else {
            showLoading(true);
            // The join request and an event download start together; the download does not wait
            // for the join reply.
            Server.vdServer.joinEvent(User.currentUser().getToken(), tripEditorId)
                    .enqueue(new ParticipantStateCallBack(ParticipantState.Joined.name()));
            SyncService.startDownloadEvent(tripEditorId);
        }
    }

    public void onDeclineClick(View v) {
        declineEvent();
    }

    public void onWatchClick(View view) {
        openEventSummary(true);
    }

    public void onRankingClick(View view) {
        openEventSummary(false);
    }

    public void onAddParticipantClick(View v) {
        openInviteScreen();
    }

    private void openInviteScreen() {
        Intent intent = new Intent(this, InvitedParticipantActivity.class);
        intent.putExtra("co.alreza.app.EXTRA_EVENT_ID", tripEditorId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Started for a result with request code 5.
        startActivityForResult(intent, 5);
        overridePendingTransition(R.anim.open_enter_alt, R.anim.open_exit_alt);
    }

    private void startRealtimeSession() {
        // The first call with a loaded route starts the group ride session and joins the event's
        // web socket channel; later calls do nothing.
        if (!routeLoaded && event != null && event.getRoute() != null) {
            routeLoaded = true;
            GroupRideManager.getInstance().startEvent(tripEditorId);
            WebSocketManager.getWebSocketManager().joinEventChannel(tripEditorId);
        }
    }

    private void syncEvent(String tripEditorId) {
        // The indicator is hidden again when refreshRoute finds complete data, or in
        // releaseResources.
        showLoading(true);
        SyncService.startDownloadEvent(tripEditorId);
    }

    /**
     * Handles join and decline replies; state holds a ParticipantState name, and only Declined
     * finishes the screen.
     */
    private class ParticipantStateCallBack implements Callback<VDResponse> {
        private String state;

        ParticipantStateCallBack(String state) {
            this.state = state;
        }

        @Override
        public void onResponse(Call<VDResponse> call, Response<VDResponse> response) {
            showLoading(false);
            // An unsuccessful HTTP status or an empty body only hides the loading indicator, with
            // no message.
            if (response.isSuccessful() && response.body() != null) {
                // A false result shows the event-deleted message. On success refreshData still
                // runs after finish is called for a decline.
                if (response.body().result) {
                    if (state.equals(ParticipantState.Declined.name())) {
                        finish();
                    }
                    refreshData();
                } else {
                    ActivityUtils.showMessageDialog(
                            EventViewerActivity.this,
                            getString(R.string.event_deleted),
                            getString(R.string.event_viewer_delete_dialog_message2)
                    );
                }
            }
        }

        /**
         * A network failure hides the loading indicator and shows the generic dismiss dialog.
         */
        @Override
        public void onFailure(Call<VDResponse> call, Throwable t) {
            showLoading(false);
            ActivityUtils.showDismissDialog(EventViewerActivity.this);
        }
    }
}
