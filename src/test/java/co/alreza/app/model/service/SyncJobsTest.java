/*
 * Robolectric tests that start SyncService jobs through its static start methods against the
 * backend replacement, then wait with AppLaunch.serveUntil for a condition on the local database.
 * Upload tests mark rows dirty with an updatedAt, then expect the flag to be cleared and check the
 * backend's stored copy. Download tests first create data on the backend as another rider through
 * TripRider, then check the rows that arrive locally. Other tests cover hiding events, logout, a
 * workout's location track going up and coming back, and a guest whose dirty rows stay local.
 */
package co.alreza.app.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.alreza.app.AppLaunch;
import co.alreza.app.controller.trip.TripRider;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.BlockedUser;
import co.alreza.app.model.dao.Conversation;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventComment;
import co.alreza.app.model.dao.LocationData;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.dao.SavedRoute;
import co.alreza.app.model.jsonmodel.User;
import replacement.Replacements;

/** The upload pass and the download jobs of SyncService, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    private static Replacements servers;

    @BeforeClass
    public static void start() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Before
    public void freshInstall() {
        Preferences.clearAll();
    }

    @Test
    public void uploadPassSendsEachDirtyKindAndClearsEchoedRows() throws Exception {
        User me = AppLaunch.signUp("Uma Upload", "uma@sync.test", "secret1");
        AppLaunch.launch();
        // One timestamp is used as updatedAt for every row sent in this pass.
        long t = System.currentTimeMillis();
        me.fullName = "Uma Uploaded";
        me.updatedAt = t;
        me.dirty = true;
        me.save();
        SavedRoute saved = new SavedRoute();
        saved.setRouteId("r-70");
        saved.setSaved(true);
        saved.setUpdatedAt(t);
        saved.setDirty(true);
        saved.save();
        BlockedUser blocked = new BlockedUser();
        blocked.setUserId("u-pest");
        blocked.setBlocked(true);
        blocked.setUpdatedAt(t);
        blocked.setDirty(true);
        blocked.save();
        EventComment comment = new EventComment();
        comment.setId("c-70");
        comment.setEventId("e-70");
        comment.setContent("see you there");
        comment.setCreatedAt(t);
        comment.setUpdatedAt(t);
        comment.setDirty(true);
        comment.save();
        Conversation conversation = new Conversation();
        conversation.setId("u-pest");
        conversation.setDeletedAt(t);
        conversation.setUpdatedAt(t);
        conversation.setDirty(true);
        // The conversation carries a deletedAt and is sent by startDeleteConversation, the
        // separate job started next to the upload pass.
        conversation.save();

        SyncService.startUploadChanges();
        SyncService.startDeleteConversation();
        // The wait ends when the conversation is clean, and the asserts after it expect the upload
        // pass to be finished by then as well.
        AppLaunch.serveUntil(() -> !VDDbHelper.getConversationDao().load("u-pest").getDirty());
        assertFalse(User.currentUser().dirty);
        // The backend keeps the user under its user id, with the new full name.
        assertEquals("Uma Uploaded", servers.backend.stored("users", me.userId).get("fullName").getAsString());
        assertFalse(VDDbHelper.getSavedRouteDao().load("r-70").getDirty());
        assertFalse(VDDbHelper.getBlockedUserDao().load("u-pest").getDirty());
        assertFalse(VDDbHelper.getEventCommentDao().load("c-70").getDirty());
        assertEquals("see you there", servers.backend.stored("eventComments", "c-70").get("content").getAsString());
    }

    @Test
    public void downloadJobsStoreWhatTheBackendHas() throws Exception {
        User me = AppLaunch.signUp("Dan Download", "dan@sync.test", "secret1");
        AppLaunch.launch();
        TripRider ann = new TripRider("Ann Host", "ann@sync.test");
        // Ann hosts e-71 and invites this user, then adds a comment and a route, all on the
        // backend only.
        ann.hostAndInvite("e-71", "Hill Repeats", me.userId);
        ann.comment("c-71", "e-71", "bring lights");
        ann.createRoute("r-71", "River Loop");

        // The join is sent directly and synchronously with execute, so the backend records it
        // before any download job starts.
        co.alreza.app.model.server.Server.vdServer.joinEvent(me.getToken(), "e-71").execute();

        SyncService.startDownloadPreviousParticipants();
        SyncService.startDownloadEvent("e-71");
        SyncService.startDownloadRoute("r-71");
        SyncService.startDownloadEventComments("e-71");
        SyncService.startDownloadNotifications();
        // The wait covers the notifications and the comment, and the event, route and previous
        // participant asserts expect their jobs to have finished by then.
        AppLaunch.serveUntil(() -> VDDbHelper.getNotificationDao().count() > 0 && VDDbHelper.getEventCommentDao().load("c-71") != null);
        assertEquals("Hill Repeats", VDDbHelper.getEventDao().load("e-71").getName());
        assertEquals("River Loop", VDDbHelper.getRouteDao().load("r-71").getName());
        assertEquals("bring lights", VDDbHelper.getEventCommentDao().load("c-71").getContent());
        assertEquals("e-71", VDDbHelper.getNotificationDao().loadAll().get(0).getData().eventId);
        // Ann, the host of the joined ride, is the first previous participant stored in
        // preferences.
        assertEquals(ann.userId, Preferences.getPreviousParticipants().get(0).getUserId());
    }

    @Test
    public void hiddenEventIsPurgedAndLogoutWipesTheAccount() throws Exception {
        AppLaunch.signUp("Hal Hide", "hal@sync.test", "secret1");
        AppLaunch.launch();
        Event event = new Event();
        event.setId("e-hide");
        event.setName("Not for me");
        event.setIsHidden(true);
        // The event is both hidden and dirty, so the hide job sends it and then removes the local
        // row.
        event.setDirty(true);
        event.save();
        SyncService.startHideEvents();
        AppLaunch.serveUntil(() -> VDDbHelper.getEventDao().load("e-hide") == null);

        SyncService.startUserLogout();
        AppLaunch.serveUntil(() -> User.currentUser() == null);
        // Logout clears the current user and the stored push token.
        assertNull(Preferences.getPushToken());
    }

    @Test
    public void rideGoesUpWithItsTrackAndComesBackComplete() throws Exception {
        AppLaunch.signUp("Wes Workout", "wes@sync.test", "secret1");
        AppLaunch.launch();
        long t = System.currentTimeMillis();
        Workout ride = new Workout();
        ride.setId("w-70");
        ride.setName("Evening Ride");
        ride.setDistance(12.5);
        ride.setSaved(true);
        ride.setDirty(true);
        ride.setUpdatedAt(t);
        // Only the location flag is unset; the chart data is marked uploaded and synced, so only
        // the location track goes up.
        ride.setLocationUploaded(false);
        ride.setChartDataUploaded(true);
        ride.setLocationSynced(true);
        ride.setChartDataSynced(true);
        ride.save();
        // One location row with latitude 47.37 is stored for w-70, and it is read back after the
        // download.
        VDDbHelper.getLocationDataDao().insert(new LocationData(null, 410, 47.37, 8.54, 5.0, 0, t, false, "w-70"));

        SyncService.startUploadChanges();
        AppLaunch.serveUntil(() -> !VDDbHelper.getWorkoutDao().load("w-70").getDirty()
                && VDDbHelper.getWorkoutDao().load("w-70").getLocationUploaded());
        assertEquals("Evening Ride", servers.backend.stored("workouts", "w-70").get("name").getAsString());
        // The backend holds exactly one location for this workout.
        assertEquals(1, servers.backend.workoutData("w-70", "locations").getAsJsonArray().size());

        // The local track is deleted and the workout is marked not location-synced, so the
        // complete download has to fetch the track again.
        VDDbHelper.getLocationDataDao().deleteAll();
        ride = VDDbHelper.getWorkoutDao().load("w-70");
        ride.setLocationSynced(false);
        ride.save();
        SyncService.startCompleteWorkoutDownload("w-70");
        AppLaunch.serveUntil(() -> VDDbHelper.getLocationDataDao().count() == 1);
        assertEquals(47.37, VDDbHelper.getLocationDataDao().loadAll().get(0).getLatitude(), 1e-9);
    }

    @Test
    public void guestDownloadsRidesButUploadsNothing() throws Exception {
        // A guest is saved instead of signing up.
        User.newGuest().save();
        AppLaunch.launch();
        new TripRider("Ann Route", "ann.route@sync.test").createRoute("r-guest", "Lake Loop");
        EventComment comment = new EventComment();
        comment.setId("c-guest");
        comment.setEventId("e-any");
        comment.setUpdatedAt(1L);
        comment.setDirty(true);
        comment.save();

        SyncService.startUploadChanges();
        SyncService.startDownloadRoute("r-guest");
        AppLaunch.serveUntil(() -> VDDbHelper.getRouteDao().load("r-guest") != null);
        // The guest's dirty comment never reaches the backend and stays dirty locally, while the
        // route download for the guest still succeeds.
        assertNull(servers.backend.stored("eventComments", "c-guest"));
        assertTrue(VDDbHelper.getEventCommentDao().load("c-guest").getDirty());
    }
}
