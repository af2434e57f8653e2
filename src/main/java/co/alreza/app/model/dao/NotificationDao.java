/*
 * Maps Notification objects to rows of the NOTIFICATION table for greenDAO's AbstractDao, using a
 * long id as key. Plain fields are bound and read directly. bodyArgs, data and sender pass through
 * three converter instances, turned into text on write and parsed back on read. Those columns
 * therefore hold serialized text, not references to other tables. bindValues and both readEntity
 * forms share the nine-column order that Properties and createTable set.
 */
package co.alreza.app.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import co.alreza.app.model.jsonmodel.NotificationData;
import co.alreza.app.model.jsonmodel.User;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "NOTIFICATION".
*/
public class NotificationDao extends AbstractDao<Notification, Long> {

    public static final String TABLENAME = "NOTIFICATION";

    /**
     * Properties of entity Notification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * bodyArgs, data and sender are declared as String because their columns hold the
         * converters' text output, not the entity types.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "ID");
        public final static Property titleKeyProperty = new Property(1, String.class, "titleKey", false, "TITLE_KEY");
        public final static Property bodyKeyProperty = new Property(2, String.class, "bodyKey", false, "BODY_KEY");
        public final static Property bodyArgsProperty = new Property(3, String.class, "bodyArgs", false, "BODY_ARGS");
        public final static Property dataProperty = new Property(4, String.class, "data", false, "DATA");
        public final static Property senderProperty = new Property(5, String.class, "sender", false, "SENDER");
        public final static Property createdAtProperty = new Property(6, Long.class, "createdAt", false, "CREATED_AT");
        public final static Property isReadProperty = new Property(7, Boolean.class, "isRead", false, "IS_READ");
        public final static Property dirtyProperty = new Property(8, Boolean.class, "dirty", false, "DIRTY");
    }

    /**
     * One converter of each kind per DAO instance. bodyArgs goes through toJsonString and
     * parseList, data through dataToJson and dataFromJson, and sender through userToJson and
     * userFromJson.
     */
    private final PhotosConverter bodyArgsConverter = new PhotosConverter();
    private final NotificationDataConverter dataConverter = new NotificationDataConverter();
    private final UserConverter senderConverter = new UserConverter();

    public NotificationDao(DaoConfig config) {
        super(config);
    }
    
    public NotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so in SQLite it is the row id. A
        // notification saved with its own id keeps it, and one saved with a null id gets one
        // assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION\" (" + //
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"TITLE_KEY\" TEXT," + // 1: titleKey
                "\"BODY_KEY\" TEXT," + // 2: bodyKey
                "\"BODY_ARGS\" TEXT," + // 3: bodyArgs
                "\"DATA\" TEXT," + // 4: data
                "\"SENDER\" TEXT," + // 5: sender
                "\"CREATED_AT\" INTEGER," + // 6: createdAt
                "\"IS_READ\" INTEGER," + // 7: isRead
                "\"DIRTY\" INTEGER);"); // 8: dirty
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, a missing table makes the DROP fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Notification entity) {
        // Needed because null fields are skipped. Without clearing, a reused statement would carry
        // the previous notification's value into that column.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String titleKey = entity.getTitleKey();
        if (titleKey != null) {
            stmt.bindString(2, titleKey);
        }
 
        String bodyKey = entity.getBodyKey();
        if (bodyKey != null) {
            stmt.bindString(3, bodyKey);
        }
 
        List<String> bodyArgs = entity.getBodyArgs();
        if (bodyArgs != null) {
            // A null list is never passed to the converter, and its column stays NULL.
            stmt.bindString(4, bodyArgsConverter.toJsonString(bodyArgs));
        }
 
        NotificationData data = entity.getData();
        if (data != null) {
            // Follows the same pattern: serialization runs only for non-null data and a non-null
            // sender.
            stmt.bindString(5, dataConverter.dataToJson(data));
        }
 
        User sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(6, senderConverter.userToJson(sender));
        }
 
        Long createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(7, createdAt);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // Flags are stored as 1 for true and 0 for false.
            stmt.bindLong(8, isRead ? 1L: 0L);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(9, dirty ? 1L: 0L);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, for Android's SQLiteStatement;
     * change both together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Notification entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String titleKey = entity.getTitleKey();
        if (titleKey != null) {
            stmt.bindString(2, titleKey);
        }
 
        String bodyKey = entity.getBodyKey();
        if (bodyKey != null) {
            stmt.bindString(3, bodyKey);
        }
 
        List<String> bodyArgs = entity.getBodyArgs();
        if (bodyArgs != null) {
            stmt.bindString(4, bodyArgsConverter.toJsonString(bodyArgs));
        }
 
        NotificationData data = entity.getData();
        if (data != null) {
            stmt.bindString(5, dataConverter.dataToJson(data));
        }
 
        User sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(6, senderConverter.userToJson(sender));
        }
 
        Long createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(7, createdAt);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(8, isRead ? 1L: 0L);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(9, dirty ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id column comes first, so the key sits at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        // Columns start at offset in the cursor row. Columns 3 to 5 are parsed by the converters
        // only when they are not NULL, so a converter never receives null and a NULL column gives
        // a null field.
        Notification entity = new Notification( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // titleKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bodyKey
            cursor.isNull(offset + 3) ? null : bodyArgsConverter.parseList(cursor.getString(offset + 3)), // bodyArgs
            cursor.isNull(offset + 4) ? null : dataConverter.dataFromJson(cursor.getString(offset + 4)), // data
            cursor.isNull(offset + 5) ? null : senderConverter.userFromJson(cursor.getString(offset + 5)), // sender
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // createdAt
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isRead
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // dirty
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        // Refreshes an existing object in place, using the same mapping as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitleKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBodyKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBodyArgs(cursor.isNull(offset + 3) ? null : bodyArgsConverter.parseList(cursor.getString(offset + 3)));
        entity.setData(cursor.isNull(offset + 4) ? null : dataConverter.dataFromJson(cursor.getString(offset + 4)));
        entity.setSender(cursor.isNull(offset + 5) ? null : senderConverter.userFromJson(cursor.getString(offset + 5)));
        entity.setCreatedAt(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setIsRead(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setDirty(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Notification entity, long rowId) {
        // The new row id becomes the id. For example, a notification saved with a null id that
        // lands in row 15 gets id 15.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Notification entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Notification entity) {
        // Needs a non-null entity. It becomes true once an id is set, or assigned on insert.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Allows existing rows to be updated by key.
        return true;
    }
    
}
