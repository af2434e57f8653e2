/*
 * Persists Event entities in the sixteen-column EVENT table through greenDAO. Plain strings, Longs
 * and Booleans are bound as they are. Photos, the start stop and the weather forecast are turned
 * into TEXT by the converter fields, and startDateTime into an INTEGER; reading runs each
 * converter the other way. Properties, createTable, bindValues and readEntity share one ordinal
 * order, from 0 for id to 15 for channelSyncTime, so adding a column means updating all of them in
 * step. The string id is the primary key.
 */
package co.alreza.app.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import co.alreza.app.model.daocustomtype.WeatherForecastConverter;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.jsonmodel.response.weather.WeatherForecast;
import java.util.List;
import org.joda.time.DateTime;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "EVENT".
*/
public class EventDao extends AbstractDao<Event, String> {

    /**
     * dropTable and createTable repeat this name literally, so a rename must change all three.
     */
    public static final String TABLENAME = "EVENT";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position; the bind slot is that position plus one, and the
         * cursor offset is that position added to the start of the block.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Declared as String because the column holds the converter's text; the entity itself
         * holds a List.
         */
        public final static Property Photos = new Property(2, String.class, "photos", false, "PHOTOS");
        /**
         * Stored as text produced by startPointConverter; the entity holds a Stop.
         */
        public final static Property StartPoint = new Property(3, String.class, "startPoint", false, "START_POINT");
        public final static Property HostId = new Property(4, String.class, "hostId", false, "HOST_ID");
        public final static Property Note = new Property(5, String.class, "note", false, "NOTE");
        /**
         * Stored as text produced by weatherForecastConverter; the entity holds a WeatherForecast.
         */
        public final static Property WeatherForecast = new Property(6, String.class, "weatherForecast", false, "WEATHER_FORECAST");
        public final static Property RouteId = new Property(7, String.class, "routeId", false, "ROUTE_ID");
        /**
         * Declared as Long because the column holds the value from
         * startDateTimeConverter.toMillis; the entity holds a Joda DateTime.
         */
        public final static Property StartDateTime = new Property(8, Long.class, "startDateTime", false, "START_DATE_TIME");
        public final static Property UpdatedAt = new Property(9, Long.class, "updatedAt", false, "UPDATED_AT");
        /**
         * This Boolean, and the three after it, are stored as INTEGER 1 or 0.
         */
        public final static Property IsPrivate = new Property(10, Boolean.class, "isPrivate", false, "IS_PRIVATE");
        public final static Property Dirty = new Property(11, Boolean.class, "dirty", false, "DIRTY");
        public final static Property Deleted = new Property(12, Boolean.class, "deleted", false, "DELETED");
        public final static Property IsHidden = new Property(13, Boolean.class, "isHidden", false, "IS_HIDDEN");
        public final static Property CommentReadTime = new Property(14, Long.class, "commentReadTime", false, "COMMENT_READ_TIME");
        public final static Property ChannelSyncTime = new Property(15, Long.class, "channelSyncTime", false, "CHANNEL_SYNC_TIME");
    }

    /**
     * One converter of each kind per DAO instance, shared by both bindValues overloads and both
     * readEntity methods.
     */
    private final PhotosConverter photosConverter = new PhotosConverter();
    private final StopConverter startPointConverter = new StopConverter();
    private final WeatherForecastConverter weatherForecastConverter = new WeatherForecastConverter();
    /**
     * Converts between DateTime and the long stored in START_DATE_TIME; toMillis on write and
     * toDateTime on read must stay inverse.
     */
    private final DateTimeConverter startDateTimeConverter = new DateTimeConverter();

    public EventDao(DaoConfig config) {
        super(config);
    }
    
    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing EVENT table is left alone instead of causing an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID is NOT NULL. The converted fields are TEXT columns and startDateTime is an
        // INTEGER column, which must match the bind and read calls below.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PHOTOS\" TEXT," + // 2: photos
                "\"START_POINT\" TEXT," + // 3: startPoint
                "\"HOST_ID\" TEXT," + // 4: hostId
                "\"NOTE\" TEXT," + // 5: note
                "\"WEATHER_FORECAST\" TEXT," + // 6: weatherForecast
                "\"ROUTE_ID\" TEXT," + // 7: routeId
                "\"START_DATE_TIME\" INTEGER," + // 8: startDateTime
                "\"UPDATED_AT\" INTEGER," + // 9: updatedAt
                "\"IS_PRIVATE\" INTEGER," + // 10: isPrivate
                "\"DIRTY\" INTEGER," + // 11: dirty
                "\"DELETED\" INTEGER," + // 12: deleted
                "\"IS_HIDDEN\" INTEGER," + // 13: isHidden
                "\"COMMENT_READ_TIME\" INTEGER," + // 14: commentReadTime
                "\"CHANNEL_SYNC_TIME\" INTEGER);"); // 15: channelSyncTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table removes every stored event.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Event entity) {
        // Null fields are skipped rather than bound, so clearing first stops a reused statement
        // from carrying the previous event's values into unbound slots.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        // The list is typed raw here. A null list leaves slot 3 as NULL, and a non-null list,
        // including an empty one, is stored as the converter's string.
        List photos = entity.getPhotos();
        if (photos != null) {
            stmt.bindString(3, photosConverter.toJsonString(photos));
        }
 
        // The Stop is converted to text only when it is present, so the converter never receives
        // null.
        Stop startPoint = entity.getStartPoint();
        if (startPoint != null) {
            stmt.bindString(4, startPointConverter.stopToJson(startPoint));
        }
 
        String hostId = entity.getHostId();
        if (hostId != null) {
            stmt.bindString(5, hostId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(6, note);
        }
 
        // A null forecast leaves WEATHER_FORECAST as NULL instead of calling forecastToJson.
        WeatherForecast weatherForecast = entity.getWeatherForecast();
        if (weatherForecast != null) {
            stmt.bindString(7, weatherForecastConverter.forecastToJson(weatherForecast));
        }
 
        String routeId = entity.getRouteId();
        if (routeId != null) {
            stmt.bindString(8, routeId);
        }
 
        // The DateTime is stored as the long returned by toMillis, which readEntity turns back
        // into a DateTime with toDateTime.
        DateTime startDateTime = entity.getStartDateTime();
        if (startDateTime != null) {
            stmt.bindLong(9, startDateTimeConverter.toMillis(startDateTime));
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(10, updatedAt);
        }
 
        // Each of these four flags is stored as 1 for TRUE and 0 for FALSE, and left NULL when
        // null.
        Boolean isPrivate = entity.getIsPrivate();
        if (isPrivate != null) {
            stmt.bindLong(11, isPrivate ? 1L: 0L);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(12, dirty ? 1L: 0L);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(13, deleted ? 1L: 0L);
        }
 
        Boolean isHidden = entity.getIsHidden();
        if (isHidden != null) {
            stmt.bindLong(14, isHidden ? 1L: 0L);
        }
 
        // The two time columns are plain Longs and are bound without conversion.
        Long commentReadTime = entity.getCommentReadTime();
        if (commentReadTime != null) {
            stmt.bindLong(15, commentReadTime);
        }
 
        Long channelSyncTime = entity.getChannelSyncTime();
        if (channelSyncTime != null) {
            stmt.bindLong(16, channelSyncTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Event entity) {
        // Mirror of the DatabaseStatement overload for Android's SQLiteStatement; any change to
        // slots or converters must be made in both.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        List photos = entity.getPhotos();
        if (photos != null) {
            stmt.bindString(3, photosConverter.toJsonString(photos));
        }
 
        Stop startPoint = entity.getStartPoint();
        if (startPoint != null) {
            stmt.bindString(4, startPointConverter.stopToJson(startPoint));
        }
 
        String hostId = entity.getHostId();
        if (hostId != null) {
            stmt.bindString(5, hostId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(6, note);
        }
 
        WeatherForecast weatherForecast = entity.getWeatherForecast();
        if (weatherForecast != null) {
            stmt.bindString(7, weatherForecastConverter.forecastToJson(weatherForecast));
        }
 
        String routeId = entity.getRouteId();
        if (routeId != null) {
            stmt.bindString(8, routeId);
        }
 
        DateTime startDateTime = entity.getStartDateTime();
        if (startDateTime != null) {
            stmt.bindLong(9, startDateTimeConverter.toMillis(startDateTime));
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(10, updatedAt);
        }
 
        Boolean isPrivate = entity.getIsPrivate();
        if (isPrivate != null) {
            stmt.bindLong(11, isPrivate ? 1L: 0L);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(12, dirty ? 1L: 0L);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(13, deleted ? 1L: 0L);
        }
 
        Boolean isHidden = entity.getIsHidden();
        if (isHidden != null) {
            stmt.bindLong(14, isHidden ? 1L: 0L);
        }
 
        Long commentReadTime = entity.getCommentReadTime();
        if (commentReadTime != null) {
            stmt.bindLong(15, commentReadTime);
        }
 
        Long channelSyncTime = entity.getChannelSyncTime();
        if (channelSyncTime != null) {
            stmt.bindLong(16, channelSyncTime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the text in the first column of the entity's block, or null when that column
        // is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Event readEntity(Cursor cursor, int offset) {
        // A converter runs only on a non-NULL column, so NULL photos, start point, forecast or
        // start time become null fields without reaching a converter. Booleans read as true for
        // any non-zero value; for example, an IS_HIDDEN of 1 gives true.
        Event entity = new Event( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : photosConverter.parseList(cursor.getString(offset + 2)), // photos
            cursor.isNull(offset + 3) ? null : startPointConverter.stopFromJson(cursor.getString(offset + 3)), // startPoint
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // hostId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // note
            cursor.isNull(offset + 6) ? null : weatherForecastConverter.jsonToForecast(cursor.getString(offset + 6)), // weatherForecast
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // routeId
            cursor.isNull(offset + 8) ? null : startDateTimeConverter.toDateTime(cursor.getLong(offset + 8)), // startDateTime
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // updatedAt
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isPrivate
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // dirty
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // deleted
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isHidden
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // commentReadTime
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // channelSyncTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        // Refills an existing Event in place, using the same column order and converters as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhotos(cursor.isNull(offset + 2) ? null : photosConverter.parseList(cursor.getString(offset + 2)));
        entity.setStartPoint(cursor.isNull(offset + 3) ? null : startPointConverter.stopFromJson(cursor.getString(offset + 3)));
        entity.setHostId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNote(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWeatherForecast(cursor.isNull(offset + 6) ? null : weatherForecastConverter.jsonToForecast(cursor.getString(offset + 6)));
        entity.setRouteId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStartDateTime(cursor.isNull(offset + 8) ? null : startDateTimeConverter.toDateTime(cursor.getLong(offset + 8)));
        entity.setUpdatedAt(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setIsPrivate(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setDirty(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setDeleted(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setIsHidden(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setCommentReadTime(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setChannelSyncTime(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Event entity, long rowId) {
        // The SQLite row id is ignored because the key is the event's own string id.
        return entity.getId();
    }
    
    @Override
    public String getKey(Event entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Event entity) {
        // An event whose id is null counts as having no key.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh and update Event instances it already holds.
        return true;
    }
    
}
