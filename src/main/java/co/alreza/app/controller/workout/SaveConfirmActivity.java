/*
 * Shows a workout's name, note, distance, duration and route on a map, and either confirms a
 * just-finished workout or edits a stored one. The mode is chosen once in onCreate from the intent
 * action. onCreate loads the workout by its id extra, fills the fields at once and starts
 * QueryLocationTask, which loads route points off the main thread while the map initialises
 * through onMapReady. drawRoute needs both the points and the polyline, so whichever of the task
 * and the map load finishes last does the drawing. In confirm mode every exit passes through
 * closeScreen with result code 1, 2 or 3 set beforehand, each paired with a WorkoutManager stop or
 * resume call.
 */
package co.alreza.app.controller.workout;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.controller.base.TwoButtonToolbarActivity;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.event.WorkoutUpdateEvent;
import co.alreza.app.model.manager.VDLocationManager;
import co.alreza.app.model.manager.WorkoutManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the name, note, distance, duration and route of a workout.
 * It operates in two modes, defined by {@link SaveConfirmActivity#editMode}.
 * {@link SaveConfirmActivity#editMode} will be true if it receives an intent with the action
 * String "co.alreza.app.ACTION_EDIT_RIDE_INFO"
 *
 * In {@link SaveConfirmActivity#editMode} = false, this activity confirms saving a just finished workout.
 *
 * In {@link SaveConfirmActivity#editMode} = true, this activity displays ride information and allows user to edit
 * the name and note of the ride.
 */
public class SaveConfirmActivity extends TwoButtonToolbarActivity implements OnMapReadyCallback {
    private EditText nameEditText;
    private EditText noteEditText;
    private TextView durationText;
    private TextView distanceText;
    /**
     * Loaded in onCreate from the database. Every populate method and the save path dereference
     * it, so the intent must carry the id of an existing workout.
     */
    private Workout workout;
    private GoogleMap map;
    private Polyline routePolyline;
    /**
     * Written by QueryLocationTask on a background thread and read by drawRoute on the main
     * thread. It stays null until the task finishes.
     */
    private List<LatLng> locationPoints;
    /**
     * False by default. It is set only when the intent action is the edit-ride action and never
     * changes afterwards.
     */
    private boolean editMode;
    private Button discardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_confirm);
        if ("co.alreza.app.ACTION_EDIT_RIDE_INFO".equals(getIntent().getAction())) {
            editMode = true;
        }
        // Pauses the workout in confirm mode only. Every exit then either resumes it
        // (back, right button) or stops it (left button, save).
        if (!editMode) {
            WorkoutManager.getInstance().pauseWorkout();
        }
        // The map is requested before the workout loads; onMapReady only styles the map and does
        // not read the workout.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_view);
        mapFragment.getMapAsync(this);
        workout = VDDbHelper.getWorkoutDao().load(getIntent().getStringExtra("co.alreza.app.EXTRA_WORKOUT_ID"));
        durationText = (TextView) findViewById(R.id.diconfirm_duration_text);
        distanceText = (TextView) findViewById(R.id.diconfirm_distance_text);
        nameEditText = (EditText) findViewById(R.id.diconfirm_name_edittext);
        noteEditText = (EditText) findViewById(R.id.diconfirm_note_edittext);
        discardButton = (Button) findViewById(R.id.discard_button);
        // The discard button is made visible only in confirm mode; in edit mode it keeps whatever
        // visibility the layout gives it.
        if (!editMode) {
            discardButton.setVisibility(View.VISIBLE);
        }
        // setupToolbar reads editMode, so the mode must be decided above before this call.
        setupToolbar();
        populateFields();
        // The task holds the activity weakly, and the route is drawn only if the activity still
        // exists when the task completes.
        new QueryLocationTask(this).execute();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // Labels differ per mode, and clicks are routed by the same editMode check in the two
        // toolbar handlers below.
        if (editMode) {
            setToolbarTitle(getString(R.string.button_label_save));
            getRightButton().setText(getString(R.string.button_label_done));
            getLeftButton().setText(getString(R.string.button_cancel));
        } else {
            setToolbarTitle(getString(R.string.view_ride));
            getRightButton().setText(getString(R.string.view_on_profile));
            getLeftButton().setText(getString(R.string.button_label_delete));
        }
        getRightButton().setVisibility(View.VISIBLE);
        getLeftButton().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onToolBarRightButtonClick() {
        // In confirm mode the right button resumes the workout and closes with result code 2
        // rather than saving.
        if (editMode) {
            onSaveButtonClick();
        } else {
            discardNewWorkout();
        }
    }

    @Override
    protected void onToolBarLeftButtonClick() {
        // In edit mode, cancelling leaves through onBackPressed without touching the workout. In
        // confirm mode the workout is stopped with false and the caller receives result code 1.
        if (editMode) {
            onBackPressed();
        } else {
            WorkoutManager.getInstance().stopWorkout(false);
            setResult(1);
            closeScreen();
        }
    }

    /**
     * Resumes the workout paused in onCreate and closes with result code 2. setResult runs before
     * finish so that the code reaches the caller.
     */
    private void discardNewWorkout() {
        WorkoutManager.getInstance().resumeWorkout();
        setResult(2);
        closeScreen();
    }

    /**
     * Fills the name, distance, duration and note views from {@link SaveConfirmActivity#workout}
     */
    private void populateFields() {
        populateName();
        populateDistance();
        populateDuration();
        populateNote();
    }

    /**
     * A city name replaces the stored name only in confirm mode, only when a last location exists,
     * and only when the workout has no name yet. For example, an unnamed new workout with a last
     * fix shows the city found for that fix; if the lookup yields an empty result, the workout's
     * default name is shown instead.
     */
    private void populateName() {
        String cityName = null;
        if (!editMode && VDLocationManager.getInstance().getLastLocation() != null
                && TextUtils.isEmpty(workout.getName())) {
            cityName = LocationUtils.getCityName(this, VDLocationManager.getInstance().getLastLocation().getLatitude(),
                    VDLocationManager.getInstance().getLastLocation().getLongitude());
        }
        nameEditText.setText(TextUtils.isEmpty(cityName) ? workout.getNameReturnDefaultIfNameEqualsNull() : cityName);
    }

    private void populateDistance() {
        distanceText.setText(Utils.formatDistanceTwoDecimals(workout.getDistance().doubleValue()));
    }

    private void populateDuration() {
        // The pattern takes three integer fields: the first is unpadded and the other two are
        // zero-padded to two digits, as in 1:05:09.
        durationText.setText(Utils.formatDuration(workout.getDuration().intValue(), "%01d:%02d:%02d"));
    }

    private void populateNote() {
        // A null or empty note shows as an empty field.
        noteEditText.setText(TextUtils.isEmpty(workout.getNote()) ? "" : workout.getNote());
    }

    @Override
    public void closeScreen() {
        finish();
        // Runs after finish so that the dismiss animations replace the default exit transition.
        overridePendingTransition(R.anim.dismiss_enter, R.anim.dismiss_exit);
    }

    @Override
    public void onBackPressed() {
        // In confirm mode the workout is resumed and result code 2 is set before the default back
        // handling runs.
        if (!editMode) {
            discardNewWorkout();
        }
        super.onBackPressed();
    }

    @Override
    protected void hideKeyboardOnTouch(final Activity activity) {
        // Hides the keyboard on any touch of the root view. Returning false leaves the touch
        // unconsumed, so normal handling continues.
        getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtils.hideKeyboard(activity);
                return false;
            }
        });
    }

    /**
     * The View parameter gives this method the signature Android needs for a click handler
     * declared in a layout.
     */
    public void onSaveButtonClick(View view) {
        onSaveButtonClick();
    }

    private void onSaveButtonClick() {
        ActivityUtils.hideKeyboard(this);
        // no need to update the workout if nothing has been changed
        if (!noteEditText.getText().toString().equals(workout.getNote()) ||
                !nameEditText.getText().toString().equals(workout.getName())) {
            // String.equals is false against a null note or name, so a stored null counts as
            // changed even when the field is empty, and the empty text is then written. The record
            // is marked dirty, with location and chart data flagged as synced, before it is
            // persisted.
            workout.setNote(noteEditText.getText().toString());
            workout.setName(nameEditText.getText().toString());
            workout.setDirty(true);
            workout.setLocationSynced(true);
            workout.setChartDataSynced(true);
            workout.save();
        }
        // only post the update when the current workout has been saved
        if (workout.getSaved()) {
            EventBus.getDefault().post(new WorkoutUpdateEvent());
        }

        // Only confirm mode returns data and stops the workout with true; edit mode just closes.
        if (!editMode) {
            // return the saved workout id (and event id, if any) to the caller
            Intent intent = new Intent();
            intent.putExtra("co.alreza.app.EXTRA_WORKOUT_ID", workout.getId());
            // The event id extra is added only when the workout has a non-empty one.
            if (!TextUtils.isEmpty(workout.getEventId())) {
                intent.putExtra("co.alreza.app.EXTRA_EVENT_ID", workout.getEventId());
            }
            // setResult comes before closeScreen so that the intent reaches the caller.
            setResult(3, intent);
            WorkoutManager.getInstance().stopWorkout(true);
        }
        closeScreen();
    }

    // map setup
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // styling
        map.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));

        // The same margin pads all four sides, which keeps the route and markers framed by
        // fitCameraToPoints away from the map edges.
        int phoneMargin = getResources().getDimensionPixelSize(R.dimen.wide_margin);

        map.setPadding(phoneMargin, phoneMargin, phoneMargin, phoneMargin);
        UiSettings settings = map.getUiSettings();
        settings.setMapToolbarEnabled(true);

        // hide the my-location button
        settings.setMyLocationButtonEnabled(false);

        // called when map is fully loaded
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The polyline is created only once the map has fully loaded; drawRoute returns
                // early until then. Here it draws the route if the points have already arrived.
                createPolyline();
                drawRoute();
            }
        });
    }

    private void createPolyline() {
        PolylineOptions options = new PolylineOptions().color(ContextCompat.getColor(this, R.color.primary))
                .width(getResources().getDimension(R.dimen.polyline_width));
        routePolyline = map.addPolyline(options);
    }

    private void drawRoute() {
        // These guards let drawRoute be called from the task or from the map-load callback in
        // either order; whichever call finds the other side unready does nothing.
        if (locationPoints == null || locationPoints.size() == 0) return;
        if (map == null || routePolyline == null) return;
        routePolyline.setPoints(locationPoints);

        // add start and end markers
        LatLng startPoint = locationPoints.get(0);
        // The start marker is added whenever points exist. An end marker needs at least two
        // points, so a one-point route (lastIndex 0) gets only the start marker.
        map.addMarker(new MarkerOptions().position(startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pinpoint_red)));
        int lastIndex = locationPoints.size() - 1;
        if (lastIndex > 0) {
            LatLng endPoint = locationPoints.get(lastIndex);
            map.addMarker(new MarkerOptions().position(endPoint)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pinpoint_blue)));
        }
        LocationUtils.fitCameraToPoints(map, locationPoints);
    }

    /**
     * Holds the activity through a WeakReference so a finished activity can be collected while the
     * query runs; both callbacks then skip their work.
     */
    private static class QueryLocationTask extends AsyncTask {
        private WeakReference<SaveConfirmActivity> activityRef;

        QueryLocationTask(SaveConfirmActivity context) {
            activityRef = new WeakReference<SaveConfirmActivity>(context);
        }

        @Override
        protected Void doInBackground(Object... params) {
            SaveConfirmActivity activity = activityRef.get();
            if (activity == null) return null;
            // Assigns the activity's field from the background thread. The value is read only by
            // drawRoute, called either from onPostExecute or from the map-load callback on the
            // main thread.
            activity.locationPoints = LocationUtils.loadRoutePoints(activity.workout.getId());
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (activityRef.get() == null) return;
            super.onPostExecute(result);
            activityRef.get().drawRoute();
        }
    }
}
