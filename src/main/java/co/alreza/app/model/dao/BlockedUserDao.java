/*
 * Maps BlockedUser objects to rows of the BLOCKED_USER table for greenDAO, with the text user id
 * as primary key. AbstractDao calls bindValues to copy an entity's fields into the parameters of
 * its insert and update statements. It calls readKey and the two readEntity methods to turn cursor
 * rows back into objects. Both directions use column positions 0 to 3, fixed by Properties and
 * createTable. Booleans are stored as INTEGER 1 or 0, and every column except the key may be NULL.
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
 * DAO for table "BLOCKED_USER".
*/
public class BlockedUserDao extends AbstractDao<BlockedUser, String> {

    public static final String TABLENAME = "BLOCKED_USER";

    /**
     * Properties of entity BlockedUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make USER_ID the key column; each ordinal must match its
         * column's position in createTable and be one less than its bind index.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property Blocked = new Property(1, Boolean.class, "blocked", false, "BLOCKED");
        public final static Property UpdatedAt = new Property(2, Long.class, "updatedAt", false, "UPDATED_AT");
        public final static Property Dirty = new Property(3, Boolean.class, "dirty", false, "DIRTY");
    }

    public BlockedUserDao(DaoConfig config) {
        super(config);
    }
    
    public BlockedUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BLOCKED_USER\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: userId
                "\"BLOCKED\" INTEGER," + // 1: blocked
                "\"UPDATED_AT\" INTEGER," + // 2: updatedAt
                "\"DIRTY\" INTEGER);"); // 3: dirty
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL fail with a SQLite
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOCKED_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlockedUser entity) {
        // Clearing first resets every parameter to NULL, so a null field, which is skipped below,
        // is written as NULL and not as a value left over from the entity bound before.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            // Bind indexes are 1-based, so column 0 goes to parameter 1 and each later column to
            // its position plus one.
            stmt.bindString(1, userId);
        }
 
        Boolean blocked = entity.getBlocked();
        if (blocked != null) {
            // true is stored as 1 and false as 0, e.g. blocked = true binds 1 to parameter 2.
            stmt.bindLong(2, blocked ? 1L: 0L);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(3, updatedAt);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(4, dirty ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BlockedUser entity) {
        // Same binding as the DatabaseStatement overload, but for the platform SQLiteStatement;
        // the two must stay in step whenever a column is added or moved.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        Boolean blocked = entity.getBlocked();
        if (blocked != null) {
            stmt.bindLong(2, blocked ? 1L: 0L);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(3, updatedAt);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            stmt.bindLong(4, dirty ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the row's first column, read at offset + 0; a NULL key comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public BlockedUser readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, e.g. offset 4 reads USER_ID
        // through DIRTY from columns 4 to 7; any nonzero BLOCKED or DIRTY reads back as true, and
        // NULL stays null.
        BlockedUser entity = new BlockedUser( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // blocked
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // updatedAt
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // dirty
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BlockedUser entity, int offset) {
        // Overwrites every field of an existing entity from the row, including the key, with the
        // same null and boolean rules as the constructing overload.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBlocked(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setUpdatedAt(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDirty(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(BlockedUser entity, long rowId) {
        // The key is the user id chosen by the caller, so the SQLite rowId is ignored and the
        // entity keeps its own id.
        return entity.getUserId();
    }
    
    @Override
    public String getKey(BlockedUser entity) {
        // Unlike hasKey, this tolerates a null entity and returns null for it.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BlockedUser entity) {
        // Expects a non-null entity; true only once userId has been set.
        return entity.getUserId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
