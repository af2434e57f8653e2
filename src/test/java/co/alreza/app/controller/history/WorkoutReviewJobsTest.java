/*
 * Tests the workout review screen, its context menu (delete and export to Strava), and the history
 * map, against replacements set up once for the class. rideOnBackend makes each ride by uploading
 * a workout, its chart rows and, optionally, its locations. It then stores the workout locally
 * with its chart and location data marked unsynced, so the review downloads them. openReview and
 * menu drive the screen. exportWithStravaSignIn walks through the Strava login activity, gives it
 * a redirect that carries a code, and hands its result back to the review. Strava uploads and
 * created activities are counted on the replacement Strava server before and after each export.
 */
package co.alreza.app.controller.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.controller.base.ContextMenuFragment;
import co.alreza.app.model.dao.ChartData;
import co.alreza.app.model.dao.ChartDataDao;
import co.alreza.app.model.dao.EventSummary;
import co.alreza.app.model.dao.LocationData;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.server.Server;
import co.alreza.app.ui.dashboard.history.HistoryJobsTest;
import co.alreza.app.ui.custom.viewmodel.chart.VDLineChart;
import co.alreza.app.ui.history.HistoryMapActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;
import com.teldarix.stravazpot.authenticaton.ui.StravaLoginActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.Replacements;
import replacement.strava.StravaServer;

/** Workout review, export to Strava, and the history map. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutReviewJobsTest {

    /**
     * Kept from the class setup so tests can read what the replacement Strava server received.
     */
    private static Replacements replacements;

    @BeforeClass
    public static void start() throws Exception {
        replacements = AppLaunch.replacements();
    }

    @Before
    public void noUserCachedFromAnEarlierTest() {
        // Clearing first and then turning the hint off leaves each test with an empty store in
        // which the hint still stays hidden.
        Preferences.clearAll();
        // The swipe hint on the first history row was shown on an earlier run (while it shows, a tap only closes it).
        Preferences.setSlideAnimationShow(false);
    }

    @Test
    public void reviewDownloadsMissingChartDataAndShowsSummaryGraphAndRanking() throws Exception {
        User user = AppLaunch.signUp("Bo", "bo.review@example.org", "secret1");
        // 120 chart rows and no location points, so the review has to download the chart data.
        Workout w = rideOnBackend(user, 120, 0);
        // Ridden in a group ride whose summary is stored (the ranking page's source).
        w.setEventId("event-1");
        w.save();
        // The stored summary links this user to event-1, with 12000 for both distance values and
        // 3600 for duration.
        VDDbHelper.getEventSummaryDao().insert(new EventSummary("s-1", "event-1", user.userId, 12000.0, 12000.0, 3600, 0L, 0L, false, false));
        Activity dashboard = AppLaunch.launch();

        // The history row is found by its distance text, which is 12 for this ride.
        HistoryJobsTest.row(dashboard, "12").findViewById(R.id.row_container).performClick();
        Activity review = AppLaunch.follow(dashboard);
        assertTrue(review instanceof WorkoutReviewActivity);
        // Running services and then polling for chart data gives the download time to finish
        // before the rows are counted.
        AppLaunch.runServices();
        VDLineChart chart = (VDLineChart) review.findViewById(R.id.chart);
        AppLaunch.waitUntil(() -> chart.getData() != null);

        // All 120 rows that rideOnBackend uploaded are now stored locally under this workout's id.
        assertEquals(120, VDDbHelper.getChartDataDao().queryBuilder()
                .where(ChartDataDao.Properties.workoutId.eq(w.getId())).count());
        assertEquals(4, chart.getData().getDataSetCount()); // altitude, speed, cadence, heart rate
        TabLayout tabs = (TabLayout) review.findViewById(R.id.tab_layout_history);
        assertEquals("Ranking", tabs.getTabAt(2).getText().toString());
        assertTrue(AppLaunch.screen(review).contains("#distance_text \"12"));
    }

    @Test
    public void deleteFromReviewAdjustsSummaryAndCloses() throws Exception {
        AppLaunch.signUp("Bo", "bo.delete@example.org", "secret1");
        Activity dashboard = AppLaunch.launch();
        // Two rides are added whose rows read 10 and 8. Deleting the 8 one must leave the summary
        // at 10 across a single workout.
        HistoryJobsTest.addRide(dashboard, 0, 1, 0, 10, 0);
        HistoryJobsTest.addRide(dashboard, 0, 1, 0, 8, 0);

        HistoryJobsTest.row(dashboard, "8").findViewById(R.id.row_container).performClick();
        Activity review = AppLaunch.follow(dashboard);
        menu(review, R.string.delete);
        AppLaunch.waitUntil(review::isFinishing);

        assertEquals(10.0, VDDbHelper.getSummaryDao().loadAll().get(0).getDistance(), 1e-9);
        assertEquals(1, (int) VDDbHelper.getSummaryDao().loadAll().get(0).getWorkoutCount());
    }

    @Test
    public void aMenuOpenWhenTheScreenTurnsClosesAndOpensAgain() throws Exception {
        AppLaunch.signUp("Bo", "bo.turn@example.org", "secret1");
        Activity dashboard = AppLaunch.launch();
        HistoryJobsTest.addRide(dashboard, 0, 1, 0, 8, 0);
        HistoryJobsTest.row(dashboard, "8").findViewById(R.id.row_container).performClick();
        Activity review = AppLaunch.follow(dashboard);
        ((Toolbar) review.findViewById(R.id.vd_toolbar)).getMenu().performIdentifierAction(R.id.action_popup_menu, 0);
        AppLaunch.idle();
        // rotate returns the recreated activity. The menu must be gone from it and must still open
        // and delete from it.
        review = AppLaunch.rotate(review);
        assertNull(((FragmentActivity) review).getSupportFragmentManager().findFragmentByTag(ContextMenuFragment.TAG));
        menu(review, R.string.delete);
        AppLaunch.waitUntil(review::isFinishing);
    }

    @Test
    public void stravaSignInThenRideUploadedAsGzTcx() throws Exception {
        User user = AppLaunch.signUp("Bo", "bo.strava@example.org", "secret1");
        // 120 chart rows and 120 location points, so the export has a track to send as a file.
        Workout w = rideOnBackend(user, 120, 120);
        // Counting uploads before the export lets the checks find this test's upload at index
        // before, even if earlier tests added some.
        int before = replacements.strava.uploads().size();
        Activity review = openReview(w.getId());

        exportWithStravaSignIn(review);
        AppLaunch.waitUntil(() -> replacements.strava.uploads().size() == before + 1);

        StravaServer.Upload upload = replacements.strava.uploads().get(before);
        assertEquals("tcx.gz", upload.fields.get("data_type"));
        // Unzips the upload and reads it whole; the \A delimiter makes Scanner return everything
        // as one token.
        String tcx = new java.util.Scanner(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(upload.file)), "UTF-8")).useDelimiter("\\A").next();
        // The workout's 12.0 km appears as 12000.0 metres, and the first location point is at
        // latitude 52.0.
        assertTrue(tcx.contains("<DistanceMeters>12000.0</DistanceMeters>"));
        assertTrue(tcx.contains("<LatitudeDegrees>52.0"));
        assertTrue(!Preferences.getStravaToken().isEmpty());
    }

    @Test
    public void rideWithoutPointsIsCreatedAsStravaActivity() throws Exception {
        User user = AppLaunch.signUp("Bo", "bo.manual@example.org", "secret1");
        // Without location points the export creates a Strava activity instead of uploading a
        // file. The test then checks that activity's distance of 12000.0 and elapsed time of 3600.
        Workout w = rideOnBackend(user, 120, 0);
        int before = replacements.strava.activities().size();
        Activity review = openReview(w.getId());

        exportWithStravaSignIn(review);
        AppLaunch.waitUntil(() -> replacements.strava.activities().size() == before + 1);

        JsonObject activity = replacements.strava.activities().get(before);
        assertEquals("12000.0", activity.get("distance").getAsString());
        assertEquals("3600", activity.get("elapsed_time").getAsString());
    }

    @Test
    public void aStravaSignInWhoseCodeIsRejectedEndsTheLoading() throws Exception {
        User user = AppLaunch.signUp("Bo", "bo.rejected@example.org", "secret1");
        Activity review = openReview(rideOnBackend(user, 120, 120).getId());

        // This sign-in is expected to fail. The test waits for the latest dialog to close and
        // checks that no Strava token was kept.
        exportWithStravaSignIn(review, "");
        AppLaunch.waitUntil(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Preferences.getStravaToken() == null || Preferences.getStravaToken().isEmpty());
    }

    @Test
    public void historyMapShowsTheRideTrackFromItsIntent() throws Exception {
        AppLaunch.signUp("Bo", "bo.map@example.org", "secret1");
        Workout w = Workout.newWorkout();
        w.setStartDateTime(DateTime.now().minusHours(1));
        // The workout is saved only locally, and its 30 location points go straight into the local
        // table.
        w.saveAndUpdateSummary();
        for (LocationData l : locations(w, 30)) {
            VDDbHelper.getLocationDataDao().insert(l);
        }
        // Nothing in the app starts HistoryMapActivity: it is reached by its intent alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryMapActivity.class)
                .putExtra("co.alreza.app.EXTRA_WORKOUT_ID", w.getId());
        HistoryMapActivity map = Robolectric.buildActivity(HistoryMapActivity.class, intent).setup().get();
        AppLaunch.idle();

        GoogleMap googleMap = googleMap(map);
        // All 30 points form one polyline. Of the two markers, the second sits at the last point,
        // 52.0 + 29 × 0.001 = 52.029.
        assertEquals(30, googleMap.getPolylines().get(0).getPoints().size());
        assertEquals(2, googleMap.getMarkers().size());
        assertEquals(52.029, googleMap.getMarkers().get(1).getPosition().latitude, 1e-9);
    }

    /** A 12 km, one-hour ride uploaded with its chart data (n rows), stored here as the sync stores a downloaded ride. */
    static Workout rideOnBackend(User user, int n, int points) throws Exception {
        Workout w = Workout.newWorkout();
        // The end is an hour ago and the start an hour before that, which matches the 3600 s
        // duration.
        w.setEndDateTime(DateTime.now().minusHours(1));
        w.setStartDateTime(w.getEndDateTime().minusHours(1));
        w.setDistance(12.0);
        w.setDuration(3600);
        w.setCalories(400);
        w.setAverageCadence(80.0);
        w.setAverageHeartRate(130.0);
        List<ChartData> chart = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Row i is stamped at start + i × 30000 ms, so 120 rows span the first 3570 s of the
            // hour.
            chart.add(new ChartData(null, 20.0, 80, 130.0, i * 0.1, i * 30, w.getStartDateTime().getMillis() + i * 30000L, w.getId()));
        }
        retrofit2.Response<?> r = Server.vdServer.createWorkouts(user.getToken(), Collections.singletonList(w)).execute();
        // If the call fails, the failure message gives the status code and the error body.
        assertTrue(r.code() + " " + (r.errorBody() == null ? "" : r.errorBody().string()), r.isSuccessful());
        assertTrue(Server.vdServer.postWorkoutChartData(w.getId(), user.getToken(), chart).execute().isSuccessful());
        if (points > 0) {
            assertTrue(Server.vdServer.addWorkoutLocations(w.getId(), user.getToken(), locations(w, points)).execute().isSuccessful());
        }
        // Marking chart and location data unsynced and the workout clean makes the local copy look
        // like a synced ride whose detail data still has to be downloaded.
        w.setChartDataSynced(false);
        w.setLocationSynced(false);
        w.setDirty(false);
        w.saveAndUpdateSummary();
        return w;
    }

    /** n points every 30 s from the ride's start, north along 13° E, at the chart rows' timestamps. */
    static List<LocationData> locations(Workout w, int n) {
        List<LocationData> list = new ArrayList<>();
        long start = w.getStartDateTime().getMillis();
        for (int i = 0; i < n; i++) {
            // Point i is at latitude 52.0 + i × 0.001 and longitude 13.0, 30 s after the one
            // before; point 29, for example, is at 52.029.
            list.add(new LocationData(null, 10, 52.0 + i * 0.001, 13.0, 20.0, i * 30, start + i * 30000L, false, w.getId()));
        }
        return list;
    }

    static Activity openReview(String workoutId) throws Exception {
        // The review is built straight from an intent carrying the workout id. Services then run
        // and the app idles before the screen is returned.
        Activity review = Robolectric.buildActivity(WorkoutReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkoutReviewActivity.class)
                        .putExtra("co.alreza.app.EXTRA_WORKOUT_ID", workoutId)).setup().get();
        AppLaunch.runServices();
        AppLaunch.idle();
        return review;
    }

    /** The review's toolbar menu, then the named entry of its context menu. */
    static void menu(Activity review, int label) {
        ((Toolbar) review.findViewById(R.id.vd_toolbar)).getMenu().performIdentifierAction(R.id.action_popup_menu, 0);
        AppLaunch.idle();
        // The menu fragment is looked up by its tag after idling, because opening the toolbar menu
        // adds it.
        ContextMenuFragment menu = (ContextMenuFragment) ((FragmentActivity) review).getSupportFragmentManager().findFragmentByTag(ContextMenuFragment.TAG);
        // The entry's position is the label's index in the menu-text array, so a label missing
        // from that array gives index -1.
        List<String> items = java.util.Arrays.asList(review.getResources().getStringArray(R.array.timer_options_menu_text));
        ((ListView) menu.getDialog().findViewById(R.id.app_context_menu_list_view)).performItemClick(null, items.indexOf(review.getString(label)), 0);
        AppLaunch.idle();
    }

    /** Export to Strava, signing in first: the login page's redirect carries the code the user approved. */
    static void exportWithStravaSignIn(Activity review) {
        // A nanoTime code gives each sign-in a fresh code.
        exportWithStravaSignIn(review, "c" + System.nanoTime());
    }

    static void exportWithStravaSignIn(Activity review, String code) {
        menu(review, R.string.export_to_strava);
        // Confirming the export dialog starts the login activity for a result, which is read next.
        dialogButton(R.id.positive_button);
        Intent login = shadowOf(review).getNextStartedActivityForResult().intent;
        StravaLoginActivity strava = Robolectric.buildActivity(StravaLoginActivity.class, login).setup().get();
        WebView page = (WebView) strava.findViewById(com.teldarix.stravazpot.R.id.login_webview);
        // Loading the redirect URL that carries the code through the page's WebViewClient lets the
        // login activity set its result. That result is then delivered to the review.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://rides.example?state=&code=" + code);
        shadowOf(review).receiveResult(login, shadowOf(strava).getResultCode(), shadowOf(strava).getResultIntent());
    }

    static void dialogButton(int id) {
        // Clicks a view in the most recent dialog, then idles so the click is handled.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppLaunch.idle();
    }

    static GoogleMap googleMap(FragmentActivity activity) {
        com.google.android.gms.maps.SupportMapFragment f = (com.google.android.gms.maps.SupportMapFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.map);
        final GoogleMap[] map = new GoogleMap[1];
        // getMapAsync hands the map to a callback; the one-element array carries it out of the
        // lambda. Idling runs the callback before return, otherwise the result would still be
        // null.
        f.getMapAsync(m -> map[0] = m);
        AppLaunch.idle();
        return map[0];
    }
}
