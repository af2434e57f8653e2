/*
 * Shows one stored workout in a tabbed pager (summary, graph and, when an event summary exists,
 * ranking) and offers edit, delete and Strava export from a context menu. onCreate loads the
 * workout from the greenDAO store; if its chart and location data are not yet synced, it starts a
 * download and waits for a WorkoutDownloadCompleteEvent on the EventBus before sizing the tabs.
 * Strava export asks for a login when no token is stored, exchanges the returned code for a token
 * on a background task, and then either uploads a gzipped TCX (Training Center XML) file built
 * from location and chart rows or creates a manual activity from the workout totals. Both the
 * Retrofit callbacks and the token task end in onStravaUploadResult, which closes the shared
 * loading dialog.
 */
package co.alreza.app.controller.history;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.controller.base.BaseToolbarActivity;
import co.alreza.app.controller.base.ContextMenuFragment;
import co.alreza.app.controller.trip.summary.TabEventRankingFragment;
import co.alreza.app.controller.workout.SaveConfirmActivity;
import co.alreza.app.model.dao.ChartData;
import co.alreza.app.model.dao.ChartDataDao;
import co.alreza.app.model.dao.EventSummaryDao;
import co.alreza.app.model.dao.LocationData;
import co.alreza.app.model.dao.LocationDataDao;
import co.alreza.app.model.dao.Summary;
import co.alreza.app.model.dao.SummaryDao;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.event.WorkoutDownloadCompleteEvent;
import co.alreza.app.model.event.WorkoutUpdateEvent;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.app.ui.custom.viewpager.VDViewPager;
import co.alreza.app.ui.dashboard.DashboardActivity;

import com.teldarix.stravazpot.authenticaton.api.AccessScope;
import com.teldarix.stravazpot.authenticaton.api.ApprovalPrompt;
import com.teldarix.stravazpot.authenticaton.api.AuthenticationAPI;
import com.teldarix.stravazpot.authenticaton.api.StravaLogin;
import com.teldarix.stravazpot.authenticaton.model.AppCredentials;
import com.teldarix.stravazpot.common.api.AuthenticationConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;
import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the chosen menu entry back through OnSelectionClickListener.onItemSelected after the
 * toolbar menu opens a ContextMenuFragment.
 */
public class WorkoutReviewActivity extends BaseToolbarActivity implements ContextMenuFragment.OnSelectionClickListener {
    private static final String TAG = WorkoutReviewActivity.class.getCanonicalName();

    /**
     * Key of the displayed workout; it comes from the launch intent or, after recreation, from the
     * saved instance state, and it is passed to the tab fragments and the edit screen.
     */
    private String workoutId;

    private TabLayout tabLayout;
    private VDViewPager viewPager;
    private HistoryFragmentPagerAdapter pagerAdapter;

    /**
     * Loaded from the DAO in onCreate and reloaded after a download completes; it may be null
     * until the local store holds the row.
     */
    private Workout workout;

    /**
     * Number of pager tabs reported by the adapter: 1 when there is no distance or chart data, 2
     * by default, and 3 when an event summary exists.
     */
    private int pageCount = 2;
    /**
     * Computed once at construction from the default pageCount (2 * 2 = 4), so later changes to
     * pageCount do not change it.
     */
    private int offscreenPageLimit = pageCount * 2;

    /**
     * Created lazily by showLoading and shared by the download and Strava export flows.
     */
    private LoadingDialog loadingDialog;
    /**
     * Bound to the thread that builds the activity (the main thread), so runnables posted to it
     * run after the current UI message.
     */
    private Handler handler = new Handler();

    /**
     * Result of the TCX file upload: only a 2xx response counts as success, while an error status
     * or a network failure both report failure.
     */
    private Callback uploadCallback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) {
            if (response.isSuccessful()) {
                onStravaUploadResult(true);
            } else {
                onStravaUploadResult(false);
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            onStravaUploadResult(false);
        }
    };

    /**
     * Result of the manual activity creation used when a workout has no location points; it
     * reports success and failure the same way as the upload callback.
     */
    private Callback exportCallback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) {
            if (response.isSuccessful()) {
                onStravaUploadResult(true);
            } else {
                onStravaUploadResult(false);
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            onStravaUploadResult(false);
        }
    };

    /**
     * Runs on the main thread when the background download finishes; it closes the loading dialog
     * and then either reloads the now complete workout and sizes the tabs, or shows a dismiss
     * dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkoutDownloadComplete(WorkoutDownloadCompleteEvent workoutDownloadCompleteEvent) {
        VDLog.logDebug(TAG, "onWorkoutDownloadComplete");

        showLoading(false);
        if (workoutDownloadCompleteEvent.isSuccess()) {
            workout = VDDbHelper.getWorkoutDao().load(workoutId);
            updateTabs();
        } else {
            ActivityUtils.showDismissDialog(this);
            VDLog.logDebug(TAG, "local broadcast receiver: download fail");
        }
    }

    /**
     * Sets up the toolbar menu, restores the workout id, builds the pager and tabs, and then
     * decides between showing the data at once and downloading it first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_review);
        setUpToolbar();
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_popup_menu) {
                    new ContextMenuFragment().configure(R.array.timer_options_menu_text, R.array.timer_options_menu_icon, WorkoutReviewActivity.this)
                            .show(getSupportFragmentManager(), ContextMenuFragment.TAG);
                }
                return true;
            }
        });

        // A recreated activity takes the id it saved itself and does not read the intent extra
        // again.
        if (savedInstanceState != null) {
            workoutId = savedInstanceState.getString("workoutId");
        } else {
            workoutId = getIntent().getStringExtra("co.alreza.app.EXTRA_WORKOUT_ID");
        }

        viewPager = (VDViewPager) findViewById(R.id.pager_history);
        setupPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout_history);
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setupWithViewPager(viewPager);

        // Registration happens before the download is started, so a completion event posted during
        // or right after the start is still delivered here.
        EventBus.getDefault().register(this);

        // When the workout is already complete locally the tabs are sized immediately; otherwise
        // the loading dialog stays up until onWorkoutDownloadComplete closes it.
        workout = VDDbHelper.getWorkoutDao().load(workoutId);
        if (isWorkoutSynced()) { // prepared
            updateTabs();
        } else { // to download
            showLoading(true);
            SyncService.startCompleteWorkoutDownload(workoutId);
        }

        setTitleText(getString(R.string.ride_summary));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ride_summary, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only a non-empty id is saved, so onCreate after a restore reads null when nothing was
     * stored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(workoutId)) {
            outState.putString("workoutId", workoutId);
        }
    }

    /**
     * Unregistering here stops further download events from reaching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        loadingDialog = null;
        super.onDestroy();
    }

    /**
     * Request 1001 matches the Strava login started in shareToStrava; the loading dialog shown
     * before that login is closed either by the token task or by the failure branch here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                // The login code is wrapped in an array because the task's varargs doInBackground
                // reads it as params[0].
                String[] code = {data.getStringExtra("StravaLoginActivity.RESULT_CODE")};
                new RetrieveStravaTokenTask().execute(code);
            } else {
                onStravaUploadResult(false);
            }
        }
    }

    /**
     * Both sync flags are nullable Booleans; null is treated as not synced, which sends the
     * workout through the download path.
     */
    private boolean isWorkoutSynced() {
        return workout != null && workout.getChartDataSynced() != null && workout.getChartDataSynced() && workout.getLocationSynced() != null && workout.getLocationSynced();
    }

    /**
     * Sizes the pager from the workout data: zero distance or no chart rows leave only the summary
     * tab, and otherwise the tab strip is shown and a third ranking tab is added when an event
     * summary exists.
     */
    private void updateTabs() {
        if (workout != null) {
            // Clears the cached chart list so the following getChartDataList reads again from the
            // database, which matters after a download has just written new rows.
            workout.resetChartDataList();
            // The single-tab change is posted to the handler, so it runs after the current message
            // instead of inside it.
            if (workout.getDistance() == 0 || workout.getChartDataList().size() == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageCount = 1;
                        pagerAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // With real data the tabs are shown and pageCount stays 2 unless the event check
                // below raises it to 3.
                tabLayout.setVisibility(View.VISIBLE);
                if (hasEventSummary()) {
                    pageCount = 3;
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * True only when the workout has an event id and at least one EventSummary row carries that
     * id; a null workout or event id gives false without a query.
     */
    private boolean hasEventSummary() {
        return workout != null
                && workout.getEventId() != null
                && VDDbHelper.getEventSummaryDao().queryBuilder()
                .where(EventSummaryDao.Properties.eventIdProperty.eq(workout.getEventId())).count() > 0;
    }

    /**
     * Swiping is turned off, so pages change only through the tab strip, and the offscreen limit
     * keeps up to four neighbouring pages alive.
     */
    private void setupPager(VDViewPager viewPager) {
        pagerAdapter = new HistoryFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setSwipeEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
    }

    /**
     * Back always goes to the dashboard with the history action instead of the previous screen;
     * the clear-top and single-top flags reuse a dashboard already in the task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("co.alreza.app.ACTION_SHOW_HISTORY_FRAGMENT");
        startActivity(intent);
        overridePendingTransition(R.anim.push_in_from_left, R.anim.push_out_to_right);
    }

    public String getWorkoutId() {
        return workoutId;
    }

    /**
     * Without a stored token a dialog offers a Strava OAuth login whose code returns in
     * onActivityResult; with a token the export starts at once.
     */
    public void shareToStrava() {
        if (TextUtils.isEmpty(Preferences.getStravaToken())) {
            final VDAlertDialog alertDialog = new VDAlertDialog(this);
            alertDialog.setTitle(getString(R.string.export_to_strava));
            alertDialog.setMessage(getString(R.string.tip_sync_strava))
                    .setPositiveButton(getString(R.string.log_in), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Builds the login intent with an app client id decoded by
                            // Utils.decrypt, automatic approval and a scope that allows both
                            // private reads and writes.
                            Intent intent = StravaLogin.withContext(WorkoutReviewActivity.this)
                                    .withClientID(Integer.parseInt(Utils.decrypt("ct7mSdVMOEg=")))
                                    .withRedirectURI("http://rides.example")
                                    .withApprovalPrompt(ApprovalPrompt.AUTO)
                                    .withAccessScope(AccessScope.VIEW_PRIVATE_WRITE)
                                    .makeIntent();
                            startActivityForResult(intent, 1001);
                            alertDialog.dismiss();
                            showLoading(true);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();
        } else {
            showLoading(true);
            exportToStrava();
        }
    }

    /**
     * Starts the export on an AsyncTask because it queries the database and writes a file; it may
     * be called from the UI thread or from the token task.
     */
    public void exportToStrava() {
        new ExportToStravaTask().execute();
    }

    /**
     * Menu entries are matched by their displayed text, so the strings compared here must equal
     * the labels in R.array.timer_options_menu_text.
     */
    @Override
    public void onItemSelected(String text) {
        if (text.equals(getString(R.string.edit))) {
            openEditActivity();
        } else if (text.equals(getString(R.string.export_to_tcx))) {
            Toast.makeText(this, getString(R.string.export_to_tcx), Toast.LENGTH_SHORT).show();
        } else if (text.equals(getString(R.string.export_to_strava))) {
            shareToStrava();
        } else if (text.equals(getString(R.string.delete))) {
            // Workouts with a distance of 25 or more, in the same unit that is multiplied by 1000
            // for meters, ask for confirmation first; shorter ones are deleted directly.
            if (workout.getDistance() >= 25) {
                showDeleteConfirm();
            } else {
                deleteWorkout();
            }
        }
    }

    /**
     * Swaps the OAuth code for an access token off the main thread and then starts the export with
     * that token.
     */
    private class RetrieveStravaTokenTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                return exchangeToken(params);
            } catch (RuntimeException e) {
                // A failed exchange (no network, a rejected code) ends as a failed upload, which
                // dismisses the loading dialog.
                e.printStackTrace();
                // onStravaUploadResult touches the dialog and views, so it is posted to the UI
                // thread from the background task.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onStravaUploadResult(false);
                    }
                });
                return null;
            }
        }

        /**
         * The token request is sent synchronously through execute(), so this must run off the main
         * thread; the token is stored in Preferences before exportToStrava reads it.
         */
        protected Void exchangeToken(String... params) {
            AuthenticationConfig config = AuthenticationConfig.create().build();
            AuthenticationAPI client = new AuthenticationAPI(config);

            // Both app credentials come from Utils.decrypt, and params[0] is the code returned by
            // the login activity.
            Preferences.setStravaToken(client
                    .getTokenForApp(
                            AppCredentials.with(
                                    Integer.parseInt(Utils.decrypt("ct7mSdVMOEg=")),
                                    Utils.decrypt("vTmJmtL20ZxtKc+kGeWW2CSbBWDJmKeHTvejJb89bmtRmWx14l+yR+g10K8exuqO")
                            )
                    )
                    .withCode(params[0])
                    .execute()
                    .getToken()
                    .toString());
            // Chains into a second AsyncTask, so the loading dialog stays open until the upload
            // callback reports a result.
            exportToStrava();
            return null;
        }
    }

    /**
     * Picks the export route from the stored location points; the Boolean result is not used, and
     * completion is reported only through the Retrofit callbacks.
     */
    private class ExportToStravaTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return exportWorkout(params);
        }

        /**
         * Sets the start time from the end time and duration, then uploads a TCX file when
         * location rows exist or creates a manual activity when none do.
         */
        protected Boolean exportWorkout(Void... params) {
            // Duration is in seconds and the DateTime offset in milliseconds; for example, an end
            // time of 10:00:00 and a duration of 3600 give a start of 09:00:00.
            workout.setStartDateTime(workout.getEndDateTime().minus(workout.getDuration() * 1000));

            // Points are sorted by timestamp so the TCX trackpoints come out in time order.
            List<LocationData> locationDataList =
                    VDDbHelper.getLocationDataDao().queryBuilder()
                            .where(LocationDataDao.Properties.workoutId.eq(workout.getId()))
                            .orderAsc(LocationDataDao.Properties.timestamp).list();
            if (locationDataList != null && locationDataList.size() > 0) {
                writeTcxAndUpload(locationDataList);
            } else {
                createStravaActivity(workout);
                VDLog.logDebug(TAG, "createStravaActivity");
            }
            return null;
        }
    }

    /**
     * Does nothing while the activity is finishing; otherwise it creates the dialog on first use
     * and only shows or dismisses it when its visibility would change, so repeated calls are
     * harmless.
     */
    private void showLoading(boolean isShow) {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }

            if (!isShow && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            } else if (isShow && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Every export path ends here, so it always closes the loading dialog; only success shows a
     * Snackbar, and a failure is just logged.
     */
    private void onStravaUploadResult(boolean success) {
        showLoading(false);

        VDLog.logDebug(TAG, "StravaUpload " + (success ? "success" : "failure"));
        if (success) {
            Snackbar.make(getWindow()
                            .findViewById(android.R.id.content),
                    getString(R.string.export_to_strava_success), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes one activity of sport Biking with one lap; the lap uses the workout start time as its
     * id and start, its duration in seconds and its distance converted to meters.
     */
    private String buildTcxXml(List<LocationData> locationDataList) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\"?>");
        sb.append("<TrainingCenterDatabase " +
                "xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\" " +
                "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xsi:schemaLocation=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 " +
                "http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd\">");

        sb.append("<Activities><Activity Sport=\"Biking\">");
        sb.append("<Id>").append(workout.getStartDateTime().toString()).append("</Id>");
        {
            sb.append("<Lap StartTime=\"").append(workout.getStartDateTime().toString()).append("\">");

            sb.append("<TotalTimeSeconds>").append(workout.getDuration()).append("</TotalTimeSeconds>");
            // Distance is multiplied by 1000 to go from km to meters, for example 12.5 becomes
            // 12500.0.
            sb.append("<DistanceMeters>").append(workout.getDistance() * 1000D).append("</DistanceMeters>");

            sb.append("<Track>");

            ChartData chartData;
            LocationData locationData;

            // Fewer than 100 location points are handled as an indoor ride: trackpoints come from
            // chart rows with time, cadence, distance and heart rate but no position; 100 or more
            // use the location points.
            if (locationDataList.size() < 100) {
                VDLog.logDebug(TAG, "Share to strava indoor");

                QueryBuilder<ChartData> chartDataQueryBuilder = VDDbHelper.getChartDataDao().queryBuilder();
                chartDataQueryBuilder.where(ChartDataDao.Properties.workoutId.eq(workout.getId()));
                for (ChartData data : chartDataQueryBuilder.list()) {
                    sb.append("<Trackpoint><Time>");
                    // Each chart row's time offset in seconds is added to the start time, so an
                    // offset of 30 gives start plus 30 seconds.
                    sb.append(workout.getStartDateTime().plus(data.getTimeOffset() * 1000).toString());
                    sb.append("</Time>");

                    // A missing cadence or heart rate is written as 0, so every trackpoint carries
                    // both elements.
                    sb.append("<Cadence>").append(data.getCadence() == null ? "0" : data.getCadence().intValue()).append("</Cadence>");
                    sb.append("<DistanceMeters>").append(data.getNonNullDistance().doubleValue() * 1000D).append("</DistanceMeters>");
                    sb.append("<HeartRateBpm xsi:type=\"HeartRateInBeatsPerMinute_t\"><Value>").append(data.getHeartRate() == null ? "0" : data.getHeartRate()).append("</Value></HeartRateBpm>");
                    sb.append("</Trackpoint>");
                }
            } else {
                VDLog.logDebug(TAG, "Share to strava outdoor");

                locationData = locationDataList.get(0);
                // Each location point is joined to the chart row at its timestamp; points with no
                // matching chart row are skipped, so the track can have fewer points than the
                // list.
                for (LocationData data : locationDataList) {
                    chartData = data.getChartDataByTimestamp();
                    if (chartData == null) continue;

                    String trackPoint = buildTrackpoint(chartData, data);
                    sb.append(trackPoint);
                }
            }

            sb.append("</Track>");
            sb.append("</Lap>");
        }

        sb.append("</Activity></Activities>");

        sb.append("</TrainingCenterDatabase>");
        return sb.toString();
    }

    /**
     * Builds one outdoor trackpoint with time from the location timestamp, position, altitude, and
     * cadence and heart rate from the matching chart row, with 0 for missing values.
     */
    private String buildTrackpoint(ChartData chartData, LocationData locationData) {
        return new StringBuilder()
                .append("<Trackpoint><Time>").append(new DateTime(locationData.getTimestamp()).toString()).append("</Time>")
                .append("<Position><LatitudeDegrees>").append(locationData.getLatitude()).append("</LatitudeDegrees>")
                .append("<LongitudeDegrees>").append(locationData.getLongitude()).append("</LongitudeDegrees></Position>")
                .append("<AltitudeMeters>").append(locationData.getAltitude()).append("</AltitudeMeters>")
                .append("<Cadence>").append(chartData.getCadence() == null ? "0" : chartData.getCadence().intValue()).append("</Cadence>")
                .append("<HeartRateBpm xsi:type=\"HeartRateInBeatsPerMinute_t\">")
                .append("<Value>").append(chartData.getHeartRate() == null ? "0" : chartData.getHeartRate()).append("</Value>").append("</HeartRateBpm>")
                .append("</Trackpoint>")
                .toString();
    }

    /**
     * Writes the TCX XML gzipped as UTF-8 into the app files directory, then sends it as a
     * multipart upload together with activity type, name, description and data type.
     */
    private void writeTcxAndUpload(List<LocationData> locationDataList) {
        // A fixed name means each export overwrites the file left by the previous one.
        String fileName = "name.tcx.gz";
        File file = new File(VDApplication.getInstance().getFilesDir() + File.separator + fileName);

        BufferedWriter writer = null;
        try {
            // Write errors are only printed, so the upload below still runs with whatever file
            // exists.
            GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(file));
            writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(buildTcxXml(locationDataList));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the writer also closes the GZIP stream, which writes the gzip trailer; the
            // file is complete only after this runs.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The file becomes the form part "file"; the plain text fields below are sent as separate
        // parts.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        RequestBody activityType =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), "ride");
        RequestBody activityName =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), "Ridelog " + workout.getName());
        // An empty or missing note is sent as an empty description.
        RequestBody description =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        TextUtils.isEmpty(workout.getNote()) ? "" : workout.getNote().toString());
        RequestBody dataType =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"), "tcx.gz");

        // The request is sent with the stored token and runs asynchronously; its result reaches
        // uploadCallback.
        Call call = Server.clientServer.uploadActivity(
                Preferences.getStravaToken(),
                activityType,
                activityName,
                description,
                dataType,
                body
        );
        call.enqueue(uploadCallback);
    }

    /**
     * Used when there are no location points: it sends only the totals (name, duration, distance
     * in meters, start time, type Ride and note) and reports through exportCallback.
     */
    private void createStravaActivity(Workout workout) {
        Call call = Server.clientServer.createActivity(
                Preferences.getStravaToken(),
                workout.getName(),
                workout.getDuration(),
                workout.getDistance().floatValue() * 1000, // convert km to m
                workout.getStartDateTime().toString(),
                "Ride",
                workout.getNote());
        call.enqueue(exportCallback);
    }

    /**
     * Opens SaveConfirmActivity with the edit action and this workout id; the clear-top and
     * single-top flags reuse an instance already in the task.
     */
    private void openEditActivity() {
        Intent intent = new Intent(this, SaveConfirmActivity.class);
        intent.setAction("co.alreza.app.ACTION_EDIT_RIDE_INFO");
        intent.putExtra("co.alreza.app.EXTRA_WORKOUT_ID", getWorkoutId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_to_left);
    }

    /**
     * Shows the confirmation for longer rides; only the delete button removes the workout, and
     * cancel just closes the dialog.
     */
    private void showDeleteConfirm() {
        final VDAlertDialog alertDialog = new VDAlertDialog(this);
        alertDialog.setTitle(getString(R.string.delete_ride))
                .setMessage(getString(R.string.delete_ride_msg))
                .setPositiveButton(getString(R.string.delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteWorkout();
                        alertDialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * In one asynchronous transaction it updates the yearly summary, marks the workout deleted and
     * dirty for the server sync, deletes its location and chart rows, notifies listeners and
     * closes the screen.
     */
    public void deleteWorkout() {
        VDDbHelper.getAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // The summary row is found by the year of the workout end time, which must match
                // the year under which it was counted.
                int year = workout.getEndDateTime().getYear();
                Summary summary = VDDbHelper.getSummaryDao().queryBuilder().where(SummaryDao.Properties.year.eq(year)).unique();

                // When this is the last workout of that year the summary row is removed; otherwise
                // its totals are reduced, for example a count of 3 with 60 distance and a 20
                // distance ride becomes 2 and 40.
                if (summary.getWorkoutCount() - 1 <= 0) {
                    VDDbHelper.getSummaryDao().delete(summary);
                } else {
                    summary.setDistance(summary.getDistance() - workout.getDistance());
                    summary.setDuration(summary.getDuration() - workout.getDuration());
                    summary.setCalories(summary.getCalories() - workout.getCalories());
                    summary.setWorkoutCount(summary.getWorkoutCount() - 1);
                    VDDbHelper.getSummaryDao().insertOrReplace(summary);
                }

                // The workout row is kept with deleted and dirty set, so startUploadChanges can
                // send the deletion to the server.
                workout.setDeleted(true);
                workout.setDirty(true);
                workout.save();

                // Detail rows are removed locally; the workout's lists are read through its
                // relations, and empty or null lists are skipped.
                List<LocationData> locationDataList = workout.getLocationDataList();
                if (locationDataList != null && locationDataList.size() > 0) {
                    VDDbHelper.getLocationDataDao().deleteInTx(locationDataList);
                }

                List<ChartData> chartDataList = workout.getChartDataList();
                if (chartDataList != null && chartDataList.size() > 0) {
                    VDDbHelper.getChartDataDao().deleteInTx(chartDataList);
                }

                // Other screens receive WorkoutUpdateEvent to refresh their lists, and the upload
                // of pending changes starts before the activity finishes.
                EventBus.getDefault().post(new WorkoutUpdateEvent());
                SyncService.startUploadChanges();
                finish();
            }
        });
    }

    /**
     * Creates the tab fragments and titles for each position; getCount returns pageCount, so the
     * pager grows or shrinks when updateTabs changes it.
     */
    private class HistoryFragmentPagerAdapter extends FragmentPagerAdapter {
        public HistoryFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 need only the workout id; any other position returns null.
            switch (position) {
                case 0:
                    return TabSummaryFragment.newInstance(workoutId);
                case 1:
                    return TabGraphFragment.newInstance(position, workoutId);
                // This position exists only when pageCount is 3, which hasEventSummary allows only
                // for a workout with a non-null event id.
                case 2:
                    return TabEventRankingFragment.newInstance(workout.getEventId());
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.summary);
                case 1:
                    return getString(R.string.graph);
                case 2:
                    return getString(R.string.ranking);
                default:
                    return null;
            }
        }
    }

}
