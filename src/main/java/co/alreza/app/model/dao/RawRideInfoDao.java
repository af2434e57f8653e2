/*
 * Maps RawRideInfo objects, each holding only an id, to the one-column RAW_RIDE_INFO table for
 * greenDAO's AbstractDao. The id doubles as the SQLite rowid, so inserting an entity with no id
 * lets SQLite choose one, and updateKeyAfterInsert copies it back so the key methods see it.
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
 * DAO for table "RAW_RIDE_INFO".
*/
public class RawRideInfoDao extends AbstractDao<RawRideInfo, Long> {

    public static final String TABLENAME = "RAW_RIDE_INFO";

    /**
     * Properties of entity RawRideInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only column, _id, is also the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public RawRideInfoDao(DaoConfig config) {
        super(config);
    }
    
    public RawRideInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on the INTEGER PRIMARY KEY means a new id is always above any id the table
        // has used, deleted rows included.
        db.execSQL("CREATE TABLE " + constraint + "\"RAW_RIDE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT);"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RAW_RIDE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RawRideInfo entity) {
        // Cleared so an unbound slot is NULL, which makes SQLite assign the id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RawRideInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Key is the long at offset + 0, or null for a NULL column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RawRideInfo readEntity(Cursor cursor, int offset) {
        RawRideInfo entity = new RawRideInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RawRideInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RawRideInfo entity, long rowId) {
        // Writing rowId back is what gives a freshly inserted entity its key; without it getKey
        // would stay null.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RawRideInfo entity) {
        if(entity != null) {
            // Null for a null entity or one that has no id yet.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RawRideInfo entity) {
        // Needs a non-null entity; true once an id is set or assigned by insert.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
