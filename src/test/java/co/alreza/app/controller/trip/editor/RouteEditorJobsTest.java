/*
 * Drives the route editor end to end under Robolectric against replacement servers. It seeds fake
 * places and an elevation profile, signs up, and reaches the editor through the dashboard's
 * trip-type dialog. It then builds a route in the path editor by place search, map move, drag and
 * delete, saves it, and checks both the stored route and the viewer's grade figures. The static
 * helpers (map lookup, stop rows, drag gesture, menu picking) are also called from the viewer
 * tests, and all of them rely on start having filled servers first.
 */
package co.alreza.app.controller.trip.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.Route;
import co.alreza.app.controller.trip.viewer.RouteViewerActivity;
import co.alreza.app.ui.dashboard.DashboardActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import replacement.Replacements;

@RunWith(RobolectricTestRunner.class)
public class RouteEditorJobsTest {

    /**
     * Handle on the replacement servers from AppLaunch.replacements; place and the elevation loop
     * write into its google part, so it must be set before any test body runs.
     */
    private static Replacements servers;

    @BeforeClass
    public static void start() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Test
    public void drawAndSaveRoute() throws Exception {
        place("Eiffel Tower", "stub-eiffel-tower", 48.85837, 2.29448);
        place("Louvre", "louvre", 48.8606, 2.3376);
        for (int i = 0; i <= 20; i++) { // up from 30 m to 80 m half way, level to the Louvre (the grade bar leaves descents out)
            // Because the loop runs while i <= 20, t takes 21 values from 0 to 1 in steps of 0.05,
            // so both end stops get an elevation sample.
            double t = i / 20.0;
            // Each sample lies on the straight line between the two stops. For example, t = 0.25
            // gives 30 + 25 = 55 m, t = 0.5 gives 80 m, and t = 0.75 stays at 80 m. That is why
            // the saved route asserts a total ascent of 50 and a total descent of 0.
            servers.google.addElevation(48.85837 + t * (48.8606 - 48.85837), 2.29448 + t * (2.3376 - 2.29448),
                    t <= 0.5 ? 30 + 100 * t : 80);
        }
        AppLaunch.signUp("Rob", "rob@example.org", "secret1");
        DashboardActivity dashboard = (DashboardActivity) AppLaunch.launch();
        dashboard.showTripTypeDialog();
        AppLaunch.idle();
        // The first trip-type option must lead to EditorRouteActivity, or the cast on the next
        // line fails.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_trip_type_first_option).performClick();
        EditorRouteActivity editor = (EditorRouteActivity) AppLaunch.follow(dashboard);
        ((EditText) editor.findViewById(R.id.name_edit_text)).setText("Seine loop");
        // The click shows a dialog fragment tagged ROUTE_SELECTION_DIALOG_TAG. The idle lets that
        // transaction commit so pickMenu can find the fragment by its tag.
        editor.onSetRouteClick(null);
        AppLaunch.idle();
        pickMenu(editor, "ROUTE_SELECTION_DIALOG_TAG", editor.getString(R.string.draw_route));
        PathEditorActivity paths = (PathEditorActivity) AppLaunch.follow(editor);
        // Fine location is granted to the application before the map is fetched, so any permission
        // check the path editor makes sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleMap map = map(paths, R.id.frag_map);
        // first stop by place search
        clickStop(paths, 0);
        AutoCompleteTextView search = paths.findViewById(R.id.edt_search);
        search.setText("Eiffel");
        // Suggestions arrive asynchronously from the fake place server. The wait needs at least
        // one adapter entry, and the next line then clicks position 0 with a null parent and view.
        AppLaunch.waitUntil(() -> search.getAdapter() != null && search.getAdapter().getCount() > 0);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppLaunch.idle();
        paths.onAddStopSaved(null);
        AppLaunch.idle();
        // second stop by a map tap, named by reverse geocode
        clickStop(paths, 1);
        // The camera-move callback is fired by hand before moveCamera, so the editor sees a
        // user-style move. The floating layout showing is the sign that the position at the map
        // centre is ready to be saved as a stop.
        map.getOnCameraMoveListener().onCameraMove();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8606, 2.3376), 17));
        AppLaunch.waitUntil(() -> paths.findViewById(R.id.floating_layout).isShown());
        paths.onAddStopSaved(null);
        // Waits for exactly one polyline with more than one point, the route between the two
        // stops. Its point count is kept as direct, the baseline for the check after the third
        // stop goes.
        AppLaunch.waitUntil(() -> map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().size() > 1);
        int direct = map.getPolylines().get(0).getPoints().size();
        // a third stop, dragged up between the two and then removed: the route is recomputed each time
        place("Notre-Dame", "notre-dame", 48.8530, 2.3499);
        clickStop(paths, 2);
        map.getOnCameraMoveListener().onCameraMove();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8530, 2.3499), 17));
        AppLaunch.waitUntil(() -> paths.findViewById(R.id.floating_layout).isShown());
        paths.onAddStopSaved(null);
        // The new stop is appended last, so the polyline's end reaches Notre-Dame's latitude to
        // within 1e-4 degrees. After the drag from row 2 to row 1, the end is the Louvre again.
        AppLaunch.waitUntil(() -> Math.abs(end(map).latitude - 48.8530) < 1e-4);
        drag(paths, 2, 1);
        AppLaunch.waitUntil(() -> Math.abs(end(map).latitude - 48.8606) < 1e-4);
        // Row 1 now holds the dragged stop. Deleting it should bring the polyline back to the
        // two-stop point count recorded as direct.
        row(paths, 1).findViewById(R.id.item_stop_edit_delete).performClick();
        AppLaunch.waitUntil(() -> map.getPolylines().get(0).getPoints().size() == direct);
        paths.onEditPathSaved(null);
        // Robolectric does not pass results between activities by itself. The path editor's result
        // intent is handed to the editor along with the intent it started for a result.
        Intent result = shadowOf(paths).getResultIntent();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        editor.findViewById(R.id.app_toolbar_button_right).performClick();
        // The elevation points land after the route row itself is written, so the wait needs both
        // one route and non-null elevation points before reading it.
        AppLaunch.waitUntil(() -> VDDbHelper.getRouteDao().loadAll().size() == 1
                && VDDbHelper.getRouteDao().loadAll().get(0).getElevationPoints() != null);
        Route route = VDDbHelper.getRouteDao().loadAll().get(0);
        assertEquals("Seine loop", route.getName());
        assertEquals("Eiffel Tower", route.getStops().get(0).getTitle());
        assertEquals("Louvre", route.getStops().get(1).getTitle());
        assertEquals(3.16, route.getDistance(), 0.01);
        assertTrue(route.getDirty());
        // The save also bookmarks the route: the first saved-route row points at the new route's
        // id.
        assertEquals(route.getId(), VDDbHelper.getSavedRouteDao().loadAll().get(0).getRouteId());
        assertEquals(50, (int) route.getTotalAscent());
        assertEquals(0, (int) route.getTotalDescent());
        Activity viewer = AppLaunch.follow(editor);
        assertEquals(RouteViewerActivity.class, viewer.getClass());
        double graded = 0; // the grade bar's flat, gentle and steep distances
        // Each grade text is parsed after stripping "km". The three distances together must add up
        // to the route distance within 0.1 km.
        for (int id : new int[]{R.id.distance1, R.id.distance2, R.id.distance3}) {
            graded += Double.parseDouble(((TextView) viewer.findViewById(id)).getText().toString().replace("km", ""));
        }
        assertEquals(route.getDistance(), graded, 0.1);
    }

    /** The last point of the route drawn on the map. */
    static LatLng end(GoogleMap map) {
        // Assumes at least one polyline with at least one point; an empty map throws an index
        // error here.
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        return line.get(line.size() - 1);
    }

    /**
     * Builds a fake place record whose address is the name plus ", Paris, France", so "Louvre"
     * becomes "Louvre, Paris, France". The place is registered on the fake google server so the
     * editor's searches can return it.
     */
    static void place(String name, String id, double lat, double lng) {
        JsonObject place = new JsonObject();
        place.addProperty("name", name);
        place.addProperty("address", name + ", Paris, France");
        place.addProperty("placeId", id);
        place.addProperty("lat", lat);
        place.addProperty("lng", lng);
        servers.google.addPlace(place);
    }

    public static GoogleMap map(FragmentActivity activity, int fragmentId) throws Exception {
        // getMapAsync reports through a callback, and a lambda may only capture effectively final
        // locals, so the map is written into a one-element array. The wait below blocks until the
        // callback has run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId)).getMapAsync(m -> map[0] = m);
        AppLaunch.waitUntil(() -> map[0] != null);
        return map[0];
    }

    static void clickStop(Activity paths, int row) {
        row(paths, row).findViewById(R.id.item_stop_parent_layout).performClick();
        AppLaunch.idle();
    }

    static View row(Activity paths, int row) {
        RecyclerView list = paths.findViewById(R.id.rv_stop_list);
        // A RecyclerView creates no view holders until it is measured and laid out. Without the
        // 1000 by 2000 layout, the lookup below returns null, and so does any row beyond that
        // height.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** A long press on a stop row and a drag of it onto another row. */
    static void drag(Activity paths, int from, int to) {
        View row = row(paths, from);
        RecyclerView list = paths.findViewById(R.id.rv_stop_list);
        // Touches stay at x = 20, starting at the middle of the source row. The vertical travel is
        // the row distance times the row height, plus 10 px past the target in the direction of
        // the move. For example, from 2 to 1 with 100 px rows, dy = -100 - 10 = -110.
        float x = 20, y = row.getTop() + row.getHeight() / 2f, dy = (to - from) * row.getHeight() + Math.signum(to - from) * 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the pointer down for a second of main-looper time lets the long-press delay
        // pass, so the following moves are taken as a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 1; i <= 4; i++) {
            // The drag is sent as four equal steps of dy / 4 followed by an up event at the full
            // offset.
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        AppLaunch.idle();
    }

    public static void pickMenu(FragmentActivity activity, String tag, String item) {
        // Throws if no fragment has that tag, so the dialog must already have been shown and
        // committed.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ListView list = dialog.findViewById(R.id.app_context_menu_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by equals against the adapter's items, so items must be strings equal to the
            // label. Every matching row is clicked, and if none match, nothing happens and no
            // error is raised.
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        AppLaunch.idle();
    }
}
