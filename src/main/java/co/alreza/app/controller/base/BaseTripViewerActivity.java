/*
 * Shows one saved trip read-only: a map with the route line and stop markers, an elevation chart
 * that drives readouts in the distance, speed and grade views, a photo pager, the description, the
 * rider name, a stops list and a view count. Subclasses supply the route and its texts through the
 * abstract hooks and call populateViews once data is ready. The route line is decoded on a worker
 * thread while the map loads asynchronously, and two volatile flags hold drawing back until both
 * have finished, in either order. A scroll view slides a bottom bar in and out, and the map panel
 * can be enlarged to nearly full screen, which locks scrolling and turns on map gestures.
 */
package co.alreza.app.controller.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.alreza.app.Config;
import co.alreza.app.R;
import co.alreza.app.common.AddReadMoreHandler;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.common.utils.PolyUtil;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.controller.elevation.ElevationController;
import co.alreza.app.controller.trip.MarkerController;
import co.alreza.app.controller.trip.viewer.GradeController;
import co.alreza.app.model.adapter.BasicPagerAdapter;
import co.alreza.app.model.adapter.MapInfoWindowAdapter;
import co.alreza.app.model.adapter.TripViewerStopsAdapter;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.daocustomtype.Stops;
import co.alreza.app.model.event.RouteUpdateEvent;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.socket.WebSocketManager;
import co.alreza.app.model.type.AppSeeEvents;
import co.alreza.app.ui.custom.animation.ResizeAnimation;
import co.alreza.app.ui.custom.glide.GlidePhotoCacheKey;
import co.alreza.app.ui.custom.scrollview.ResponsiveScrollView;
import co.alreza.app.ui.custom.viewmodel.chart.ElevationChart;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.app.ui.custom.viewpager.RadioGroupViewPager;
import co.alreza.app.ui.launch.LaunchActivity;
import co.alreza.app.ui.profile.ProfileActivity;

import com.appsee.Appsee;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The class receives the map through the map-ready callback and handles context menu selections.
 * getRoute is called afresh at each use rather than cached, so every step sees whatever route the
 * subclass holds at that moment.
 */
public abstract class BaseTripViewerActivity
        extends AppCompatActivity
        implements ContextMenuFragment.OnSelectionClickListener, OnMapReadyCallback {

    /**
     * Trip type from the launching intent. Together with tripEditorId and a photo path it builds
     * the server key of each photo. getStringExtra returns null when the extra is absent, which
     * replaces this empty default.
     */
    protected String routeTripType = "";

    /**
     * Id of the shown trip, read from the intent. Route update events for other ids are ignored.
     * It also names the socket channel left in finish and the resource passed to the share link.
     */
    protected String tripEditorId;

    /**
     * Photo entries for the pager. One containing the local marker has that prefix cut off and is
     * loaded as a file path, and any other entry is resolved to a presigned server URL. An empty
     * list yields a single placeholder page.
     */
    protected List<String> photoPaths = new ArrayList<>();

    /////////////////////////////////////////////////////////////////////
    //
    // Private properties
    //
    /////////////////////////////////////////////////////////////////////

    private GoogleMap map;

    /**
     * Main-thread handler for deferred UI work. onDestroy removes all of its pending callbacks, so
     * none run after the activity is gone.
     */
    private Handler handler = new Handler();
    /**
     * Marker moved by chart selection. It stays null until addStartMarker runs on a drawn route
     * with at least two stops.
     */
    private Marker startMarker;
    /**
     * Last marker the user clicked, kept so its info window can be closed whenever gestures are
     * reconfigured.
     */
    private Marker infoMarker;

    /**
     * Set by the map-loaded callback. It is volatile because routeDrawn is set on a worker thread
     * and drawRouteIfReady tests both flags from either thread.
     */
    private volatile boolean mapLoaded;

    /**
     * Written by the decode thread only after routePolylineOptions is assigned. Under the volatile
     * write rule, any thread that reads true here also sees those options.
     */
    private volatile boolean routeDrawn;

    private View bottomBar;

    /**
     * Flipped by the enlarge button; true while the map fills most of the screen.
     */
    private boolean panelExpanded;

    /**
     * Chart selection made before the start marker exists. addStartMarker then places the marker
     * here instead of at the first stop.
     */
    private LatLng highlightLatLng;

    private AddReadMoreHandler readMoreHandler;
    private ResponsiveScrollView scrollView;

    /**
     * Created lazily on the first showLoading(true). A hide request before that returns early
     * without creating it.
     */
    private LoadingDialog loadingDialog;
    private final boolean isEnabled = true;

    /**
     * Route line built off the main thread and added to the map again after each clear.
     */
    private PolylineOptions routePolylineOptions;

    /**
     * Created in onMapReady, so it is null until the map arrives.
     */
    private MarkerController markerController;

    private ElevationChart elevationChart;

    private TextView distanceText;
    private TextView speedText;
    private TextView gradeText;

    /////////////////////////////////////////////////////////////////////
    //
    // Events handling
    //
    /////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteRetrieved(RouteUpdateEvent updateEvent) {
        // Runs on the main thread. While no trip id is known, or the event is for another route,
        // nothing is refreshed.
        if (TextUtils.isEmpty(tripEditorId) || !tripEditorId.equals(updateEvent.getRouteId())) {
            return;
        }

        refreshRoute();
        VDLog.logDebug("BaseTripViewerActivity", "RouteUpdateEvent");
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Override parent methods
    //
    /////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_trip_viewer);

        // Get params from intent
        tripEditorId = getIntent().getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID");
        routeTripType = getIntent().getStringExtra("co.alreza.app.EXTRA_ROUTETRIP_TYPE");

        // The scroll view and bottom bar are bound first, because scroll callbacks and panel
        // changes use both.
        setupScrollView();
        bottomBar = findViewById(R.id.bottomBarLayout);
        readMoreHandler = new AddReadMoreHandler(this);

        // The chart and readout views are bound before refreshRoute and loadData, so listeners set
        // later find them.
        bindStatViews();

        // The map arrives asynchronously in onMapReady, so route drawing waits on mapLoaded rather
        // than on this call.
        setupMap();

        refreshRoute();

        loadData();
        incrementViews();
        // Registration comes last, after the first refresh and load, so update events only arrive
        // once ids and views are set.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Data is refreshed on every return to the screen, then the subclass resume hook runs,
        // then the options menu is rebuilt.
        refreshData();
        refreshOnResume();
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides any open loading dialog. When none was ever created, showLoading(false) returns
        // without creating one.
        showLoading(false);
        // A null token removes every pending runnable, including the delayed route draw, the stops
        // setup and queued photo loads.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        // While the loading panel is visible the screen refuses to close and shows an explaining
        // dialog instead. Otherwise it closes, leaves the trip's socket channel, lets the subclass
        // release resources and plays the fly-out transition.
        if (findViewById(R.id.loadingPanel).getVisibility() == View.VISIBLE) {
            //show dialog
            VDAlertDialog alertDialog = new VDAlertDialog(this);
            alertDialog.setMessage(getString(R.string.trip_viewer_loading_upload_not_complete));
            alertDialog.show();
        } else {
            super.finish();
            WebSocketManager.getWebSocketManager().leaveChannel(tripEditorId);
            releaseResources();
            overridePendingTransition(R.anim.nothing, R.anim.tripeditor_flyout);
        }
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Internal logic
    //
    /////////////////////////////////////////////////////////////////////

    @SuppressLint("InflateParams")
    private void bindStatViews() {
        // Setup elevation chart
        elevationChart = findViewById(R.id.elevation_chart);

        distanceText = findViewById(R.id.distanceText);
        speedText = findViewById(R.id.speedText);
        gradeText = findViewById(R.id.gradeText);
    }

    @Override
    public void onItemSelected(String itemTitle) {
        // Only the delete entry is handled, and it just backs out of the screen.
        if (itemTitle.equals(getString(R.string.delete))) {
            onBackPressed();
        }
    }

    protected void shareTrip() {
        // Shares the shown trip by its editor id; the link building and chooser are in
        // createShareLink.
        createShareLink(tripEditorId);
    }

    private void setupElevationChart() {
        // Wires chart touches to the map marker and the readouts, then loads the route's elevation
        // points over its total distance. It runs each time bindElevationStats finds elevation
        // points.
        elevationChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Each chart entry carries its map position as data. Before the marker exists, the
                // position is kept for addStartMarker to use.
                if (startMarker != null) {
                    startMarker.setVisible(true);
                    startMarker.setPosition((LatLng) e.getData());
                } else {
                    highlightLatLng = (LatLng) e.getData();
                }

                String distanceValue = Utils.formatWholeNumber(e.getY());
                distanceText.setText(Utils.applySizeSpan(distanceValue, 14, Utils.getDistanceUnitLabel()));

                String speedValue = Utils.formatDecimal(e.getX(), 1);
                speedText.setText(Utils.applySizeSpan(speedValue, 14, Utils.getDistanceUnitShort()));

                // Index of the selected entry in the first data set, used to fetch its predecessor
                // for the grade.
                int idx = ((ILineDataSet) elevationChart.getLineData().getDataSetByIndex(0)).getEntryIndex(e);
                // Grade needs a previous entry. Index 0 shows 0%.
                if (idx > 0) {
                    Entry prevEntry = ((ILineDataSet) elevationChart.getLineData().getDataSetByIndex(0)).getEntryForIndex(idx - 1);

                    // The x difference is scaled by 1000 to metres before use as the run. Example:
                    // an x step of 0.05 gives 50, and a y step of 3 gives round(3 / 50 * 100) = 6,
                    // shown as 6%.
                    float distanceDiffMeter = 1000 * (e.getX() - prevEntry.getX());
                    int grade = TripUtils.normalizeOffset(Math.round((e.getY() - prevEntry.getY()) / distanceDiffMeter * 100));
                    gradeText.setText(Utils.applySizeSpan(String.valueOf(grade), 14, "%"));
                } else {
                    gradeText.setText(Utils.applySizeSpan("0", 14, "%"));
                }
            }

            @Override
            public void onNothingSelected() {
                // Clearing the selection only hides the marker; the readouts keep their last
                // values.
                if (startMarker != null) {
                    startMarker.setVisible(false);
                }
            }
        });
        elevationChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // Any chart gesture hides the bottom bar and resets the scroll view's scroll
                // tracking.
                collapsePanel();
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            }
        });
        elevationChart.loadElevation(getRoute().getElevationPoints(), getRoute().getDistance().doubleValue());
    }

    /**
     * Subclasses call this once route data is available. The route draw and the pager start at
     * once, the text stats bind on the next main loop pass, and the stops and view count bind
     * after 500 ms. Each route-based step is skipped when there is no route.
     */
    protected void populateViews() {
        drawRoute();
        setupPager();
        refreshData();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getRoute() != null) {
                    bindDistanceStats();
                    bindElevationStats();
                }
                // Description and rider info bind even without a route, since they come from the
                // subclass hooks.
                bindDescription();
                bindRiderInfo();
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getRoute() != null) {
                    setupStops();
                    updateViewCount();
                }
            }
        }, 500);
    }

    private void updateViewCount() {
        // A null view count shows 1.
        int views = getRoute().getViews() == null ? 1 : getRoute().getViews();
        ((TextView) findViewById(R.id.viewCount)).setText(String.valueOf(views));
    }

    private void setupMap() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(this);

        // Each tap flips the panel state and animates the map to match.
        findViewById(R.id.enlargeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelExpanded = !panelExpanded;
                setPanelExpanded(panelExpanded);
            }
        });
    }

    private void setPanelExpanded(final boolean panelExpanded) {
        // Expanded height is screen height minus the top bar height minus 10 dp. For example, a
        // 1920 px screen with a 168 px bar and 10 dp at 3x density (30 px) gives 1722 px.
        // Collapsed height is the fixed map dimension.
        int toHeight;
        if (panelExpanded) {
            int actionBarHeight = findViewById(R.id.topNavBar).getHeight();
            int offsetY = (int) Utils.dpToPx(10, this);
            toHeight = Utils.getScreenHeight() - actionBarHeight - offsetY;
            Appsee.addEvent(AppSeeEvents.tripMapEnlargeButtonClick);
        } else {
            toHeight = (int) getResources().getDimension(R.dimen.trip_viewer_map_height);
        }
        // Gestures switch before the resize starts; everything else waits for the animation to
        // end.
        configureMapGestures(panelExpanded);
        final RelativeLayout rl = (RelativeLayout) findViewById(R.id.mapWrapper);
        ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
        ResizeAnimation resizeAnimation = new ResizeAnimation(
                rl,
                layoutParams.width,
                layoutParams.height,
                layoutParams.width,
                toHeight);
        rl.startAnimation(resizeAnimation);

        // The listener is set right after the start call. The animation only runs on later frames,
        // so the end callback is still delivered.
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ImageView enlargeButton = (ImageView) findViewById(R.id.enlargeButton);
                // When expanded, the map is scrolled to the top, the bottom bar is hidden and
                // scrolling is frozen so drags reach the map. When collapsed, scrolling returns
                // and the camera fits the route bounds with 100 px padding.
                if (panelExpanded) {
                    scrollPanelTo(0, (int) rl.getY());
                    collapsePanel();
                    lockPanel();

                    enlargeButton.setImageResource(R.drawable.ic_tripviewer_minimize);
                } else {
                    unlockPanel();
                    LocationUtils.moveCameraToBounds(map, getRoute().getLatLngBounds(), 100);

                    enlargeButton.setImageResource(R.drawable.ic_tripviewer_enlarge);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    private void bindRiderInfo() {
        // Set the trip's name
        ((TextView) findViewById(R.id.tripName)).setText(getTripName());

        ((TextView) findViewById(R.id.riderName)).setText(getCreatorLabel());
        // Tapping the rider name opens that creator's profile. The route is read at tap time, not
        // at bind time.
        findViewById(R.id.riderName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseTripViewerActivity.this, ProfileActivity.class);
                intent.putExtra("co.alreza.app.EXTRA_USER_ID", getRoute().getCreator().userId);
                startActivity(intent);
                overridePendingTransition(R.anim.humaninterface_flyin, R.anim.humaninterface_flyout);
            }
        });
    }

    /**
     * Distance is shown with two decimals, next to the short unit label.
     */
    private void bindDistanceStats() {
        ((TextView) findViewById(R.id.textView_trip_distance)).setText(
                Utils.formatDistanceTwoDecimals(getRoute().getDistance()));
        ((TextView) findViewById(R.id.textView_trip_distance_unit)).setText(
                Utils.getDistanceUnitShort());
    }

    protected void bindElevationStats() {
        // When elevation points are missing, the elevation controller is asked to fetch them and
        // nothing is bound. Otherwise gain and loss are filled, the unit labels are made visible,
        // and the chart and grade view are built.
        if (getRoute() == null || getRoute().getElevationPoints() == null) {
            ElevationController.getInstance().requestElevation(getRoute().getId());
            return;
        }
        // Update elevation labels
        ((TextView) findViewById(R.id.textView_elevationGain))
                .setText(Utils.formatDistance(getRoute().getTotalAscent()));
        ((TextView) findViewById(R.id.textView_elevationLoss))
                .setText(Utils.formatDistance(getRoute().getTotalDescent()));
        TextView elevationGainUnit = (TextView) findViewById(R.id.textView_elevationGainUnit);
        TextView elevationLossUnit = (TextView) findViewById(R.id.textView_elevationLossUnit);
        elevationGainUnit.setVisibility(View.VISIBLE);
        elevationGainUnit.setText(Utils.getDistanceUnitLabel());
        elevationLossUnit.setVisibility(View.VISIBLE);
        elevationLossUnit.setText(Utils.getDistanceUnitLabel());

        // Update elevation chart
        setupElevationChart();

        // Bind grade
        bindGradeView();
    }

    private void bindGradeView() {
        // A new grade controller is built over the same points on each bind and renders into the
        // grade container.
        new GradeController(findViewById(R.id.grade_container), getRoute().getElevationPoints())
                .updateUi();
    }

    private void setupPager() {
        final RadioGroupViewPager pager = (RadioGroupViewPager) findViewById(R.id.viewPager);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.tabRadioGroup);
        // Links the tab radio buttons to the pager. The adapter is then set on the next loop pass,
        // starting at the first page.
        pager.setRadioGroup(radioGroup);
        final List<View> views = buildPhotoViews();

        handler.post(new Runnable() {
            @Override
            public void run() {
                pager.setAdapter(new BasicPagerAdapter(views));
                pager.setCurrentItem(0);
            }
        });
    }

    /**
     * Builds one page per photo path, each sized to screen width at a 16:10 height. For a 1080 px
     * width, integer division gives (1080 / 16) * 10 = 67 * 10 = 670 px. Image loads are posted to
     * the handler, so the pages are returned before any loading starts.
     */
    private List<View> buildPhotoViews() {
        List<View> views = new ArrayList<>();
        if (photoPaths.size() > 0) {
            int pageCount = photoPaths.size();
            final int screenWidth = Utils.getScreenWidth();
            final int targetHeight = (screenWidth / 16) * 10;

            for (int i = 0; i < pageCount; i++) {
                final View photoView = getLayoutInflater().inflate(R.layout.view_trip_viewer_photo, null);
                final ImageView photoImage = (ImageView) photoView.findViewById(R.id.photoView);
                final String photoPath = photoPaths.get(i);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (photoPath.contains("local-not-upload")) {
                            // The marker's length is cut off the front of the path, and the rest
                            // is used as the file path.
                            String filePath = photoPath.substring("local-not-upload".length());

                            Glide.with(BaseTripViewerActivity.this)
                                    .load(filePath)
                                    .apply(new RequestOptions()
                                            .override(screenWidth, targetHeight)
                                            .placeholder(R.drawable.photo_placeholder_full_size)
                                            .error(R.drawable.photo_placeholder_full_size)
                                            .centerCrop())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            // The mask stays hidden on failure. Returning false
                                            // lets Glide still put the error drawable on the
                                            // target.
                                            photoView.findViewById(R.id.viewMask).setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            // The mask is shown only once an image has loaded.
                                            // Returning false lets Glide still set the drawable.
                                            photoView.findViewById(R.id.viewMask).setVisibility(View.VISIBLE);
                                            return false;
                                        }
                                    })
                                    .into(photoImage);
                        } else {
                            // Any other entry becomes an object key built from trip type, trip id
                            // and path, then a presigned URL, which is wrapped in the cache-key
                            // type before loading.
                            String serverUrl = Server.s3Server.getPresignedUrl("alreza-images", TripUtils.resolvePhotoUrl(routeTripType, tripEditorId, photoPath));
                            Glide.with(BaseTripViewerActivity.this)
                                    .load(new GlidePhotoCacheKey(serverUrl))
                                    .apply(new RequestOptions()
                                            .override(screenWidth, targetHeight)
                                            .placeholder(R.drawable.photo_placeholder_full_size)
                                            .error(R.drawable.photo_placeholder_full_size)
                                            .centerCrop())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            photoView.findViewById(R.id.viewMask).setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            photoView.findViewById(R.id.viewMask).setVisibility(View.VISIBLE);
                                            return false;
                                        }
                                    })
                                    .into(photoImage);

                        }
                    }
                });
                views.add(photoView);
            }
        } else {
            // With no photos there is one placeholder page, so the pager is never empty.
            View view = getLayoutInflater().inflate(R.layout.view_trip_viewer_photo, null);
            ImageView photoImage = (ImageView) view.findViewById(R.id.photoView);
            photoImage.setImageResource(R.drawable.photo_placeholder_full_size);
            views.add(view);
        }
        return views;
    }

    public void onNavigationButtonClick(View v) {
        finish();
    }

    private void bindDescription() {
        String description = getDescription();
        // A null or empty description hides the whole container.
        if (TextUtils.isEmpty(description)) {
            findViewById(R.id.descriptionContainer).setVisibility(View.GONE);
        } else {
            findViewById(R.id.descriptionContainer).setVisibility(View.VISIBLE);
            TextView descriptionText = (TextView) findViewById(R.id.destrip);

            descriptionText.setTag(null);
            descriptionText.setText(description);
            // The read-more handling is applied after the fresh text is set.
            readMoreHandler.addReadMore(descriptionText);
        }
    }

    /**
     * Without stops nothing is bound. The list's layout manager never scrolls vertically, so the
     * list grows inside the outer scroll view.
     */
    private void setupStops() {
        Stops stops = getRoute().getStops();
        if (stops == null) {
            return;
        }

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_trip_viewer_stops);
        TripViewerStopsAdapter stopsAdapter = new TripViewerStopsAdapter(stops);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(stopsAdapter);

        TextView showAllButton = (TextView) findViewById(R.id.textView_showAllStops);
        // More than four stops shows a button that switches the adapter to show all and then hides
        // itself. Four or fewer hides it.
        if (stops.size() > 4) {
            showAllButton.setVisibility(View.VISIBLE);
            showAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopsAdapter.setShowAll(true);
                    stopsAdapter.notifyDataSetChanged();
                    showAllButton.setVisibility(View.GONE);
                }
            });
        } else {
            showAllButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Styles the map and pads the top and sides by the toolbar height, with no bottom padding.
        // It then waits for the full load to set mapLoaded and try drawing.
        map = googleMap;
        markerController = new MarkerController(this, map);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setMapStyle(new MapStyleOptions(getResources().getString(R.string.google_map_style_json)));

        int offset = getResources().getDimensionPixelSize(R.dimen.trip_viewer_map_toolbar_height);
        map.setPadding(offset, offset, offset, 0);
        map.setInfoWindowAdapter(new MapInfoWindowAdapter(this));
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mapLoaded = true;
                drawRouteIfReady();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void addStartMarker() {
        Stops stops = getRoute().getStops();
        // Fewer than two stops leaves the map with only the route line. Otherwise all stops are
        // drawn, then the selected-point marker at the chart selection if there is one, else at
        // the first stop.
        if (stops == null || stops.size() < 2) {
            return;
        }
        markerController.showStops(stops);
        if (highlightLatLng != null) {
            startMarker = map.addMarker(LocationUtils.markerForPoint(highlightLatLng, R.drawable.bg_marker_selected)
                    .anchor(0.5f, 0.5f));
        } else {
            startMarker = map.addMarker(LocationUtils.markerForStop(stops.get(0), R.drawable.bg_marker_selected)
                    .anchor(0.5f, 0.5f));
        }
        // The true tag marks this marker so the click listener consumes clicks on it.
        startMarker.setTag(true);
    }

    private void configureMapGestures(boolean enabled) {

        // Before onMapReady there is no map to configure, so nothing changes.
        if (map == null)
            return;

        map.getUiSettings().setScrollGesturesEnabled(enabled);
        map.getUiSettings().setZoomGesturesEnabled(enabled);
        // Every clicked marker is remembered. Returning true for the tagged marker consumes the
        // click, so no info window opens; other markers return false and get the default
        // behaviour.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                infoMarker = marker;
                return (marker.getTag() != null && marker.getTag().equals(true));
            }
        });
        // Closing an info window refits the camera to the whole route.
        map.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
            @Override
            public void onInfoWindowClose(Marker marker) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(getRoute().getLatLngBounds(),
                        (int) getResources().getDimension(R.dimen.tripeditor_map_padding)));
            }
        });
        // Any open info window is closed whenever gestures switch.
        if (infoMarker != null)
            infoMarker.hideInfoWindow();
    }

    /**
     * On a worker thread, the pending views difference goes up by one (null counts as 0) and the
     * whole difference is added to the total before saving. For example, a difference of 2 and 10
     * views becomes 3 and 13.
     */
    private void incrementViews() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getRoute() == null)
                    return;

                int viewsDiff = getRoute().getViewsDiff() == null ? 1 : getRoute().getViewsDiff() + 1;
                getRoute().setViewsDiff(viewsDiff);
                getRoute().setViews(getRoute().getViews() != null ?
                        getRoute().getViews() + viewsDiff : viewsDiff);
                getRoute().save();
            }
        }).start();
    }

    /**
     * Shown for an invalid trip id. The positive button returns to the launch screen, clearing the
     * activities above it, and the negative button only closes the dialog.
     */
    protected void showAlertDialog() {
        final VDAlertDialog alertDialog = new VDAlertDialog(this);
        alertDialog
                .setTitle(getString(R.string.trip_viewer_invalid_trip_id_title))
                .setMessage(getString(R.string.trip_viewer_invalid_trip_id_message))
                .setIcon(R.drawable.ic_happy_bike)
                .setPositiveButton(getString(R.string.change), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BaseTripViewerActivity.this, LaunchActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.humaninterface_flyin, R.anim.humaninterface_flyout);
                        alertDialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.ok), null)
                .show();
    }

    private void drawRoute() {
        // With no route or no encoded path nothing is decoded, routeDrawn stays false and the map
        // shows no line.
        if (getRoute() == null || getRoute().getEncodedPath() == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                PolylineOptions options = new PolylineOptions()
                        .color(getResources().getColor(R.color.color_path_tripviewer))
                        .width(getResources().getDimension(R.dimen.activity_tripeditor_path_width))
                        .geodesic(true);
                options.addAll(PolyUtil.decode(getRoute().getEncodedPath()));
                // The options are stored before the flag is set, so a reader that sees routeDrawn
                // true finds them ready.
                routePolylineOptions = options;

                routeDrawn = true;
                drawRouteIfReady();
            }
        }).start();
    }

    private void drawRouteIfReady() {
        // Called from both the map-loaded callback and the decode thread; whichever runs second
        // finds both flags true. The draw is posted on the main-thread handler after 1 s, because
        // map calls must run on the main thread.
        if (routeDrawn && mapLoaded) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing removes the old markers and line, which is why the start marker is
                    // recreated below.
                    map.clear();

                    // We disable the map gestures by default.
                    // The map gesture will be re-enabled when user expands the map view.
                    configureMapGestures(false);

                    if (getRoute() != null) {
                        addStartMarker();
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(getRoute().getLatLngBounds(),
                                (int) getResources().getDimension(R.dimen.tripeditor_map_padding)));
                    }

                    // The line is added after the markers on every draw, whether or not a route is
                    // present at that moment.
                    map.addPolyline(routePolylineOptions);
                }
            }, 1000);
        }
    }

    protected void showLoading(boolean show) {
        // A hide request before any dialog exists returns early; a show request creates the dialog
        // once and reuses it.
        if (loadingDialog == null) {
            if (!show) return;
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setShowing(show);
    }

    /**
     * Builds a long dynamic link carrying the share target (id and trip type), the package for the
     * install fallback, the trip name, a static map preview, the description and a current-time
     * parameter. The service shortens it; success opens a text share chooser and failure shows a
     * toast, and both hide the loading dialog.
     */
    protected void createShareLink(final String resourceId) {
        showLoading(true);
        String packageName = getPackageName();
        Uri builtURI = new Uri.Builder()
                .scheme("https")
                .authority("links.example")
                .appendQueryParameter("link", "https://share.example/share?id=" + resourceId + "&type=" + getTripType())
                .appendQueryParameter("apn", packageName)
                .appendQueryParameter("afl", "market://details?id=" + packageName)
                .appendQueryParameter("st", getTripName())
                .appendQueryParameter("si", Config.getStaticMapUrlAlt(getRoute().getOverviewEncodedPath()))
                .appendQueryParameter("sd", getSharedDescription())
                .appendQueryParameter("ibi", "co.alreza.app")
                .appendQueryParameter("isi", "APP_STORE_ID")
                .appendQueryParameter("efr", "0")
                .appendQueryParameter("v", String.valueOf(System.currentTimeMillis()))
                .build();

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(builtURI)
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                    @Override
                    public void onSuccess(ShortDynamicLink shortDynamicLink) {
                        onShareLinkCreated(shortDynamicLink);
                    }

                    // The chooser's subject is the activity title and its text is the short link.
                    public void onShareLinkCreated(ShortDynamicLink shortDynamicLink) {
                        showLoading(false);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getTitle());
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shortDynamicLink.getShortLink().toString());
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.createlinkactivity_share_to)));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        showLoading(false);
                        Toast.makeText(BaseTripViewerActivity.this,
                                getString(R.string.unabled_to_create_short_link_message),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    public void onMoreOptionClick(View v) {
        showMoreOptions();
    }

    ////////// Scroll Handlers //////////

    private void setupScrollView() {
        // Scrolling down hides the bottom bar; scrolling up or reaching the bottom shows it.
        scrollView = (ResponsiveScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollListener(new ResponsiveScrollView.OnScrollListener() {
            @Override
            public void onScrollDown() {
                hideBottomBar();
            }

            @Override
            public void onScrollUp() {
                showBottomBar();
            }

            @Override
            public void onReachedBottom() {
                showBottomBar();
            }
        });

    }

    private void showBottomBar() {
        // Slides the bar back to its laid-out position.
        bottomBar.animate()
                .translationY(0)
                .setInterpolator(new AccelerateInterpolator(2))
                .start();
    }

    private void hideBottomBar() {
        // Moves the bar down by its own height, so before layout, with a height of 0, it does not
        // move.
        bottomBar.animate()
                .translationY(bottomBar.getHeight())
                .setInterpolator(new DecelerateInterpolator(1))
                .start();
    }

    private void collapsePanel() {
        // Hides the bar and resets the scroll view's tracking of scroll direction.
        hideBottomBar();
        scrollView.resetScrollState();
    }

    private void lockPanel() {
        // Stops the outer scroll so vertical drags reach the map, and removes the bottom bar from
        // the layout.
        scrollView.setScrollable(false);
        bottomBar.setVisibility(View.GONE);
    }

    private void unlockPanel() {
        // Re-enables scrolling and brings the bar back, sliding it in.
        scrollView.setScrollable(true);
        bottomBar.setVisibility(View.VISIBLE);
        showBottomBar();
    }

    private void scrollPanelTo(int offsetX, int offsetY) {
        scrollView.smoothScrollTo(offsetX, offsetY);
    }

    public void onBackToRideClick(View v) {
        goBackToRide();
    }

    protected void showExitDialog() {
        // The dialog is posted to the UI thread, so this can be called from background callbacks.
        // Both the exit button and cancelling close the screen.
        runOnUiThread(() -> {
            VDAlertDialog alertDialog = new VDAlertDialog(this);
            alertDialog.setTitle(getString(R.string.onboard_error));
            alertDialog.setMessage(getString(R.string.route_service_error_message));
            alertDialog.setPositiveButton(getString(R.string.exit), view -> finish());
            alertDialog.setOnCancelListener(dialogInterface -> finish());
            alertDialog.show();
        });
    }

    protected void configureMenu(Menu menu) {
        // On the share action view, the extra indicator shows only when the trip is editable, and
        // a tap goes to the subclass share hook.
        View actionView = menu.findItem(R.id.menu_share).getActionView();
        if (actionView != null) {
            if (isEditable()) {
                actionView.findViewById(R.id.actionMax).setVisibility(View.VISIBLE);
            } else {
                actionView.findViewById(R.id.actionMax).setVisibility(View.GONE);
            }
            actionView.setOnClickListener(view -> onShareClick());
        }
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Customizable methods
    //
    /////////////////////////////////////////////////////////////////////

    protected abstract void loadData();

    protected abstract void refreshData();

    /**
     * May return null; several callers here check for that before use.
     */
    protected abstract Route getRoute();

    protected abstract String getTripName();

    protected abstract String getDescription();

    /**
     * Called in onCreate and on each update event for the shown trip.
     */
    protected abstract void refreshRoute();

    protected abstract List<String> getPhotoPaths();

    protected abstract SpannableString getCreatorLabel();

    protected abstract void goBackToRide();

    protected abstract String getSharedDescription();

    protected abstract String getTripType();

    protected abstract void showMoreOptions();

    /**
     * Called on every resume, after refreshData.
     */
    protected abstract void refreshOnResume();

    protected abstract void onShareClick();

    protected abstract boolean isEditable();

    /**
     * Called from finish after the screen closes and the socket channel is left, not from
     * onDestroy.
     */
    protected abstract void releaseResources();
}
