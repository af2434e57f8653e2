/*
 * Maps Conversation objects to the CONVERSATION table for greenDAO, keyed by a text id that the
 * caller supplies. bindValues writes the seven fields in column order 0 to 6, storing hidden and
 * dirty as INTEGER 1 or 0 and the timestamps as INTEGER. readKey and readEntity read the fields
 * back from the same positions that Properties and createTable define. Null fields become NULL
 * columns and come back as null.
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
 * DAO for table "CONVERSATION".
*/
public class ConversationDao extends AbstractDao<Conversation, String> {

    public static final String TABLENAME = "CONVERSATION";

    /**
     * Properties of entity Conversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag makes ID the key; each ordinal must match the column order in createTable
         * and be one less than its bind index.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property MessageId = new Property(1, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property ReadTime = new Property(2, Long.class, "readTime", false, "READ_TIME");
        public final static Property DeletedAt = new Property(3, Long.class, "deletedAt", false, "DELETED_AT");
        public final static Property Hidden = new Property(4, Boolean.class, "hidden", false, "HIDDEN");
        public final static Property UpdatedAt = new Property(5, Long.class, "updatedAt", false, "UPDATED_AT");
        public final static Property Dirty = new Property(6, Boolean.class, "dirty", false, "DIRTY");
    }

    public ConversationDao(DaoConfig config) {
        super(config);
    }
    
    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the CREATE is skipped for an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"MESSAGE_ID\" TEXT," + // 1: messageId
                "\"READ_TIME\" INTEGER," + // 2: readTime
                "\"DELETED_AT\" INTEGER," + // 3: deletedAt
                "\"HIDDEN\" INTEGER," + // 4: hidden
                "\"UPDATED_AT\" INTEGER," + // 5: updatedAt
                "\"DIRTY\" INTEGER);"); // 6: dirty
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Conversation entity) {
        // Resets every parameter to NULL, so a null field skipped below is stored as NULL and not
        // as a value from the entity bound before.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Parameters are 1-based, so column 0 (ID) binds at 1 and column 6 (DIRTY) at 7.
            stmt.bindString(1, id);
        }
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }
 
        Long readTime = entity.getReadTime();
        if (readTime != null) {
            stmt.bindLong(3, readTime);
        }
 
        Long deletedAt = entity.getDeletedAt();
        if (deletedAt != null) {
            stmt.bindLong(4, deletedAt);
        }
 
        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            // hidden = true binds 1 and false binds 0 to parameter 5; readEntity turns any nonzero
            // value back into true.
            stmt.bindLong(5, hidden ? 1L: 0L);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(6, updatedAt);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(7, dirty ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Conversation entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; a
        // change to one must be made in both.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }
 
        Long readTime = entity.getReadTime();
        if (readTime != null) {
            stmt.bindLong(3, readTime);
        }
 
        Long deletedAt = entity.getDeletedAt();
        if (deletedAt != null) {
            stmt.bindLong(4, deletedAt);
        }
 
        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            stmt.bindLong(5, hidden ? 1L: 0L);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(6, updatedAt);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(7, dirty ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the entity's block; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // Reads relative to offset, e.g. offset 0 reads ID from column 0 and DIRTY from column 6;
        // HIDDEN and DIRTY become true for any nonzero value, and NULL stays null.
        Conversation entity = new Conversation( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // messageId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // readTime
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // deletedAt
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // hidden
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // updatedAt
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // dirty
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        // Refills an existing object from the row, id included, with the same null and boolean
        // rules as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMessageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReadTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDeletedAt(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setHidden(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setUpdatedAt(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDirty(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(Conversation entity, long rowId) {
        // The id is caller-supplied text, so the SQLite rowId is ignored and the entity's own id
        // is returned.
        return entity.getId();
    }
    
    @Override
    public String getKey(Conversation entity) {
        // A null entity is accepted and gives null, unlike hasKey.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Conversation entity) {
        // Requires a non-null entity; true only once id has been set.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
