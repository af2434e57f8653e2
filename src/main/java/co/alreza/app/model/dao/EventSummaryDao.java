/*
 * Maps EventSummary to the ten-column EVENT_SUMMARY table for greenDAO. The two distances go to
 * REAL columns, the time-after-first-point Integer and the timestamps to INTEGER columns, and the
 * two Booleans to INTEGER columns holding 1 or 0. Properties, createTable, bindValues and
 * readEntity share one column order, so any change must be made in all of them. The primary key is
 * the string id, which EventSummary.save builds from eventId and userId.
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
 * DAO for table "EVENT_SUMMARY".
*/
public class EventSummaryDao extends AbstractDao<EventSummary, String> {

    /**
     * dropTable and createTable repeat this name literally, so a rename must change all three.
     */
    public static final String TABLENAME = "EVENT_SUMMARY";

    /**
     * Properties of entity EventSummary.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position: bind slot minus one, and offset from the start of
         * the entity's block when reading.
         */
        public final static Property idProperty = new Property(0, String.class, "id", true, "ID");
        public final static Property eventIdProperty = new Property(1, String.class, "eventId", false, "EVENT_ID");
        public final static Property userIdProperty = new Property(2, String.class, "userId", false, "USER_ID");
        /**
         * Double properties are stored in REAL columns and bound with bindDouble.
         */
        public final static Property distanceOnPathProperty = new Property(3, Double.class, "distanceOnPath", false, "DISTANCE_ON_PATH");
        public final static Property distanceAfterFirstPointOnPathProperty = new Property(4, Double.class, "distanceAfterFirstPointOnPath", false, "DISTANCE_AFTER_FIRST_POINT_ON_PATH");
        /**
         * The Integer is stored in an INTEGER column; it is widened to long when bound and read
         * back with getInt.
         */
        public final static Property timeAfterFirstPointOnPathProperty = new Property(5, Integer.class, "timeAfterFirstPointOnPath", false, "TIME_AFTER_FIRST_POINT_ON_PATH");
        public final static Property arrivedTimeProperty = new Property(6, Long.class, "arrivedTime", false, "ARRIVED_TIME");
        public final static Property updatedAtProperty = new Property(7, Long.class, "updatedAt", false, "UPDATED_AT");
        /**
         * Here deleted comes before dirty, at ordinals 8 and 9, the reverse of EventComment, so
         * slots 9 and 10 must keep this order.
         */
        public final static Property deletedProperty = new Property(8, Boolean.class, "deleted", false, "DELETED");
        public final static Property dirtyProperty = new Property(9, Boolean.class, "dirty", false, "DIRTY");
    }

    public EventSummaryDao(DaoConfig config) {
        super(config);
    }
    
    public EventSummaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left in place instead of causing an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID is NOT NULL, so a summary must have an id before it is inserted; save supplies
        // one.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT_SUMMARY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"EVENT_ID\" TEXT," + // 1: eventId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"DISTANCE_ON_PATH\" REAL," + // 3: distanceOnPath
                "\"DISTANCE_AFTER_FIRST_POINT_ON_PATH\" REAL," + // 4: distanceAfterFirstPointOnPath
                "\"TIME_AFTER_FIRST_POINT_ON_PATH\" INTEGER," + // 5: timeAfterFirstPointOnPath
                "\"ARRIVED_TIME\" INTEGER," + // 6: arrivedTime
                "\"UPDATED_AT\" INTEGER," + // 7: updatedAt
                "\"DELETED\" INTEGER," + // 8: deleted
                "\"DIRTY\" INTEGER);"); // 9: dirty
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table removes every stored summary.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_SUMMARY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventSummary entity) {
        // Null fields are skipped rather than bound, so clearing first stops a reused statement
        // from keeping the previous summary's values in those slots.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(2, eventId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        Double distanceOnPath = entity.getDistanceOnPath();
        if (distanceOnPath != null) {
            // A non-null distance is bound as a double, and a null distance leaves
            // DISTANCE_ON_PATH as NULL.
            stmt.bindDouble(4, distanceOnPath);
        }
 
        Double distanceAfterFirstPointOnPath = entity.getDistanceAfterFirstPointOnPath();
        if (distanceAfterFirstPointOnPath != null) {
            stmt.bindDouble(5, distanceAfterFirstPointOnPath);
        }
 
        Integer timeAfterFirstPointOnPath = entity.getTimeAfterFirstPointOnPath();
        if (timeAfterFirstPointOnPath != null) {
            // The Integer is unboxed and widened to long, since the statement only binds longs for
            // INTEGER columns.
            stmt.bindLong(6, timeAfterFirstPointOnPath);
        }
 
        Long arrivedTime = entity.getArrivedTime();
        if (arrivedTime != null) {
            // arrivedTime and updatedAt are Longs bound as they are.
            stmt.bindLong(7, arrivedTime);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(8, updatedAt);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // TRUE is bound as 1 and FALSE as 0, and null stays NULL; the same holds for dirty in
            // slot 10.
            stmt.bindLong(9, deleted ? 1L: 0L);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(10, dirty ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventSummary entity) {
        // Mirror of the DatabaseStatement overload for Android's SQLiteStatement; slot numbers and
        // null checks must match it exactly.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(2, eventId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        Double distanceOnPath = entity.getDistanceOnPath();
        if (distanceOnPath != null) {
            stmt.bindDouble(4, distanceOnPath);
        }
 
        Double distanceAfterFirstPointOnPath = entity.getDistanceAfterFirstPointOnPath();
        if (distanceAfterFirstPointOnPath != null) {
            stmt.bindDouble(5, distanceAfterFirstPointOnPath);
        }
 
        Integer timeAfterFirstPointOnPath = entity.getTimeAfterFirstPointOnPath();
        if (timeAfterFirstPointOnPath != null) {
            stmt.bindLong(6, timeAfterFirstPointOnPath);
        }
 
        Long arrivedTime = entity.getArrivedTime();
        if (arrivedTime != null) {
            stmt.bindLong(7, arrivedTime);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(8, updatedAt);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(9, deleted ? 1L: 0L);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(10, dirty ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the text in the first column of the entity's block, or null when that column
        // is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public EventSummary readEntity(Cursor cursor, int offset) {
        // Each NULL column gives a null field, and only non-NULL values are read with the getter
        // for their type. Boolean columns are true for any non-zero value, so a DIRTY of 1 gives
        // true.
        EventSummary entity = new EventSummary( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // distanceOnPath
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // distanceAfterFirstPointOnPath
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // timeAfterFirstPointOnPath
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // arrivedTime
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // updatedAt
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // deleted
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // dirty
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EventSummary entity, int offset) {
        // Refills an existing EventSummary in place, in the same column order as the constructor
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDistanceOnPath(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setDistanceAfterFirstPointOnPath(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setTimeAfterFirstPointOnPath(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setArrivedTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUpdatedAt(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setDeleted(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setDirty(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(EventSummary entity, long rowId) {
        // The SQLite row id is ignored; the key is the entity's own id, which save builds from
        // eventId and userId.
        return entity.getId();
    }
    
    @Override
    public String getKey(EventSummary entity) {
        if(entity != null) {
            // Returns null for a null entity instead of throwing.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EventSummary entity) {
        // A summary whose id is still null, such as one built from a TeammateInfo and not yet
        // saved, counts as having no key.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh and update EventSummary instances it already holds.
        return true;
    }
    
}
