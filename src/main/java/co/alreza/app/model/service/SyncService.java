/*
 * Runs the app's background sync with a server. Each request arrives as an Intent action built by
 * one of the static start methods, and onHandleIntent dispatches it on the IntentService worker
 * thread, one intent at a time. Download methods call the Retrofit API synchronously, write the
 * results into greenDAO tables or Preferences, and announce changes on EventBus. Upload methods
 * select rows marked dirty and send them, then clear the flag only for rows whose updatedAt the
 * server echoes back at the same position. Route and event uploads first push local photos to an
 * S3 bucket through blocking waits, and a failed workout-list download is retried through
 * AlarmManager.
 */
package co.alreza.app.model.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.dao.Achievement;
import co.alreza.app.model.dao.AchievementDao;
import co.alreza.app.model.dao.BlockedUser;
import co.alreza.app.model.dao.BlockedUserDao;
import co.alreza.app.model.dao.ChartData;
import co.alreza.app.model.dao.ChartDataDao;
import co.alreza.app.model.dao.Conversation;
import co.alreza.app.model.dao.ConversationDao;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventComment;
import co.alreza.app.model.dao.EventCommentDao;
import co.alreza.app.model.dao.EventDao;
import co.alreza.app.model.dao.EventSummary;
import co.alreza.app.model.dao.EventSummaryDao;
import co.alreza.app.model.dao.LocationData;
import co.alreza.app.model.dao.LocationDataDao;
import co.alreza.app.model.dao.Message;
import co.alreza.app.model.dao.MessageDao;
import co.alreza.app.model.dao.Notification;
import co.alreza.app.model.dao.NotificationDao;
import co.alreza.app.model.dao.Photo;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.dao.RouteComment;
import co.alreza.app.model.dao.RouteCommentDao;
import co.alreza.app.model.dao.RouteDao;
import co.alreza.app.model.dao.SavedRoute;
import co.alreza.app.model.dao.SavedRouteDao;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.dao.WorkoutDao;
import co.alreza.app.model.event.EventCommentUpdateEvent;
import co.alreza.app.model.event.EventUpdateEvent;
import co.alreza.app.model.event.NotificationUpdateEvent;
import co.alreza.app.model.event.RouteUpdateEvent;
import co.alreza.app.model.event.UserLogoutEvent;
import co.alreza.app.model.event.WorkoutDownloadCompleteEvent;
import co.alreza.app.model.jsonmodel.NotificationReadTime;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.request.PushToken;
import co.alreza.app.model.jsonmodel.request.UpdateViewsRequest;
import co.alreza.app.model.jsonmodel.response.EventCommentResponse;
import co.alreza.app.model.jsonmodel.response.GetChartDataResponse;
import co.alreza.app.model.jsonmodel.response.GetDefaultPhotoResponse;
import co.alreza.app.model.jsonmodel.response.GetLocationResponse;
import co.alreza.app.model.jsonmodel.response.GetNotificationResponse;
import co.alreza.app.model.jsonmodel.response.GetWorkoutResponse;
import co.alreza.app.model.jsonmodel.response.NotificationReadTimeResponse;
import co.alreza.app.model.jsonmodel.response.PostCommentResponse;
import co.alreza.app.model.jsonmodel.response.VDResponse;
import co.alreza.app.model.jsonmodel.response.VDUpdateResponse;
import co.alreza.app.model.jsonmodel.response.trip.GetEventResponse;
import co.alreza.app.model.jsonmodel.response.trip.GetPreviousParticipantResponse;
import co.alreza.app.model.jsonmodel.response.trip.GetRouteResponse;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.app.model.notification.VDNotificationManager;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.socket.WebSocketManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Call;
import retrofit2.Response;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SyncService extends IntentService {
    private static final String TAG = "SyncService";

    /**
     * Action strings select the branch in onHandleIntent; only the action is used for dispatch,
     * and any parameters travel in the EXTRA_* keys below.
     */
    private static final String ACTION_DOWNLOAD_CHANGES     = "co.alreza.app.model.service.action.DOWNLOAD_CHANGES";
    private static final String ACTION_UPLOAD_CHANGES       = "co.alreza.app.model.service.action.UPLOAD_CHANGES";
    private static final String ACTION_DOWNLOAD_WORKOUTS    = "co.alreza.app.model.service.action.DOWNLOAD_WORKOUTS";
    private static final String ACTION_DOWNLOAD_RETRY       = "co.alreza.app.model.service.action.DOWNLOAD_RETRY";
    private static final String ACTION_DOWNLOAD_CHART_DATA  = "co.alreza.app.model.service.action.DOWNLOAD_CHART_DATA";
    private static final String ACTION_DOWNLOAD_LOCATIONS   = "co.alreza.app.model.service.action.DOWNLOAD_LOCATIONS";
    private static final String ACTION_USER_LOGOUT = "co.alreza.app.model.service.action.USER_LOGOUT";

    private static final String ACTION_DOWNLOAD_COMPLETE_WORKOUT_DATA      = "co.alreza.app.model.service.action.DOWNLOAD_COMPLETE_WORKOUT_DATA";

    private static final String ACTION_UPLOAD_USER_SAVE_ROUTES = "co.alreza.app.model.service.action.UPLOAD_USER_SAVE_ROUTES";
    private static final String ACTION_UPLOAD_ROUTES = "co.alreza.app.model.service.action.UPLOAD_ROUTES";
    private static final String ACTION_DOWNLOAD_ROUTE = "co.alreza.app.model.service.action.DOWNLOAD_ROUTE";
    private static final String ACTION_DOWNLOAD_EVENT = "co.alreza.app.model.service.action.DOWNLOAD_EVENT";
    private static final String ACTION_DOWNLOAD_DEFAULT_TRIP_PHOTO = "co.alreza.app.model.service.action.DOWNLOAD_DEFAULT_TRIP_PHOTO";
    private static final String ACTION_UPLOAD_PUSH_TOKEN = "co.alreza.app.model.service.action.UPLOAD_PUSH_TOKEN";
    private static final String ACTION_DOWNLOAD_NOTIFICATION = "co.alreza.app.model.service.action.DOWNLOAD_NOTIFICATION";

    private static final String ACTION_UPLOAD_EVENTS = "co.alreza.app.model.service.action.UPLOAD_EVENTS";
    private static final String ACTION_HIDE_EVENTS = "co.alreza.app.model.service.action.HIDE_EVENTS";
    private static final String ACTION_DOWNLOAD_PREVIOUS_PARTICIPANTS =
            "co.alreza.app.model.service.action.DOWNLOAD_PREVIOUS_PARTICIPANTS";

    private static final String ACTION_UPLOAD_EVENT_SUMMARIES =
            "co.alreza.app.model.service.action.ACTION_UPLOAD_EVENT_SUMMARIES";
    private static final String ACTION_DOWNLOAD_EVENT_COMMENTS =
            "co.alreza.app.model.service.action.DOWNLOAD_EVENT_COMMENTS";
    private static final String ACTION_BLOCK_USER = "co.alreza.app.model.service.action.BLOCK_USER";
    private static final String ACTION_DELETE_CONVERSATION = "co.alreza.app.model.service.action.DELETE_CONVERSATION";

    private static final String EXTRA_WORKOUT_ID = "co.alreza.app.model.service.extra.WORKOUT_ID";
    /**
     * Holds how many retries have already run; scheduleRetry stops arming alarms once this reaches
     * 5.
     */
    private static final String EXTRA_RETRY_ATTEMPTS = "extra_retry_attempts";
    /**
     * Holds the action string that a retry re-sends, so the alarm restarts the original task
     * rather than the retry action itself.
     */
    private static final String EXTRA_RETRY_INTENT = "extra_retry_intent";

    private static final String EXTRA_EVENT_ID = "co.alreza.app.model.service.extra.EXTRA_EVENT_ID";
    private static final String EXTRA_ROUTE_ID = "co.alreza.app.model.service.extra.EXTRA_ROUTE_ID";
    /**
     * Photo category string that is forwarded to the server and also used as a folder prefix in
     * the saved Photo file names.
     */
    private static final String EXTRA_PHOTO_TYPE = "co.alreza.app.model.service.extra.PHOTO_TYPE";
    /**
     * Id of the route being uploaded while uploadRoutes loops. A non-empty value makes a second
     * uploadRoutes call return at once, and the field goes back to null when the loop ends.
     */
    private String uploadingRouteId;
    /**
     * Same guard for uploadEvents, holding the id of the event currently in its loop.
     */
    private String uploadingEventId;

    /**
     * Posts a WorkoutDownloadCompleteEvent so listeners learn which download finished and whether
     * it worked. For the workout list, it also reports how many workouts arrived.
     */
    private void postWorkoutDownloadComplete(DownloadType downloadType, boolean downloadComplete, int updatedCount) {
        EventBus.getDefault().post(
                new WorkoutDownloadCompleteEvent(downloadComplete, downloadType, updatedCount));
    }

    /**
     * Each start method builds an explicit intent for this service with the application context
     * and calls startService. The IntentService queues it, so callers never block and tasks run in
     * the order they were started.
     */
    public static void startCompleteWorkoutDownload(String workoutId) {
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_DOWNLOAD_COMPLETE_WORKOUT_DATA);
        intent.putExtra(EXTRA_WORKOUT_ID, workoutId);
        VDApplication.getInstance().startService(intent);
    }

    public static void startUploadChanges() {
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_UPLOAD_CHANGES);
        VDApplication.getInstance().startService(intent);
    }
    public static void startDownloadPreviousParticipants() {
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_DOWNLOAD_PREVIOUS_PARTICIPANTS);
        VDApplication.getInstance().startService(intent);
    }

    /**
     * Route, event and default-photo downloads are handled before the user check in
     * onHandleIntent, so these three work without a signed-in account.
     */
    public static void startDownloadRoute(String routeId) {
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_DOWNLOAD_ROUTE);
        intent.putExtra(EXTRA_ROUTE_ID, routeId);
        VDApplication.getInstance().startService(intent);
    }

    public static void startDownloadEvent(String eventId) {
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_DOWNLOAD_EVENT);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        VDApplication.getInstance().startService(intent);
    }

    /**
     * photoType is both the server-side filter and the folder prefix of the saved file names.
     */
    public static void startDownloadDefaultTripPhoto(String photoType) {
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_DOWNLOAD_DEFAULT_TRIP_PHOTO);
        intent.putExtra(EXTRA_PHOTO_TYPE, photoType);
        VDApplication.getInstance().startService(intent);
    }

    public static void startUploadUserSavedRoutes(){
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_UPLOAD_USER_SAVE_ROUTES);
        VDApplication.getInstance().startService(intent);
    }

    public static void startUploadRoutes(){
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_UPLOAD_ROUTES);
        VDApplication.getInstance().startService(intent);
    }

    public static void startUploadEvents() {
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_UPLOAD_EVENTS);
        VDApplication.getInstance().startService(intent);
    }

    public static void startHideEvents() {
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_HIDE_EVENTS);
        VDApplication.getInstance().startService(intent);
    }

    public static void startUploadPushToken(){
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_UPLOAD_PUSH_TOKEN);
        VDApplication.getInstance().startService(intent);
    }

    public static void startDownloadNotifications(){
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_DOWNLOAD_NOTIFICATION);
        VDApplication.getInstance().startService(intent);
    }

    /**
     * Logout also goes through the queue, so it runs after any task already queued. Like the other
     * user actions, it is dropped when no non-guest user is signed in.
     */
    public static void startUserLogout(){
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_USER_LOGOUT);
        VDApplication.getInstance().startService(intent);
    }

    public static void startUploadEventSummaries(){
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_UPLOAD_EVENT_SUMMARIES);
        VDApplication.getInstance().startService(intent);
    }

    /**
     * The event id rides in EXTRA_EVENT_ID, and downloadEventComments fetches that event's newest
     * comments.
     */
    public static void startDownloadEventComments(String eventId){
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_DOWNLOAD_EVENT_COMMENTS);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        VDApplication.getInstance().startService(intent);
    }

    /**
     * startBlockUser and startDeleteConversation carry no extras; their handlers upload whatever
     * BlockedUser or Conversation rows are dirty when the intent is handled.
     */
    public static void startBlockUser() {
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_BLOCK_USER);
        VDApplication.getInstance().startService(intent);
    }

    public static void startDeleteConversation() {
        Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
        intent.setAction(ACTION_DELETE_CONVERSATION);
        VDApplication.getInstance().startService(intent);
    }

    /**
     * The name passed to super labels the worker thread that IntentService creates.
     */
    public SyncService() {
        super("SyncService");
    }

    /**
     * Runs on the IntentService worker thread, so the blocking execute() calls and wait loops
     * below do not stall the UI thread. A null intent does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // These three actions are handled before the user check because their requests send no
            // user token.
            if(ACTION_DOWNLOAD_DEFAULT_TRIP_PHOTO.equals(action)){
                final String photoType = intent.getStringExtra(EXTRA_PHOTO_TYPE);
                downloadDefaultTripPhotos(photoType);
                return;
            } else if(ACTION_DOWNLOAD_ROUTE.equals(action)){
                final String routeId = intent.getStringExtra(EXTRA_ROUTE_ID);
                downloadRoute(routeId);
                return;
            } else if(ACTION_DOWNLOAD_EVENT.equals(action)){
                final String eventId = intent.getStringExtra(EXTRA_EVENT_ID);
                downloadEvent(eventId);
                return;
            }

            // Every action below needs a signed-in, non-guest user, since the handlers read the
            // current user's id and token.
            if(User.currentUser() == null || User.currentUser().isGuest()){
                return;
            }

            switch (action) {
                case ACTION_DOWNLOAD_WORKOUTS:
                    // The count starts at 0 for a fresh request; a retry delivered by the alarm
                    // carries the incremented count.
                    int attempts = intent.getIntExtra(EXTRA_RETRY_ATTEMPTS, 0);
                    downloadWorkouts(attempts);
                    break;
                case ACTION_DOWNLOAD_COMPLETE_WORKOUT_DATA:
                    String workoutId = intent.getStringExtra(EXTRA_WORKOUT_ID);
                    downloadCompleteWorkoutData(workoutId);
                    break;
                // Sent by downloadWorkouts after a failure. scheduleRetry then arms an alarm that
                // re-sends the original action.
                case ACTION_DOWNLOAD_RETRY:
                    int retryCount = intent.getIntExtra(EXTRA_RETRY_ATTEMPTS, 0);
                    String retryIntent = intent.getStringExtra(EXTRA_RETRY_INTENT);
                    scheduleRetry(retryCount, retryIntent);
                    break;
                case ACTION_DOWNLOAD_CHART_DATA:
                    String chartDataWorkoutId = intent.getStringExtra(EXTRA_WORKOUT_ID);
                    downloadChartData(chartDataWorkoutId);
                    break;
                case ACTION_DOWNLOAD_LOCATIONS:
                    String locationWorkoutId = intent.getStringExtra(EXTRA_WORKOUT_ID);
                    downloadLocations(locationWorkoutId);
                    break;
                case ACTION_UPLOAD_CHANGES:
                    uploadChanges();
                    break;
                case ACTION_DOWNLOAD_CHANGES:
                    downloadChanges();
                    break;
                case ACTION_DOWNLOAD_NOTIFICATION:
                    downloadNotifications();
                    break;
                case ACTION_DOWNLOAD_PREVIOUS_PARTICIPANTS:
                    downloadPreviousParticipants();
                    break;
                case ACTION_UPLOAD_USER_SAVE_ROUTES:
                    uploadUserSavedRoutes();
                    break;
                case ACTION_UPLOAD_ROUTES:
                    uploadRoutes();
                    break;
                case ACTION_UPLOAD_EVENTS:
                    uploadEvents();
                    break;
                case ACTION_UPLOAD_PUSH_TOKEN:
                    uploadPushToken();
                    break;
                case ACTION_HIDE_EVENTS:
                    uploadHiddenEvents();
                    break;
                case ACTION_USER_LOGOUT:
                    logoutUser();
                    break;
                case ACTION_UPLOAD_EVENT_SUMMARIES:
                    uploadEventSummaries();
                    break;
                case ACTION_DOWNLOAD_EVENT_COMMENTS:
                    String eventId = intent.getStringExtra(EXTRA_EVENT_ID);
                    downloadEventComments(eventId);
                    break;
                case ACTION_BLOCK_USER:
                    uploadBlockedUsers();
                    break;
                case ACTION_DELETE_CONVERSATION:
                    uploadConversations();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fetches the first page (30 entries) of previous participants and stores it in Preferences.
     * An empty or missing list keeps the stored one, and network errors are only printed.
     */
    private void downloadPreviousParticipants(){
        Map<String, Object> params = new HashMap<>();
        params.put("pageNumber", 0);
        params.put("pageSize", 30);

        Call<GetPreviousParticipantResponse> call = Server.vdServer.getPreviousParticipants(
                User.currentUser().getToken(), params);
        try {
            Response<GetPreviousParticipantResponse> response = call.execute();
            if(response != null && response.isSuccessful() && response.body() != null){
                GetPreviousParticipantResponse getPreviousParticipantResponse = response.body();
                if(getPreviousParticipantResponse.previousParticipants != null
                        && getPreviousParticipantResponse.previousParticipants.size() > 0){
                    Preferences.setPreviousParticipants(getPreviousParticipantResponse.previousParticipants);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for default photos of one type changed since the stored last-update time,
     * and saves each as a clean Photo row. The clock is read before the request, so a photo added
     * while the request runs is still newer than the saved time on the next call. The time is
     * stored only when at least one file came back, so an empty or failed answer keeps the old
     * cut-off.
     */
    private void downloadDefaultTripPhotos(String photoType){
        long time = System.currentTimeMillis();
        Call<GetDefaultPhotoResponse> call = Server.vdServer.getDefaultPhoto(
                photoType, Preferences.getDefaultPhotoLastUpdateTime());
        Response<GetDefaultPhotoResponse> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(response != null && response.isSuccessful() && response.body() != null){
            GetDefaultPhotoResponse getDefaultPhotoResponse = response.body();
            if(getDefaultPhotoResponse != null){
                List<GetDefaultPhotoResponse.FileNameObject> fileNameObjectList
                        = getDefaultPhotoResponse.getPhotoFiles();
                if(fileNameObjectList != null && fileNameObjectList.size() > 0) {
                    for(GetDefaultPhotoResponse.FileNameObject fileNameObject:fileNameObjectList){
                        Photo photo = new Photo();
                        // The stored name gets the type as a folder: for example, type "cover" and
                        // file "a.jpg" give "cover/a.jpg". The presigned URL below is built from
                        // the bare file name.
                        photo.setFileName(photoType+"/"+fileNameObject.getFileName());
                        photo.setPhotoType(photoType);
                        photo.setUrl(Server.s3Server.getPresignedUrl("alreza-images", fileNameObject.getFileName()));
                        // Dirty false marks the row as server data, so no upload step picks it up.
                        photo.setDirty(false);
                        photo.save();
                    }
                    Preferences.setDefaultPhotoLastUpdateTime(time);
                }
            }
        }
    }

    /**
     * Loads the workout and downloads only the parts whose synced flag is null or false, then
     * posts one completion event. A part that was already synced counts as success, so if both
     * were synced the event reports success without any request. The count is always 0 for this
     * type. The workout row must exist, because its flags are read without a null check.
     */
    private void downloadCompleteWorkoutData(String workoutId) {
        Workout workout = VDDbHelper.getWorkoutDao().load(workoutId);

        VDLog.logInfo(TAG, "downloadLocationAndChartData + ");

        boolean chartDownloadSuccess = true;
        // The flag is a Boolean, so null (never set) is treated as not synced.
        if(workout.getChartDataSynced() == null || !workout.getChartDataSynced()){
            chartDownloadSuccess = downloadChartData(workoutId);
        }

        boolean locationDownloadSuccess = true;
        if(workout.getLocationSynced() == null || !workout.getLocationSynced()){
            locationDownloadSuccess = downloadLocations(workoutId);
        }

        // Example: chart data already synced (true) plus a failing location download gives false
        // overall.
        boolean downloadSuccess = chartDownloadSuccess && locationDownloadSuccess;

        VDLog.logInfo(TAG, "downloadLocationAndChartData - ");

        postWorkoutDownloadComplete(DownloadType.COMPLETE_WORKOUT_DATA, downloadSuccess, 0);
    }

    /**
     * Fetches workouts changed since the stored last sync time and saves each with its chart and
     * location flags reset, so downloadCompleteWorkoutData fetches the detail data later. On
     * failure, a retry action is started with the current attempt count. The completion event is
     * posted either way.
     */
    private void downloadWorkouts(int attempts) {
        int workoutDownloaded = 0;

        Call<GetWorkoutResponse> call = Server.vdServer.getWorkouts(
                User.currentUser().userId,
                Preferences.getLastSyncTime(),
                User.currentUser().getToken());

        Response<GetWorkoutResponse> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean downloadSuccess = false;
        // Success here needs only a successful HTTP status; the body may still be null, which
        // yields a count of 0.
        if (response != null && response.isSuccessful()) {
            downloadSuccess = true;

            GetWorkoutResponse getWorkoutResponse = response.body();
            if (getWorkoutResponse != null) {
                List<Workout> workoutList = getWorkoutResponse.workouts;
                if (workoutList != null) {
                    VDLog.logInfo(TAG, "downloadWorkouts success, list size: " + workoutList.size());
                    workoutDownloaded = workoutList.size();
                    for (Workout workout : workoutList) {
                        // Resetting these flags makes the detail data for this workout load on
                        // demand. Dirty false stops uploadDirtyWorkouts from sending server data
                        // back.
                        workout.setChartDataSynced(false);
                        workout.setLocationSynced(false);
                        workout.setDirty(false);
                        workout.saveAndUpdateSummary();
                    }
                }
            }
        } else {
            VDLog.logInfo(TAG, "uploadToServer() updateLocation fail");
            // The retry goes through the service queue as ACTION_DOWNLOAD_RETRY instead of waiting
            // here, which frees this thread for other intents.
            Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
            intent.putExtra(EXTRA_RETRY_ATTEMPTS, attempts);
            intent.putExtra(EXTRA_RETRY_INTENT, ACTION_DOWNLOAD_WORKOUTS);
            intent.setAction(ACTION_DOWNLOAD_RETRY);
            VDApplication.getInstance().startService(intent);
        }

        postWorkoutDownloadComplete(DownloadType.WORKOUT, downloadSuccess, workoutDownloaded);
    }

    /**
     * While retry is below 5, re-sends retryIntent as its own action after 5 seconds with retry +
     * 1 attempts. The first failure arrives with 0 and arms attempt 1, and failures carrying 0
     * through 4 each arm the next, so the task runs at most 5 extra times; a failure carrying 5
     * schedules nothing. Request code 0 with FLAG_UPDATE_CURRENT makes a second retry for the same
     * action reuse one PendingIntent and replace its extras.
     */
    private void scheduleRetry(int retry, String retryIntent) {
        if (retry < 5) {
            Intent intent = new Intent(VDApplication.getInstance(), SyncService.class);
            intent.putExtra(EXTRA_RETRY_ATTEMPTS, retry + 1);
            intent.setAction(retryIntent);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(VDApplication.getInstance(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP measures the delay in wall-clock time and allows the alarm to wake the
            // device.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, pendingIntent);
        }
    }

    /**
     * Downloads all chart samples of one workout, tags each with the workout id, bulk-inserts them
     * in one transaction, and marks the workout as chart-synced. Returns false only when no
     * successful HTTP answer came back (network error or error status). A successful answer with
     * an empty body returns true but leaves the synced flag unchanged.
     */
    private boolean downloadChartData(String workoutId) {
        VDLog.logInfo(TAG, "downloadChartData + ");
        Call<GetChartDataResponse> call = Server.vdServer.getWorkoutChartData(
                workoutId,
                User.currentUser().getToken());

        Response<GetChartDataResponse> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            VDLog.logInfo(TAG, " " + e.toString());
        }

        boolean success = true;
        if (response != null && response.isSuccessful()) {
            GetChartDataResponse getChartDataResponse = response.body();
            if (getChartDataResponse != null) {
                List<ChartData> chartDataList = getChartDataResponse.chartData;
                if (chartDataList != null) {
                    for (ChartData chartData : chartDataList) {
                        // Setting the workout id on each row before the insert is what lets the
                        // workoutId queries in the upload steps find these rows.
                        chartData.setWorkoutId(workoutId);
                    }
                    VDLog.logInfo(TAG, "downloadChartdata: chartDataList size: " + chartDataList.size());
                    VDDbHelper.getChartDataDao().insertInTx(chartDataList);
                }
                // The workout is reloaded here because callers pass only its id; a missing row
                // would throw at the next line.
                Workout workout = VDDbHelper.getWorkoutDao().load(workoutId);
                workout.setChartDataSynced(true);
                workout.save();
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Same flow as downloadChartData, but for location rows: tag them with the workout id, insert
     * them in one transaction, set the location-synced flag, and return false only when the call
     * itself failed.
     */
    private boolean downloadLocations(String workoutId) {
        Call<GetLocationResponse> call = Server.vdServer.getWorkoutLocations(
                workoutId,
                User.currentUser().getToken());

        Response<GetLocationResponse> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean success = true;
        if (response != null && response.isSuccessful()) {
            GetLocationResponse getLocationResponse = response.body();
            if (getLocationResponse != null) {
                List<LocationData> locationList = getLocationResponse.locations;
                if (locationList != null) {
                    for (LocationData locationData : locationList) {
                        locationData.setWorkoutId(workoutId);
                    }
                    VDDbHelper.getLocationDataDao().insertInTx(locationList);
                }
                Workout workout = VDDbHelper.getWorkoutDao().load(workoutId);
                workout.setLocationSynced(true);
                workout.save();
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Fetches up to 30 notifications newer than the stored oldest-notification time and saves
     * those not created before it. It then moves that time to the createdAt of the last item in
     * the answer. The update event and read-time download happen only when the list is non-empty.
     * Example: stored time 1000 and answer createdAt [1500, 1200, 900] save the first two, skip
     * 900, and store 900.
     */
    private void downloadNotifications(){
        long timestamp = System.currentTimeMillis();
        long updatedAt = Preferences.getOldestNotificationCreateTime();

        Map<String, Object> params = new HashMap<>();
        params.put("pageNumber", 0);
        params.put("pageSize", 30);
        params.put("updatedAfter", updatedAt);

        Call<GetNotificationResponse> call = Server.vdServer.getNotifications(
                User.currentUser().userId,
                User.currentUser().getToken(),
                params);

        Response<GetNotificationResponse> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null && response.isSuccessful()) {
            GetNotificationResponse getNotificationResponse = response.body();
            if(getNotificationResponse != null && getNotificationResponse.result){
                if(getNotificationResponse.notifications != null && getNotificationResponse.notifications.size() > 0){
                    for (Notification notification : getNotificationResponse.notifications) {
                        // Items created before the cut-off are skipped, so the older entries in
                        // the answer are not written.
                        if(notification.getCreatedAt() < updatedAt){
                            continue;
                        }
                        notification.save();
                    }
                    // The last element of the list sets the next cut-off, so the result depends on
                    // the order in which the server lists notifications.
                    Preferences.setOldestNotificationCreateTime(
                            getNotificationResponse.notifications.get(getNotificationResponse.notifications.size() - 1).getCreatedAt());
                    EventBus.getDefault().post(new NotificationUpdateEvent());

                    // Chained here so the unread state is refreshed only after new notifications
                    // have arrived.
                    downloadNotificationReadTime();
                }
            }
        }
    }

    /**
     * Fetches one route in the device locale without a user token, saves it, and posts
     * RouteUpdateEvent with its id. A failed call or a false result leaves the database untouched.
     */
    private void downloadRoute(String id){
        Call<GetRouteResponse> call = Server.vdServer.getRoute(
                id,
                Utils.getLocaleTag());

        Response<GetRouteResponse> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null && response.isSuccessful()) {
            GetRouteResponse getRouteResponse = response.body();
            if(getRouteResponse != null && getRouteResponse.result){
                Route route = getRouteResponse.route;
                // The route in a successful result is saved without a null check, so the server
                // must include it whenever result is true.
                route.save();
                EventBus.getDefault().post(new RouteUpdateEvent(route.getId()));
            }
        }
    }

    /**
     * Same as downloadRoute but for a single event; the update event carries a one-element id list
     * because EventUpdateEvent takes a list.
     */
    private void downloadEvent(String id){
        Call<GetEventResponse> call = Server.vdServer.getEvent(
                id,
                Utils.getLocaleTag());

        Response<GetEventResponse> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null && response.isSuccessful()) {
            GetEventResponse getEventResponse = response.body();
            if(getEventResponse != null && getEventResponse.result){
                Event event = getEventResponse.event;
                event.save();
                EventBus.getDefault().post(new EventUpdateEvent(Collections.singletonList(event.getId())));
            }
        }
    }

    /**
     * Reads the server's notification read time and keeps it only when it is newer than the local
     * one, so an older server value never moves the read marker back. The update event fires only
     * on an actual change.
     */
    private void downloadNotificationReadTime(){
        Call<NotificationReadTimeResponse> call = Server.vdServer.getNotificationReadTime(
                User.currentUser().getToken(),
                User.currentUser().userId);

        Response<NotificationReadTimeResponse> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null && response.isSuccessful()) {
            NotificationReadTimeResponse notificationReadTimeResponse = response.body();
            if(notificationReadTimeResponse != null && notificationReadTimeResponse.result){
                if(notificationReadTimeResponse.timestamp > Preferences.getNotificationReadTime()){
                    Preferences.setNotificationReadTime(notificationReadTimeResponse.timestamp);
                    EventBus.getDefault().post(new NotificationUpdateEvent());
                }
            }
        }
    }

    /**
     * The download-changes action runs only the notification download.
     */
    private void downloadChanges() {
        VDLog.logInfo(TAG, "handleDownloadChanges");



        downloadNotifications();
    }


    /**
     * Pushes every kind of local change in one pass. Each step queries its own pending rows and
     * catches its own IOExceptions, so a network failure in one step does not stop the later
     * steps. Avatar and background run before uploadUserProfile because they set new image ids and
     * mark the user dirty, which lets the same pass send the profile with those ids.
     */
    private void uploadChanges() {
        if (User.currentUser() == null || User.currentUser().isGuest()) {
            return;
        }

        uploadAvatar();

        uploadBackgroundImage();

        uploadUserProfile();

        uploadDirtyWorkouts();

        uploadWorkoutLocations();

        uploadWorkoutChartData();

        uploadRoutes();

        uploadUserSavedRoutes();

        uploadEvents();

        uploadRouteViews();

        uploadPushToken();

        uploadNotificationReadTime();

        uploadReadNotifications();

        uploadEventSummaries();

        uploadEventComments();

        uploadRouteComments();

        uploadAchievements();

        uploadMessages();

        uploadBlockedUsers();
    }

    /**
     * Uploads a locally picked avatar under the user's avatar prefix plus a fresh UUID. On
     * success, the UUID becomes avatarId, the user is marked dirty so uploadUserProfile sends it,
     * the synced flag is set, and the local file is deleted. On failure, everything stays in place
     * for the next pass.
     */
    private void uploadAvatar() {
        if (!Preferences.getProfileAvatarSynced()) {
            File file = Preferences.getProfileAvatarFile();
            if (file.exists()) {
                String uuid = UUID.randomUUID().toString();
                // The name passed on is the avatar prefix followed by a new UUID, so every upload
                // uses a different name.
                boolean success = uploadAvatarToBucket(file, User.currentUser().getAvatarPrefix() + uuid);
                if (success) {
                    User.currentUser().avatarId = uuid;
                    User.currentUser().dirty = true;
                    User.currentUser().save();
                    Preferences.setProfileAvatarSynced(true);
                    file.delete();
                }
            }
        }
    }

    /**
     * Same flow as uploadAvatar for the profile background, using the background prefix and
     * backgroundImageId; it also goes through uploadAvatarToBucket.
     */
    private void uploadBackgroundImage(){
        if (!Preferences.getProfileBackgroundSynced()) {
            File file = Preferences.getBackgroundFile();
            if (file.exists()) {
                String uuid = UUID.randomUUID().toString();
                boolean success = uploadAvatarToBucket(file, User.currentUser().getBackgroundPrefix() + uuid);
                if (success) {
                    User.currentUser().backgroundImageId = uuid;
                    User.currentUser().dirty = true;
                    User.currentUser().save();
                    Preferences.setProfileBackgroundSynced(true);
                    file.delete();
                }
            }
        }
    }

    /**
     * Sends the dirty profile and clears dirty only when the server's updatedAt equals the local
     * one, so an edit saved during the request keeps the user dirty. While the avatar is unsynced
     * it returns early, so the profile is not sent with an avatar id that has not been uploaded
     * yet.
     */
    private void uploadUserProfile() {
        if(!User.currentUser().dirty){
            return;
        }

        if (!Preferences.getProfileAvatarSynced()) {
            return;
        }

        Call<VDUpdateResponse> call = Server.vdServer.updateUser(
                User.currentUser().userId,
                User.currentUser().getToken(),
                User.currentUser());
        try {
            Response<VDUpdateResponse> response = call.execute();
            VDUpdateResponse updateProfileResponse = response.body();
            if (updateProfileResponse != null && updateProfileResponse.result) {
                // Example: local updatedAt 5000 and answer 5000 clear the flag; an answer of 4000
                // leaves the user dirty for the next pass.
                if(updateProfileResponse.updatedAt.longValue() == User.currentUser().updatedAt.longValue()) {
                    User.currentUser().dirty = false;
                    User.currentUser().save();
                    VDLog.logInfo(TAG, "UpdateProfileResponse: " + updateProfileResponse);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the worker thread until the S3 transfer reports COMPLETED or FAILED, or a minute
     * passes without any callback. Returns true
     * only on COMPLETED. The listener callbacks (on the main thread) write the state into an
     * atomic one-element array, so the waiting loop sees it.
     */
    private boolean uploadAvatarToBucket(File file, String bucketName) {
        final AtomicReferenceArray<TransferState> transferStates = new AtomicReferenceArray<>(1);
        // startTime is a one-element array so the listener can reset it. Each progress callback or
        // intermediate state moves it forward, which makes the one-minute limit an idle timeout
        // rather than a total one.
        final long[] startTime = {System.currentTimeMillis()};
        Server.s3Server.uploadFile("alreza-images", bucketName, file,
                new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        VDLog.logInfo(TAG, "upload avatar onStateChanged: " + state);
                        if (state == TransferState.COMPLETED) {
                            transferStates.set(0, state);
                            VDLog.logInfo(TAG, "upload avatar to bucket success takes: "
                                    + (System.currentTimeMillis() - startTime[0])/1000 + " s");
                        } else if(state == TransferState.FAILED) {
                            transferStates.set(0, state);
                        }else if(System.currentTimeMillis() - startTime[0] > 1 * 60 * 1000){
                            transferStates.set(0, TransferState.FAILED);
                            VDLog.logInfo(TAG, "upload avatar to bucket idle 1 minute");
                        } else {
                            transferStates.set(0, state);
                            startTime[0] = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        startTime[0] = System.currentTimeMillis();
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        transferStates.set(0, TransferState.FAILED);
                    }
                }
        );

        // Busy-wait until the transfer finishes, or no state or progress arrives within a minute
        while (TransferState.FAILED != transferStates.get(0)
                && TransferState.COMPLETED != transferStates.get(0)) {
            // The loop times out once no state or progress has arrived for a minute.
            if (System.currentTimeMillis() - startTime[0] > 1 * 60 * 1000) {
                break;
            }
        }

        // A break caused by the timeout leaves a null or intermediate state, which also returns
        // false.
        if(TransferState.COMPLETED != transferStates.get(0)){
            return false;
        }

        return true;
    }

    /**
     * Sends all dirty workouts whose Saved flag is not false (null counts) in one request. The
     * server must answer with one updatedAt per workout in the same order; a null or differently
     * sized list changes nothing. Example: workouts with updatedAt 100 and 200 and an answer [100,
     * 150] clear only the first workout.
     */
    private void uploadDirtyWorkouts() {
        QueryBuilder<Workout> qb = VDDbHelper.getWorkoutDao().queryBuilder();
        qb.where(WorkoutDao.Properties.Dirty.eq(true), WorkoutDao.Properties.Saved.notEq(false));
        List<Workout> workouts = qb.list();
        VDLog.logInfo(TAG, "dirty workout count: " + workouts.size());
        if (workouts.size() > 0) {
            Call<VDUpdateResponse> call = Server.vdServer.createWorkouts(User.currentUser().getToken(), workouts);
            try {
                Response<VDUpdateResponse> response = call.execute();
                if (response.isSuccessful()) {
                    VDUpdateResponse vdUpdateResponse = response.body();
                    List<Long> updatedAts = vdUpdateResponse.updatedAts;
                    if(updatedAts == null || updatedAts.size() != workouts.size()){
                        return;
                    }

                    for (int i = 0; i < workouts.size(); i++) {
                        if (updatedAts.get(i).longValue() == workouts.get(i).getUpdatedAt().longValue()) {
                            workouts.get(i).setDirty(false);
                            workouts.get(i).save();
                        }
                    }
                }
            } catch (IOException e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * Uploads the stored locations of each workout whose LocationUploaded flag is false, one
     * request per workout, and sets the flag on success. Rows with the flag null are not matched
     * by eq(false). A workout with no location rows keeps the flag false and is queried again on
     * each pass.
     */
    private void uploadWorkoutLocations() {
        List<Workout> workouts = VDDbHelper.getWorkoutDao()
                .queryBuilder()
                .where(WorkoutDao.Properties.LocationUploaded.eq(false))
                .list();
        if(workouts != null && workouts.size() > 0) {
            for (Workout workout : workouts) {
                List<LocationData> locations = VDDbHelper.getLocationDataDao()
                        .queryBuilder()
                        .where(LocationDataDao.Properties.workoutId.eq(workout.getId()))
                        .list();
                if (locations != null && locations.size() > 0) {
                    Call<VDResponse> call = Server.vdServer.addWorkoutLocations(workout.getId(),
                            User.currentUser().getToken(),
                            locations);
                    try {
                        Response response = call.execute();
                        if (response.isSuccessful()) {
                            workout.setLocationUploaded(true);
                            workout.save();
                        } else {
                            VDLog.logInfo(TAG, "uploadToServer() updateLocation fail");
                        }
                    } catch (IOException e) {
                        VDLog.logInfo(TAG, e.toString());
                    }
                }
            }
        }
    }

    /**
     * Same per-workout flow as uploadWorkoutLocations, applied to chart samples and the
     * ChartDataUploaded flag.
     */
    private void uploadWorkoutChartData(){
        List<Workout> workouts = VDDbHelper.getWorkoutDao()
                .queryBuilder()
                .where(WorkoutDao.Properties.ChartDataUploaded.eq(false))
                .list();
        if(workouts != null && workouts.size() > 0) {
            for (Workout workout : workouts) {
                List<ChartData> charts = VDDbHelper.getChartDataDao()
                        .queryBuilder()
                        .where(ChartDataDao.Properties.workoutId.eq(workout.getId()))
                        .list();
                if (charts != null && charts.size() > 0) {
                    Call<VDResponse> call = Server.vdServer.postWorkoutChartData(workout.getId(),
                            User.currentUser().getToken(),
                            charts);
                    try {
                        Response response = call.execute();
                        if (response.isSuccessful()) {
                            workout.setChartDataUploaded(true);
                            workout.save();
                        } else {
                            VDLog.logInfo(TAG, "uploadToServer() update chartData fail");
                        }
                    } catch (IOException e) {
                        VDLog.logInfo(TAG, e.toString());
                    }
                }
            }
        }
    }

    /**
     * Uploads dirty routes one at a time, selecting only those with a snapshot id and elevation
     * points. For each route, local photos are first resized and pushed to the bucket. The route
     * itself is sent only when all of them succeeded; otherwise it stays dirty and is retried on a
     * later pass, keeping the photos already uploaded.
     */
    private void uploadRoutes() {
        if (!TextUtils.isEmpty(uploadingRouteId)) {
            VDLog.logInfo(TAG, "routes uploading");
            return;
        }

        QueryBuilder<Route> qb = VDDbHelper.getRouteDao().queryBuilder();
        // isNotNull together with notEq("") excludes both missing and empty snapshot ids.
        qb.where(RouteDao.Properties.dirty.eq(true),
                RouteDao.Properties.snapshotId.isNotNull(),
                RouteDao.Properties.snapshotId.notEq(""),
                RouteDao.Properties.elevationPoints.isNotNull());
        List<Route> routes = qb.list();
        VDLog.logInfo(TAG, "dirty route count: " + routes.size());
        for(final Route route:routes) {
            uploadingRouteId = route.getId();
            boolean photosSynced = true;
            // Iterating over a copy keeps the indexes fixed while route.getPhotos().set(i, ...)
            // replaces uploaded entries in the route itself.
            List<String> photoList = new ArrayList<>();
            if(route.getPhotos() != null){
                photoList.addAll(route.getPhotos());
            }
            for(int i=0; i < photoList.size();i++){
                String photoName = photoList.get(i);
                // Only entries that begin with the local marker are local files; any other entry
                // is already an uploaded photo id and is left as it is.
                if (photoName.indexOf("local-not-upload") != 0) {
                    continue;
                }

                // Stripping the marker leaves the file path: for example, "local-not-upload/p.jpg"
                // becomes "/p.jpg".
                photoName = photoName.substring("local-not-upload".length());

                Bitmap bitmap = BitmapFactory.decodeFile(photoName);
                // An unreadable file blocks the route upload, since that entry is never replaced
                // with an id.
                if (bitmap == null) {
                    photosSynced = false;
                    continue;
                }
                File targetFile = new File(VDApplication.getInstance().getCacheDir(), UUID.randomUUID().toString());
                try (FileOutputStream fileOutputStream = new FileOutputStream(targetFile)) {
                    // The photo is passed through scaleBitmapWithMatrix with 1024 and its EXIF rotation,
                    // then written as JPEG at quality 60 to a throwaway cache file under a random
                    // name.
                    Bitmap scaledBitmap = Utils.scaleBitmapWithMatrix(bitmap, 1024, Utils.getExifRotationMatrix(photoName));
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
                    scaledBitmap.recycle();
                    String photoId = UUID.randomUUID().toString();
                    boolean uploaded = uploadPhotoToBucket(TripUtils.resolvePhotoUrl("route", route.getId(), photoId),
                            targetFile);
                    if (uploaded) {
                        // Writes the new id into the same position and saves right away, so a
                        // later failure in this route does not upload the same photo again.
                        route.getPhotos().set(i, photoId);
                        route.save();
                    }
                    photosSynced = photosSynced && uploaded;
                } catch (IOException e) {
                    e.printStackTrace();
                    photosSynced = false;
                } finally {
                    // The temporary JPEG is removed and the source bitmap recycled in finally,
                    // whether the upload worked or threw.
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    bitmap.recycle();
                }
            }

            // If any photo is still local, the route is not sent this pass.
            if(photosSynced) {
                TripUtils.uploadRouteImages(route);
                Response response = null;
                try {

                    // The API takes a list, so the single route is wrapped in a one-element list,
                    // and the answer is expected to hold one updatedAt.
                    List<Route> routeList = new ArrayList<Route>(){{add(route);}};
                    Call<VDUpdateResponse> call = Server.vdServer.createRoutes(
                            User.currentUser().getToken(),
                            Utils.getLocaleTag(),
                            routeList);
                    response = call.execute();

                    if (response.isSuccessful()) {
                        VDUpdateResponse updateResponse = (VDUpdateResponse) response.body();
                        List<Long> updatedAts = updateResponse.updatedAts;
                        if(updatedAts != null && updatedAts.size() == routeList.size()){
                            for (int i = 0; i < routeList.size(); i ++){
                                // Dirty is cleared and RouteUpdateEvent posted only when the
                                // echoed updatedAt equals the local one; update() writes the
                                // existing row.
                                if(updatedAts.get(i).longValue() == routeList.get(i).getUpdatedAt().longValue()) {
                                    routeList.get(i).setDirty(false);
                                    VDDbHelper.getRouteDao().update(routeList.get(i));
                                    EventBus.getDefault().post(new RouteUpdateEvent(routeList.get(i).getId()));
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.d(TAG, e.toString());
                }
            }

        }
        // Cleared after the loop so that the next call can run.
        uploadingRouteId = null;
    }

    /**
     * Uploads dirty events one at a time. A deleted event gets a delete request and loses its
     * dirty flag on success. An event without a route or elevation points is skipped and stays
     * dirty. All other events follow the route flow: local photos first, then the event alone once
     * all photos are uploaded. Ids the server confirmed are gathered and announced in one
     * EventUpdateEvent after the loop.
     */
    private void uploadEvents(){
        if (!TextUtils.isEmpty(uploadingEventId)) {
            VDLog.logInfo(TAG, "event uploading");
            return;
        }

        List<Event> events = VDDbHelper.getEventDao().queryBuilder()
                .where(EventDao.Properties.Dirty.eq(true)).list();
        VDLog.logInfo(TAG, "dirty event count: " + events.size());
        List<String> eventIds = new ArrayList<>();
        for(final Event event:events){
            uploadingEventId = event.getId();

            // getDeleted() returns a Boolean, so null is treated as not deleted.
            if(event.getDeleted() != null && event.getDeleted()){
                Call<VDResponse> call = Server.vdServer.deleteEvent(event.getId(), User.currentUser().getToken());
                Response response = null;
                try {
                    response = call.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(response != null && response.isSuccessful()){
                    event.setDirty(false);
                    VDDbHelper.getEventDao().update(event);
                }
                continue;
            }

            // An event whose route lacks elevation points is not sent yet; it is selected again on
            // a later pass.
            if(event.getRoute() == null || event.getRoute().getElevationPoints() == null){
                continue;
            }

            boolean photosSynced = true;
            List<String> photoList = new ArrayList<>();
            if(event.getPhotos() != null){
                photoList.addAll(event.getPhotos());
            }
            // Same photo steps as in uploadRoutes, with "event" as the type passed to
            // resolvePhotoUrl.
            for(int i=0; i < photoList.size(); i++){
                String photoName = photoList.get(i);
                if (photoName.indexOf("local-not-upload") != 0) {
                    continue;
                }

                photoName = photoName.substring("local-not-upload".length());

                Bitmap bitmap = BitmapFactory.decodeFile(photoName);
                if (bitmap == null) {
                    photosSynced = false;
                    continue;
                }
                File targetFile = new File(VDApplication.getInstance().getCacheDir(), UUID.randomUUID().toString());
                try (FileOutputStream fileOutputStream = new FileOutputStream(targetFile)) {
                    Bitmap scaledBitmap = Utils.scaleBitmapWithMatrix(bitmap, 1024, Utils.getExifRotationMatrix(photoName));
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
                    scaledBitmap.recycle();
                    String photoId = UUID.randomUUID().toString();
                    boolean uploaded = uploadPhotoToBucket(TripUtils.resolvePhotoUrl("event", event.getId(), photoId),
                            targetFile);
                    if (uploaded) {
                        event.getPhotos().set(i, photoId);
                        event.save();
                    }
                    photosSynced = photosSynced && uploaded;
                } catch (IOException e) {
                    e.printStackTrace();
                    photosSynced = false;
                } finally {
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    bitmap.recycle();
                }
            }

            if(photosSynced) {
                TripUtils.uploadEventImages(event);
                Response response = null;
                try {
                    List<Event> eventList = new ArrayList<Event>(){{add(event);}};
                    Call<VDUpdateResponse> call = Server.vdServer.createEvents(
                            User.currentUser().getToken(),
                            Utils.getLocaleTag(),
                            eventList);
                    response = call.execute();

                    if (response != null && response.isSuccessful()) {
                        VDUpdateResponse updateResponse = (VDUpdateResponse) response.body();
                        List<Long> updatedAts = updateResponse.updatedAts;
                        if(updatedAts == null || updatedAts.size() != eventList.size()){
                            // Inside the try, this continue moves on to the next event and leaves
                            // this one dirty.
                            continue;
                        }
                        for (int i = 0; i < eventList.size(); i ++){
                            if(updatedAts.get(i).longValue() == eventList.get(i).getUpdatedAt().longValue()) {
                                eventList.get(i).setDirty(false);
                                VDDbHelper.getEventDao().update(eventList.get(i));
                                eventIds.add(eventList.get(i).getId());
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.d(TAG, e.toString());
                }
            }
        }

        // Only events the server confirmed are announced; when there are none, no event is posted.
        if(eventIds.size() > 0) {
            EventBus.getDefault().post(new EventUpdateEvent(eventIds));
        }

        uploadingEventId = null;
    }

    /**
     * All dirty hidden event ids go out in one request. Each id is passed to purgeEvent
     * only after that request succeeds.
     */
    private void uploadHiddenEvents(){
        List<Event> events = VDDbHelper.getEventDao().queryBuilder()
                .where(EventDao.Properties.Dirty.eq(true),
                        EventDao.Properties.IsHidden.eq(true)).list();
        List<String> eventIds = new ArrayList<>();
        for(Event event:events){
            eventIds.add(event.getId());
        }

        // When no hidden dirty event exists, the request still goes out with an empty list.
        try {
            Response<VDResponse> response = Server.vdServer.hideEvents(User.currentUser().getToken(),
                    eventIds).execute();
            if (response != null && response.isSuccessful()) {
                for (String id : eventIds) {
                    TripUtils.purgeEvent(id);
                }
                VDLog.logInfo(TAG, "upload hiddenEvents success");
            }
        } catch (IOException e) {
            Log.d(TAG, e.toString());
            VDLog.logInfo(TAG, "upload hiddenEvents success");
        }
    }

    /**
     * Takes the push token from Preferences, or on first use from FirebaseInstanceId, and stores
     * it. It posts only while the token-updated flag is set and the token is not empty, and clears
     * the flag on success, so a failed post is repeated on the next call.
     */
    private void uploadPushToken(){
        String token = null;
        if(Preferences.getPushToken() == null){
            token = FirebaseInstanceId.getInstance().getToken();
            Preferences.setPushToken(token);
        } else {
            token = Preferences.getPushToken();
        }
        if(!Preferences.getPushTokenUpdated() || TextUtils.isEmpty(token)) {
            return;
        }
        try {
            Response<VDResponse> response = Server.vdServer.postPushToken(
                    User.currentUser().getToken(),
                    User.currentUser().userId,
                    new PushToken(token)).execute();
            if(response.isSuccessful()){
                Preferences.setPushTokenUpdated(false);
                VDLog.logInfo(TAG, "pushTokenResponse success");
            }
        } catch (IOException e) {
            VDLog.logInfo(TAG, "pushTokenResponse fail: " + e.toString());
        }

    }

    /**
     * Same blocking wait as uploadAvatarToBucket, on an atomic array too. Returns true only when the
     * transfer ends in COMPLETED, and false after one minute with no state or progress.
     */
    private boolean uploadPhotoToBucket(String bucketName, File file){
        final AtomicReferenceArray<TransferState> transferStates = new AtomicReferenceArray<>(1);
        final long[] startTime = {System.currentTimeMillis()};

        Server.s3Server.uploadFile("alreza-images", bucketName, file,
                new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        if (state == TransferState.COMPLETED || state == TransferState.FAILED){
                            transferStates.set(0, state);
                            VDLog.logInfo(TAG, "uploadToPhotoBucket success takes: "
                                    + (System.currentTimeMillis() - startTime[0])/1000 + " s");
                        } else if(System.currentTimeMillis() - startTime[0] > 1 * 60 * 1000){
                            transferStates.set(0, TransferState.FAILED);
                            VDLog.logInfo(TAG, "uploadToPhotoBucket idle 1 minute");
                        } else {
                            transferStates.set(0, state);
                            startTime[0] = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        startTime[0] = System.currentTimeMillis();
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        transferStates.set(0, TransferState.FAILED);
                    }
                }
        );
        // Busy-wait until the transfer finishes, or no state or progress arrives within a minute
        while (TransferState.FAILED != transferStates.get(0)
                && TransferState.COMPLETED != transferStates.get(0)) {
            // This is the same idle limit as in uploadAvatarToBucket: the clock is reset by every
            // progress or intermediate-state callback.
            if (System.currentTimeMillis() - startTime[0] > 1 * 60 * 1000) {
                break;
            }
        }

        if(TransferState.COMPLETED != transferStates.get(0)){
            return false;
        }

        return true;
    }

    /**
     * Sends every dirty saved-route row in one request. For each row whose updatedAt the server
     * echoes at the same position, an unsaved row is deleted locally through deleteByKey with its
     * route id, and a saved row is marked clean. A null or differently sized list leaves all rows
     * dirty.
     */
    private void uploadUserSavedRoutes(){
        try {
            List<SavedRoute> savedRoutes = VDDbHelper.getSavedRouteDao().queryBuilder()
                    .where(SavedRouteDao.Properties.dirty.eq(true)).list();
            if(savedRoutes.size() == 0){
                return;
            }

            Response<VDUpdateResponse> responses = Server.vdServer.updateSavedRoutes(
                    User.currentUser().userId,
                    User.currentUser().getToken(),
                    savedRoutes).execute();
            if(responses.isSuccessful() && responses.body() != null){
                List<Long> updatedAts = responses.body().updatedAts;
                if(updatedAts != null && updatedAts.size() == savedRoutes.size()){
                    for(int i=0; i < savedRoutes.size(); i++){
                        if(savedRoutes.get(i).getUpdatedAt().longValue() == updatedAts.get(i).longValue()){
                            if(!savedRoutes.get(i).getSaved()){
                                VDDbHelper.getSavedRouteDao().deleteByKey(savedRoutes.get(i).getRouteId());
                            } else {
                                savedRoutes.get(i).setDirty(false);
                                savedRoutes.get(i).save();
                            }
                        }
                    }
                }
                VDLog.logInfo(TAG, "upload user savedRoute success");
            }
        } catch (IOException e) {
            VDLog.logInfo(TAG, "upload user savedRoute fail: " + e.toString());
        }
    }

    /**
     * Sends each route's locally counted view difference in its own request and resets it to 0 on
     * success. A failed request keeps the difference for the next pass.
     */
    private void uploadRouteViews() {
        List<Route> routes = VDDbHelper.getRouteDao()
                .queryBuilder()
                .where(RouteDao.Properties.viewsDiff.notEq(0))
                .list();
        if(routes.size() > 0) {
            for (Route route : routes) {
                try {
                    Call<VDResponse> call = Server.vdServer.updateRouteViews(route.getId(),
                            User.currentUser().getToken(),
                            new UpdateViewsRequest(route.getViewsDiff()));
                    if (call.execute().isSuccessful()) {
                        route.setViewsDiff(0);
                        route.save();
                    }
                } catch (IOException e) {
                    Log.d(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Posts the stored read time on every pass, with no dirty check; a failure is only logged.
     */
    private void uploadNotificationReadTime(){
        try {
            Call<VDResponse> call = Server.vdServer.postNotificationReadTime(
                    User.currentUser().getToken(),
                    User.currentUser().userId,
                    new NotificationReadTime(Preferences.getNotificationReadTime()));
            if(call.execute().isSuccessful()){
                VDLog.logInfo(TAG, "upload user notification read time success");
            }
        } catch (IOException e) {
            VDLog.logInfo(TAG, "upload user notification read time fail: " + e.toString());
        }
    }

    /**
     * Marks read notifications on the server in one request and clears dirty on all of them on
     * success. Ids are sent as ints via intValue(), which keeps only the low 32 bits of each Long
     * id.
     */
    private void uploadReadNotifications(){
        List<Notification> notifications = VDDbHelper.getNotificationDao().queryBuilder()
                .where(NotificationDao.Properties.dirtyProperty.eq(true),
                        NotificationDao.Properties.isReadProperty.eq(true)).list();
        if(notifications == null || notifications.size() == 0){
            return;
        }

        VDLog.logInfo(TAG, "dirty read notification count: " + notifications.size());

        List<Integer> notificationIds = new ArrayList<>();
        for(Notification notification:notifications){
            notificationIds.add(notification.getId().intValue());
        }

        try {
            Call<VDResponse> call = Server.vdServer.markNotificationsRead(
                    User.currentUser().getToken(),
                    User.currentUser().userId,
                    notificationIds);
            if(call.execute().isSuccessful()){
                for(Notification notification:notifications){
                    notification.setDirty(false);
                    notification.save();
                }
                VDLog.logInfo(TAG, "upload user read notification  success");
            }
        } catch (IOException e) {
            VDLog.logInfo(TAG, "upload user read notification fail: " + e.toString());
        }
    }

    /**
     * Clears local state before telling the UI. The running workout is stopped first, then the
     * socket is closed, Preferences and all database tables are wiped, and system notifications
     * are cancelled. Only then is UserLogoutEvent posted, so listeners react after the data is
     * gone.
     */
    private void logoutUser(){
        WorkoutManager.getInstance().stopWorkout(false);
        WebSocketManager.getWebSocketManager().closeSocket();
        Preferences.clearAll();
        VDDbHelper.deleteAllData();
        VDNotificationManager.cancelAllNotifications();

        EventBus.getDefault().post(new UserLogoutEvent());
    }

    /**
     * Sends one request per dirty summary, keyed by its event id, and marks each successful one
     * clean at once. Because the try encloses the loop, an IOException stops the remaining
     * summaries until the next pass.
     */
    private void uploadEventSummaries(){
        List<EventSummary> eventSummaryList = VDDbHelper.getEventSummaryDao()
                 .queryBuilder().where(EventSummaryDao.Properties.dirtyProperty.eq(true)).list();
        if(eventSummaryList == null || eventSummaryList.size() == 0) return;
        try {
            for(EventSummary eventSummary : eventSummaryList) {
                Call<VDResponse> call = Server.vdServer.postRideSummary(User.currentUser().getToken(),
                        eventSummary.getEventId(), eventSummary);
                if(call.execute().isSuccessful()){
                    eventSummary.setDirty(false);
                    eventSummary.save();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends all dirty event comments in one request and clears dirty where the echoed updatedAt
     * matches at the same index. Objects.equals lets a null updatedAt be compared without
     * throwing.
     */
    private void uploadEventComments() {
        List<EventComment> eventComments = VDDbHelper.getEventCommentDao().queryBuilder()
                .where(EventCommentDao.Properties.dirtyProperty.eq(true)).list();
        if(eventComments == null || eventComments.size() <= 0) {
            return;
        }
        try {
            Response<PostCommentResponse> responses = Server.vdServer.postEventComments(
                    User.currentUser().getToken(), eventComments).execute();
            if(responses.isSuccessful()) {
                List<Long> updatedAts = responses.body().getUpdatedAts();
                if(updatedAts == null || updatedAts.size() != eventComments.size()) {
                    return;
                }

                for (int i = 0; i < eventComments.size(); i++) {
                    if(Objects.equals(eventComments.get(i).getUpdatedAt(), updatedAts.get(i))) {
                        eventComments.get(i).setDirty(false);
                        eventComments.get(i).save();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as uploadEventComments, applied to route comments.
     */
    private void uploadRouteComments() {
        List<RouteComment> routeComments = VDDbHelper.getRouteCommentDao().queryBuilder()
                .where(RouteCommentDao.Properties.dirtyProperty.eq(true)).list();
        if(routeComments == null || routeComments.size() <= 0) {
            return;
        }

        try {
            Response<PostCommentResponse> responses = Server.vdServer.postRouteComments(
                    User.currentUser().getToken(), routeComments).execute();
            if(responses.isSuccessful()) {
                List<Long> updatedAts = responses.body().getUpdatedAts();
                if(updatedAts == null || updatedAts.size() != routeComments.size()) {
                    return;
                }

                for (int i = 0; i < routeComments.size(); i++) {
                    if(Objects.equals(routeComments.get(i).getUpdatedAt(), updatedAts.get(i))) {
                        routeComments.get(i).setDirty(false);
                        routeComments.get(i).save();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * All dirty achievements go in one request, and every one is marked clean on success without
     * comparing timestamps.
     */
    private void uploadAchievements(){
        List<Achievement> achievements = VDDbHelper.getAchievementDao().queryBuilder()
                .where(AchievementDao.Properties.dirty.eq(true)).list();
        VDLog.logInfo(TAG, "uploadAchievements dirtyCount : " + achievements.size());
        if(achievements == null || achievements.size() <= 0) {
            return;
        }
        Call<VDResponse> call = Server.vdServer.addAchievements(User.currentUser().getToken(),
                User.currentUser().userId, achievements);
        try {
            if(call.execute().isSuccessful()) {
                VDLog.logInfo(TAG, "uploadAchievements Success");
                for(Achievement achievement : achievements) {
                    achievement.setDirty(false);
                    achievement.save();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends dirty messages through an RxJava Observable that subscribes on the io scheduler, so
     * this method returns before the answer arrives and the later steps of uploadChanges run
     * meanwhile. A response with result false is dropped by the filter. Errors reach an empty
     * onError, which leaves all messages dirty.
     */
    private void uploadMessages() {
        List<Message> toSendMessage = VDDbHelper.getMessageDao()
                .queryBuilder().where(MessageDao.Properties.Dirty.eq(true)).list();
        if(toSendMessage == null || toSendMessage.size() <= 0) {
            return;
        }

        Server.vdServer
                .sendMessages(User.currentUser().getToken(), toSendMessage).observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .filter((Predicate<VDUpdateResponse>) updateResponse -> updateResponse != null && updateResponse.result)
                .flatMapIterable(updateResponse -> updateResponse.updatedAts)
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Object o) {
                        markFirstMessageSynced((Long)o);
                    }

                    // Compares the value with the first message still pending; on a match it marks
                    // that message clean and removes it, so the next value meets the next message.
                    // Example: messages at 10 and 20 with echoes [10, 20] both clear. Echoes [11,
                    // 20] clear neither, because 20 is then compared with the message at 10.
                    public void markFirstMessageSynced(Long updatedAt){
                        if(toSendMessage.get(0) != null &&
                                Objects.equals(updatedAt, toSendMessage.get(0).getUpdatedAt())) {
                            toSendMessage.get(0).setDirty(false);
                            toSendMessage.get(0).save();
                            toSendMessage.remove(0);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches up to 30 comments of one event before the current time and saves each only when it
     * is newer than the stored copy (a missing copy counts as 0). It then posts every fetched
     * comment, saved or not.
     */
    private void downloadEventComments(String eventId) {
        Call<EventCommentResponse> call = Server.vdServer.getEventComments(
                User.currentUser().getToken(), eventId, System.currentTimeMillis(), 30);
        try {
            Response<EventCommentResponse> response = call.execute();
            if(response.isSuccessful()) {
                for(EventComment eventComment : response.body().getComments()) {
                    EventComment dbComment = VDDbHelper.getEventCommentDao().load(eventComment.getId());
                    // Example: stored updatedAt 300 and server 300 skip the save; server 350
                    // overwrites the stored copy.
                    long updateAt = dbComment == null ? 0 : dbComment.getUpdatedAt();
                    if(eventComment.getUpdatedAt() > updateAt) {
                        eventComment.save();
                    }
                }

                EventBus.getDefault().post(new EventCommentUpdateEvent(response.body().getComments()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends dirty blocked users and waits on the RxJava result with blockingFirst, which surfaces
     * failures as RuntimeException, hence the catch. Rows are cleared by index where the echoed
     * updatedAt matches. An answer shorter than the list changes nothing, and extra values are
     * ignored.
     */
    private void uploadBlockedUsers() {
        List<BlockedUser> blockedUsers = VDDbHelper.getBlockedUserDao().queryBuilder()
                .where(BlockedUserDao.Properties.Dirty.eq(true)).list();
        if(blockedUsers == null || blockedUsers.size() == 0) {
            return;
        }

        List<Long> updatedAts;
        try {
            updatedAts = (List<Long>) Server.vdServer
                .updateBlockedUsers(User.currentUser().getToken(), User.currentUser().userId, blockedUsers)
                .observeOn(Schedulers.io()).map(updateResponse -> updateResponse.updatedAts).blockingFirst();
        } catch (RuntimeException e) {
            VDLog.logInfo(TAG, "upload blocked users fail: " + e.toString());
            return;
        }
        if (updatedAts == null || updatedAts.size() < blockedUsers.size()) {
            return;
        }

        for(int i = 0; i < blockedUsers.size(); i++) {
            if (blockedUsers.get(i).getUpdatedAt().longValue() == updatedAts.get(i).longValue()) {
                blockedUsers.get(i).setDirty(false);
                blockedUsers.get(i).save();
            }
        }
    }

    /**
     * Same blocking pattern as uploadBlockedUsers, applied to dirty conversations.
     */
    private void uploadConversations() {
        List<Conversation> conversations = VDDbHelper.getConversationDao().queryBuilder()
                .where(ConversationDao.Properties.Dirty.eq(true)).list();
        if(conversations == null || conversations.size() == 0) {
            return;
        }

        List<Long> updateAts;
        try {
            updateAts = (List<Long>) Server.vdServer
                .createConversations(User.currentUser().getToken(), conversations)
                .observeOn(Schedulers.io()).map(updateResponse -> updateResponse.updatedAts).blockingFirst();
        } catch (RuntimeException e) {
            VDLog.logInfo(TAG, "upload conversations fail: " + e.toString());
            return;
        }
        if (updateAts == null || updateAts.size() < conversations.size()) {
            return;
        }
        for(int i = 0; i < conversations.size(); i++) {
            if(conversations.get(i).getUpdatedAt().longValue() == updateAts.get(i).longValue()) {
                conversations.get(i).setDirty(false);
                conversations.get(i).save();
            }
        }
    }

    /**
     * Tells WorkoutDownloadCompleteEvent listeners whether the workout list or one workout's chart
     * and location data finished.
     */
    public enum DownloadType {
        WORKOUT,
        COMPLETE_WORKOUT_DATA
    }
}
