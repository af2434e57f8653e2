/*
 * Maps ChartData samples to the CHART_DATA table for greenDAO, with an autoincrement _id key, and
 * lists a workout's samples. bindValues and readEntity move the eight fields between entity and
 * row in column order 0 to 7, as set by Properties and createTable. Speed, heart rate and distance
 * are stored as REAL; the other fields are stored as INTEGER or TEXT. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity. _queryWorkout_ChartDataList builds
 * one cached query on first use and reruns it with a new workoutId on each call.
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
 * DAO for table "CHART_DATA".
*/
public class ChartDataDao extends AbstractDao<ChartData, Long> {

    public static final String TABLENAME = "CHART_DATA";

    /**
     * Properties of entity ChartData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make _id the key; the other ordinals must match
         * createTable's column order and be one less than the bind indexes.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property speed = new Property(1, Double.class, "speed", false, "SPEED");
        public final static Property cadence = new Property(2, Integer.class, "cadence", false, "CADENCE");
        public final static Property heartRate = new Property(3, Double.class, "heartRate", false, "HEART_RATE");
        public final static Property distance = new Property(4, Double.class, "distance", false, "DISTANCE");
        public final static Property timeOffset = new Property(5, Integer.class, "timeOffset", false, "TIME_OFFSET");
        public final static Property locationTimestamp = new Property(6, Long.class, "locationTimestamp", false, "LOCATION_TIMESTAMP");
        public final static Property workoutId = new Property(7, String.class, "workoutId", false, "WORKOUT_ID");
    }

    /**
     * Built lazily by _queryWorkout_ChartDataList and shared by all callers; only created while
     * holding this DAO's monitor.
     */
    private Query<ChartData> workout_ChartDataListQuery;

    public ChartDataDao(DaoConfig config) {
        super(config);
    }
    
    public ChartDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHART_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"SPEED\" REAL," + // 1: speed
                "\"CADENCE\" INTEGER," + // 2: cadence
                "\"HEART_RATE\" REAL," + // 3: heartRate
                "\"DISTANCE\" REAL," + // 4: distance
                "\"TIME_OFFSET\" INTEGER," + // 5: timeOffset
                "\"LOCATION_TIMESTAMP\" INTEGER," + // 6: locationTimestamp
                "\"WORKOUT_ID\" TEXT);"); // 7: workoutId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHART_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChartData entity) {
        // Resets every parameter to NULL first, so a skipped null field is written as NULL and not
        // as the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, and the AUTOINCREMENT key then lets SQLite pick the
        // next row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Double speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindDouble(2, speed);
        }
 
        Integer cadence = entity.getCadence();
        if (cadence != null) {
            // Integer cadence is widened to long for binding and read back with getInt.
            stmt.bindLong(3, cadence);
        }
 
        Double heartRate = entity.getHeartRate();
        if (heartRate != null) {
            stmt.bindDouble(4, heartRate);
        }
 
        Double distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(5, distance);
        }
 
        Integer timeOffset = entity.getTimeOffset();
        if (timeOffset != null) {
            stmt.bindLong(6, timeOffset);
        }
 
        Long locationTimestamp = entity.getLocationTimestamp();
        if (locationTimestamp != null) {
            stmt.bindLong(7, locationTimestamp);
        }
 
        String workoutId = entity.getWorkoutId();
        if (workoutId != null) {
            stmt.bindString(8, workoutId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChartData entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; the
        // two must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Double speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindDouble(2, speed);
        }
 
        Integer cadence = entity.getCadence();
        if (cadence != null) {
            stmt.bindLong(3, cadence);
        }
 
        Double heartRate = entity.getHeartRate();
        if (heartRate != null) {
            stmt.bindDouble(4, heartRate);
        }
 
        Double distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(5, distance);
        }
 
        Integer timeOffset = entity.getTimeOffset();
        if (timeOffset != null) {
            stmt.bindLong(6, timeOffset);
        }
 
        Long locationTimestamp = entity.getLocationTimestamp();
        if (locationTimestamp != null) {
            stmt.bindLong(7, locationTimestamp);
        }
 
        String workoutId = entity.getWorkoutId();
        if (workoutId != null) {
            stmt.bindString(8, workoutId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read as a long from the first column of the entity's block; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChartData readEntity(Cursor cursor, int offset) {
        // Reads relative to offset, e.g. offset 2 takes _id from column 2 and WORKOUT_ID from
        // column 9; each NULL becomes null.
        ChartData entity = new ChartData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // speed
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // cadence
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // heartRate
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // distance
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // timeOffset
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // locationTimestamp
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // workoutId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChartData entity, int offset) {
        // Overwrites all eight fields of an existing object, id included, with the same null rules
        // as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSpeed(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setCadence(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setHeartRate(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setDistance(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setTimeOffset(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLocationTimestamp(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setWorkoutId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ChartData entity, long rowId) {
        // Copies the SQLite row id into the entity and returns it as the key, e.g. an insert that
        // becomes row 42 leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChartData entity) {
        // Tolerates a null entity and returns null, unlike hasKey.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChartData entity) {
        // Requires a non-null entity; false until an id has been set or assigned by an insert.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "chartDataList" to-many relationship of Workout. */
    public List<ChartData> _queryWorkout_ChartDataList(String workoutId) {
        // Locking the DAO ensures only one thread builds and stores the shared query; later calls
        // find it non-null and skip building.
        synchronized (this) {
            if (workout_ChartDataListQuery == null) {
                QueryBuilder<ChartData> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 of the WHERE clause; each call sets its value
                // below.
                queryBuilder.where(Properties.workoutId.eq(null));
                workout_ChartDataListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query instance tied to the calling thread, so setting its
        // parameter does not disturb other threads running the same query.
        Query<ChartData> query = workout_ChartDataListQuery.forCurrentThread();
        query.setParameter(0, workoutId);
        // Returns a list of every sample whose WORKOUT_ID equals workoutId; an id with no samples
        // gives an empty list.
        return query.list();
    }

}
