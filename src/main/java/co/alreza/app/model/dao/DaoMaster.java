/*
 * Sets up the database layer at schema version 5. createAllTables creates the table for each of
 * the 22 entity DAOs, and the OpenHelper runs it when Android creates a fresh database file. The
 * constructor registers the same 22 DAO classes so their configs land in daoConfigMap. newSession
 * then hands that shared map to a DaoSession, which builds its own DAO instances. A new table
 * needs a line both in createAllTables and in the constructor; otherwise the table is never
 * created, or sessions have no config for it.
 */
package co.alreza.app.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Tables are created one by one in this order. With ifNotExists false, each CREATE TABLE
        // fails if its table already exists, so callers re-running this on an existing file need
        // the true form.
        CadenceDetailDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
        SummaryDao.createTable(db, ifNotExists);
        ChartDataDao.createTable(db, ifNotExists);
        LocationDataDao.createTable(db, ifNotExists);
        WorkoutDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
        PhotoDao.createTable(db, ifNotExists);
        SimpleUserDao.createTable(db, ifNotExists);
        RouteDao.createTable(db, ifNotExists);
        SavedRouteDao.createTable(db, ifNotExists);
        EventDao.createTable(db, ifNotExists);
        ParticipantDao.createTable(db, ifNotExists);
        EventSummaryDao.createTable(db, ifNotExists);
        RawLocationDao.createTable(db, ifNotExists);
        RawRideInfoDao.createTable(db, ifNotExists);
        EventCommentDao.createTable(db, ifNotExists);
        RouteCommentDao.createTable(db, ifNotExists);
        AchievementDao.createTable(db, ifNotExists);
        ConversationDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        BlockedUserDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Android compares this 5 with the version stored in the file to choose between
            // onCreate and onUpgrade; it matches the 5 given to the DaoMaster constructor.
            super(context, name, factory, 5);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 5");
            // Reached only for a new database file, so tables are created without IF NOT EXISTS.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android handle in greenDAO's Database interface and defers to the other
        // constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, 5);
        registerDaoClass(CadenceDetailDao.class);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(SummaryDao.class);
        registerDaoClass(ChartDataDao.class);
        registerDaoClass(LocationDataDao.class);
        registerDaoClass(WorkoutDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(PhotoDao.class);
        registerDaoClass(SimpleUserDao.class);
        registerDaoClass(RouteDao.class);
        registerDaoClass(SavedRouteDao.class);
        registerDaoClass(EventDao.class);
        registerDaoClass(ParticipantDao.class);
        registerDaoClass(EventSummaryDao.class);
        registerDaoClass(RawLocationDao.class);
        registerDaoClass(RawRideInfoDao.class);
        registerDaoClass(EventCommentDao.class);
        registerDaoClass(RouteCommentDao.class);
        registerDaoClass(AchievementDao.class);
        registerDaoClass(ConversationDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(BlockedUserDao.class);
    }
    
    public DaoSession newSession() {
        // Identity scope Session means each session caches loaded entities by key, so loading the
        // same row twice in one session gives back the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
