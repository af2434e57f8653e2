/*
 * Maps SimpleUser to the SIMPLE_USER table for greenDAO, keyed by userId, with fullName, avatarId
 * and updatedAt beside it. SimpleUser.save calls insertOrReplace here, and saveIfUserUpdated and
 * RouteComment.getUser call load with a userId, so each user id keeps one row that is rewritten in
 * place. The Properties ordinals, createTable, both bindValues overloads and both readEntity
 * methods all use the column order userId, fullName, avatarId, updatedAt.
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
 * DAO for table "SIMPLE_USER".
*/
public class SimpleUserDao extends AbstractDao<SimpleUser, String> {

    public static final String TABLENAME = "SIMPLE_USER";

    /**
     * Properties of entity SimpleUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary-key flag is on userId; ordinals 0 to 3 match the column positions used
         * below.
         */
        public final static Property userIdProperty = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property fullNameProperty = new Property(1, String.class, "fullName", false, "FULL_NAME");
        public final static Property avatarIdProperty = new Property(2, String.class, "avatarId", false, "AVATAR_ID");
        public final static Property updatedAtProperty = new Property(3, Long.class, "updatedAt", false, "UPDATED_AT");
    }

    public SimpleUserDao(DaoConfig config) {
        super(config);
    }
    
    public SimpleUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only USER_ID is NOT NULL; a missing name, avatar or time is stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SIMPLE_USER\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: userId
                "\"FULL_NAME\" TEXT," + // 1: fullName
                "\"AVATAR_ID\" TEXT," + // 2: avatarId
                "\"UPDATED_AT\" INTEGER);"); // 3: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIMPLE_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SimpleUser entity) {
        // Cleared because the compiled statement is reused; fields that are null below are skipped
        // and so bind as NULL rather than as an earlier user's value.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(2, fullName);
        }
 
        String avatarId = entity.getAvatarId();
        if (avatarId != null) {
            stmt.bindString(3, avatarId);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            // updatedAt binds at position 4, one more than its ordinal 3.
            stmt.bindLong(4, updatedAt);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SimpleUser entity) {
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(2, fullName);
        }
 
        String avatarId = entity.getAvatarId();
        if (avatarId != null) {
            stmt.bindString(3, avatarId);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(4, updatedAt);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public SimpleUser readEntity(Cursor cursor, int offset) {
        // A NULL column gives a null field, and saveIfUserUpdated compares names and avatars with
        // TextUtils.equals, which accepts nulls.
        SimpleUser entity = new SimpleUser( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fullName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatarId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // updatedAt
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SimpleUser entity, int offset) {
        // Overwrites every field of an existing SimpleUser from the cursor, starting at offset.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFullName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatarId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdatedAt(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final String updateKeyAfterInsert(SimpleUser entity, long rowId) {
        // The key is the userId string, not the SQLite rowId.
        return entity.getUserId();
    }
    
    @Override
    public String getKey(SimpleUser entity) {
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SimpleUser entity) {
        // A SimpleUser with a null userId has no key, and the NOT NULL on USER_ID means such a row
        // cannot be stored.
        return entity.getUserId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
