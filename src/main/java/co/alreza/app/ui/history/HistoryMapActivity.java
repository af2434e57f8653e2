/*
 * Shows a recorded workout's route on a Google map. The workout id comes from the launching intent
 * and is used to load the route points. When the map is ready, it is styled and an empty green
 * polyline is created. A posted task then fills that line, adds start and end markers and fits the
 * camera to the route. Drawing needs both routePoints and routeLine, and routeLine exists only
 * after onMapReady.
 */
package co.alreza.app.ui.history;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import co.alreza.app.R;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.common.utils.Utils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class HistoryMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private String workoutId;
    /**
     * Null when nothing was loaded for the workout; in that case no route is drawn.
     */
    private List<LatLng> routePoints;
    /**
     * Null until createRoutePolyline runs in onMapReady. Its point count shows whether the route
     * has already been drawn.
     */
    private Polyline routeLine;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_map);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        workoutId = getIntent().getStringExtra("co.alreza.app.EXTRA_WORKOUT_ID");
        routePoints = LocationUtils.loadRoutePoints(workoutId);

        // Draws here only if the polyline already exists and is still empty. Otherwise drawing is
        // left to the task posted in onMapReady.
        if (routePoints != null && routeLine != null && routeLine.getPoints().size() == 0) {
            drawRoute(routePoints);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Replaces the default back animation with a fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(workoutId)) {
            outState.putString("workoutId", workoutId);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        map = googleMap;
        map.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
        int padding = getResources().getDimensionPixelSize(R.dimen.min_padding);
        // Applies padding on the left, top and right, with none at the bottom.
        map.setPadding(padding, padding, padding, 0);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        createRoutePolyline();

        // Posting to the map fragment's view defers drawing until after the current main-thread
        // work. This gives the map view time to be laid out before the camera is fitted to the
        // route.
        mapFragment.getView().post(new Runnable() {
            @Override
            public void run() {
                if (routePoints != null) {
                    // The empty check keeps the route from being drawn a second time if onCreate
                    // already drew it.
                    if (routeLine.getPoints() == null || routeLine.getPoints().size() == 0) {
                        drawRoute(routePoints);
                    }
                }
            }
        });
    }

    private void createRoutePolyline() {
        PolylineOptions options = new PolylineOptions().color(getResources().getColor(R.color.md_green_700))
                .width(getResources().getDimension(R.dimen.polyline_width_dip));
        routeLine = map.addPolyline(options);
    }

    /**
     * Runs on the UI thread and does nothing for null or empty points or a missing polyline. For 3
     * points, lastIndex is 2, so markers go at points.get(0) and points.get(2). For 1 point,
     * lastIndex is 0 and only the start marker is added.
     */
    private void drawRoute(final List<LatLng> points) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (points != null && points.size() > 0 && routeLine != null) {
                    routeLine.setPoints(points);

                    LatLng startPoint = points.get(0);

                    map.addMarker(new MarkerOptions().position(startPoint)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_small_start)));

                    int lastIndex = points.size() - 1;
                    // An end marker is only added when the route has more than one point
                    if (lastIndex > 0) {
                        LatLng endPoint = points.get(lastIndex);

                        map.addMarker(new MarkerOptions().position(endPoint)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_small_end)));
                    }

                    // The bounds are built from the routePoints field rather than the points
                    // parameter; both callers pass that same list. The 50 dp padding is converted
                    // to pixels.
                    LocationUtils.moveCameraToBounds(map,
                            LocationUtils.boundsFromLatLngs(routePoints),
                            (int) Utils.dpToPx(50F, HistoryMapActivity.this));
                }
            }
        });
    }

}
