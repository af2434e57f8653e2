/*
 * Maps Achievement entities to rows of the ACHIEVEMENT table and back for greenDAO's AbstractDao,
 * keyed by the entity's string id. Writing binds each non-null field to its column, with the date
 * turned into milliseconds and booleans into 1 or 0. Reading rebuilds the fields from a cursor
 * starting at a given column offset, with SQL NULL becoming Java null. The Properties ordinals,
 * the CREATE TABLE column order, the bind indexes and the read offsets all describe one column
 * order and must change together.
 */
package co.alreza.app.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.joda.time.DateTime;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ACHIEVEMENT".
*/
public class AchievementDao extends AbstractDao<Achievement, String> {

    public static final String TABLENAME = "ACHIEVEMENT";

    /**
     * Properties of entity Achievement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position: bindValues binds at ordinal + 1, because statement
         * indexes start at 1, and readEntity reads at offset + ordinal.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property userId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property title = new Property(2, String.class, "title", false, "TITLE");
        /**
         * The column holds a Long of milliseconds rather than a DateTime; dateConverter translates
         * in both directions.
         */
        public final static Property date = new Property(3, Long.class, "date", false, "DATE");
        public final static Property finishedTime = new Property(4, Integer.class, "finishedTime", false, "FINISHED_TIME");
        public final static Property updatedAt = new Property(5, Long.class, "updatedAt", false, "UPDATED_AT");
        /**
         * Booleans are stored as INTEGER 1 or 0 and read back as true for any nonzero value.
         */
        public final static Property dirty = new Property(6, Boolean.class, "dirty", false, "DIRTY");
        public final static Property deleted = new Property(7, Boolean.class, "deleted", false, "DELETED");
    }

    private final DateTimeConverter dateConverter = new DateTimeConverter();

    public AchievementDao(DaoConfig config) {
        super(config);
    }
    
    public AchievementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists an existing table is left untouched; without it, SQLite rejects a
        // second CREATE of the same table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is a TEXT primary key, so the app chooses the ids, and insertOrReplace with an
        // existing id overwrites that row.
        db.execSQL("CREATE TABLE " + constraint + "\"ACHIEVEMENT\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"TITLE\" TEXT," + // 2: title
                "\"DATE\" INTEGER," + // 3: date
                "\"FINISHED_TIME\" INTEGER," + // 4: finishedTime
                "\"UPDATED_AT\" INTEGER," + // 5: updatedAt
                "\"DIRTY\" INTEGER," + // 6: dirty
                "\"DELETED\" INTEGER);"); // 7: deleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACHIEVEMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Achievement entity) {
        // Null fields are skipped instead of bound, so clearing first makes each of them NULL
        // instead of a value left bound by an earlier entity.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        DateTime date = entity.getDate();
        if (date != null) {
            // Stored as the milliseconds returned by the converter, the value that readEntity
            // turns back into a DateTime.
            stmt.bindLong(4, dateConverter.toMillis(date));
        }
 
        Integer finishedTime = entity.getFinishedTime();
        if (finishedTime != null) {
            stmt.bindLong(5, finishedTime);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(6, updatedAt);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(7, dirty ? 1L: 0L);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(8, deleted ? 1L: 0L);
        }
    }

    /**
     * Binds the same values at the same indexes as the DatabaseStatement overload, for a platform
     * SQLiteStatement; the two overloads must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Achievement entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        DateTime date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, dateConverter.toMillis(date));
        }
 
        Integer finishedTime = entity.getFinishedTime();
        if (finishedTime != null) {
            stmt.bindLong(5, finishedTime);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(6, updatedAt);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(7, dirty ? 1L: 0L);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(8, deleted ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row that starts at offset; a NULL id reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Achievement readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, and a SQL NULL gives null rather than 0
        // or false, so unset fields survive a round trip.
        Achievement entity = new Achievement( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : dateConverter.toDateTime(cursor.getLong(offset + 3)), // date
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // finishedTime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // updatedAt
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // dirty
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // deleted
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Achievement entity, int offset) {
        // Fills an entity that already exists instead of creating one, column by column in the
        // same order as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : dateConverter.toDateTime(cursor.getLong(offset + 3)));
        entity.setFinishedTime(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUpdatedAt(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDirty(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setDeleted(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(Achievement entity, long rowId) {
        // The key is the app's own id, so the SQLite row id from the insert is not used.
        return entity.getId();
    }
    
    @Override
    public String getKey(Achievement entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Achievement entity) {
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Allows the base class to update existing rows as well as insert new ones.
        return true;
    }
    
}
