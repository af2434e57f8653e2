/*
 * Edits an event on top of the base trip editor. loadTripId picks one of three modes from intent
 * extras: a new event, editing a stored event, or hosting an old event again, which copies its
 * name and note into a new event and keeps the source id in originalEventId. Route setup runs
 * through onRouteIdSelected and refreshRoute in async database transactions. These may start
 * SyncService downloads and pick up again when an EventUpdateEvent arrives. refreshRoute saves a
 * fresh copy of the route and points the event at it. saveTrip compares the form with the stored
 * event, and only on a difference saves it as dirty, posts an update, starts upload and opens the
 * viewer.
 */
package co.alreza.app.controller.trip.editor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.controller.base.BaseTripEditorActivity;
import co.alreza.app.controller.base.ContextMenuFragment;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.event.EventUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EditorEventActivity extends BaseTripEditorActivity {
    /**
     * Replaced by Event.newEvent() for new and re-hosted events, and loaded from the database when
     * editing.
     */
    private Event event;

    private TextView timeText;
    private Switch privacySwitch;

    /**
     * Null until loaded or picked. Null hides start_time_btn, greys the time text, and makes
     * isRouteMissing report true.
     */
    private DateTime startTime;
    /**
     * Stays empty except when re-hosting, where it holds the source event's id for
     * onRouteIdSelected and onEventUpdate.
     */
    private String originalEventId = "";
    /**
     * The route editor result is matched by the literal 3 in onActivityResult; this code is for
     * the time picker.
     */
    private final int startTimeRequestCode = 4;

    /**
     * Ignores updates that do not list originalEventId. On a match it reads the freshly downloaded
     * event's route id from the database and rebuilds the route copy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdate(EventUpdateEvent event) {
        // reload the route if the updated ids contain the original event id
        for (String trip: event.getEventIds()) {
            if (trip.equals(originalEventId)) {
                routeId = TripUtils.loadEvent(originalEventId).getRouteId();
                refreshRoute();
                showLoading(false);
                break;
            }
        }
    }

    @Override
    protected void loadTripId() {
        tripId = getIntent().getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID");
        String type = getIntent().getStringExtra("co.alreza.app.EXTRA_EDIT_EVENT_TYPE");

        // An empty trip id means a new event. loadEventFields runs first so tripId takes the new
        // event's id before any route work.
        if (TextUtils.isEmpty(tripId)) {
            // new event
            event = Event.newEvent();
            loadEventFields();

            String newRouteId = getIntent().getStringExtra("co.alreza.app.EXTRA_ROUTE_ID");
            // A route passed by the caller goes through the full load and copy path; without one,
            // the form is filled directly.
            if (!TextUtils.isEmpty(newRouteId)) {
                onRouteIdSelected(newRouteId);
            } else {
                onRouteChanged();
            }

        } else if ("EDIT".equals(type)) {
            // editing existing event
            loadExistingEvent();
        } else if ("HOST_AGAIN".equals(type)){
            // host event again
            copyEventForRehost();
            loadEventFields();
            onRouteChanged();
            showCompleteButton();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setToolbarTitle(getString(R.string.title_editor_event));
        editorType = "event";

        findViewById(R.id.privacy_setting).setVisibility(View.VISIBLE);
        timeText = (TextView) findViewById(R.id.start_time_text);
        privacySwitch = (Switch) findViewById(R.id.privacy_switch);
    }

    @Override
    protected void onRouteChanged() {
        updateRouteSummary();
        // The name field is set only when the event has a name, so an unnamed new event leaves the
        // field as it is.
        if (!TextUtils.isEmpty(event.getName())) {
            setNameText(event.getName());
        }
        // check if there is any note added for event, if not,
        // get note from route
        if (TextUtils.isEmpty(event.getNote()) && route != null) {
            setNotesText(route.getNote());
        } else {
            setNotesText(event.getNote());
        }

        updateStartTimeText();

        // Checked means public: a null or false isPrivate both check the switch.
        privacySwitch.setChecked(event.getIsPrivate() == null || !event.getIsPrivate());
        privacySwitch.invalidate();
    }

    @Override
    public void onRouteIdSelected(String routeId) {
        // no route id but an original event: download the original event again
        if (TextUtils.isEmpty(routeId) && !TextUtils.isEmpty(originalEventId)) {
            showLoading(true);
            SyncService.startDownloadEvent(originalEventId);
        } else {
            this.routeId = routeId;
            VDDbHelper.getAsyncSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    // make sure the stored route has its stops
                    Route newRoute = TripUtils.loadRoute(EditorEventActivity.this.routeId);
                    // A route without stops has no detail yet, so it is downloaded first;
                    // otherwise refreshRoute starts another async transaction to build the copy.
                    if (newRoute.getStops() == null) {
                        // show loading dialog and re-download route detail
                        showLoading(true);
                        SyncService.startDownloadRoute(EditorEventActivity.this.routeId);
                    } else {
                        refreshRoute();
                    }
                }
            });
        }
    }

    @Override
    protected void refreshRoute() {
        // refresh stops from db
        VDDbHelper.getAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                final Route loadedRoute = TripUtils.loadRoute(routeId);

                // if this is a new event, routeId == null
                if (TextUtils.isEmpty(event.getRouteId())) {
                    route = Route.newRoute();
                }

                // Copies the loaded resource as a new object: the loaded route, which the session
                // also hands to the route's viewer, is detached and read anew, and that read is
                // detached too, so neither the original nor a load of its id becomes the copy.
                VDDbHelper.getRouteDao().detach(loadedRoute);
                route = TripUtils.loadRoute(routeId);
                VDDbHelper.getRouteDao().detach(route);
                // The copy gets a fresh id and the current user as creator before saving,
                // so the event points at its own copy. Every call saves another copy.
                route.setId(UUID.randomUUID().toString());
                route.setCreatorId(User.currentUser().userId);
                route.setCreator(User.currentUser());
                route.save();

                // Only the in-memory event is pointed at the copy here; the event itself is saved
                // in saveTrip.
                event.setRouteId(route.getId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateRouteSummary();
                        // Notes are filled from the loaded route only when the field is empty, so
                        // typed notes are kept.
                        if (TextUtils.isEmpty(notesEdit.getText().toString())) {
                            notesEdit.setText(loadedRoute.getNote());
                        }
                        showLoading(false);
                    }
                });
            }
        });
    }

    private void updateStartTimeText() {
        // In an English locale, 14:30 on March 5 shows as "March 5, 14:30" in 24-hour mode and
        // "March 5, 02:30PM" in 12-hour mode. The upper-case AM/PM string resources are then
        // swapped for the lower-case ones.
        if (startTime != null) {
            DateTimeFormatter timeFormat;
            if (DateFormat.is24HourFormat(this)) {
                timeFormat = DateTimeFormat.forPattern("MMMM d, HH:mm");
            } else {
                timeFormat = DateTimeFormat.forPattern("MMMM d, hh:mma");
            }
            String finalTime = startTime.toString(timeFormat)
                    .replace(getString(R.string.AM_upper), getString(R.string.am_lower))
                    .replace(getString(R.string.PM_upper), getString(R.string.pm_lower));
            timeText.setText(finalTime);
            timeText.setTextColor(ContextCompat.getColor(this, R.color.dark));
            findViewById(R.id.start_time_btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.start_time_btn).setVisibility(View.GONE);
            timeText.setTextColor(ContextCompat.getColor(this, R.color.divider_light));
        }
    }

    public void onStartTimeClick(View view) {
        openStartTimePicker();
    }

    @Override
    public void onSetRouteClick(View view) {
        super.onSetRouteClick(view);
        // Without a route that has stops, the user first chooses a route source from a menu whose
        // callbacks come back to this activity. The saved-route variant is used only when at least
        // one saved route exists; otherwise the path editor opens.
        if (route == null || route.getStops() == null) {
            int items, values;
            if (TripUtils.countSavedRoutes() > 0) {
                items = R.array.route_source_items_with_saved;
                values = R.array.route_source_icons_with_saved;
            } else {
                items = R.array.route_source_items;
                values = R.array.route_source_icons;
            }
            new ContextMenuFragment()
                    .configure(items, values, EditorEventActivity.this)
                    .show(getSupportFragmentManager(), "ROUTE_SELECTION_DIALOG_TAG");

        } else {
            openPathEditor();
        }
    }

    /**
     * Fields are loaded before onRouteChanged because that method reads route, startTime and the
     * event's note.
     */
    private void loadExistingEvent() {
        event = TripUtils.loadEvent(tripId);
        loadEventFields();
        onRouteChanged();
        showCompleteButton();
    }

    private void loadEventFields() {
        // Overwrites tripId with the event's own id, which for new and re-hosted events is the
        // newly generated one.
        tripId = event.getId();
        route = event.getRoute();
        startTime = event.getStartDateTime();
        // A null photo list becomes an empty list so later size comparisons work.
        photoPaths = event.getPhotos() == null ? new ArrayList<String>() : event.getPhotos();

        if (route != null && !TextUtils.isEmpty(route.getEncodedPath())) {
            initialValue = route.getEncodedPath();
        }
    }

    @Override
    protected void removeRoute() {
        // Only clears the field; the event's route id is left unchanged until the next save.
        route = null;
    }

    @Override
    protected void saveTrip() {
        boolean changed = false;
        // Photos count as changed on a null stored list, a size difference, or any element that
        // differs in order; for example, [a, b] against [a, c] differs at index 1.
        if (event.getPhotos() == null || event.getPhotos().size() != photoPaths.size()) {
            changed = true;
        } else {
            List<String> result = event.getPhotos();
            for (int i = 0; i < photoPaths.size(); i++) {
                if (!result.get(i).equals(photoPaths.get(i)))  {
                    changed = true;
                    break;
                }
            }
        }

        // if name is changed
        boolean nameChanged = !(nameEdit.getText().toString().equals(event.getName()));
        // if notes is changed
        boolean notesChanged = !(notesEdit.getText().toString().equals(event.getNote()));
        // if start time changed
        boolean timeChanged = startTime == null ? event.getStartDateTime() != null
                : event.getStartDateTime() == null || !startTime.isEqual(event.getStartDateTime());

        // route and privacy are only checked when nothing else changed
        if (changed || nameChanged || notesChanged || timeChanged
                || (route != null && isRouteChanged(route.getEncodedPath()))
                || !privacySwitch.isChecked() != Boolean.TRUE.equals(event.getIsPrivate())) {
            // update event
            event.setName(nameEdit.getText().toString());
            // The note is stored only when there is no route or it differs from the route's note;
            // otherwise the event keeps its current note.
            if (route == null || (route != null && !notesEdit.getText().toString().equals(route.getNote()))) {
                event.setNote(notesEdit.getText().toString());
            }

            if (route != null) {
                event.setRouteId(route.getId());
                event.setRoute(route);
                // if event has a name, but the route under the event doesn't have name, copy the event name to route name
                if (TextUtils.isEmpty(route.getName()) && !TextUtils.isEmpty(event.getName())) {
                    route.setName(event.getName());
                }
                route.save();
            }
            event.setStartDateTime(startTime);
            boolean isPrivate = !privacySwitch.isChecked();
            event.setIsPrivate(isPrivate);
            event.setPhotos(getPhotoPaths());

            // The event is marked dirty before saving, and the upload is started only after the
            // save and the bus post.
            event.setDirty(true);
            event.save();

            // tell other activity to update this event
            EventBus.getDefault().post(new EventUpdateEvent(Collections.singletonList(event.getId())));

            // start upload
            SyncService.startUploadChanges();
            setResult(Activity.RESULT_OK);

            // tripId is the event's own id after loadEventFields, so the viewer opens the event
            // just saved.
            openEventViewer(tripId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, leaving the route and start time as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                String routeJson = data.getStringExtra("com.topeak.panobikeplus.INTENT_EXTRA_ROUTE");
                // The route field is replaced by the object parsed from the editor's JSON extra.
                route = VDApplication.gson.fromJson(routeJson, Route.class);

                // a modified path drops the old snapshot and elevation data
                if (isRouteChanged(route.getEncodedPath())) {
                    route.setSnapshotId("");
                    route.setElevationPoints(null);
                    route.setTotalAscent(0);
                    route.setTotalDescent(0);
                }

                event.setRouteId(route.getId());
                updateRouteSummary();
            } else if (requestCode == startTimeRequestCode) {
                // set start time requestCode
                String data1 = data.getStringExtra("co.alreza.app.EXTRA_SET_START_TIME");
                // Parses the ISO-8601 string that openStartTimePicker passes in via
                // DateTime.toString(), so the value round-trips.
                startTime = new DateTime(data1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStartTimeText();
                    }
                });

            }
        }
    }

    @Override
    public boolean isRouteMissing() {
        // Returns true if any one of these is missing: a name, a start time, a route, or the
        // route's stops.
        return (TextUtils.isEmpty(nameEdit.getText().toString()) || startTime == null || route == null || route.getStops() == null);
    }

    public void openStartTimePicker() {
        Intent intent = new Intent(this, EventTimePickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (startTime != null) {
            intent.putExtra("co.alreza.app.EXTRA_SET_START_TIME", startTime.toString());
        }
        startActivityForResult(intent, startTimeRequestCode);
        overridePendingTransition(R.anim.open_enter_alt, R.anim.open_exit_alt);
    }

    private void copyEventForRehost() {
        // new event copied from the current event
        // current event is stored in originalEventId
        originalEventId = tripId;
        event = Event.newEvent();
        Event oldEvent = TripUtils.loadEvent(tripId);

        // set event name
        event.setName(oldEvent.getName());
        // set event notes
        event.setNote(oldEvent.getNote());
        // set route id, use onRouteIdSelected to get the route object (it also handles route detail download)
        onRouteIdSelected(oldEvent.getRouteId());
    }

    private void openEventViewer(String id) {

        Intent intent = new Intent(this, EventViewerActivity.class);
        // CLEAR_TOP removes activities above an existing viewer instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", id);
        intent.putExtra("co.alreza.app.EXTRA_ROUTETRIP_TYPE", "event");
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    // show the help message
    public void onOpenForSearchHelpClick(View v) {
        VDAlertDialog dialog = new VDAlertDialog(this);
        dialog.setMessage(getString(R.string.open_for_search_help));
        dialog.show();
    }
}
