/*
 * greenDAO entry point for the schema at version 1000. The static helpers create or drop every
 * table, here only DEVICE. OpenHelper creates the tables when SQLite opens a new file, and
 * DevOpenHelper rebuilds them on a version change. A DaoMaster wraps an open database, registers
 * DeviceDao's config and hands out DaoSessions built from that config map.
 */
package co.alreza.bluetooth.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; a different stored version makes it call onUpgrade on an
     * existing database.
     */
    public static final int SCHEMA_VERSION = 1000;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DeviceDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DeviceDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is passed because a freshly created database has no tables, so plain CREATE
            // TABLE succeeds.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every stored device row is lost; onCreate then recreates the tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);

        registerDaoClass(DeviceDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses a per-session identity scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
