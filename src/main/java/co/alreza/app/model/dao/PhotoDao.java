/*
 * Maps Photo objects to PHOTO rows for greenDAO's AbstractDao, keyed by the fileName text rather
 * than a SQLite rowid. The five columns share one order: Property ordinal, createTable position
 * and cursor offset agree, and bind indices are one higher. Photo.save writes through
 * insertOrReplace, so a second save under the same fileName overwrites every column of the earlier
 * row.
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
 * DAO for table "PHOTO".
*/
public class PhotoDao extends AbstractDao<Photo, String> {

    public static final String TABLENAME = "PHOTO";

    /**
     * Properties of entity Photo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; these
         * fields carry a Property suffix, so queries name them as fileNameProperty and so on.
         */
        public final static Property fileNameProperty = new Property(0, String.class, "fileName", true, "FILE_NAME");
        public final static Property photoTypeProperty = new Property(1, String.class, "photoType", false, "PHOTO_TYPE");
        public final static Property urlProperty = new Property(2, String.class, "url", false, "URL");
        public final static Property expiredAtProperty = new Property(3, Long.class, "expiredAt", false, "EXPIRED_AT");
        /**
         * Boolean in an INTEGER column: 1, 0 or NULL.
         */
        public final static Property dirtyProperty = new Property(4, Boolean.class, "dirty", false, "DIRTY");
    }

    public PhotoDao(DaoConfig config) {
        super(config);
    }
    
    public PhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, making a repeat call on an existing table a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PHOTO\" (" + //
                "\"FILE_NAME\" TEXT PRIMARY KEY NOT NULL," + // 0: fileName
                "\"PHOTO_TYPE\" TEXT," + // 1: photoType
                "\"URL\" TEXT," + // 2: url
                "\"EXPIRED_AT\" INTEGER," + // 3: expiredAt
                "\"DIRTY\" INTEGER);"); // 4: dirty
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there fails in SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHOTO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Photo entity) {
        // Cleared first because null fields are skipped; otherwise a reused statement would keep
        // the last photo's value in that slot.
        stmt.clearBindings();
 
        String fileName = entity.getFileName();
        // fileName is the NOT NULL primary key, so a photo without one cannot be inserted.
        if (fileName != null) {
            stmt.bindString(1, fileName);
        }
 
        String photoType = entity.getPhotoType();
        if (photoType != null) {
            stmt.bindString(2, photoType);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Long expiredAt = entity.getExpiredAt();
        if (expiredAt != null) {
            // expiredAt goes in unchanged as a long, in whatever unit the caller stored.
            stmt.bindLong(4, expiredAt);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(5, dirty ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Photo entity) {
        // Twin of the DatabaseStatement overload; any column change must be made in both.
        stmt.clearBindings();
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(1, fileName);
        }
 
        String photoType = entity.getPhotoType();
        if (photoType != null) {
            stmt.bindString(2, photoType);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Long expiredAt = entity.getExpiredAt();
        if (expiredAt != null) {
            stmt.bindLong(4, expiredAt);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(5, dirty ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits in the first of this entity's columns, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Photo readEntity(Cursor cursor, int offset) {
        // isNull is checked per column so NULL stays null; dirty is true for any nonzero stored
        // value.
        Photo entity = new Photo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fileName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // photoType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // expiredAt
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // dirty
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Photo entity, int offset) {
        // Refreshes an existing Photo in place using the same offsets.
        entity.setFileName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPhotoType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExpiredAt(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDirty(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(Photo entity, long rowId) {
        // fileName is already the key, so rowId from the insert is not used.
        return entity.getFileName();
    }
    
    @Override
    public String getKey(Photo entity) {
        // Null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getFileName();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Photo entity) {
        // Requires a non-null entity; true once fileName is set.
        return entity.getFileName() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
