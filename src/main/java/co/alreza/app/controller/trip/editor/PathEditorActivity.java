/*
 * Activity for editing a route's ordered stops on a map and returning the edited route as JSON. It
 * reads the route from the launch intent, or starts a new one, and fills a draggable list in which
 * every row without a title acts as an empty placeholder. Tapping a row enters an edit mode. There
 * the user picks a place from autocomplete suggestions, or pans the map and reverse-geocodes its
 * centre, and the choice is built up in searchStop. Committing copies searchStop into the row and
 * calls requestDirections, whose task reports back through onDirectionReceived or
 * onDirectionFailed to redraw the polyline, markers and distance. The flags addingStop and
 * searchFromMap decide how the camera listeners and place callbacks treat each event.
 */
package co.alreza.app.controller.trip.editor;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.common.utils.PermissionUtils;
import co.alreza.app.common.utils.PolyUtil;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.adapter.ItemTouchHelperCallback;
import co.alreza.app.model.adapter.PlaceAutocompleteAdapter;
import co.alreza.app.model.adapter.RouteStopAdapter;
import co.alreza.app.model.adapter.StopInfoWindowAdapter;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.daocustomtype.Stops;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.jsonmodel.response.GeocodeResponse;
import co.alreza.app.model.jsonmodel.response.direction.DirectionResponse;
import co.alreza.app.model.manager.VDLastLocationListener;
import co.alreza.app.model.manager.VDLocationManager;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.server.VDCallBack;
import co.alreza.app.model.type.AppSeeEvents;

import com.appsee.Appsee;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives route results from GetRouteDirectionTask, Play services connection failures and the
 * map-ready signal, so one instance owns the map, the API client and the stop list together.
 */
public class PathEditorActivity extends AppCompatActivity implements
        OnDirectionGetListener, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback
{
    private final String logTag = PathEditorActivity.class.getSimpleName();

    private final int flagValueTwo = 2;
    /**
     * Number of rows the stop list shows when collapsed, and the row count above which a growing
     * list stops animating.
     */
    private final int flagValueFour = 4;
    /**
     * Largest number of rows the list is ever sized for. Taller lists scroll inside that height.
     */
    private final int flagValueEight = 8;

    /**
     * Loaded from the intent, replaced by every successful direction result and serialized into
     * the activity result on save.
     */
    private Route route;
    private GoogleMap map;
    private GoogleApiClient apiClient;
    private PlaceAutocompleteAdapter placeAdapter;
    private AutoCompleteTextView searchInput;

    private View bottomLayout;
    private RecyclerView stopList;
    private RadioGroup planModeGroup;
    private RouteStopAdapter stopAdapter;

    private Polyline routePolyline;
    private PolylineOptions polylineOptions;

    /**
     * Rows shown by stopAdapter. A row with an empty title is a placeholder. The list is replaced
     * by the route's own stops when the intent carries any.
     */
    private Stops stops = new Stops();
    /**
     * Working copy of the row being edited, filled by place details, the camera target or reverse
     * geocoding. It is set to null once a commit finishes, and the place callbacks catch the
     * resulting null access.
     */
    private Stop searchStop = new Stop();
    /**
     * Last committed stop, or the only named stop. It seeds the working copy when an empty row is
     * edited and is cloned into the row on commit.
     */
    private Stop copiedStop = new Stop();

    private GetRouteDirectionTask directionTask;

    /**
     * Small-margin size in pixels, used as map padding on every side except while a route is being
     * fitted above the list.
     */
    private int mapPadding;
    /**
     * Row count recorded by updateStopCount, used to tell whether the list is growing.
     */
    private int lastStopCount;
    /**
     * Row under edit, or -1 when none. A commit pastes only when this is not -1.
     */
    private int editingIndex = -1;

    /**
     * True only between startEditingStop and commitStopEdit. While false, the camera and POI
     * listeners ignore events and back leaves the screen.
     */
    private boolean addingStop = false;
    /**
     * True when the stop position comes from the map camera rather than from a suggestion. Camera
     * moves and POI taps set it, and a suggestion click clears it.
     */
    private boolean searchFromMap = false;
    private boolean newStop = false;

    private String planMode = "driving";
    /**
     * Empty until the first successful route. Afterwards it holds the mode that produced it, for
     * onDirectionFailed to restore.
     */
    private String savedPlanMode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_editor);

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle. The two
        // Places APIs serve autocomplete and place-detail lookups.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.frag_map);
        // The map arrives later in onMapReady. Until then map is null, and updatePlaceAdapter
        // checks for that.
        mapFragment.getMapAsync(this);

        // The route is parsed inside a database session, and the stop list is built afterwards on
        // the UI thread.
        loadRouteFromIntent();

        mapPadding = getResources().getDimensionPixelSize(R.dimen.small_margin);
        bottomLayout = findViewById(R.id.cl_stop_list);
        searchInput = (AutoCompleteTextView) findViewById(R.id.edt_search);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // For the search key, setting the text to itself fires the text listeners and
                // filtering again, and the key press is consumed. Other actions fall through to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    searchInput.setText(searchInput.getText());
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Runs once per burst of typing: the first non-empty text swaps the search icon
                // for a clear icon and shows the clear frame.
                if (findViewById(R.id.frm_search_clear).getVisibility() == View.GONE && !TextUtils.isEmpty(searchInput.getText()))
                {
                    ((ImageView) findViewById(R.id.img_search)).setImageResource(R.drawable.ic_content_clear);
                    findViewById(R.id.frm_search_clear).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // When the text becomes empty while the clear frame is showing, clearSearch
                // restores the icon. Its own setText("") fires this listener again, but the frame
                // is gone by then, so nothing recurses.
                if (TextUtils.isEmpty(editable) && findViewById(R.id.frm_search_clear).getVisibility() == View.VISIBLE)
                {
                    clearSearch();
                }
                else if (!TextUtils.isEmpty(editable))
                {
                    // Any typed text hides the stop info card and the centre pin until a new place
                    // is resolved.
                    findViewById(R.id.floating_layout).setVisibility(View.GONE);
                    findViewById(R.id.img_point).setVisibility(View.GONE);
                }
            }
        });
        searchInput.setOnItemClickListener(suggestionClickListener);
        planModeGroup = (RadioGroup) findViewById(R.id.radio_group_route_model);

        applyElevation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // After the location permission flow succeeds, the camera moves to the user's position at
        // zoom 15 only when there is no saved path to show. The autocomplete bounds are then
        // rebuilt from the new view.
        if (requestCode == PermissionUtils.REQUEST_LOCATION)
        {
            if (resultCode == RESULT_OK)
            {
                VDLocationManager.getInstance().requestLastLocation(new VDLastLocationListener()
                {
                    @Override
                    public void onLastLocationReceived(Location location)
                    {
                        if (route == null || TextUtils.isEmpty(route.getEncodedPath()))
                        {
                            LocationUtils.animateCameraToCurrentLocation(map, 15);
                        }
                        updatePlaceAdapter();
                    }
                });
            }
        }
    }

    private void applyElevation()
    {
        // setElevation exists only from Lollipop, so older devices keep flat layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            bottomLayout.setElevation(Utils.dpToPx(5, this));
            findViewById(R.id.floating_layout).setElevation(Utils.dpToPx(5, this));
        }
    }

    public void onAddStopCancel(View view)
    {
        commitStopEdit(false);
    }

    public void onAddStopSaved(View view)
    {
        commitStopEdit(true);
    }

    public void onRestTextButtonClick(View view)
    {
        clearSearch();
    }

    public void onSearchLeftButtonClick(View view)
    {
        if (!TextUtils.isEmpty(searchInput.getText()))
        {
            clearSearch();
        }
    }

    public void onBottomLayoutClick(View view)
    {
        adjustStopListHeight();
    }

    /**
     * Leaves without setResult, so the caller receives the default cancelled result and no route.
     */
    public void onEditPathCancel(View view)
    {
        route = null;
        stops = null;
        ActivityUtils.finishWithTransition(this);
    }

    public void onEditPathSaved(View view)
    {
        // Distance is checked first, so a short route shows the dialog even when enough stops are
        // named. Otherwise the route is saved only with two or more named stops, and nothing
        // happens with fewer.
        if (route.getDistance() < 1)
        {
            ActivityUtils.showMessageDialog(this,
                    getString(R.string.err_path_too_short),
                    getString(R.string.path_too_short_msg));
        }
        else if (countNamedStops() > 1)
        {
            saveAndFinish();
        }
    }

    /**
     * Toggles the rest-stop checkbox inside the clicked row, so tapping anywhere on the row flips
     * it.
     */
    public void onMarkAsRestStopClick(View view)
    {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_rest_stop);
        if (checkBox.isChecked())
        {
            checkBox.setChecked(false);
        }
        else
        {
            checkBox.setChecked(true);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map = googleMap;
        map.setMapStyle(new MapStyleOptions(
                getResources().getString(R.string.map_style_is_empty)));
        // Equal padding keeps markers and fitted bounds off the screen edges.
        map.setPadding(mapPadding, mapPadding, mapPadding, mapPadding);
        map.setInfoWindowAdapter(new StopInfoWindowAdapter(this));

        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
        {
            @Override
            public void onMapLoaded()
            {
                // An existing path is decoded and drawn, markers are added and the camera fits the
                // route bounds. Without a path, the camera goes to the last known location when
                // there is one.
                if (route != null && !TextUtils.isEmpty(route.getEncodedPath()))
                {
                    resetPolyline();
                    routePolyline.setPoints(PolyUtil.decode(route.getEncodedPath()));
                    // The route's full stop count is passed as the named count, which only decides
                    // whether markers are numbered by raw index.
                    addStopMarkers(route.getStops().size());

                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(route.getLatLngBounds(), (int) getResources().getDimension(R.dimen.big_margin)));
                }
                else if (VDLocationManager.getInstance().getLastLocation() != null)
                {
                    LocationUtils.animateCameraToCurrentLocation(map, 15);
                }
                // The autocomplete adapter needs the map's visible region, so it is built only
                // after the map has loaded.
                updatePlaceAdapter();
            }
        });

        map.setOnPoiClickListener(new GoogleMap.OnPoiClickListener()
        {
            @Override
            public void onPoiClick(PointOfInterest pointOfInterest)
            {
                // A POI tap during editing only moves the camera there. The camera-idle listener
                // then reverse-geocodes the new centre.
                if (addingStop)
                {
                    searchFromMap = true;
                    LocationUtils.animateOrMoveCamera(pointOfInterest.latLng, map, 17, false);
                }
            }
        });

        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener()
        {
            @Override
            public void onCameraIdle()
            {
                // Geocoding waits until the camera stops, so a pan sends one request instead of
                // one per frame.
                if (searchFromMap) reverseGeocodeCenter();
            }
        });

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
        {
            @Override
            public void onCameraChange(CameraPosition cameraPosition)
            {
                if (!addingStop)
                {
                    return;
                }

                if (searchFromMap)
                {
                    // Keeps the working stop's coordinate on the camera centre, which
                    // reverseGeocodeCenter later sends to the geocoder.
                    searchStop.setCoordinate(cameraPosition.target);
                }
            }
        });

        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener()
        {
            @Override
            public void onCameraMove()
            {
                if (!addingStop)
                {
                    return;
                }

                // The first move after a suggestion pick, with the flag false, leaves the info
                // card showing. The flag is then set, so later pans hide the card and count as map
                // picks.
                if (searchFromMap)
                {
                    findViewById(R.id.floating_layout).setVisibility(View.GONE);
                    findViewById(R.id.img_point).setVisibility(View.GONE);
                }
                searchFromMap = true;
            }
        });

        // Kept for resetPolyline, which adds a fresh empty polyline from these options after every
        // map.clear().
        polylineOptions = new PolylineOptions()
                .color(getResources().getColor(R.color.plain_route))
                .width(getResources().getDimension(R.dimen.path_stroke_weight))
                .geodesic(true);
    }

    public void onCarModeButtonClick(View view)
    {
        planMode = "driving";
        // A mode change re-requests directions at once. On failure the previous working mode is
        // restored.
        requestDirections();
    }

    public void onWalkModeButtonClick(View view)
    {
        planMode = "walking";
        requestDirections();
    }

    private void updatePlanModeRadio()
    {
        // Callers include the database-session runnable and the direction-failure callback, so the
        // radio change is posted to the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Only "walking" selects the walk button. Every other mode shows as car.
                switch (planMode)
                {
                    case "walking":
                        planModeGroup.check(R.id.radio_walk_only);
                        break;
                    default:
                        planModeGroup.check(R.id.radio_car_only);
                        break;
                }
            }
        });
    }

    private AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            // Clearing the flag makes the place-details callback fill the name, address and
            // coordinate from the chosen place.
            searchFromMap = false;
            final String placeId = String.valueOf(placeAdapter.getPrediction(position).getPlaceId());
            searchInput.setText(searchInput.getText());
            fetchPlaceById(placeId);
            ActivityUtils.hideKeyboard(PathEditorActivity.this);
        }
    };

    @Override
    public void onBackPressed()
    {
        // During editing, back cancels the edit instead of closing the screen.
        if (addingStop)
        {
            commitStopEdit(false);
        }
        else
        {
            ActivityUtils.finishWithTransition(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Only a running task is cancelled. A pending or finished one is left alone.
        if (directionTask != null && directionTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            directionTask.cancel(true);
            VDLog.logDebug("TAG", "cancel task");
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        VDLog.logDebug(logTag, "onConnectionFailed: " + connectionResult);
    }

    @Override
    public void onDirectionReceived(final Route result, final List<LatLng> simpleRoute, final List<Stop> stops)
    {
        // Distances are copied into the rows before the UI work, and the route itself is swapped
        // immediately.
        route = result;
        applyDistances(stops);

        // The result may arrive off the UI thread, so all map changes are posted to it.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Remembered as the last mode that produced a route, so onDirectionFailed can fall
                // back to it.
                savedPlanMode = planMode;

                resetPolyline();
                // The bottom padding is raised to the list's height while the fit-bounds update is
                // created, so the route is framed above the list. The equal padding is then
                // restored.
                map.setPadding(mapPadding, mapPadding,
                        mapPadding, bottomLayout.getHeight());
                routePolyline.setPoints(simpleRoute);
                addStopMarkers(stops.size());
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(route.getLatLngBounds(), (int) getResources().getDimension(R.dimen.big_margin)));
                map.setPadding(mapPadding, mapPadding,
                        mapPadding, mapPadding);
                updateDistanceText();
            }
        });
    }

    @Override
    public void onDirectionFailed(DirectionResponse result)
    {
        // Shows a dialog for the failure. When a mode has worked before, it becomes the current
        // mode again and the radio follows.
        showDirectionStatus(result.getStatus(), result.getAvailable_travel_modes());

        if (!TextUtils.isEmpty(savedPlanMode))
        {
            planMode = savedPlanMode;
            updatePlanModeRadio();
            savedPlanMode = planMode;
        }
    }

    private void loadRouteFromIntent()
    {
        VDDbHelper.getAsyncSession().runInTx(new Runnable()
        {
            @Override
            public void run()
            {
                // Raw JSON of a Route, written back under the same key in saveAndFinish.
                final String routeJson = getIntent().getStringExtra("com.topeak.panobikeplus.INTENT_EXTRA_ROUTE");

                // No JSON starts a blank route. Otherwise the saved stops and mode are restored,
                // and a missing mode falls back to "driving".
                if (TextUtils.isEmpty(routeJson))
                {
                    route = Route.newRoute();
                }
                else
                {
                    route = VDApplication.gson.fromJson(routeJson, Route.class);
                    if (route.getStops() != null)
                    {
                        stops = route.getStops();
                    }
                    planMode = TextUtils.isEmpty(route.getPlanMode()) ? "driving" : route.getPlanMode();
                    updatePlanModeRadio();
                }

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setupStopList();
                    }
                });
            }
        });
    }

    private void setupStopList()
    {
        // Row taps open the editor, dismissals remove the row and reorders re-route, so every list
        // change goes through this activity.
        stopAdapter = new RouteStopAdapter(this)
        {
            @Override
            public void onStopClick(int position)
            {
                startEditingStop(position);
            }

            @Override
            public void onItemDismiss(int position)
            {
                super.onItemDismiss(position);
                removeStop(position);
            }

            @Override
            public void onStopsReordered()
            {
                requestDirections();
            }
        };

        stopList = (RecyclerView) findViewById(R.id.rv_stop_list);

        // An empty route gets two blank rows, start and end. A loaded route gets a trailing blank
        // row if every row is named.
        if (stops.size() == 0)
        {
            for (int i = 0; i < 2; i++)
            {
                stops.add(new Stop());
            }
        }
        else
        {
            appendEmptyStopIfFull();
        }

        stopList.setAdapter(stopAdapter);
        stopList.setLayoutManager(new LinearLayoutManager(this));
        ItemTouchHelper.Callback callback =
                new ItemTouchHelperCallback(stopAdapter);
        ((ItemTouchHelperCallback) callback).setSwipeEnabled(false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(stopList);

        stopAdapter.setStops(stops);
        // The list starts at min(rows, 4) rows high. For example, 6 rows give a 4-row list.
        updateStopCount(stops.size() <= flagValueFour ?
                stops.size() : flagValueFour);
        updateDistanceText();
    }

    private void updateStopCount(int stopCount)
    {
        animateStopListHeight(stopCount);
        // The full row count is recorded, not the clamped one passed in, so later growth is
        // compared against real rows.
        lastStopCount = stops.size();
    }

    private void animateStopListHeight(int stopCount)
    {
        // When the list grows past four rows, the height stays as it is. For example, going from 4
        // to 5 rows returns early and the list scrolls instead.
        if (lastStopCount < stopCount && stopCount > flagValueFour)
        {
            return;
        }

        // Clamped so that 10 rows animate to 8 item heights.
        if (stopCount > flagValueEight)
        {
            stopCount = flagValueEight; // Maximum visible item is flagValueEight.
        }
        animateHeight(stopList, (int) (getResources()
                .getDimension(R.dimen.list_item_max_height) * stopCount));
    }

    /**
     * Toggles between a collapsed height of up to 4 rows and an expanded height of up to 8 rows.
     * With 6 rows of height H, collapsed is 4H and full is 6H. A list at 4H expands to 6H, and a
     * list at 6H collapses to 4H. With 3 rows both values are 3H, so nothing moves. A zero-height
     * list never expands.
     */
    private void adjustStopListHeight()
    {
        int originalHeight = (int) (getResources()
                .getDimension(R.dimen.list_item_max_height) *
                (stops.size() <= flagValueFour ? stops.size() : flagValueFour));
        int allStopsHeight = (int) (getResources()
                .getDimension(R.dimen.list_item_max_height) * stops.size());
        int adjustedHeight = (int) (getResources()
                .getDimension(R.dimen.list_item_max_height) * flagValueEight);
        int fullStopHeight = adjustedHeight <= allStopsHeight ? adjustedHeight : allStopsHeight;

        boolean expand = fullStopHeight > stopList.getHeight()
                && stopList.getHeight() > 0;
        animateHeight(stopList, expand ? fullStopHeight
                : originalHeight >= allStopsHeight ?
                allStopsHeight : originalHeight);
    }

    private void updateDistanceText()
    {
        ((TextView) findViewById(R.id.txt_distance))
                .setText(Utils.formatDistanceTwoDecimals(route.getDistance()));
    }

    /**
     * Counts rows with a title. Each empty row's index goes to the adapter, so the last empty row
     * becomes the placeholder, and with no empty row the old placeholder position is kept.
     */
    private int countNamedStops()
    {
        int namedStopCount = 0;

        for (int i = 0; i < stops.size(); i++)
        {
            if (!TextUtils.isEmpty(stops.get(i).getTitle()))
            {
                namedStopCount++;
            }
            else
            {
                stopAdapter.setPlaceholderPosition(i);
            }
        }

        return namedStopCount;
    }

    private void resetPolyline()
    {
        // Removes every marker and polyline, so callers must re-add markers after this.
        map.clear();
        routePolyline = map.addPolyline(polylineOptions);
    }

    /**
     * The first row gets a round marker and later named rows get numbered view markers. With more
     * than one named stop, rows after the placeholder are numbered one lower to skip it. For
     * example, rows [A, empty, B, C] label B "1" and C "2". With a single named stop the label is
     * its row index.
     */
    private void addStopMarkers(int namedStopCount)
    {
        for (int i = 0; i < stops.size(); i++)
        {
            final Stop stop = stops.get(i);

            if (!TextUtils.isEmpty(stop.getTitle()))
            {
                if (i == 0)
                {
                    map.addMarker(LocationUtils
                            .markerForStop(stop, R.drawable.round_marker));
                }
                else
                {
                    View stopIconView = getLayoutInflater()
                            .inflate(R.layout.icon_stop, null);
                    String markerTitle;
                    if (namedStopCount == 1)
                    {
                        markerTitle = String.valueOf(i);
                    }
                    else
                    {
                        markerTitle = String.valueOf(stopAdapter != null &&
                                stopAdapter.getPlaceholderPosition() != -1 &&
                                i > stopAdapter.getPlaceholderPosition() ? i - 1 : i);
                    }
                    ((TextView) stopIconView.findViewById(R.id.txt_marker_title))
                            .setText(markerTitle);
                    map.addMarker(LocationUtils.markerForStopView(stop, stopIconView));
                }
            }
        }
    }

    /**
     * Keeps one blank row at the end to add the next stop: once every row is named, a new empty
     * row is appended, marked as placeholder, and the list grows and scrolls to it.
     */
    private void appendEmptyStopIfFull()
    {
        int namedStopCount = countNamedStops();
        if (namedStopCount == stops.size())
        {
            stopAdapter.setPlaceholderPosition(stops.size());
            stops.add(new Stop());
            updateStopCount(stops.size());
            stopAdapter.notifyDataSetChanged();
            stopList.scrollToPosition(stops.size() - 1);
        }
    }

    private void removeStop(final int position)
    {
        // With only two rows the row is blanked instead of removed, so the list never drops below
        // two rows.
        if (stops.size() == 2)
        {
            stops.set(position, new Stop());
        }
        else
        {
            stops.remove(position);
            updateStopCount(stops.size());
        }
        // Re-checks for a trailing blank row, refreshes the list and re-routes with the remaining
        // stops.
        appendEmptyStopIfFull();
        stopAdapter.notifyDataSetChanged();
        requestDirections();
    }

    private void pasteStop(final int position)
    {
        try
        {
            if (copiedStop == null) return;
            // A clone is stored, so later edits to copiedStop do not reach the row.
            final Stop stop = (Stop) copiedStop.clone();
            stops.set(position, stop);

            stopAdapter.notifyItemChanged(position);
            appendEmptyStopIfFull();
            requestDirections();

            Map<String, Object> eventProperties = new HashMap<>();
            // The analytics event records a text pick when the stop has a place id and a map pick
            // when it does not.
            eventProperties.put("by", TextUtils.isEmpty(stop.getPlaceId()) ? "Map" : "Text");
            Appsee.addEvent(AppSeeEvents.chooseStopBy, eventProperties);
        }
        catch (CloneNotSupportedException | NullPointerException e)
        {
            VDLog.logError(logTag, e.getMessage());
        }
    }

    private void startEditingStop(int position)
    {
        // Without location permission, this only asks for it, and the row is not opened for
        // editing.
        if (!PermissionUtils.hasLocationPermission())
        {
            PermissionUtils.requestLocationPermission(this);
        }
        else
        {
            addingStop = true;

            enterStopEditMode();
            editingIndex = position;
            // An empty row starts from a clone of the last committed stop, so the camera opens
            // near it. A named row starts from a clone of itself.
            newStop = (TextUtils.isEmpty(stops.get(position).getTitle()));

            try
            {
                searchStop = (Stop) (newStop ? copiedStop.clone() : stops.get(position).clone());
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(searchStop.getTitle()))
            {
                // Zoom 17 centres on the row's own stop, while 15 gives a wider view around the
                // copied stop for a new row. The info card is shown only when editing an existing
                // stop.
                LocationUtils.animateOrMoveCamera(new LatLng(searchStop.getCoordinate().getLat(), searchStop.getCoordinate().getLng()), map,
                        !TextUtils.isEmpty(stops.get(position).getTitle()) ? 17 : 15, false);
                if (!newStop)
                {
                    showStopInfo(searchStop);
                }
            }
        }
    }

    private void requestDirections()
    {
        // No named stop leaves the map untouched. One named stop cannot form a route, so it
        // becomes the copied stop, the map shows just its marker and the distance is set to 0.
        int namedStopCount = countNamedStops();
        if (namedStopCount == 0)
        {
            return;
        }
        else if (namedStopCount == 1)
        {
            for (Stop stop : stops)
            {
                if (!TextUtils.isEmpty(stop.getTitle()))
                {
                    copiedStop = stop;
                    LocationUtils.animateOrMoveCamera(new LatLng(copiedStop.getCoordinate().getLat(), copiedStop.getCoordinate().getLng()), map, 17, false);
                    resetPolyline();
                    addStopMarkers(namedStopCount);
                    route.setDistance(0.0);
                    updateDistanceText();
                    return;
                }
            }
        }

        // With two or more named rows the task gets the route, all rows including the empty one,
        // the placeholder position and the mode. It answers through onDirectionReceived or
        // onDirectionFailed.
        directionTask = new GetRouteDirectionTask(this, this);
        directionTask.execute(route, stops, stopAdapter.getPlaceholderPosition(), planMode);
    }

    private void saveAndFinish()
    {
        // The blank placeholder row is dropped before saving, so only named stops are stored.
        if (stopAdapter.getPlaceholderPosition() != -1)
        {
            stops.remove(stopAdapter.getPlaceholderPosition());
        }

        route.setStops(stops);
        route.setPlanMode(planMode);
        final Intent result = new Intent();
        // The updated route goes back as JSON under the key it arrived with.
        result.putExtra("com.topeak.panobikeplus.INTENT_EXTRA_ROUTE",
                VDApplication.gson.toJson(route));
        setResult(RESULT_OK, result);
        ActivityUtils.finishWithTransition(this);
    }

    private void showDirectionStatus(String result, List<String> availableModes)
    {
        // The mode check comes before the status. For example, "walking" must appear as "WALKING"
        // in the list of available modes, and a missing or empty list also shows the
        // mode-unavailable dialog.
        if (availableModes == null || availableModes.size() == 0 || !availableModes.contains(planMode.toUpperCase()))
        {
            ActivityUtils.showMessageDialog(this,
                    getString(R.string.err_travel_mode_unavailable),
                    getString(R.string.dir_status_mode_unavailable));
            return;
        }

        // These are direction service status strings. Any other status gets the generic dismiss
        // dialog.
        switch (result)
        {
            case "NOT_FOUND":
            case "ZERO_RESULTS":
                ActivityUtils.showMessageDialog(this,
                        getString(R.string.err_cannot_find_direction),
                        getString(R.string.dir_status_zero_results));
                break;
            case "MAX_ROUTE_LENGTH_EXCEEDED":
                ActivityUtils.showMessageDialog(this,
                        getString(R.string.err_cannot_find_direction),
                        getString(R.string.dir_status_max_length_exceeded));
                break;
            default:
                ActivityUtils.showDismissDialog(this);
        }
    }

    /**
     * The result holds one stop per named row, in row order. For example, rows [A, empty, B] with
     * results [a, b] give A the distance of a and B that of b. The result must have at least as
     * many entries as there are named rows.
     */
    private void applyDistances(List<Stop> resultStops)
    {
        int resultStopPosition = 0;
        for (int i = 0; i < stops.size(); i++)
        {
            if (!TextUtils.isEmpty(stops.get(i).getTitle()))
            {
                stops.get(i).setDistance(resultStops.get(resultStopPosition).getDistance());
                resultStopPosition++;
            }
        }
    }

    private void updatePlaceAdapter()
    {
        // Needs the map's projection, so nothing happens before the map is ready. The new adapter
        // limits suggestions to the visible region at the time of the call.
        if (map == null) return;

        placeAdapter = new PlaceAutocompleteAdapter(this, R.layout.list_item_place,
                apiClient, map.getProjection().getVisibleRegion().latLngBounds,
                null);
        searchInput.setAdapter(placeAdapter);
    }

    private void showStopInfo(Stop stop)
    {
        if (stop == null) return;

        ((TextView) findViewById(R.id.txt_stop_title)).setText(stop.getTitle());
        ((TextView) findViewById(R.id.txt_stop_address)).setText(stop.getSubtitle());
        // The info card and centre pin show only in edit mode, so a late callback after a commit
        // hides them.
        if (addingStop)
        {
            findViewById(R.id.img_point).setVisibility(View.VISIBLE);
            findViewById(R.id.floating_layout).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.img_point).setVisibility(View.GONE);
            findViewById(R.id.floating_layout).setVisibility(View.GONE);
        }
    }

    private void clearSearch()
    {
        ((ImageView) findViewById(R.id.img_search)).setImageResource(R.drawable.ic_search);
        findViewById(R.id.frm_search_clear).setVisibility(View.GONE);
        // This fires afterTextChanged with the clear frame already gone, so clearSearch does not
        // run again.
        searchInput.setText("");
    }

    private void enterStopEditMode()
    {
        // The list slides down by its own height, and once it is off screen the search bars appear
        // and the list is made invisible. The bottom frame and mode radio hide at once.
        bottomLayout.animate().translationY(bottomLayout.getHeight())
                .withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        findViewById(R.id.rl_enter_search).setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_search_top).setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.INVISIBLE);
                    }
                });
        findViewById(R.id.cl_bottom_frame).setVisibility(View.GONE);
        findViewById(R.id.radio_group_route_model).setVisibility(View.GONE);
    }

    private void commitStopEdit(final boolean commit)
    {
        // A commit needs the info card to be visible, which means a place was resolved. Otherwise
        // a toast is shown and edit mode stays on.
        if (commit && findViewById(R.id.floating_layout).getVisibility() == View.GONE)
        {
            Toast.makeText(this, getString(R.string.confirm_adding_stop_before_save), Toast.LENGTH_SHORT).show();
        }
        else
        {
            addingStop = false;

            clearSearch();
            findViewById(R.id.rl_search_top).setVisibility(View.GONE);
            findViewById(R.id.rl_enter_search).setVisibility(View.GONE);
            findViewById(R.id.floating_layout).setVisibility(View.GONE);
            findViewById(R.id.img_point).setVisibility(View.GONE);

            bottomLayout.setVisibility(View.VISIBLE);
            // The paste waits until the slide-up finishes. On commit the working stop becomes the
            // copied stop and is cloned into the edited row. Cancel only restores the UI.
            bottomLayout.animate().translationY(0).withEndAction(new Runnable()
            {
                @Override
                public void run()
                {
                    if (commit)
                    {
                        copiedStop = new Stop();
                        copiedStop = searchStop;
                        searchStop = null;
                        if (editingIndex != -1)
                        {
                            pasteStop(editingIndex);
                        }
                        editingIndex = -1;
                    }
                }
            });
            findViewById(R.id.cl_bottom_frame).setVisibility(View.VISIBLE);
            findViewById(R.id.radio_group_route_model).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Call Places API Place Detail to fetch place information.
     * The Place ID passed in the parameter is from Autocomplete.
     *
     * @param placeId the Place ID from autocomplete result.
     */
    private void fetchPlaceById(final String placeId)
    {
        // An empty id sends no request.
        if (TextUtils.isEmpty(placeId)) return;

        Places.GeoDataApi.getPlaceById(apiClient, placeId)
                .setResultCallback(placeDetailsCallback);
    }

    /**
     * Callback after getting place detail information.
     */
    private ResultCallback<PlaceBuffer> placeDetailsCallback = new ResultCallback<PlaceBuffer>()
    {
        @Override
        public void onResult(@NonNull PlaceBuffer result)
        {
            handlePlaceBuffer(result);
        }

        public void handlePlaceBuffer(PlaceBuffer places)
        {
            // The buffer is released on every path, including failure, so the place data is not
            // held.
            if (!places.getStatus().isSuccess()) {
                places.release();
                return;
            }

            try
            {
                if (places.getCount() > 0)
                {
                    Place place = places.get(0);
                    // Only a suggestion pick fills the name, address and coordinate and moves the
                    // camera to the place's viewport. A map pick keeps the geocoded values, and
                    // both keep the place id.
                    if (!searchFromMap)
                    {
                        searchStop.setCoordinate(place.getLatLng());
                        searchStop.setName(place.getName().toString());
                        searchStop.setAddress(place.getAddress().toString()
                                .replaceAll("Unnamed Road", ""));

                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(place.getViewport(), (int) getResources().getDimension(R.dimen.big_margin)));
                    }
                    showStopInfo(searchStop);
                    // Set after the card is shown, so it does not affect the displayed text.
                    searchStop.setPlaceId(place.getId());
                }
            }
            catch (NullPointerException e)
            {
                VDLog.logDebug(logTag, "currentSearchStop is clear");
            }

            places.release();
        }
    };

    private void reverseGeocodeCenter()
    {
        // Nothing to geocode before the camera has set a coordinate or after a commit has nulled
        // the working stop.
        if (searchStop == null || searchStop.getCoordinate() == null)
        {
            return;
        }

        // Sends the working coordinate, the device locale and the API key from resources. The
        // answer goes to geocodeCallback.
        Call<GeocodeResponse> geocodeCall = Server.googleApiServer.getGeocode(
                Utils.formatLatLng(searchStop.getCoordinate().getLatLng()),
                Utils.getLocaleTag(),
                getString(R.string.google_api_key));
        geocodeCall.enqueue(geocodeCallback);
    }

    private VDCallBack<GeocodeResponse> geocodeCallback = new VDCallBack<GeocodeResponse>(this, true)
    {

        @Override
        public void onResponse(Call<GeocodeResponse> call, Response<GeocodeResponse> response)
        {
            try
            {
                if (response.isSuccessful() && response.body() != null && response.body() instanceof GeocodeResponse)
                {
                    GeocodeResponse geocodeResponse = response.body();
                    if (geocodeResponse.getResults() != null && geocodeResponse.getResults().size() > 0)
                    {
                        String coordinateString = String.format("%s, %s",
                                Utils.formatDecimal(searchStop.getCoordinate().getLat(), 6),
                                Utils.formatDecimal(searchStop.getCoordinate().getLng(), 6));
                        GeocodeResponse.ResultsBean bestResult = geocodeResponse.getResults().get(0);
                        String formattedAddress = bestResult.getFormatted_address();
                        // An address containing "Unnamed Road" clears the address, name and place
                        // id. Otherwise the postal code and country names are cut out, empty comma
                        // pairs, a leading or trailing comma, a trailing US suffix and the listed
                        // prefix are removed, and the result is trimmed.
                        if (!formattedAddress.contains("Unnamed Road"))
                        {
                            formattedAddress = formattedAddress
                                    .replace(bestResult.getAddressNameByType("postal_code"), "")
                                    .replace(bestResult.getAddressNameByType("country"), "");

                            String[] unnecessaryRegex = {", , ", ",$", "^,", ", USA$", "〒 "};
                            for (String regex : unnecessaryRegex)
                            {
                                formattedAddress = formattedAddress.replaceAll(regex, "");
                            }
                            formattedAddress = formattedAddress.trim();
                            searchStop.setAddress(formattedAddress);

                            GeocodeResponse.ResultsBean secondResult = null;
                            if (geocodeResponse.getResults().size() > 1)
                            {
                                secondResult = geocodeResponse.getResults().get(1);
                            }

                            // The name and place id come from the first result that is a point of
                            // interest, checking only the top two results. The name is that
                            // result's first address component. Without one, both are cleared and
                            // only the address stays.
                            if (bestResult.getTypes().contains("point_of_interest"))
                            {
                                searchStop.setName(bestResult.getAddressComponents().get(0).getShortName());
                                searchStop.setPlaceId(bestResult.getPlace_id());
                            }
                            else if (secondResult != null && secondResult.getTypes().contains("point_of_interest"))
                            {
                                searchStop.setName(secondResult.getAddressComponents().get(0).getShortName());
                                searchStop.setPlaceId(secondResult.getPlace_id());
                            }
                            else
                            {
                                searchStop.setName("");
                                searchStop.setPlaceId("");
                            }
                        }
                        else
                        {
                            searchStop.setAddress("");
                            searchStop.setName("");
                            searchStop.setPlaceId("");
                        }
                        // The card refreshes even when the values were cleared, so the user sees
                        // that nothing usable was found.
                        showStopInfo(searchStop);
                    }
                }
            }
            catch (NullPointerException e)
            {
                VDLog.logDebug(logTag, "currentSearchStop is clear");
            }
        }

        @Override
        public void onFailure(Call<GeocodeResponse> call, Throwable t)
        {
            super.onFailure(call, t);
        }
    };

    /**
     * Animates the layout height from the current measured height to the target over 500 ms,
     * writing the height into the layout params and requesting layout on each frame.
     */
    private void animateHeight(final View view, int toHeight)
    {
        ValueAnimator mAnimator = new ValueAnimator();
        mAnimator.setObjectValues(view.getHeight(), toHeight);
        mAnimator.setDuration(500);

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Integer value = (Integer) animation.getAnimatedValue();
                view.getLayoutParams().height = value;
                view.requestLayout();
            }
        });

        mAnimator.start();
    }
}
