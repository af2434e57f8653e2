/*
 * Runs the explore tab under Robolectric against the backend and Places replacements, checking the
 * trips listed around a fed location and the search box's keyword, place and user searches.
 * published() seeds one Places entry and three trips from one rider before any test runs, and the
 * tests find them by title in the explore RecyclerView. Each search goes through openSearch, then
 * suggests, which waits until the autocomplete adapter holds exactly the expected titles, and then
 * either pick or an IME search action.
 */
package co.alreza.app.controller.trip;

import static co.alreza.app.controller.trip.TripsData.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.model.container.AutoCompeteItem;
import co.alreza.app.model.jsonmodel.User;
import replacement.Replacements;

/** Exploring trips by the fed location, keyword, place and user, with autocomplete. */
@RunWith(RobolectricTestRunner.class)
public class ExploreJobsTest {

    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000, used to place events some days ahead.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @BeforeClass
    public static void published() throws Exception {
        Replacements servers = AppLaunch.replacements();
        // The replacement servers may already hold this seed from an earlier run of this class. If
        // the Vondel route is stored, everything below has been published, and nothing is added
        // twice.
        if (servers.backend.stored("routes", "cd-r-vondel") != null) {
            return;
        }
        JsonObject park = new JsonObject();
        park.addProperty("placeId", "stub-vondelpark");
        park.addProperty("name", "Vondelpark");
        park.addProperty("address", "Vondelpark, Amsterdam");
        park.addProperty("lat", 52.35797);
        park.addProperty("lng", 4.86862);
        // The Places replacement gets Vondelpark so that typing "vo" or "vondel" can suggest it.
        // Its placeId is the one the Vondel route's stop carries.
        servers.google.addPlace(park);
        String token = TripsData.rider("Quirina Cdexplorer", "cd-quirina@example.org");
        TripsData.publishRoute(token, "cd-r-vondel", "Vondelquist loop",
                TripsData.stop("Vondelpark gate", 52.3581, 4.8690, "stub-vondelpark"));
        // Three days ahead, so the event is still to come when the tests look for it.
        TripsData.publishEvent(token, "cd-e-canal", "Canalquist evening ride",
                TripsData.stop("Leidseplein", 52.3640, 4.8830, null), System.currentTimeMillis() + 3 * DAY);
        // Zandvoort lies about 0.34 degrees of longitude west of the fed fix, roughly 23 km at
        // this latitude. The tests expect this route to stay out of the results near Amsterdam.
        TripsData.publishRoute(token, "cd-r-dunes", "Dunequist climb",
                TripsData.stop("Zandvoort", 52.3740, 4.5330, null));
    }

    private static RecyclerView exploreList(Activity dashboard) {
        // The explore list is the RecyclerView inside the dashboard's view pager.
        return dashboard.findViewById(R.id.view_pager).findViewById(R.id.recyclerview);
    }

    /** First start: the location prompt, then the permission, then trips near the fix. */
    @Test
    public void exploresTripsNearTheFedLocation() throws Exception {
        RecyclerView list = TripsData.exploreAt(52.3600, 4.8700);
        AppLaunch.waitUntil(() -> titles(list).contains("Vondelquist loop"));
        assertTrue(titles(list).contains("Canalquist evening ride"));
        // The Zandvoort route is the control that shows the list is filtered by place.
        assertFalse(titles(list).contains("Dunequist climb"));
    }

    /**
     * Opens the trips area through the logo's parent, cancels the search state, checks that the
     * search header is shown and returns its input field.
     */
    private static AutoCompleteTextView openSearch(Activity dashboard) {
        ((View) dashboard.findViewById(R.id.img_logo).getParent()).performClick();
        dashboard.findViewById(R.id.search_cancel).performClick();
        assertTrue(dashboard.findViewById(R.id.menu_search_header).isShown());
        return dashboard.findViewById(R.id.input);
    }

    /** Types into the search field and waits until the suggestions list shows exactly these titles. */
    private static void suggests(AutoCompleteTextView input, String typed, String... expected) throws Exception {
        input.setText(typed);
        // The adapter is read once, before waiting, so each poll re-reads that same adapter's
        // items as its filter results arrive. The titles must also match in order.
        ListAdapter adapter = input.getAdapter();
        AppLaunch.waitUntil(() -> {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                titles.add(((AutoCompeteItem) adapter.getItem(i)).getTitle());
            }
            return titles.equals(Arrays.asList(expected));
        });
    }

    private static void pick(AutoCompleteTextView input, int position) {
        // Calls the item-click listener directly, with no parent or view, and passes the position
        // as the id as well.
        input.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    @Test
    public void searchesByKeywordPlaceAndUser() throws Exception {
        // A saved guest user lets the dashboard launch without a sign-in.
        User.newGuest().save();
        Activity dashboard = AppLaunch.launch();
        RecyclerView list = exploreList(dashboard);
        AutoCompleteTextView input = openSearch(dashboard);
        // two letters ask the Places list only, not the backend
        suggests(input, "vo", "Vondelpark");
        input.setText("canalquist");
        // The IME search action runs the keyword search, and only the one title containing
        // "canalquist" should remain.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppLaunch.waitUntil(() -> titles(list).equals(Arrays.asList("Canalquist evening ride")));
        assertEquals("canalquist", ((TextView) dashboard.findViewById(R.id.label)).getText().toString());

        input = openSearch(dashboard);
        // the place from the Places list first, then the backend's matching route
        suggests(input, "vondel", "Vondelpark", "Vondelquist loop");
        // Picking the place explores around Vondelpark. This brings in both trips near it but not
        // the Zandvoort one.
        pick(input, 0);
        AppLaunch.waitUntil(() -> titles(list).containsAll(Arrays.asList("Canalquist evening ride", "Vondelquist loop")));
        assertFalse(titles(list).contains("Dunequist climb"));

        input = openSearch(dashboard);
        suggests(input, "quirina", "Quirina Cdexplorer");
        // Picking the rider lists her trips wherever they are, so the Zandvoort route now appears
        // next to the other two.
        pick(input, 0);
        AppLaunch.waitUntil(() -> titles(list).contains("Dunequist climb"));
        assertTrue(titles(list).containsAll(Arrays.asList("Canalquist evening ride", "Vondelquist loop")));
    }

    @Test
    public void emptyResultShowsItsEmptyState() throws Exception {
        User.newGuest().save();
        Activity dashboard = AppLaunch.launch();
        AutoCompleteTextView input = openSearch(dashboard);
        input.setText("nothingquist");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no results, the bottom bar comes back, the top search container is gone and the
        // create-trip button is offered. The label keeps the keyword.
        AppLaunch.waitUntil(() -> dashboard.findViewById(R.id.bottom_bar).isShown());
        assertEquals(View.GONE, dashboard.findViewById(R.id.top_search_container).getVisibility());
        assertTrue(dashboard.findViewById(R.id.btn_create_trip).isShown());
        assertEquals("nothingquist", ((TextView) dashboard.findViewById(R.id.label)).getText().toString());
    }
}
