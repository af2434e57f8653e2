/*
 * Opens the app's greenDAO SQLite database once and hands out its session, async session and
 * per-table DAOs through static accessors. initialize has to run first, because every getter reads
 * the static daoSession, and calling one earlier throws a NullPointerException. All DAOs come from
 * that single session, and deleteAllData empties the tables through it.
 */
package co.alreza.app.common;

import android.content.Context;

import co.alreza.app.model.dao.AchievementDao;
import co.alreza.app.model.dao.BlockedUserDao;
import co.alreza.app.model.dao.CadenceDetailDao;
import co.alreza.app.model.dao.ChartDataDao;
import co.alreza.app.model.dao.ConversationDao;
import co.alreza.app.model.dao.DaoMaster;
import co.alreza.app.model.dao.DaoSession;
import co.alreza.app.model.dao.DeviceDao;
import co.alreza.app.model.dao.EventCommentDao;
import co.alreza.app.model.dao.EventDao;
import co.alreza.app.model.dao.EventSummaryDao;
import co.alreza.app.model.dao.LocationDataDao;
import co.alreza.app.model.dao.MessageDao;
import co.alreza.app.model.dao.NotificationDao;
import co.alreza.app.model.dao.ParticipantDao;
import co.alreza.app.model.dao.PhotoDao;
import co.alreza.app.model.dao.RouteCommentDao;
import co.alreza.app.model.dao.RouteDao;
import co.alreza.app.model.dao.SavedRouteDao;
import co.alreza.app.model.dao.SimpleUserDao;
import co.alreza.app.model.dao.SummaryDao;
import co.alreza.app.model.dao.WorkoutDao;

import org.greenrobot.greendao.async.AsyncSession;

public class VDDbHelper {

    /**
     * File name of the database. Changing it would open a different, empty file.
     */
    private static String databaseName = "alreza.db";
    private static DaoSession daoSession;
    private static AsyncSession asyncSession;

    public static void initialize(Context context) {
        DbUpdateHelper dbHelper = new DbUpdateHelper(context, databaseName, null);
        // Opens the database for writing, so initialize does disk work and must finish before any
        // query.
        DaoMaster daoMaster = new DaoMaster(dbHelper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        // The async session shares this session's DAOs but queues its operations to run on a
        // background thread.
        asyncSession = daoSession.startAsyncSession();
    }

    /**
     * Returns null until initialize has run.
     */
    public static AsyncSession getAsyncSession() {
        return asyncSession;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static CadenceDetailDao getCadenceDetailDao() {
        return daoSession.getCadenceDetailDao();
    }

    public static ChartDataDao getChartDataDao() {
        return daoSession.getChartDataDao();
    }

    public static DeviceDao getDeviceDao() {
        return daoSession.getDeviceDao();
    }

    public static LocationDataDao getLocationDataDao() {
        return daoSession.getLocationDataDao();
    }

    public static SummaryDao getSummaryDao() {
        return daoSession.getSummaryDao();
    }

    public static WorkoutDao getWorkoutDao() {
        return daoSession.getWorkoutDao();
    }

    public static EventDao getEventDao() {
        return daoSession.getEventDao();
    }

    public static PhotoDao getPhotoDao() { return daoSession.getPhotoDao(); }

    public static RouteDao getRouteDao() { return daoSession.getRouteDao(); }

    public static NotificationDao getNotificationDao() {return daoSession.getNotificationDao();}

    public static EventSummaryDao getEventSummaryDao() { return daoSession.getEventSummaryDao(); }

    public static SimpleUserDao getSimpleUserDao() {return daoSession.getSimpleUserDao(); }

    public static ParticipantDao getParticipantDao() {return daoSession.getParticipantDao();}

    public static SavedRouteDao getSavedRouteDao() {return daoSession.getSavedRouteDao(); }

    public static EventCommentDao getEventCommentDao() { return daoSession.getEventCommentDao(); }

    public static RouteCommentDao getRouteCommentDao() { return daoSession.getRouteCommentDao(); }

    public static AchievementDao getAchievementDao() { return daoSession.getAchievementDao(); }

    public static ConversationDao getConversationDao() { return daoSession.getConversationDao(); }

    public static MessageDao getMessageDao() { return daoSession.getMessageDao(); }

    public static BlockedUserDao getBlockedUserDao() { return daoSession.getBlockedUserDao(); }

    public static void deleteAllData() {
        // Each deleteAll runs on its own, outside a shared transaction, so an exception partway
        // through leaves the earlier tables already emptied. The list also covers the raw location
        // and raw ride info tables, which have no getter here.
        daoSession.getDeviceDao().deleteAll();
        daoSession.getCadenceDetailDao().deleteAll();
        daoSession.getSummaryDao().deleteAll();
        daoSession.getWorkoutDao().deleteAll();
        daoSession.getRouteDao().deleteAll();
        daoSession.getEventDao().deleteAll();
        daoSession.getNotificationDao().deleteAll();
        daoSession.getChartDataDao().deleteAll();
        daoSession.getLocationDataDao().deleteAll();
        daoSession.getEventSummaryDao().deleteAll();
        daoSession.getSimpleUserDao().deleteAll();
        daoSession.getParticipantDao().deleteAll();
        daoSession.getSavedRouteDao().deleteAll();
        daoSession.getPhotoDao().deleteAll();
        daoSession.getRawLocationDao().deleteAll();
        daoSession.getRawRideInfoDao().deleteAll();
        daoSession.getEventCommentDao().deleteAll();
        daoSession.getRouteCommentDao().deleteAll();
        daoSession.getAchievementDao().deleteAll();
        daoSession.getConversationDao().deleteAll();
        daoSession.getMessageDao().deleteAll();
        daoSession.getBlockedUserDao().deleteAll();
    }
}
