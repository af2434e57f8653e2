/*
 * Maps EventComment to the EVENT_COMMENT table for greenDAO. createTable and dropTable manage the
 * schema, bindValues writes an entity's eight fields into statement slots 1 to 8, and readEntity
 * rebuilds one from cursor columns offset+0 to offset+7. Properties, the CREATE TABLE column list,
 * binding and reading share one column order, so a change to any of them must be made in all four.
 * The key is the entity's own string id, not SQLite's row id.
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
 * DAO for table "EVENT_COMMENT".
*/
public class EventCommentDao extends AbstractDao<EventComment, String> {

    /**
     * dropTable and createTable spell the table name out again instead of using this constant, so
     * a rename must change all three.
     */
    public static final String TABLENAME = "EVENT_COMMENT";

    /**
     * Properties of entity EventComment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which equals the bind slot minus one and the
         * offset used when reading; true marks id as the primary key.
         */
        public final static Property idProperty = new Property(0, String.class, "id", true, "ID");
        public final static Property eventIdProperty = new Property(1, String.class, "eventId", false, "EVENT_ID");
        public final static Property userIdProperty = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property contentProperty = new Property(3, String.class, "content", false, "CONTENT");
        /**
         * Boolean properties map to INTEGER columns that hold 1 or 0.
         */
        public final static Property dirtyProperty = new Property(4, Boolean.class, "dirty", false, "DIRTY");
        public final static Property deletedProperty = new Property(5, Boolean.class, "deleted", false, "DELETED");
        public final static Property createdAtProperty = new Property(6, Long.class, "createdAt", false, "CREATED_AT");
        public final static Property updatedAtProperty = new Property(7, Long.class, "updatedAt", false, "UPDATED_AT");
    }

    public EventCommentDao(DaoConfig config) {
        super(config);
    }
    
    public EventCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID is NOT NULL, so a comment without an id cannot be inserted, while every other
        // column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT_COMMENT\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"EVENT_ID\" TEXT," + // 1: eventId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"CONTENT\" TEXT," + // 3: content
                "\"DIRTY\" INTEGER," + // 4: dirty
                "\"DELETED\" INTEGER," + // 5: deleted
                "\"CREATED_AT\" INTEGER," + // 6: createdAt
                "\"UPDATED_AT\" INTEGER);"); // 7: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table removes every stored comment along with the schema.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_COMMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventComment entity) {
        // Null fields are skipped rather than bound, so clearing first stops a reused statement
        // from keeping the previous entity's value. For example, without the clear, saving comment
        // A with content "hi" and then comment B with null content would store "hi" for B.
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
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            // TRUE is bound as 1 and FALSE as 0; null leaves the slot unbound, so the column gets
            // SQL NULL.
            stmt.bindLong(5, dirty ? 1L: 0L);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(6, deleted ? 1L: 0L);
        }
 
        Long createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(7, createdAt);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(8, updatedAt);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventComment entity) {
        // Same mapping as the DatabaseStatement overload, but for Android's statement type; keep
        // the two overloads identical.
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
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(5, dirty ? 1L: 0L);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(6, deleted ? 1L: 0L);
        }
 
        Long createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(7, createdAt);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(8, updatedAt);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's block in the cursor; offset lets
        // that block start later in a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public EventComment readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields. Boolean columns read as true for any non-zero value, so
        // a stored 1 gives true and 0 gives false.
        EventComment entity = new EventComment( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // dirty
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // deleted
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // createdAt
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // updatedAt
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EventComment entity, int offset) {
        // Refills an existing instance in place in the same column order; the cached user field is
        // left as it was.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDirty(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setDeleted(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setCreatedAt(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUpdatedAt(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    @Override
    protected final String updateKeyAfterInsert(EventComment entity, long rowId) {
        // The SQLite row id is ignored because the key is the entity's own string id, which the
        // insert does not change.
        return entity.getId();
    }
    
    @Override
    public String getKey(EventComment entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EventComment entity) {
        // A comment whose id is null counts as having no key.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO apply database values to, and update, instances that
        // already exist.
        return true;
    }
    
}
