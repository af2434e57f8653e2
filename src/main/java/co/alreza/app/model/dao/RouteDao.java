/*
 * Maps Route objects to and from rows of the ROUTE table through greenDAO's AbstractDao, keyed by
 * the text ID column. On the write path, bindValues flattens each field into positional statement
 * parameters: nested objects are turned into text by the converter fields, and booleans become 0
 * or 1. On the read path, readEntity reverses that, either building a new Route through its
 * constructor or overwriting an existing instance. Four places share one column order: the
 * Properties ordinals, the CREATE TABLE list, the bind indices (ordinal + 1) and the cursor
 * positions (offset + ordinal), so a column change must touch all four.
 */
package co.alreza.app.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import co.alreza.app.model.daocustomtype.Coordinates;
import co.alreza.app.model.daocustomtype.CoordinatesConverter;
import co.alreza.app.model.daocustomtype.Stops;
import co.alreza.app.model.daocustomtype.StopsConverter;
import co.alreza.app.model.jsonmodel.LatLngBound;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.jsonmodel.User;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ROUTE".
*/
public class RouteDao extends AbstractDao<Route, String> {

    /**
     * createTable and dropTable write the table name out literally rather than using this
     * constant, so a rename must change those strings as well.
     */
    public static final String TABLENAME = "ROUTE";

    /**
     * Properties of entity Route.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal; it fixes both the cursor position read in
         * readEntity and, plus one, the parameter index bound in bindValues; the boolean marks ID
         * as the only primary key.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property note = new Property(2, String.class, "note", false, "NOTE");
        public final static Property encodedPath = new Property(3, String.class, "encodedPath", false, "ENCODED_PATH");
        /**
         * The declared type is the stored form, String, even though the entity holds a Stops
         * object that the converters turn into and out of text.
         */
        public final static Property stops = new Property(4, String.class, "stops", false, "STOPS");
        public final static Property elevationPoints = new Property(5, String.class, "elevationPoints", false, "ELEVATION_POINTS");
        public final static Property creator = new Property(6, String.class, "creator", false, "CREATOR");
        public final static Property creatorId = new Property(7, String.class, "creatorId", false, "CREATOR_ID");
        public final static Property latLngBound = new Property(8, String.class, "latLngBound", false, "LAT_LNG_BOUND");
        public final static Property photos = new Property(9, String.class, "photos", false, "PHOTOS");
        public final static Property startPoint = new Property(10, String.class, "startPoint", false, "START_POINT");
        public final static Property snapshotId = new Property(11, String.class, "snapshotId", false, "SNAPSHOT_ID");
        public final static Property overviewEncodedPath = new Property(12, String.class, "overviewEncodedPath", false, "OVERVIEW_ENCODED_PATH");
        public final static Property planMode = new Property(13, String.class, "planMode", false, "PLAN_MODE");
        /**
         * The Integer counters are written through bindLong and read back with getInt.
         */
        public final static Property totalAscent = new Property(14, Integer.class, "totalAscent", false, "TOTAL_ASCENT");
        public final static Property totalDescent = new Property(15, Integer.class, "totalDescent", false, "TOTAL_DESCENT");
        public final static Property views = new Property(16, Integer.class, "views", false, "VIEWS");
        public final static Property viewsDiff = new Property(17, Integer.class, "viewsDiff", false, "VIEWS_DIFF");
        public final static Property distance = new Property(18, Double.class, "distance", false, "DISTANCE");
        /**
         * The Long timestamps are stored in INTEGER columns and read with getLong; no unit is
         * applied here.
         */
        public final static Property updatedAt = new Property(19, Long.class, "updatedAt", false, "UPDATED_AT");
        /**
         * Boolean properties are stored as INTEGER 0/1 and may be NULL when the entity's value is
         * null.
         */
        public final static Property dirty = new Property(20, Boolean.class, "dirty", false, "DIRTY");
        public final static Property deleted = new Property(21, Boolean.class, "deleted", false, "DELETED");
        public final static Property isLibrary = new Property(22, Boolean.class, "isLibrary", false, "IS_LIBRARY");
        public final static Property commentReadTime = new Property(23, Long.class, "commentReadTime", false, "COMMENT_READ_TIME");
        public final static Property channelSyncTime = new Property(24, Long.class, "channelSyncTime", false, "CHANNEL_SYNC_TIME");
    }

    /**
     * One converter per structured field, each used in both directions: the toJson/toJsonString
     * side in bindValues and the parse/fromJson side in readEntity, so each pair must round-trip
     * for a saved Route to load back unchanged.
     */
    private final StopsConverter stopsConverter = new StopsConverter();
    private final CoordinatesConverter elevationPointsConverter = new CoordinatesConverter();
    private final UserConverter creatorConverter = new UserConverter();
    private final LatLngBoundConverter latLngBoundConverter = new LatLngBoundConverter();
    private final PhotosConverter photosConverter = new PhotosConverter();
    private final StopConverter startPointConverter = new StopConverter();


    public RouteDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the other constructor, but also hands the session to the base class.
     */
    public RouteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement does nothing on a database that already has ROUTE,
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, because bind indices and cursor
        // positions are derived from those ordinals, not from column names.
        db.execSQL("CREATE TABLE " + constraint + "\"ROUTE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"NOTE\" TEXT," + // 2: note
                "\"ENCODED_PATH\" TEXT," + // 3: encodedPath
                "\"STOPS\" TEXT," + // 4: stops
                "\"ELEVATION_POINTS\" TEXT," + // 5: elevationPoints
                "\"CREATOR\" TEXT," + // 6: creator
                "\"CREATOR_ID\" TEXT," + // 7: creatorId
                "\"LAT_LNG_BOUND\" TEXT," + // 8: latLngBound
                "\"PHOTOS\" TEXT," + // 9: photos
                "\"START_POINT\" TEXT," + // 10: startPoint
                "\"SNAPSHOT_ID\" TEXT," + // 11: snapshotId
                "\"OVERVIEW_ENCODED_PATH\" TEXT," + // 12: overviewEncodedPath
                "\"PLAN_MODE\" TEXT," + // 13: planMode
                "\"TOTAL_ASCENT\" INTEGER," + // 14: totalAscent
                "\"TOTAL_DESCENT\" INTEGER," + // 15: totalDescent
                "\"VIEWS\" INTEGER," + // 16: views
                "\"VIEWS_DIFF\" INTEGER," + // 17: viewsDiff
                "\"DISTANCE\" REAL," + // 18: distance
                "\"UPDATED_AT\" INTEGER," + // 19: updatedAt
                "\"DIRTY\" INTEGER," + // 20: dirty
                "\"DELETED\" INTEGER," + // 21: deleted
                "\"IS_LIBRARY\" INTEGER," + // 22: isLibrary
                "\"COMMENT_READ_TIME\" INTEGER," + // 23: commentReadTime
                "\"CHANNEL_SYNC_TIME\" INTEGER);"); // 24: channelSyncTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a missing table does nothing instead of raising an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROUTE\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement from one Route, binding each non-null field at
     * parameter index ordinal + 1 and leaving null fields unbound.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Route entity) {
        // Statements are reused across entities, and null fields skip binding, so without this a
        // null field would keep the previous entity's value instead of being written as SQL NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Parameter indices are 1-based, so ordinal 0 binds at 1; a null id leaves the
            // parameter NULL, which the NOT NULL primary key rejects, so id must be set before
            // insert.
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(3, note);
        }
 
        String encodedPath = entity.getEncodedPath();
        if (encodedPath != null) {
            stmt.bindString(4, encodedPath);
        }
 
        Stops stops = entity.getStops();
        if (stops != null) {
            // Structured fields are stored as the text the converter produces; a null object is
            // skipped and stays NULL, so readEntity gets null back rather than calling the
            // converter.
            stmt.bindString(5, stopsConverter.stopsToJson(stops));
        }
 
        Coordinates elevationPoints = entity.getElevationPoints();
        if (elevationPoints != null) {
            stmt.bindString(6, elevationPointsConverter.coordinatesToJson(elevationPoints));
        }
 
        User creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(7, creatorConverter.userToJson(creator));
        }
 
        String creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindString(8, creatorId);
        }
 
        LatLngBound latLngBound = entity.getLatLngBound();
        if (latLngBound != null) {
            stmt.bindString(9, latLngBoundConverter.toJsonString(latLngBound));
        }
 
        List photos = entity.getPhotos();
        if (photos != null) {
            // The raw List is passed straight to the photos converter, which decides how its
            // elements are written.
            stmt.bindString(10, photosConverter.toJsonString(photos));
        }
 
        Stop startPoint = entity.getStartPoint();
        if (startPoint != null) {
            stmt.bindString(11, startPointConverter.stopToJson(startPoint));
        }
 
        String snapshotId = entity.getSnapshotId();
        if (snapshotId != null) {
            stmt.bindString(12, snapshotId);
        }
 
        String overviewEncodedPath = entity.getOverviewEncodedPath();
        if (overviewEncodedPath != null) {
            stmt.bindString(13, overviewEncodedPath);
        }
 
        String planMode = entity.getPlanMode();
        if (planMode != null) {
            stmt.bindString(14, planMode);
        }
 
        Integer totalAscent = entity.getTotalAscent();
        if (totalAscent != null) {
            // The Integer widens to long for binding; an ascent of 120 is stored as the integer
            // 120.
            stmt.bindLong(15, totalAscent);
        }
 
        Integer totalDescent = entity.getTotalDescent();
        if (totalDescent != null) {
            stmt.bindLong(16, totalDescent);
        }
 
        Integer views = entity.getViews();
        if (views != null) {
            stmt.bindLong(17, views);
        }
 
        Integer viewsDiff = entity.getViewsDiff();
        if (viewsDiff != null) {
            stmt.bindLong(18, viewsDiff);
        }
 
        Double distance = entity.getDistance();
        if (distance != null) {
            // Distance is the only REAL column, bound as a double.
            stmt.bindDouble(19, distance);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(20, updatedAt);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            // true binds as 1 and false as 0; readEntity turns any non-zero value back into true.
            stmt.bindLong(21, dirty ? 1L: 0L);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(22, deleted ? 1L: 0L);
        }
 
        Boolean isLibrary = entity.getIsLibrary();
        if (isLibrary != null) {
            stmt.bindLong(23, isLibrary ? 1L: 0L);
        }
 
        Long commentReadTime = entity.getCommentReadTime();
        if (commentReadTime != null) {
            stmt.bindLong(24, commentReadTime);
        }
 
        Long channelSyncTime = entity.getChannelSyncTime();
        if (channelSyncTime != null) {
            // The last field, ordinal 24, binds at index 25; the statement must have 25 parameters
            // in this order.
            stmt.bindLong(25, channelSyncTime);
        }
    }

    /**
     * Same bindings for a plain Android SQLiteStatement; it must stay identical to the
     * DatabaseStatement version in field order, indices and conversions, or the two write paths
     * would store different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Route entity) {
        // Cleared for the same reason as in the other overload: unbound null fields must not
        // inherit the last entity's values.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(3, note);
        }
 
        String encodedPath = entity.getEncodedPath();
        if (encodedPath != null) {
            stmt.bindString(4, encodedPath);
        }
 
        Stops stops = entity.getStops();
        if (stops != null) {
            stmt.bindString(5, stopsConverter.stopsToJson(stops));
        }
 
        Coordinates elevationPoints = entity.getElevationPoints();
        if (elevationPoints != null) {
            stmt.bindString(6, elevationPointsConverter.coordinatesToJson(elevationPoints));
        }
 
        User creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(7, creatorConverter.userToJson(creator));
        }
 
        String creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindString(8, creatorId);
        }
 
        LatLngBound latLngBound = entity.getLatLngBound();
        if (latLngBound != null) {
            stmt.bindString(9, latLngBoundConverter.toJsonString(latLngBound));
        }
 
        List photos = entity.getPhotos();
        if (photos != null) {
            stmt.bindString(10, photosConverter.toJsonString(photos));
        }
 
        Stop startPoint = entity.getStartPoint();
        if (startPoint != null) {
            stmt.bindString(11, startPointConverter.stopToJson(startPoint));
        }
 
        String snapshotId = entity.getSnapshotId();
        if (snapshotId != null) {
            stmt.bindString(12, snapshotId);
        }
 
        String overviewEncodedPath = entity.getOverviewEncodedPath();
        if (overviewEncodedPath != null) {
            stmt.bindString(13, overviewEncodedPath);
        }
 
        String planMode = entity.getPlanMode();
        if (planMode != null) {
            stmt.bindString(14, planMode);
        }
 
        Integer totalAscent = entity.getTotalAscent();
        if (totalAscent != null) {
            stmt.bindLong(15, totalAscent);
        }
 
        Integer totalDescent = entity.getTotalDescent();
        if (totalDescent != null) {
            stmt.bindLong(16, totalDescent);
        }
 
        Integer views = entity.getViews();
        if (views != null) {
            stmt.bindLong(17, views);
        }
 
        Integer viewsDiff = entity.getViewsDiff();
        if (viewsDiff != null) {
            stmt.bindLong(18, viewsDiff);
        }
 
        Double distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(19, distance);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(20, updatedAt);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(21, dirty ? 1L: 0L);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(22, deleted ? 1L: 0L);
        }
 
        Boolean isLibrary = entity.getIsLibrary();
        if (isLibrary != null) {
            stmt.bindLong(23, isLibrary ? 1L: 0L);
        }
 
        Long commentReadTime = entity.getCommentReadTime();
        if (commentReadTime != null) {
            stmt.bindLong(24, commentReadTime);
        }
 
        Long channelSyncTime = entity.getChannelSyncTime();
        if (channelSyncTime != null) {
            stmt.bindLong(25, channelSyncTime);
        }
    }

    /**
     * The key is the ID column, the first of this table's columns, found at offset + 0; a NULL
     * there gives a null key.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * Builds a new Route from the cursor row, where offset is the cursor column at which this
     * table's columns begin; with offset 0, NAME is column 1 and CHANNEL_SYNC_TIME column 24.
     */
    @Override
    public Route readEntity(Cursor cursor, int offset) {
        // Arguments follow the Route constructor's parameter order, which here equals the column
        // order; each NULL column becomes null rather than a default such as 0 or false.
        Route entity = new Route(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // note
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // encodedPath
            cursor.isNull(offset + 4) ? null : stopsConverter.jsonToStops(cursor.getString(offset + 4)), // stops
            cursor.isNull(offset + 5) ? null : elevationPointsConverter.jsonToCoordinates(cursor.getString(offset + 5)), // elevationPoints
            cursor.isNull(offset + 6) ? null : creatorConverter.userFromJson(cursor.getString(offset + 6)), // creator
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // creatorId
            cursor.isNull(offset + 8) ? null : latLngBoundConverter.parseBound(cursor.getString(offset + 8)), // latLngBound
            cursor.isNull(offset + 9) ? null : photosConverter.parseList(cursor.getString(offset + 9)), // photos
            cursor.isNull(offset + 10) ? null : startPointConverter.stopFromJson(cursor.getString(offset + 10)), // startPoint
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // snapshotId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // overviewEncodedPath
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // planMode
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // totalAscent
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // totalDescent
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // views
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // viewsDiff
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // distance
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // updatedAt
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // dirty
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // deleted
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // isLibrary
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // commentReadTime
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24) // channelSyncTime
        );
        // Each call returns a fresh instance; the cursor is not moved here.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing Route from the row at offset, including fields whose
     * column is NULL, which are set to null rather than kept.
     */
    @Override
    public void readEntity(Cursor cursor, Route entity, int offset) {
        // The id is replaced too, so the instance takes the identity of whatever row the cursor is
        // on.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNote(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEncodedPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Non-NULL structured columns are parsed by the same converters that wrote them in
        // bindValues.
        entity.setStops(cursor.isNull(offset + 4) ? null : stopsConverter.jsonToStops(cursor.getString(offset + 4)));
        entity.setElevationPoints(cursor.isNull(offset + 5) ? null : elevationPointsConverter.jsonToCoordinates(cursor.getString(offset + 5)));
        entity.setCreator(cursor.isNull(offset + 6) ? null : creatorConverter.userFromJson(cursor.getString(offset + 6)));
        entity.setCreatorId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLatLngBound(cursor.isNull(offset + 8) ? null : latLngBoundConverter.parseBound(cursor.getString(offset + 8)));
        entity.setPhotos(cursor.isNull(offset + 9) ? null : photosConverter.parseList(cursor.getString(offset + 9)));
        entity.setStartPoint(cursor.isNull(offset + 10) ? null : startPointConverter.stopFromJson(cursor.getString(offset + 10)));
        entity.setSnapshotId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOverviewEncodedPath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPlanMode(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTotalAscent(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setTotalDescent(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setViews(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setViewsDiff(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setDistance(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setUpdatedAt(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        // getShort != 0 turns 1 into true and 0 into false, matching the 1L/0L written in
        // bindValues; NULL stays null.
        entity.setDirty(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setDeleted(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setIsLibrary(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setCommentReadTime(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setChannelSyncTime(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
     }
    
    /**
     * The key is the entity's own string id, so the SQLite row id from the insert is not used.
     */
    @Override
    protected final String updateKeyAfterInsert(Route entity, long rowId) {
        return entity.getId();
    }
    
    /**
     * A null entity gives a null key rather than an exception.
     */
    @Override
    public String getKey(Route entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * An entity counts as having a key only when its id is non-null; a Route without an id has no
     * key.
     */
    @Override
    public boolean hasKey(Route entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true for every Route, marking the type as updateable to the base DAO.
     */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
