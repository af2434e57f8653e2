/*
 * Robolectric tests for the greenDAO layer that the app's startup opens, reached through the
 * shared session from VDDbHelper. Rows go in through entity save methods, direct DAO inserts and
 * the socket message handlers. forgetLoadedRows then clears every DAO's identity scope, so the
 * asserts check what SQLite actually stored and how relations resolve. The tables helper lists
 * existing tables by reading sqlite_master, both for the app's session and for a separate file
 * that DbUpdateHelper upgrades. Counts such as the year summary's workout count of 2 hold only
 * when a test starts with those tables empty.
 */
package co.alreza.app.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.alreza.app.common.DbUpdateHelper;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.model.daocustomtype.Stops;
import co.alreza.app.model.jsonmodel.Coordinate;
import co.alreza.app.model.jsonmodel.LatLngBound;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.socket.messagehandler.EventCommentUpdateHandler;
import co.alreza.app.model.socket.messagehandler.NotificationUpdateHandler;
import co.alreza.app.model.socket.messagehandler.ParticipantUpdateHandler;
import co.alreza.app.model.socket.messagehandler.RideSummaryUpdateHandler;
import co.alreza.app.model.socket.messagehandler.SimpleUserUpdateHandler;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (VDApplication.onCreate runs VDDbHelper.initialize) creates the greenDAO schema;
 * rows then go in and come back through the first commit's own readers.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoLayerTest {

    /**
     * Only entries of type 'table' are collected, so indexes and views are ignored, and columns
     * are not checked here.
     */
    private static Set<String> tables(Database db) {
        Set<String> names = new HashSet<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    /** Later loads then read the rows back from the database instead of the identity scope. */
    private static void forgetLoadedRows() {
        // Without this, load(w.getId()) could return the very object saved earlier, and its lists
        // or linked rows would not prove that the foreign key values were written.
        for (AbstractDao<?, ?> dao : VDDbHelper.getDaoSession().getAllDaos()) dao.detachAll();
    }

    @Test
    public void startCreatesEveryTableAndEveryDaoReadsIt() {
        DaoSession session = VDDbHelper.getDaoSession();
        // 22 is the number of DAOs the session registers, so adding or removing an entity changes
        // this count.
        assertEquals(22, session.getAllDaos().size());
        Set<String> names = tables(session.getDatabase());
        for (AbstractDao<?, ?> dao : session.getAllDaos()) {
            // The table name is the failure message, so a failing run names the table that is
            // missing.
            assertTrue(dao.getTablename(), names.contains(dao.getTablename()));
            // loadAll runs a SELECT that names every column of the DAO, so a column missing from
            // the created table fails here even with zero rows; the zero also shows that startup
            // stores no rows in any table.
            assertEquals(0, dao.loadAll().size());
        }
    }

    @Test
    public void workoutKeepsItsLocationsChartDataAndYearSummary() {
        Workout w = Workout.newWorkout();
        w.setDistance(12.5);
        w.setDuration(3600);
        w.setCalories(400);
        // saveAndUpdateSummary folds each workout into the current year's Summary row: 12.5 + 7.5
        // gives the distance 20.0 and the count 2 that are checked below.
        w.saveAndUpdateSummary();
        Workout other = Workout.newWorkout();
        other.setDistance(7.5);
        other.setDuration(1800);
        other.setCalories(200);
        other.saveAndUpdateSummary();
        // The location row and the chart row share the time value 1000L and the workout id; the
        // asserts below expect each row to reach the other through these values, so changing
        // either value in one row breaks those lookups.
        VDDbHelper.getLocationDataDao().insertOrReplace(new LocationData(null, 30, 1.0, 2.0, 5.0, 10, 1000L, false, w.getId()));
        VDDbHelper.getChartDataDao().insertOrReplace(new ChartData(null, 5.0, 80, 120.0, 0.1, 10, 1000L, w.getId()));
        forgetLoadedRows();

        Workout loaded = VDDbHelper.getWorkoutDao().load(w.getId());
        List<LocationData> locations = loaded.getLocationDataList();
        assertEquals(1, locations.size());
        assertEquals(Integer.valueOf(30), locations.get(0).getAltitude());
        // Cadence 80 belongs to the chart row and is reached here from the location row.
        assertEquals(Integer.valueOf(80), locations.get(0).getChartDataByTimestamp().getCadence());
        assertEquals(1.0, loaded.getChartDataList().get(0).getLocationDataByWorkoutIdAndTime().getLatitude(), 0);
        // The summary row is found by the current year, which is the year both workouts were
        // counted under.
        Summary summary = VDDbHelper.getSummaryDao().queryBuilder()
                .where(SummaryDao.Properties.year.eq(DateTime.now().getYear())).unique();
        assertEquals(Integer.valueOf(2), summary.getWorkoutCount());
        assertEquals(20.0, summary.getDistance(), 0);

        // Deleting through the loaded workout has to remove its location and chart rows as well,
        // which the two zero counts confirm.
        loaded.deleteWorkoutAndRelatedData();
        assertEquals(0, VDDbHelper.getLocationDataDao().count());
        assertEquals(0, VDDbHelper.getChartDataDao().count());
    }

    @Test
    public void eventSavesAndReloadsHostRouteAndParticipants() {
        User.newGuest().save();
        Route route = Route.newRoute();
        Stops stops = new Stops();
        Stop stop = new Stop();
        stop.setName("Lake");
        stop.setCoordinate(new LatLng(1.5, 2.5));
        stops.add(stop);
        route.setStops(stops);
        route.setStartPoint(stop);
        // The first coordinate passed, (2, 3), comes back as northeast, which is why the northeast
        // longitude read later is 3.0.
        route.setLatLngBound(new LatLngBound(new Coordinate(new LatLng(2, 3)), new Coordinate(new LatLng(1, 2))));
        route.setPhotos(Arrays.asList("p.jpg"));
        route.setDistance(4.2);
        SimpleUser host = new SimpleUser("h1", "Host", "a1", null);
        Event event = new Event("e1");
        event.setHost(host);
        event.setRoute(route);
        event.setStartDateTime(new DateTime(5000L));
        event.save();
        // Stores user u1 with the name Ann, so the participant for u1 added next can resolve a
        // name.
        new SimpleUserUpdateHandler().handleMessage("{\"simpleUsers\":[{\"id\":\"u1\",\"fullName\":\"Ann\"}]}");
        // Two participants arrive, and u2 is flagged deleted; the reloaded event lists only u1, so
        // deleted participants are left out of getParticipants.
        new ParticipantUpdateHandler().handleMessage("{\"eventId\":\"e1\",\"participants\":["
                + "{\"userId\":\"u1\",\"state\":\"Joined\",\"deleted\":false},{\"userId\":\"u2\",\"state\":\"Invited\",\"deleted\":true}]}");
        forgetLoadedRows();

        Event loaded = TripUtils.loadEvent("e1");
        assertEquals("Host", loaded.getHost().getFullName());
        assertEquals(5000L, loaded.getStartDateTime().getMillis());
        List<Participant> participants = loaded.getParticipants();
        assertEquals(1, participants.size());
        assertEquals("Ann", participants.get(0).getUser().getFullName());
        Route loadedRoute = loaded.getRoute();
        // The stop was given its text through setName and is read back through getTitle.
        assertEquals("Lake", loadedRoute.getStops().get(0).getTitle());
        assertEquals(2.5, loadedRoute.getStartPoint().getCoordinate().getLng(), 0);
        assertEquals(3.0, loadedRoute.getLatLngBounds().northeast.longitude, 0);
        // The thumbnail is built from the route id and the photo name: for p.jpg it is "route/" +
        // id + "/photos/p.jpg".
        assertEquals("route/" + route.getId() + "/photos/p.jpg", loadedRoute.getThumbnail());
    }

    @Test
    public void serverUpdatesAreQueriedByTheColumnsTheirReadersUse() {
        // Notification 7 arrives with isRead and dirty both true and createdAt 5, which are the
        // values the queries below filter on.
        new NotificationUpdateHandler().handleMessage("{\"notifications\":[{\"id\":7,\"bodyArgs\":[\"x\"],"
                + "\"data\":{\"eventId\":\"e1\"},\"sender\":{\"id\":\"u1\",\"fullName\":\"Ann\"},\"createdAt\":5,\"isRead\":true,\"dirty\":true}]}");
        new RideSummaryUpdateHandler().handleMessage("{\"eventId\":\"e1\",\"rideSummaries\":[{\"userId\":\"u1\",\"distanceOnPath\":1.5,\"updatedAt\":3}]}");
        new EventCommentUpdateHandler().handleMessage("{\"comments\":[{\"id\":\"c1\",\"eventId\":\"e1\",\"content\":\"hi\","
                + "\"createdAt\":1,\"updatedAt\":2,\"user\":{\"id\":\"u3\",\"fullName\":\"Bo\"}}]}");
        forgetLoadedRows();

        Notification n = VDDbHelper.getNotificationDao().queryBuilder().where(NotificationDao.Properties.dirtyProperty.eq(true),
                NotificationDao.Properties.isReadProperty.eq(true)).unique();
        assertEquals(Long.valueOf(7), n.getId());
        // The push intent carries the id as text (VDFirebaseMessagingService, DashboardActivity).
        assertEquals(n, VDDbHelper.getNotificationDao().queryBuilder().where(NotificationDao.Properties.idProperty.eq("7")).unique());
        assertEquals("e1", n.getData().eventId);
        assertEquals("Ann", n.getSender().fullName);
        assertEquals("x", n.getBodyArgs().get(0));
        // createdAt 5 is greater than 4, so exactly this one row is counted.
        assertEquals(1, VDDbHelper.getNotificationDao().queryBuilder().where(NotificationDao.Properties.createdAtProperty.gt(4)).count());
        // The summary JSON carries no deleted field, so the row has to match either the null
        // branch or the false branch of this whereOr.
        EventSummary summary = VDDbHelper.getEventSummaryDao().queryBuilder().where(EventSummaryDao.Properties.eventIdProperty.eq("e1"))
                .whereOr(EventSummaryDao.Properties.deletedProperty.isNull(), EventSummaryDao.Properties.deletedProperty.eq(false)).unique();
        // The summary's key is the event id joined to the user id: "e1" + "u1" gives "e1u1".
        assertEquals(1.5, VDDbHelper.getEventSummaryDao().load("e1u1").getDistanceOnPath(), 0);
        assertEquals("u1", summary.getUserId());
        EventComment comment = VDDbHelper.getEventCommentDao().queryBuilder().where(EventCommentDao.Properties.eventIdProperty.eq("e1")).unique();
        // The commenter's name comes from the user object embedded in the comment message.
        assertEquals("Bo", comment.getUser().getFullName());
    }

    @Test
    public void versionFourDatabaseGainsTheEventCommentTable() {
        Context context = RuntimeEnvironment.getApplication();
        // Builds a version-4 file: every current table is created, EVENT_COMMENT is dropped, and
        // the file's version number is set to 4.
        SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("v4.db"), null);
        Database v4 = new StandardDatabase(raw);
        DaoMaster.createAllTables(v4, false);
        EventCommentDao.dropTable(v4, false);
        raw.setVersion(4);
        // The raw handle is closed so the open helper below reopens the file and reads version 4.
        raw.close();

        // SQLiteOpenHelper runs its upgrade when the stored version 4 is below the helper's own
        // version, and the test expects that upgrade to create EVENT_COMMENT.
        Database db = new DbUpdateHelper(context, "v4.db", null).getWritableDb();
        assertTrue(tables(db).contains("EVENT_COMMENT"));
        EventCommentDao dao = new DaoMaster(db).newSession().getEventCommentDao();
        EventComment comment = new EventComment();
        comment.setId("c1");
        comment.setEventId("e1");
        dao.insert(comment);
        assertEquals("e1", dao.load("c1").getEventId());
        // Only the id and event id were set, so the upgraded table has to accept null content.
        assertNull(dao.load("c1").getContent());
    }
}
