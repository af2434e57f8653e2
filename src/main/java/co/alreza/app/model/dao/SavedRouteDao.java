/*
 * Maps SavedRoute to the SAVED_ROUTE table for greenDAO, one row per route id, which is the
 * primary key, with the columns saved, updatedAt and dirty. The Properties ordinals, the
 * createTable column list, the bind positions and the cursor offsets all follow that same order,
 * and both bindValues overloads and both readEntity methods must stay in step. Booleans are
 * written as 1 or 0 and read back as true for any nonzero value.
 */
package co.alreza.app.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SAVED_ROUTE".
*/
public class SavedRouteDao extends AbstractDao<SavedRoute, String> {

    public static final String TABLENAME = "SAVED_ROUTE";

    /**
     * Properties of entity SavedRoute.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Unlike the other DAOs here, these constants have no Property suffix; routeId carries the
         * primary-key flag, so a route has at most one row.
         */
        public final static Property routeId = new Property(0, String.class, "routeId", true, "ROUTE_ID");
        public final static Property saved = new Property(1, Boolean.class, "saved", false, "SAVED");
        public final static Property updatedAt = new Property(2, Long.class, "updatedAt", false, "UPDATED_AT");
        public final static Property dirty = new Property(3, Boolean.class, "dirty", false, "DIRTY");
    }

    public SavedRouteDao(DaoConfig config) {
        super(config);
    }
    
    public SavedRouteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ROUTE_ID is TEXT PRIMARY KEY NOT NULL; the other three columns allow NULL, which reads
        // back as a null field.
        db.execSQL("CREATE TABLE " + constraint + "\"SAVED_ROUTE\" (" + //
                "\"ROUTE_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: routeId
                "\"SAVED\" INTEGER," + // 1: saved
                "\"UPDATED_AT\" INTEGER," + // 2: updatedAt
                "\"DIRTY\" INTEGER);"); // 3: dirty
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SAVED_ROUTE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SavedRoute entity) {
        // Cleared first because the statement is reused; a null saved, updatedAt or dirty is then
        // left unbound and stored as NULL.
        stmt.clearBindings();
 
        String routeId = entity.getRouteId();
        if (routeId != null) {
            stmt.bindString(1, routeId);
        }
 
        Boolean saved = entity.getSaved();
        if (saved != null) {
            stmt.bindLong(2, saved ? 1L: 0L);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(3, updatedAt);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(4, dirty ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SavedRoute entity) {
        stmt.clearBindings();
 
        String routeId = entity.getRouteId();
        if (routeId != null) {
            stmt.bindString(1, routeId);
        }
 
        Boolean saved = entity.getSaved();
        if (saved != null) {
            // E.g. saved true binds 1 at position 2; reading getShort(offset + 1) then gives 1,
            // and != 0 turns it back into true.
            stmt.bindLong(2, saved ? 1L: 0L);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(3, updatedAt);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(4, dirty ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public SavedRoute readEntity(Cursor cursor, int offset) {
        // The arguments follow column order: routeId, saved, updatedAt, dirty.
        SavedRoute entity = new SavedRoute( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // routeId
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // saved
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // updatedAt
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // dirty
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SavedRoute entity, int offset) {
        entity.setRouteId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSaved(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setUpdatedAt(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDirty(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(SavedRoute entity, long rowId) {
        // The key is routeId itself; the rowId from SQLite is not used.
        return entity.getRouteId();
    }
    
    @Override
    public String getKey(SavedRoute entity) {
        if(entity != null) {
            return entity.getRouteId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SavedRoute entity) {
        // Expects a non-null entity, unlike getKey, which returns null for one.
        return entity.getRouteId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
