/*
 * Maps LocationData objects to rows of the LOCATION_DATA table for greenDAO's AbstractDao, using
 * the long id as key. Writes go through bindValues, which puts each non-null field into a prepared
 * statement at its column position. Reads go through readEntity, which rebuilds a LocationData
 * from a cursor starting at a given column offset. Properties, createTable, bindValues and
 * readEntity all share one column order, which must stay the same in each. A cached, parameterized
 * query also serves the list of fixes for one workout.
 */
package co.alreza.app.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "LOCATION_DATA".
*/
public class LocationDataDao extends AbstractDao<LocationData, Long> {

    /**
     * Bare table name. createTable and dropTable spell it inline in their SQL, so a rename must
     * change all three.
     */
    public static final String TABLENAME = "LOCATION_DATA";

    /**
     * Properties of entity LocationData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each Property is its column ordinal. The bind index is the ordinal
         * plus one, and readEntity reads at offset plus the ordinal. The id lives in the _id
         * column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property altitude = new Property(1, Integer.class, "altitude", false, "ALTITUDE");
        public final static Property latitude = new Property(2, Double.class, "latitude", false, "LATITUDE");
        public final static Property longitude = new Property(3, Double.class, "longitude", false, "LONGITUDE");
        public final static Property speed = new Property(4, Double.class, "speed", false, "SPEED");
        public final static Property timeOffset = new Property(5, Integer.class, "timeOffset", false, "TIME_OFFSET");
        public final static Property timestamp = new Property(6, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property paused = new Property(7, Boolean.class, "paused", false, "PAUSED");
        public final static Property workoutId = new Property(8, String.class, "workoutId", false, "WORKOUT_ID");
    }

    /**
     * Built on the first call to _queryWorkout_LocationDataList and reused afterwards; its null
     * check runs under synchronized(this).
     */
    private Query<LocationData> workout_LocationDataListQuery;

    public LocationDataDao(DaoConfig config) {
        super(config);
    }
    
    public LocationDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the SQL becomes CREATE TABLE IF NOT EXISTS, so calling this on an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"ALTITUDE\" INTEGER," + // 1: altitude
                "\"LATITUDE\" REAL," + // 2: latitude
                "\"LONGITUDE\" REAL," + // 3: longitude
                "\"SPEED\" REAL," + // 4: speed
                "\"TIME_OFFSET\" INTEGER," + // 5: timeOffset
                "\"TIMESTAMP\" INTEGER," + // 6: timestamp
                "\"PAUSED\" INTEGER," + // 7: paused
                "\"WORKOUT_ID\" TEXT);"); // 8: workoutId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationData entity) {
        // The statement is reused between entities, and a null field is simply not bound. Clearing
        // first makes such a parameter NULL instead of leaving the previous entity's value in its
        // place.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindLong(2, altitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(3, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(4, longitude);
        }
 
        Double speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindDouble(5, speed);
        }
 
        Integer timeOffset = entity.getTimeOffset();
        if (timeOffset != null) {
            stmt.bindLong(6, timeOffset);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(7, timestamp);
        }
 
        Boolean paused = entity.getPaused();
        if (paused != null) {
            // Booleans are stored as integers, true as 1 and false as 0; readEntity turns any
            // non-zero value back into true.
            stmt.bindLong(8, paused ? 1L: 0L);
        }
 
        String workoutId = entity.getWorkoutId();
        if (workoutId != null) {
            stmt.bindString(9, workoutId);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, for Android's SQLiteStatement type;
     * a change to one must be made to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationData entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindLong(2, altitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(3, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(4, longitude);
        }
 
        Double speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindDouble(5, speed);
        }
 
        Integer timeOffset = entity.getTimeOffset();
        if (timeOffset != null) {
            stmt.bindLong(6, timeOffset);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(7, timestamp);
        }
 
        Boolean paused = entity.getPaused();
        if (paused != null) {
            stmt.bindLong(8, paused ? 1L: 0L);
        }
 
        String workoutId = entity.getWorkoutId();
        if (workoutId != null) {
            stmt.bindString(9, workoutId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, so it is read at offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LocationData readEntity(Cursor cursor, int offset) {
        // offset is where this entity's nine columns begin in the cursor row, which lets one row
        // carry several entities side by side. Each NULL column becomes a null field rather than 0
        // or false.
        LocationData entity = new LocationData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // altitude
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // latitude
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // longitude
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // speed
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // timeOffset
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // timestamp
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // paused
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // workoutId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LocationData entity, int offset) {
        // Refills an existing object in place, using the same column mapping as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAltitude(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLatitude(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setLongitude(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setSpeed(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setTimeOffset(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTimestamp(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        // Example: a stored PAUSED of 1 gives getShort 1, and 1 != 0 yields true.
        entity.setPaused(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setWorkoutId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LocationData entity, long rowId) {
        // The _id column is INTEGER PRIMARY KEY, so in SQLite the new row id is the id itself. For
        // example, an entity inserted with a null id as row 42 leaves with id 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LocationData entity) {
        // A null entity gives a null key here, while hasKey reads the id directly and so needs a
        // non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocationData entity) {
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Allows existing rows to be updated by key.
        return true;
    }
    
    /** Internal query to resolve the "locationDataList" to-many relationship of Workout. */
    public List<LocationData> _queryWorkout_LocationDataList(String workoutId) {
        // The lock covers only building the cached query, so two threads cannot both build and
        // assign it.
        synchronized (this) {
            if (workout_LocationDataListQuery == null) {
                QueryBuilder<LocationData> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real workout id is set on each call
                // below.
                queryBuilder.where(Properties.workoutId.eq(null));
                workout_LocationDataListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting the parameter
        // here does not disturb a query that another thread is running.
        Query<LocationData> query = workout_LocationDataListQuery.forCurrentThread();
        query.setParameter(0, workoutId);
        // Returns every fix whose WORKOUT_ID equals workoutId, in no order set by this query.
        return query.list();
    }

}
