/*
 * Shows one workout's summary tab: the stored workout record is read by id, its metrics are
 * formatted into text views, and its location samples are drawn as a route on a Google map. The
 * lifecycle sets the order: onCreate reads the id from the arguments, onCreateView inflates the
 * layout, caches the views and asks for the map, onActivityCreated subscribes to EventBus and
 * loads the workout and track, and onResume fills the text. Route drawing is tried both from
 * loadTrack and from the map's loaded callback, because either may run first; drawRoute and
 * addPeakMarker do nothing until the map pieces they need exist. A tap on the toggle area shows or
 * hides an expanded panel over the map and then refits the camera.
 */
package co.alreza.app.controller.history;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.FontCache;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.dao.LocationData;
import co.alreza.app.model.dao.LocationDataDao;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.event.WorkoutDownloadCompleteEvent;
import co.alreza.bluetooth.types.UnitType;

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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class TabSummaryFragment extends Fragment implements OnMapReadyCallback {

  /**
   * Key into the workout and location tables; read from the arguments in onCreate, so a fragment
   * created without newInstance leaves it null.
   */
  private String workoutId;
  /**
   * Text shown for any metric the workout lacks; set at the start of bindWorkout so every bind
   * method after it can fall back to it.
   */
  private String placeholderText;
  /**
   * Held from onAttach to onDetach; createPolyline reads it for the line colour, so the polyline
   * can only be built while the fragment is attached.
   */
  private Context context;

  //root view so we can explicitly clear references
  //after the view hierarchy has been destroyed.
  private View rootView;
  /**
   * Tappable area over the map; its measured height also decides the bottom map padding in
   * fitMapToTrack.
   */
  private View mapToggleView;
  /**
   * Its visibility is the state that toggleMapExpanded reads to decide whether to show or hide the
   * panel.
   */
  private View expandedPanel;
  private TextView dateText;
  private TextView temperatureText;
  private TextView titleText;
  private TextView durationText;
  private TextView distanceText;
  private TextView ascentText;
  private TextView avgSpeedText;
  private TextView maxSpeedText;
  private TextView elapsedText;
  private TextView caloriesText;
  private TextView noteText;
  private TextView noteLabel;
  private TextView avgCadenceText;
  private TextView maxCadenceText;
  private TextView avgHeartRateText;
  private TextView maxHeartRateText;
  private View cadenceContainer;
  private View heartRateContainer;

  //map variables
  private SupportMapFragment mapFragment;
  private GoogleMap googleMap;
  private PolylineOptions trackPolylineOptions;
  private Polyline trackPolyline;
  /**
   * Route in timestamp order, built by loadTrack; it stays null until a synced workout is loaded,
   * which fitMapToTrack and onMapLoaded both test for.
   */
  private List<LatLng> trackPoints;
  /**
   * Pixel padding for every map side, set in onMapReady.
   */
  private int mapPadding;
  private int mapBottomPadding;
  /**
   * Highest altitude found by loadTrack, starting from 0; its value is the text on the peak
   * marker.
   */
  private int maxAltitude;
  /**
   * Replaced only by a point whose altitude is above the running maximum, so a track with no
   * altitude above 0 sets no peak and gets no peak marker.
   */
  private LatLng peakLocation;
  /**
   * Loaded from the DAO in onActivityCreated and again after a successful download; null when no
   * row matches, which makes bindWorkout and loadTrack skip their work.
   */
  private Workout workout;

  /**
   * Runs on the main thread when a download finishes; on success it reloads the record and the
   * track so a route that arrived late is drawn. The text fields are refreshed only by
   * bindWorkout, which runs in onResume.
   */
  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onWorkoutDownloadComplete(WorkoutDownloadCompleteEvent event) {

    if (!event.isSuccess()) {
      return;
    }

    workout = VDDbHelper.getWorkoutDao().load(workoutId);

    loadTrack(workoutId);
  }

  /**
   * The id travels in the argument bundle, which survives fragment re-creation, and onCreate reads
   * it back under the same key.
   */
  public static TabSummaryFragment newInstance(String workoutId) {
    TabSummaryFragment fragment = new TabSummaryFragment();
    Bundle args = new Bundle();
    args.putString("workoutId", workoutId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      workoutId = getArguments().getString("workoutId");
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // onActivityCreated has already loaded workout before the first resume, so this first binding
    // sees the record.
    bindWorkout();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    rootView = inflater.inflate(R.layout.tab_workout_summary, container, false);
    // The map is a child fragment declared in the layout, so it is found through the child
    // fragment manager; getMapAsync later calls onMapReady.
    mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
    mapFragment.getMapAsync(this);

    // findViews reads from rootView, so it has to follow the inflate.
    findViews();

    return rootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Registered here and unregistered in onDestroy, so download events arrive for as long as the
    // fragment lives.
    EventBus.getDefault().register(this);
    ActivityUtils.applyElevation(rootView.findViewById(R.id.map_toggle), getActivity());

    // Loaded before loadTrack, which returns at once when workout is null or its locations are not
    // synced.
    workout = VDDbHelper.getWorkoutDao().load(workoutId);
    // Load map
    loadTrack(workoutId);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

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
    releaseViews();
    EventBus.getDefault().unregister(this);
  }

  private void releaseViews() {
    rootView = null;
    mapFragment = null;
    googleMap = null;
    trackPolyline = null;
    trackPolylineOptions = null;
  }


  @Override
  public void onMapReady(GoogleMap googleMap) {
    this.googleMap = googleMap;
    this.googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.map_style)));

    // Kept in mapPadding because fitMapToTrack resets the padding later and reuses this value for
    // the top and sides.
    mapPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
    this.googleMap.setPadding(mapPadding, mapPadding, mapPadding, mapPadding);

    UiSettings uiSettings = this.googleMap.getUiSettings();
    uiSettings.setMapToolbarEnabled(true);
    uiSettings.setMyLocationButtonEnabled(false);

    // Polyline creation and the size-based padding wait for the loaded callback, by which point
    // the map view has a height to measure.
    this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
      @Override
      public void onMapLoaded() {
        createPolyline();
        // Integer division happens first, so a map view 803 px tall gives (803/4)*3 = 200*3 = 600.
        mapBottomPadding = (mapFragment.getView().getHeight() / 4) * 3;
        // A freshly created polyline holds no points, so the route is drawn here whenever
        // loadTrack has already built trackPoints; this covers a loadTrack that ran before the map
        // was ready and skipped drawing for lack of a polyline.
        if (trackPoints != null
            && (trackPolyline.getPoints() == null || trackPolyline.getPoints().size() == 0)) {
          drawRoute(trackPoints);
          addPeakMarker();
        }
      }
    });
  }

  /**
   * Adds an empty orange polyline to the map and keeps it in trackPolyline; drawRoute fills in its
   * points later.
   */
  private void createPolyline() {
    // Create a new polyline
    trackPolylineOptions = new PolylineOptions()
        .color(ContextCompat.getColor(context, R.color.bright_orange))
        .width((getResources().getDimension(R.dimen.track_back_line_width)));

    trackPolyline = googleMap.addPolyline(trackPolylineOptions);
  }

  /**
   * Draws only when there are points and the polyline exists. One point gives a start marker only,
   * since endPointIdx is 0; three points give a start marker at index 0 and an end marker at index
   * 2. The camera is then fitted to the whole track.
   */
  private void drawRoute(List<LatLng> points) {
    if (points != null && points.size() > 0 && trackPolyline != null) {
      trackPolyline.setPoints(points);

      LatLng startPoint = points.get(0);
      googleMap.addMarker(new MarkerOptions()
          .position(startPoint)
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_marker_detail)));

      int endPointIdx = points.size() - 1;
      if (endPointIdx > 0) {
        LatLng endPoint = points.get(endPointIdx);
        googleMap.addMarker(new MarkerOptions()
            .position(endPoint)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_marker)));
      }
      fitMapToTrack();
    }
  }

  /**
   * Every bind method reads workout without a null check, so they all sit behind this test;
   * placeholderText must be set first because they fall back to it.
   */
  private void bindWorkout() {
    placeholderText = getString(R.string.summary_placeholder);
    if (workout != null) {
      bindDate();
      bindTemperature();
      bindName();
      bindDuration();
      bindDistance();
      bindAscent();
      bindSpeeds();
      bindCadence();
      bindHeartRate();
      bindCalories();
      bindElapsed();
      bindNote();
    }
  }

  private void bindName() {
    titleText.setText(resolveName());
  }

  /**
   * A stored name wins; with no name, a workout without an end time gets an empty title and a
   * finished one gets the workout's default name.
   */
  private String resolveName() {
    if (workout.getName() == null) {
      return workout.getEndDateTime() == null
          ? ""
          : workout.getNameReturnDefaultIfNameEqualsNull();
    }
    return workout.getName();
  }

  private void bindDuration() {
    // A missing duration shows the placeholder; otherwise the int value is formatted with the
    // %01d:%02d:%02d pattern.
    String formattedText = workout.getDuration() == null
        ? placeholderText
        : Utils.formatDuration(workout.getDuration().intValue(), "%01d:%02d:%02d");
    durationText.setText(formattedText);
  }

  private void bindDate() {

    // The start time is what gets formatted, but only when an end time is present; a workout
    // without an end time shows the placeholder.
    String formattedText = workout.getEndDateTime() == null
        ? placeholderText
        : Utils.formatDate(
        workout.getStartDateTime().getMillis(), "MMM dd, yyyy, HH:mm");

    dateText.setText(formattedText);
  }

  private void bindDistance() {
    if (workout.getDistance() == null) {
      distanceText.setText(placeholderText);
    } else {
      // The number, size 12, the short distance unit and the medium font go to
      // applySizeAndTypefaceSpan, the same pattern the other metric binders use.
      SpannableString formattedText = Utils.applySizeAndTypefaceSpan(
          Utils.formatDistanceTwoDecimals(workout.getDistance().doubleValue()),
          12,
          Utils.getDistanceUnitShort(),
          FontCache.getMedium(getContext())
      );
      distanceText.setText(formattedText);
    }
  }

  private void bindAscent() {
    if (workout.getTotalAscent() == null) {
      ascentText.setText(placeholderText);
    } else {
      // Ascent is cut to an int before formatting and uses the full distance unit label rather
      // than the short one.
      SpannableString formattedText = Utils.applySizeAndTypefaceSpan(
          Utils.formatDistance(workout.getTotalAscent().intValue()),
          12,
          Utils.getDistanceUnitLabel(),
          FontCache.getMedium(getContext())
      );
      ascentText.setText(formattedText);
    }
  }

  private void bindSpeeds() {
    // Average and max speed are checked separately, so either one may show the placeholder on its
    // own.
    if (workout.getAverageSpeed() == null) {
      avgSpeedText.setText(placeholderText);
    } else {
      SpannableString formattedText = Utils.applySizeAndTypefaceSpan(
          Utils.formatNonNegativeValue(workout.getAverageSpeed().floatValue()), 12, Utils.getSpeedUnitLabel(),
          FontCache.getMedium(getContext())
      );

      avgSpeedText.setText(formattedText);
    }

    if (workout.getMaxSpeed() == null) {
      maxSpeedText.setText(placeholderText);
    } else {
      SpannableString formattedText = Utils.applySizeAndTypefaceSpan(
          Utils.formatNonNegativeValue(workout.getMaxSpeed().floatValue()), 12, Utils.getSpeedUnitLabel(),
          FontCache.getMedium(getContext())
      );

      maxSpeedText.setText(formattedText);
    }
  }

  private void bindCadence() {
    // Zero counts as missing. The whole cadence row hides only when both average and max are null
    // or zero; average 0 with max 85 keeps the row, shows the placeholder for average and 85 for
    // max.
    if ((workout.getAverageCadence() == null || workout.getAverageCadence().doubleValue() == 0)
        && (workout.getMaxCadence() == null || workout.getMaxCadence().intValue() == 0)) {
      cadenceContainer.setVisibility(View.GONE);
    } else {
      if (workout.getAverageCadence() == null || workout.getAverageCadence().doubleValue() == 0) {
        avgCadenceText.setText(placeholderText);
      } else {
        SpannableString formattedText = Utils.applySizeAndTypefaceSpan(
            Utils.formatWholeNumber(workout.getAverageCadence().doubleValue()),
            12,
            getString(R.string.cadence_units),
            FontCache.getMedium(getContext())
        );

        avgCadenceText.setText(formattedText);
      }
      if (workout.getMaxCadence() == null || workout.getMaxCadence().intValue() == 0) {
        maxCadenceText.setText(placeholderText);
      } else {
        SpannableString formattedText = Utils.applySizeAndTypefaceSpan(
            Utils.formatWholeNumber((double) workout.getMaxCadence().intValue()),
            12,
            getString(R.string.cadence_units),
            FontCache.getMedium(getContext())
        );
        maxCadenceText.setText(formattedText);
      }
    }
  }

  private void bindHeartRate() {
    // Same rule as cadence: the row hides only when both readings are null or zero, and a single
    // missing or zero reading shows the placeholder.
    if ((workout.getAverageHeartRate() == null || workout.getAverageHeartRate().doubleValue() == 0)
        && (workout.getMaxHeartRate() == null || workout.getMaxHeartRate().doubleValue() == 0)) {

      heartRateContainer.setVisibility(View.GONE);
    } else {
      if (workout.getAverageHeartRate() == null || workout.getAverageHeartRate().doubleValue() == 0) {
        avgHeartRateText.setText(placeholderText);
      } else {
        SpannableString formattedText = Utils.applySizeAndTypefaceSpan(
            Utils.formatWholeNumber(workout.getAverageHeartRate().doubleValue()),
            12,
            getString(R.string.heart_rate_units),
            FontCache.getMedium(getContext())
        );

        avgHeartRateText.setText(formattedText);
      }
      if (workout.getMaxHeartRate() == null || workout.getMaxHeartRate().doubleValue() == 0) {
        maxHeartRateText.setText(placeholderText);
      } else {
        SpannableString formattedText = Utils.applySizeAndTypefaceSpan(
            Utils.formatWholeNumber(workout.getMaxHeartRate().doubleValue()),
            12,
            getString(R.string.heart_rate_units),
            FontCache.getMedium(getContext())
        );

        maxHeartRateText.setText(formattedText);
      }
    }
  }

  private void bindCalories() {
    if (workout.getCalories() == null) {
      caloriesText.setText(placeholderText);
    } else {
      // Calories use the value's own toString, with no number formatting.
      SpannableString formattedText = Utils.applySizeAndTypefaceSpan(
          workout.getCalories().toString(),
          12,
          getString(R.string.calories_liftoff),
          FontCache.getMedium(getContext())
          );

      caloriesText.setText(formattedText);
    }
  }

  private void bindNote() {
    // Text, label and the note_divider view are shown or hidden together; a null or empty note
    // hides all three.
    if (!TextUtils.isEmpty(workout.getNote())) {
      noteText.setText(workout.getNote());
      noteText.setVisibility(View.VISIBLE);
      noteLabel.setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.note_divider).setVisibility(View.VISIBLE);
    } else {
      noteText.setVisibility(View.GONE);
      noteLabel.setVisibility(View.GONE);
      rootView.findViewById(R.id.note_divider).setVisibility(View.GONE);
    }
  }

  private void bindTemperature() {
    // This unit preference decides both the temperature conversion and the suffix.
    UnitType unitType = Preferences.getUnitForAltRegion();

    Double avgTemp = null;
    String strAvgTemp = "";

    Double minTemp = workout.getTemperatureMin();
    Double maxTemp = workout.getTemperatureMax();

    // The average is the midpoint of min and max in Celsius: min 10 and max 15 give 12.5, which
    // under the imperial unit is converted before one-decimal formatting. If either bound is
    // missing, avgTemp stays null and the placeholder is shown, still followed by the unit suffix.
    if (minTemp != null && maxTemp != null) {
      avgTemp = (maxTemp + minTemp) / 2;
      strAvgTemp = Utils.formatOneDecimal(
          unitType == UnitType.IMPERIAL ? Utils.celsiusToFahrenheit(avgTemp.floatValue()) : avgTemp.doubleValue()
      );
    }

    String units = getString(
        unitType == UnitType.IMPERIAL ? R.string.settings_units_f : R.string.settings_units_c
    );

    String formattedText = strAvgTemp + units;

    temperatureText.setText(avgTemp == null ? placeholderText + units : formattedText);
  }

  private void bindElapsed() {
    DateTime start = workout.getStartDateTime();
    DateTime finish = workout.getEndDateTime();
    if (start != null && finish != null) {
      // Subtracting the start millis from the finish DateTime leaves a DateTime whose millis equal
      // the elapsed time; 3,725,000 ms becomes 3725 seconds for formatDuration.
      DateTime difference = finish.minus(start.getMillis());
      long duration = difference.getMillis() / 1000;
      String formatted = Utils.formatDuration(duration, "%01d:%02d:%02d");
      elapsedText.setText(formatted);
    } else {
      elapsedText.setText(placeholderText);
    }
  }

  /**
   * Caches every view that the bind and map methods touch; calling any of those methods before
   * onCreateView would find these fields still null.
   */
  private void findViews() {
    mapToggleView = rootView.findViewById(R.id.map_toggle);
    expandedPanel = rootView.findViewById(R.id.expanded_panel);
    dateText = (TextView) rootView.findViewById(R.id.workout_date);
    temperatureText = (TextView) rootView.findViewById(R.id.workout_temp);
    titleText = (TextView) rootView.findViewById(R.id.workout_title);
    durationText = (TextView) rootView.findViewById(R.id.duration_text);
    distanceText = (TextView) rootView.findViewById(R.id.distance_text);
    ascentText = (TextView) rootView.findViewById(R.id.ascent_text);
    avgSpeedText = (TextView) rootView.findViewById(R.id.speed_text);
    maxSpeedText = (TextView) rootView.findViewById(R.id.max_speed_text);
    elapsedText = (TextView) rootView.findViewById(R.id.elapsed_time_text);
    caloriesText = (TextView) rootView.findViewById(R.id.calories_text);
    avgCadenceText = (TextView) rootView.findViewById(R.id.avg_cadence_text);
    maxCadenceText = (TextView) rootView.findViewById(R.id.max_cadence_text);
    avgHeartRateText = (TextView) rootView.findViewById(R.id.avg_heart_rate_text);
    maxHeartRateText = (TextView) rootView.findViewById(R.id.max_heart_rate_text);
    noteText = (TextView) rootView.findViewById(R.id.note_text);
    noteLabel = (TextView) rootView.findViewById(R.id.note_label);
    cadenceContainer = rootView.findViewById(R.id.cadence_container);
    heartRateContainer = rootView.findViewById(R.id.heart_rate_container);

    mapToggleView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleMapExpanded();
      }
    });

  }

  /**
   * Used when a workout has no route points. The toggle area loses its click listener so it cannot
   * be collapsed, the hint is hidden, the summary column weight becomes 4, and the toolbar, toggle
   * area and expanded panel fill their parent with no side margins.
   */
  private void expandMap() {
    mapToggleView.setOnClickListener(null);

    mapToggleView.setBackgroundColor(
        ContextCompat.getColor(getContext(), R.color.avocado_alt2)
    );
    // hide hint
    rootView.findViewById(R.id.toggle_hint).setVisibility(View.GONE);

    ((LinearLayout.LayoutParams) rootView.findViewById(R.id.summary_column).getLayoutParams()).weight = 4;
    rootView.findViewById(R.id.detail_toolbar).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    mapToggleView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    ((FrameLayout.LayoutParams) mapToggleView.getLayoutParams()).leftMargin = 0;
    ((FrameLayout.LayoutParams) mapToggleView.getLayoutParams()).rightMargin = 0;

    expandedPanel.setVisibility(View.VISIBLE);
    expandedPanel.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
  }

  /**
   * Picks the bottom padding so the route stays clear of the toggle area. With mapPadding 16, a
   * toggle 500 px tall and a map 400 px tall, 500+32 > 400, so mapBottomPadding is used; otherwise
   * the toggle's measured height is used. The camera then moves to the bounds of all points with a
   * 30 dp margin.
   */
  private void fitMapToTrack() {
    if (googleMap == null || trackPoints == null) {
      //nothing to zoom to
      return;
    }
    if (mapToggleView.getMeasuredHeight() + (2 * mapPadding)
        > mapFragment.getView().getHeight()) {
      googleMap.setPadding(mapPadding, mapPadding, mapPadding, mapBottomPadding);
    } else {
      googleMap.setPadding(mapPadding, mapPadding, mapPadding, mapToggleView.getMeasuredHeight());
    }
    int pad = (int) Utils.dpToPx(30f, getContext());
    LocationUtils.moveCameraToBounds(googleMap, LocationUtils.boundsFromLatLngs(trackPoints), pad);
  }

  private void loadTrack(String workoutId) {
    // Returns at once unless the workout exists and its locations are synced, so trackPoints then
    // keeps its earlier value.
    if (workout == null || workout.getLocationSynced() == null || !workout.getLocationSynced()) {
      return;
    }
    trackPoints = new ArrayList<>();
    // Points come in ascending timestamp order, so the first and last entries become the start and
    // end markers in drawRoute.
    List<LocationData> coords = VDDbHelper.getLocationDataDao().queryBuilder()
        .where(LocationDataDao.Properties.workoutId.eq(workoutId))
        .orderAsc(LocationDataDao.Properties.timestamp)
        .list();

    if (coords != null && coords.size() > 0) {
      // Reset on each load so the maximum covers only this query; because the test is a strict >,
      // the first point to reach the maximum keeps the peak.
      maxAltitude = 0;
      for (LocationData loc : coords) {
        Integer altitude = loc.getAltitude();
        if (altitude > (maxAltitude)) {
          maxAltitude = altitude;
          peakLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
        }
        Double lat = loc.getLatitude();
        Double lon = loc.getLongitude();
        trackPoints.add(new LatLng(lat, lon));
      }
    }
    // An empty result expands the summary panel instead of drawing; otherwise drawing starts,
    // though drawRoute and addPeakMarker skip until the polyline and the map exist.
    if (trackPoints == null || trackPoints.size() == 0) {
      // no route points: let the summary panel fill the view
      expandMap();
    } else {
      drawRoute(trackPoints);
      addPeakMarker();
    }
  }


  /**
   * The visibility of expandedPanel is the toggle state. Showing the panel turns off map gestures
   * and makes any map tap call this method again, which hides the panel, restores the 10 dp side
   * margins and the gestures, and removes the tap listener.
   */
  private void toggleMapExpanded() {
    if (expandedPanel.getVisibility() == View.VISIBLE) {
      // Hide the expanded panel
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mapToggleView.getLayoutParams();
      params.leftMargin = (int) Utils.dpToPx(10f, getContext());
      params.rightMargin = (int) Utils.dpToPx(10f, getContext());

      expandedPanel.setVisibility(View.GONE);
      //reenable map interaction
      googleMap.getUiSettings().setAllGesturesEnabled(true);
      googleMap.setOnMapClickListener(null);
    } else {
      // Show the expanded panel
      //Set the margin left and right to 0 then make the panel visible.
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mapToggleView.getLayoutParams();
      params.leftMargin = 0;
      params.rightMargin = 0;

      expandedPanel.setVisibility(View.VISIBLE);
      //disable map interaction
      googleMap.getUiSettings().setAllGesturesEnabled(false);
      googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
          toggleMapExpanded();
        }
      });
    }
    //adjust map zoom after layout recalculates size
    mapToggleView.post(new Runnable() {
      public void run() {
        fitMapToTrack();
      }
    });
  }

  /**
   * Draws the view_peak layout, with the peak altitude as its text, into a bitmap and places it
   * centred on peakLocation; it needs both a peak and a map.
   */
  private void addPeakMarker() {
    if (peakLocation == null || googleMap == null) {
      return;
    }
    View marker = getLayoutInflater().inflate(R.layout.view_peak, null);
    TextView number = (TextView) marker.findViewById(R.id.num_txt);
    number.setText(Utils.formatDistance(maxAltitude));
    googleMap.addMarker(new MarkerOptions()
        .flat(false)
        .icon(BitmapDescriptorFactory.fromBitmap(Utils.viewToBitmap(marker)))
        .anchor(0.5f, 0.5f)
        .rotation(0f)
        .position(peakLocation));
  }

}
