/*
 * Maps WorkoutEventMap objects to the WORKOUT_EVENT_MAP table for greenDAO. The static Properties
 * describe the two TEXT columns, and createTable and dropTable manage the schema. bindValues
 * writes an entity into a prepared statement, and readKey and readEntity read it back from a
 * cursor. The key is workoutId itself, so inserts never take a generated row id.
 */
package co.alreza.app.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class WorkoutEventMapDao extends AbstractDao<WorkoutEventMap, String> {

    public static final String TABLENAME = "WORKOUT_EVENT_MAP";

    /**
     * Properties of entity WorkoutEventMap.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 matches cursor offset + 0 and bind position 1; the true flag marks workoutId
         * as the primary key.
         */
        public final static Property workoutIdProperty = new Property(0, String.class, "workoutId", true, "WORKOUT_ID");
        /**
         * Ordinal 1 matches cursor offset + 1 and bind position 2.
         */
        public final static Property eventIdProperty = new Property(1, String.class, "eventId", false, "EVENT_ID");
    }


    public WorkoutEventMapDao(DaoConfig config) {
        super(config);
    }

    public WorkoutEventMapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With an empty prefix, CREATE fails if the table already exists; the table and the index
        // share the same choice.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WORKOUT_EVENT_MAP\" (" + //
                "\"WORKOUT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: workoutId
                "\"EVENT_ID\" TEXT);"); // 1: eventId
        // A secondary index on EVENT_ID speeds up lookups by event.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WORKOUT_EVENT_MAP_EVENT_ID ON WORKOUT_EVENT_MAP (\"EVENT_ID\");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORKOUT_EVENT_MAP\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, WorkoutEventMap entity) {
        // Clearing first means a null field leaves its parameter unbound, which SQLite treats as
        // NULL, rather than keeping a value from the previous entity.
        stmt.clearBindings();

        String workoutId = entity.getWorkoutId();
        if (workoutId != null) {
            stmt.bindString(1, workoutId);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(2, eventId);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WorkoutEventMap entity) {
        // Same binding as the DatabaseStatement overload, for Android's SQLiteStatement.
        stmt.clearBindings();

        String workoutId = entity.getWorkoutId();
        if (workoutId != null) {
            stmt.bindString(1, workoutId);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(2, eventId);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets this entity's columns start anywhere in a wider cursor; the key is the
        // column at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WorkoutEventMap readEntity(Cursor cursor, int offset) {
        WorkoutEventMap entity = new WorkoutEventMap( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // workoutId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // eventId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WorkoutEventMap entity, int offset) {
        // Overwrites both fields of an existing instance in place, setting them to null where the
        // column is NULL.
        entity.setWorkoutId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(WorkoutEventMap entity, long rowId) {
        // The TEXT key is already on the entity, so the SQLite rowId is ignored.
        return entity.getWorkoutId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(WorkoutEventMap entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getWorkoutId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(WorkoutEventMap entity) {
        // Tells greenDAO whether the entity already carries its key; none is generated on insert.
        return entity.getWorkoutId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update rows of this table in place.
        return true;
    }
    
}
