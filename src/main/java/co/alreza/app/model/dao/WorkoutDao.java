/*
 * Maps Workout objects to and from rows of the WORKOUT SQLite table through greenDAO's
 * AbstractDao, keyed by the String id column. Each of the 39 fields has one fixed position, used
 * in four places: the Property ordinal, the column order in createTable, the cursor offset in
 * readEntity and readKey, and, plus one, the 1-based parameter index in both bindValues overloads.
 * Writes go from the entity through bindValues into a prepared statement, and reads go from a
 * cursor row through readEntity into a new or existing Workout. Booleans are stored as 0 or 1
 * integers, and the two DateTime fields are stored as longs through a DateTimeConverter. Adding,
 * removing or moving a field means changing every one of these places together, or values land in
 * the wrong columns.
 */
package co.alreza.app.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.joda.time.DateTime;

/** 
 * DAO for table "WORKOUT".
*/
public class WorkoutDao extends AbstractDao<Workout, String> {

    /**
     * The table name is also written out as a literal in createTable, dropTable and the index
     * statements, so renaming the table means changing those strings as well as this constant.
     */
    public static final String TABLENAME = "WORKOUT";

    /**
     * Properties of entity Workout.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, which must equal the field's cursor offset in
         * readEntity and be one less than its bind index. The boolean marks the primary key, and
         * only Id passes true. The last string is the SQL column name that QueryBuilder conditions
         * and ordering use.
         */
        public final static Property AerobicCount = new Property(0, Integer.class, "aerobicCount", false, "AEROBIC_COUNT");
        public final static Property AnaerobicCount = new Property(1, Integer.class, "anaerobicCount", false, "ANAEROBIC_COUNT");
        public final static Property EnduranceCount = new Property(2, Integer.class, "enduranceCount", false, "ENDURANCE_COUNT");
        public final static Property ThresholdCount = new Property(3, Integer.class, "thresholdCount", false, "THRESHOLD_COUNT");
        public final static Property WarmUpCount = new Property(4, Integer.class, "warmUpCount", false, "WARM_UP_COUNT");
        public final static Property AverageCadence = new Property(5, Double.class, "averageCadence", false, "AVERAGE_CADENCE");
        public final static Property AverageHeartRate = new Property(6, Double.class, "averageHeartRate", false, "AVERAGE_HEART_RATE");
        public final static Property AverageSpeed = new Property(7, Double.class, "averageSpeed", false, "AVERAGE_SPEED");
        public final static Property BikeModel = new Property(8, String.class, "bikeModel", false, "BIKE_MODEL");
        public final static Property Calories = new Property(9, Integer.class, "calories", false, "CALORIES");
        public final static Property ChartDataSynced = new Property(10, Boolean.class, "chartDataSynced", false, "CHART_DATA_SYNCED");
        /**
         * The Property type is Long, the form stored in the column, rather than the entity's
         * DateTime; the same holds for EndDateTime on the next line.
         */
        public final static Property StartDateTime = new Property(11, Long.class, "startDateTime", false, "START_DATE_TIME");
        public final static Property EndDateTime = new Property(12, Long.class, "endDateTime", false, "END_DATE_TIME");
        public final static Property Deleted = new Property(13, Boolean.class, "deleted", false, "DELETED");
        public final static Property Dirty = new Property(14, Boolean.class, "dirty", false, "DIRTY");
        public final static Property Distance = new Property(15, Double.class, "distance", false, "DISTANCE");
        public final static Property Duration = new Property(16, Integer.class, "duration", false, "DURATION");
        /**
         * Id is the single primary-key property. It sits at ordinal 17, so it is read at cursor
         * offset+17 and bound at parameter 18. Because it is a String, the key cannot come from
         * the SQLite rowId; see updateKeyAfterInsert.
         */
        public final static Property Id = new Property(17, String.class, "id", true, "ID");
        public final static Property LocationSynced = new Property(18, Boolean.class, "locationSynced", false, "LOCATION_SYNCED");
        public final static Property MaxCadence = new Property(19, Integer.class, "maxCadence", false, "MAX_CADENCE");
        public final static Property MaxElevation = new Property(20, Integer.class, "maxElevation", false, "MAX_ELEVATION");
        public final static Property MaxHeartRate = new Property(21, Double.class, "maxHeartRate", false, "MAX_HEART_RATE");
        public final static Property MaxSpeed = new Property(22, Double.class, "maxSpeed", false, "MAX_SPEED");
        public final static Property MinElevation = new Property(23, Integer.class, "minElevation", false, "MIN_ELEVATION");
        public final static Property Name = new Property(24, String.class, "name", false, "NAME");
        public final static Property Note = new Property(25, String.class, "note", false, "NOTE");
        public final static Property RideType = new Property(26, String.class, "rideType", false, "RIDE_TYPE");
        public final static Property Saved = new Property(27, Boolean.class, "saved", false, "SAVED");
        public final static Property TemperatureMax = new Property(28, Double.class, "temperatureMax", false, "TEMPERATURE_MAX");
        public final static Property TemperatureMin = new Property(29, Double.class, "temperatureMin", false, "TEMPERATURE_MIN");
        public final static Property TotalAscent = new Property(30, Integer.class, "totalAscent", false, "TOTAL_ASCENT");
        public final static Property TotalDescent = new Property(31, Integer.class, "totalDescent", false, "TOTAL_DESCENT");
        public final static Property TotalCadenceRevolution = new Property(32, Double.class, "totalCadenceRevolution", false, "TOTAL_CADENCE_REVOLUTION");
        public final static Property TotalCadenceCount = new Property(33, Integer.class, "totalCadenceCount", false, "TOTAL_CADENCE_COUNT");
        public final static Property TotalHeartRate = new Property(34, Double.class, "totalHeartRate", false, "TOTAL_HEART_RATE");
        public final static Property EventId = new Property(35, String.class, "eventId", false, "EVENT_ID");
        /**
         * UpdatedAt is a plain Long with no converter, unlike the two DateTime columns, so it is
         * stored and read back exactly as the entity holds it.
         */
        public final static Property UpdatedAt = new Property(36, Long.class, "updatedAt", false, "UPDATED_AT");
        public final static Property LocationUploaded = new Property(37, Boolean.class, "locationUploaded", false, "LOCATION_UPLOADED");
        public final static Property ChartDataUploaded = new Property(38, Boolean.class, "chartDataUploaded", false, "CHART_DATA_UPLOADED");
    }

    /**
     * Set only by the two-argument constructor. When the DAO is built from the config alone this
     * stays null, and attachEntity then hands null to every entity it attaches.
     */
    private DaoSession daoSession;


    /**
     * Builds the DAO without a session. This suits table work that never attaches entities, since
     * daoSession is left null here.
     */
    public WorkoutDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes both to the superclass and to this DAO's own field, because attachEntity
     * reads the field to pass the session on to each entity.
     */
    public WorkoutDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is put on the table and on both indexes. With ifNotExists true, running
        // createTable against an existing schema leaves it alone. With it false, an existing table
        // or index makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order, with the trailing comments giving each ordinal.
        // Every column except ID is nullable, which matches the null checks in bindValues and
        // readEntity. ID is TEXT PRIMARY KEY NOT NULL, so the id must be set before a row can be
        // inserted. Booleans use INTEGER and decimal measures use REAL, which matches the bindLong
        // and bindDouble calls below.
        db.execSQL("CREATE TABLE " + constraint + "\"WORKOUT\" (" + //
                "\"AEROBIC_COUNT\" INTEGER," + // 0: aerobicCount
                "\"ANAEROBIC_COUNT\" INTEGER," + // 1: anaerobicCount
                "\"ENDURANCE_COUNT\" INTEGER," + // 2: enduranceCount
                "\"THRESHOLD_COUNT\" INTEGER," + // 3: thresholdCount
                "\"WARM_UP_COUNT\" INTEGER," + // 4: warmUpCount
                "\"AVERAGE_CADENCE\" REAL," + // 5: averageCadence
                "\"AVERAGE_HEART_RATE\" REAL," + // 6: averageHeartRate
                "\"AVERAGE_SPEED\" REAL," + // 7: averageSpeed
                "\"BIKE_MODEL\" TEXT," + // 8: bikeModel
                "\"CALORIES\" INTEGER," + // 9: calories
                "\"CHART_DATA_SYNCED\" INTEGER," + // 10: chartDataSynced
                "\"START_DATE_TIME\" INTEGER," + // 11: startDateTime
                "\"END_DATE_TIME\" INTEGER," + // 12: endDateTime
                "\"DELETED\" INTEGER," + // 13: deleted
                "\"DIRTY\" INTEGER," + // 14: dirty
                "\"DISTANCE\" REAL," + // 15: distance
                "\"DURATION\" INTEGER," + // 16: duration
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 17: id
                "\"LOCATION_SYNCED\" INTEGER," + // 18: locationSynced
                "\"MAX_CADENCE\" INTEGER," + // 19: maxCadence
                "\"MAX_ELEVATION\" INTEGER," + // 20: maxElevation
                "\"MAX_HEART_RATE\" REAL," + // 21: maxHeartRate
                "\"MAX_SPEED\" REAL," + // 22: maxSpeed
                "\"MIN_ELEVATION\" INTEGER," + // 23: minElevation
                "\"NAME\" TEXT," + // 24: name
                "\"NOTE\" TEXT," + // 25: note
                "\"RIDE_TYPE\" TEXT," + // 26: rideType
                "\"SAVED\" INTEGER," + // 27: saved
                "\"TEMPERATURE_MAX\" REAL," + // 28: temperatureMax
                "\"TEMPERATURE_MIN\" REAL," + // 29: temperatureMin
                "\"TOTAL_ASCENT\" INTEGER," + // 30: totalAscent
                "\"TOTAL_DESCENT\" INTEGER," + // 31: totalDescent
                "\"TOTAL_CADENCE_REVOLUTION\" REAL," + // 32: totalCadenceRevolution
                "\"TOTAL_CADENCE_COUNT\" INTEGER," + // 33: totalCadenceCount
                "\"TOTAL_HEART_RATE\" REAL," + // 34: totalHeartRate
                "\"EVENT_ID\" TEXT," + // 35: eventId
                "\"UPDATED_AT\" INTEGER," + // 36: updatedAt
                "\"LOCATION_UPLOADED\" INTEGER," + // 37: locationUploaded
                "\"CHART_DATA_UPLOADED\" INTEGER);"); // 38: chartDataUploaded
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_WORKOUT_START_DATE_TIME ON WORKOUT" +
                " (\"START_DATE_TIME\");");
        // Both time columns get their own index, so queries that filter or sort on the stored
        // start or end longs can use an index instead of scanning every row.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WORKOUT_END_DATE_TIME ON WORKOUT" +
                " (\"END_DATE_TIME\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Only the table is named here, and SQLite removes a table's indexes along with it. With
        // ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORKOUT\"";
        db.execSQL(sql);
    }

    /**
     * Binding for greenDAO's Database wrapper. The SQLiteStatement overload below does the same
     * work on a raw Android statement, and the two must stay field-for-field identical or the two
     * write paths would store different rows.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Workout entity) {
        // greenDAO reuses its prepared statements, and a null field skips its bind call. Clearing
        // first makes each skipped slot NULL; without it the slot would keep the previous entity's
        // value.
        stmt.clearBindings();
 
        // Parameter indices are the ordinal plus one because SQL parameters count from 1, so
        // aerobicCount at ordinal 0 binds to parameter 1. Integer values widen to long for
        // bindLong.
        Integer aerobicCount = entity.getAerobicCount();
        if (aerobicCount != null) {
            stmt.bindLong(1, aerobicCount);
        }
 
        Integer anaerobicCount = entity.getAnaerobicCount();
        if (anaerobicCount != null) {
            stmt.bindLong(2, anaerobicCount);
        }
 
        Integer enduranceCount = entity.getEnduranceCount();
        if (enduranceCount != null) {
            stmt.bindLong(3, enduranceCount);
        }
 
        Integer thresholdCount = entity.getThresholdCount();
        if (thresholdCount != null) {
            stmt.bindLong(4, thresholdCount);
        }
 
        Integer warmUpCount = entity.getWarmUpCount();
        if (warmUpCount != null) {
            stmt.bindLong(5, warmUpCount);
        }
 
        // Double fields go to REAL columns through bindDouble. A null Double is skipped, so it
        // stays NULL instead of becoming 0.0.
        Double averageCadence = entity.getAverageCadence();
        if (averageCadence != null) {
            stmt.bindDouble(6, averageCadence);
        }
 
        Double averageHeartRate = entity.getAverageHeartRate();
        if (averageHeartRate != null) {
            stmt.bindDouble(7, averageHeartRate);
        }
 
        Double averageSpeed = entity.getAverageSpeed();
        if (averageSpeed != null) {
            stmt.bindDouble(8, averageSpeed);
        }
 
        String bikeModel = entity.getBikeModel();
        if (bikeModel != null) {
            stmt.bindString(9, bikeModel);
        }
 
        Integer calories = entity.getCalories();
        if (calories != null) {
            stmt.bindLong(10, calories);
        }
 
        Boolean chartDataSynced = entity.getChartDataSynced();
        if (chartDataSynced != null) {
            // A Boolean is stored as 1 or 0. readEntity turns it back with getShort != 0, so true
            // is stored as 1 and read back as true, while null stays NULL and comes back as null.
            stmt.bindLong(11, chartDataSynced ? 1L: 0L);
        }
 
        DateTime startDateTime = entity.getStartDateTime();
        if (startDateTime != null) {
            // The start time goes through its converter's toMillis into the INTEGER column. For a
            // null DateTime the converter is never called and the slot stays NULL.
            stmt.bindLong(12, startDateTimeConverter.toMillis(startDateTime));
        }
 
        DateTime endDateTime = entity.getEndDateTime();
        if (endDateTime != null) {
            stmt.bindLong(13, endDateTimeConverter.toMillis(endDateTime));
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(14, deleted ? 1L: 0L);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(15, dirty ? 1L: 0L);
        }
 
        Double distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(16, distance);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(17, duration);
        }
 
        // The id binds to parameter 18. If it is null the slot stays NULL, and the NOT NULL
        // primary key then refuses the insert.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(18, id);
        }
 
        Boolean locationSynced = entity.getLocationSynced();
        if (locationSynced != null) {
            stmt.bindLong(19, locationSynced ? 1L: 0L);
        }
 
        Integer maxCadence = entity.getMaxCadence();
        if (maxCadence != null) {
            stmt.bindLong(20, maxCadence);
        }
 
        Integer maxElevation = entity.getMaxElevation();
        if (maxElevation != null) {
            stmt.bindLong(21, maxElevation);
        }
 
        Double maxHeartRate = entity.getMaxHeartRate();
        if (maxHeartRate != null) {
            stmt.bindDouble(22, maxHeartRate);
        }
 
        Double maxSpeed = entity.getMaxSpeed();
        if (maxSpeed != null) {
            stmt.bindDouble(23, maxSpeed);
        }
 
        Integer minElevation = entity.getMinElevation();
        if (minElevation != null) {
            stmt.bindLong(24, minElevation);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(25, name);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(26, note);
        }
 
        String rideType = entity.getRideType();
        if (rideType != null) {
            stmt.bindString(27, rideType);
        }
 
        Boolean saved = entity.getSaved();
        if (saved != null) {
            stmt.bindLong(28, saved ? 1L: 0L);
        }
 
        Double temperatureMax = entity.getTemperatureMax();
        if (temperatureMax != null) {
            stmt.bindDouble(29, temperatureMax);
        }
 
        Double temperatureMin = entity.getTemperatureMin();
        if (temperatureMin != null) {
            stmt.bindDouble(30, temperatureMin);
        }
 
        Integer totalAscent = entity.getTotalAscent();
        if (totalAscent != null) {
            stmt.bindLong(31, totalAscent);
        }
 
        Integer totalDescent = entity.getTotalDescent();
        if (totalDescent != null) {
            stmt.bindLong(32, totalDescent);
        }
 
        Double totalCadenceRevolution = entity.getTotalCadenceRevolution();
        if (totalCadenceRevolution != null) {
            stmt.bindDouble(33, totalCadenceRevolution);
        }
 
        Integer totalCadenceCount = entity.getTotalCadenceCount();
        if (totalCadenceCount != null) {
            stmt.bindLong(34, totalCadenceCount);
        }
 
        Double totalHeartRate = entity.getTotalHeartRate();
        if (totalHeartRate != null) {
            stmt.bindDouble(35, totalHeartRate);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(36, eventId);
        }
 
        // updatedAt is already a Long, so it binds directly with no conversion step.
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(37, updatedAt);
        }
 
        Boolean locationUploaded = entity.getLocationUploaded();
        if (locationUploaded != null) {
            stmt.bindLong(38, locationUploaded ? 1L: 0L);
        }
 
        Boolean chartDataUploaded = entity.getChartDataUploaded();
        if (chartDataUploaded != null) {
            // Parameter 39 is the last one, matching ordinal 38; the statement greenDAO prepares
            // from the Properties has one placeholder per property.
            stmt.bindLong(39, chartDataUploaded ? 1L: 0L);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement, with the same indices,
     * null checks and conversions. Any edit to one overload belongs in the other too.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Workout entity) {
        // As in the other overload, this clears values left from the previous entity so that null
        // fields end up NULL.
        stmt.clearBindings();
 
        Integer aerobicCount = entity.getAerobicCount();
        if (aerobicCount != null) {
            stmt.bindLong(1, aerobicCount);
        }
 
        Integer anaerobicCount = entity.getAnaerobicCount();
        if (anaerobicCount != null) {
            stmt.bindLong(2, anaerobicCount);
        }
 
        Integer enduranceCount = entity.getEnduranceCount();
        if (enduranceCount != null) {
            stmt.bindLong(3, enduranceCount);
        }
 
        Integer thresholdCount = entity.getThresholdCount();
        if (thresholdCount != null) {
            stmt.bindLong(4, thresholdCount);
        }
 
        Integer warmUpCount = entity.getWarmUpCount();
        if (warmUpCount != null) {
            stmt.bindLong(5, warmUpCount);
        }
 
        Double averageCadence = entity.getAverageCadence();
        if (averageCadence != null) {
            stmt.bindDouble(6, averageCadence);
        }
 
        Double averageHeartRate = entity.getAverageHeartRate();
        if (averageHeartRate != null) {
            stmt.bindDouble(7, averageHeartRate);
        }
 
        Double averageSpeed = entity.getAverageSpeed();
        if (averageSpeed != null) {
            stmt.bindDouble(8, averageSpeed);
        }
 
        String bikeModel = entity.getBikeModel();
        if (bikeModel != null) {
            stmt.bindString(9, bikeModel);
        }
 
        Integer calories = entity.getCalories();
        if (calories != null) {
            stmt.bindLong(10, calories);
        }
 
        Boolean chartDataSynced = entity.getChartDataSynced();
        if (chartDataSynced != null) {
            stmt.bindLong(11, chartDataSynced ? 1L: 0L);
        }
 
        DateTime startDateTime = entity.getStartDateTime();
        if (startDateTime != null) {
            stmt.bindLong(12, startDateTimeConverter.toMillis(startDateTime));
        }
 
        DateTime endDateTime = entity.getEndDateTime();
        if (endDateTime != null) {
            stmt.bindLong(13, endDateTimeConverter.toMillis(endDateTime));
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(14, deleted ? 1L: 0L);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(15, dirty ? 1L: 0L);
        }
 
        Double distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(16, distance);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(17, duration);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(18, id);
        }
 
        Boolean locationSynced = entity.getLocationSynced();
        if (locationSynced != null) {
            stmt.bindLong(19, locationSynced ? 1L: 0L);
        }
 
        Integer maxCadence = entity.getMaxCadence();
        if (maxCadence != null) {
            stmt.bindLong(20, maxCadence);
        }
 
        Integer maxElevation = entity.getMaxElevation();
        if (maxElevation != null) {
            stmt.bindLong(21, maxElevation);
        }
 
        Double maxHeartRate = entity.getMaxHeartRate();
        if (maxHeartRate != null) {
            stmt.bindDouble(22, maxHeartRate);
        }
 
        Double maxSpeed = entity.getMaxSpeed();
        if (maxSpeed != null) {
            stmt.bindDouble(23, maxSpeed);
        }
 
        Integer minElevation = entity.getMinElevation();
        if (minElevation != null) {
            stmt.bindLong(24, minElevation);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(25, name);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(26, note);
        }
 
        String rideType = entity.getRideType();
        if (rideType != null) {
            stmt.bindString(27, rideType);
        }
 
        Boolean saved = entity.getSaved();
        if (saved != null) {
            stmt.bindLong(28, saved ? 1L: 0L);
        }
 
        Double temperatureMax = entity.getTemperatureMax();
        if (temperatureMax != null) {
            stmt.bindDouble(29, temperatureMax);
        }
 
        Double temperatureMin = entity.getTemperatureMin();
        if (temperatureMin != null) {
            stmt.bindDouble(30, temperatureMin);
        }
 
        Integer totalAscent = entity.getTotalAscent();
        if (totalAscent != null) {
            stmt.bindLong(31, totalAscent);
        }
 
        Integer totalDescent = entity.getTotalDescent();
        if (totalDescent != null) {
            stmt.bindLong(32, totalDescent);
        }
 
        Double totalCadenceRevolution = entity.getTotalCadenceRevolution();
        if (totalCadenceRevolution != null) {
            stmt.bindDouble(33, totalCadenceRevolution);
        }
 
        Integer totalCadenceCount = entity.getTotalCadenceCount();
        if (totalCadenceCount != null) {
            stmt.bindLong(34, totalCadenceCount);
        }
 
        Double totalHeartRate = entity.getTotalHeartRate();
        if (totalHeartRate != null) {
            stmt.bindDouble(35, totalHeartRate);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(36, eventId);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(37, updatedAt);
        }
 
        Boolean locationUploaded = entity.getLocationUploaded();
        if (locationUploaded != null) {
            stmt.bindLong(38, locationUploaded ? 1L: 0L);
        }
 
        Boolean chartDataUploaded = entity.getChartDataUploaded();
        if (chartDataUploaded != null) {
            stmt.bindLong(39, chartDataUploaded ? 1L: 0L);
        }
    }

    /**
     * Keeps greenDAO's own attach step (the super call) and then adds the session hand-off. If the
     * DAO was built without a session, entities attached here receive null.
     */
    @Override
    protected final void attachEntity(Workout entity) {
        super.attachEntity(entity);
        // Runs after super.attachEntity, so the entity gets the session only once the base class
        // has finished its attach work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key, without building an entity, from column offset+17. The offset lets
        // the Workout columns start partway into a wider row: with offset 5, for example, the id
        // is read from column 22.
        return cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17);
    }    

    /** @inheritdoc */
    @Override
    public Workout readEntity(Cursor cursor, int offset) {
        // The arguments must follow the Workout constructor's parameter order, which is ordinals 0
        // to 38. Each NULL column gives null rather than a default, so a NULL calories value comes
        // back as null, not 0. Boolean columns read as getShort != 0, and the two time columns go
        // through the converters' toDateTime.
        Workout entity = new Workout( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // aerobicCount
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // anaerobicCount
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // enduranceCount
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // thresholdCount
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // warmUpCount
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // averageCadence
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // averageHeartRate
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // averageSpeed
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bikeModel
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // calories
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // chartDataSynced
            cursor.isNull(offset + 11) ? null : startDateTimeConverter.toDateTime(cursor.getLong(offset + 11)), // startDateTime
            cursor.isNull(offset + 12) ? null : endDateTimeConverter.toDateTime(cursor.getLong(offset + 12)), // endDateTime
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // deleted
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // dirty
            cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15), // distance
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // duration
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // id
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // locationSynced
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // maxCadence
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // maxElevation
            cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21), // maxHeartRate
            cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22), // maxSpeed
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // minElevation
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // name
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // note
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // rideType
            cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0, // saved
            cursor.isNull(offset + 28) ? null : cursor.getDouble(offset + 28), // temperatureMax
            cursor.isNull(offset + 29) ? null : cursor.getDouble(offset + 29), // temperatureMin
            cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // totalAscent
            cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // totalDescent
            cursor.isNull(offset + 32) ? null : cursor.getDouble(offset + 32), // totalCadenceRevolution
            cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33), // totalCadenceCount
            cursor.isNull(offset + 34) ? null : cursor.getDouble(offset + 34), // totalHeartRate
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // eventId
            cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36), // updatedAt
            cursor.isNull(offset + 37) ? null : cursor.getShort(offset + 37) != 0, // locationUploaded
            cursor.isNull(offset + 38) ? null : cursor.getShort(offset + 38) != 0 // chartDataUploaded
        );
        // The entity is returned as built. Attaching it and tying it to the session is left to the
        // caller.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Workout entity, int offset) {
        // Refills an existing instance in place, using the same offsets and conversions as the
        // constructing overload. Every field is overwritten, including id, and a NULL column sets
        // that field to null rather than keeping its old value.
        entity.setAerobicCount(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setAnaerobicCount(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setEnduranceCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setThresholdCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setWarmUpCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setAverageCadence(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setAverageHeartRate(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setAverageSpeed(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setBikeModel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCalories(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        // Any nonzero stored value reads as true and 0 reads as false, so a stored 1 becomes true.
        entity.setChartDataSynced(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        // A NULL time column sets the field to null without calling the converter. Otherwise the
        // stored long is passed through toDateTime.
        entity.setStartDateTime(cursor.isNull(offset + 11) ? null : startDateTimeConverter.toDateTime(cursor.getLong(offset + 11)));
        entity.setEndDateTime(cursor.isNull(offset + 12) ? null : endDateTimeConverter.toDateTime(cursor.getLong(offset + 12)));
        entity.setDeleted(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setDirty(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setDistance(cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15));
        entity.setDuration(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        // The id is overwritten like every other field, so after this call the instance carries
        // the key of whatever row the cursor points at.
        entity.setId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setLocationSynced(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setMaxCadence(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setMaxElevation(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setMaxHeartRate(cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21));
        entity.setMaxSpeed(cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22));
        entity.setMinElevation(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setNote(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setRideType(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setSaved(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
        entity.setTemperatureMax(cursor.isNull(offset + 28) ? null : cursor.getDouble(offset + 28));
        entity.setTemperatureMin(cursor.isNull(offset + 29) ? null : cursor.getDouble(offset + 29));
        entity.setTotalAscent(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setTotalDescent(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setTotalCadenceRevolution(cursor.isNull(offset + 32) ? null : cursor.getDouble(offset + 32));
        entity.setTotalCadenceCount(cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33));
        entity.setTotalHeartRate(cursor.isNull(offset + 34) ? null : cursor.getDouble(offset + 34));
        entity.setEventId(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setUpdatedAt(cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36));
        entity.setLocationUploaded(cursor.isNull(offset + 37) ? null : cursor.getShort(offset + 37) != 0);
        entity.setChartDataUploaded(cursor.isNull(offset + 38) ? null : cursor.getShort(offset + 38) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Workout entity, long rowId) {
        // The key is the String id that was already on the entity before the insert, so the SQLite
        // rowId is ignored and the entity is returned without changes.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Workout entity) {
        // A null entity gives a null key here rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO's update operations to rewrite existing WORKOUT rows for
        // this entity, matched by key.
        return true;
    }
    
/** @inheritdoc */
@Override
public boolean hasKey(Workout entity) {
    // True only when the id is set. Unlike getKey, this reads the entity directly and so needs a
    // non-null argument.
    return entity.getId() != null;
}

    /**
     * There is one converter for start times and one for end times. Field initializers run during
     * construction right after the superclass constructor returns, so both exist before any bind
     * or read uses them.
     */
    private final DateTimeConverter startDateTimeConverter = new DateTimeConverter();
    private final DateTimeConverter endDateTimeConverter = new DateTimeConverter();

}
