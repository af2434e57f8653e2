/*
 * Maps Summary objects to rows of the SUMMARY table for greenDAO's AbstractDao, which runs the
 * inserts, loads and updates. For writing, bindValues puts each non-null field into the statement
 * parameter of its column. For reading, readEntity takes the columns from a cursor, starting at an
 * offset, in the same order. Properties, createTable, the binding and the reading all depend on
 * one column order: id, year, workoutCount, duration, distance, calories, totalAscent. A column
 * that is added or moved must change in all of them. After an insert, the generated row id is
 * written back into the entity.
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
 * DAO for table "SUMMARY".
*/
public class SummaryDao extends AbstractDao<Summary, Long> {

    public static final String TABLENAME = "SUMMARY";

    /**
     * Properties of entity Summary.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals follow the column order of createTable; id, at ordinal 0, is the primary key
         * stored in _id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property year = new Property(1, Integer.class, "year", false, "YEAR");
        public final static Property workoutCount = new Property(2, Integer.class, "workoutCount", false, "WORKOUT_COUNT");
        public final static Property duration = new Property(3, Integer.class, "duration", false, "DURATION");
        public final static Property distance = new Property(4, Double.class, "distance", false, "DISTANCE");
        public final static Property calories = new Property(5, Integer.class, "calories", false, "CALORIES");
        public final static Property totalAscent = new Property(6, Integer.class, "totalAscent", false, "TOTAL_ASCENT");
    }

    public SummaryDao(DaoConfig config) {
        super(config);
    }
    
    public SummaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running the statement on an existing table does nothing. With
        // false, SQLite fails if SUMMARY already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out _id values that are never reused, even after rows
        // are deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"SUMMARY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"YEAR\" INTEGER," + // 1: year
                "\"WORKOUT_COUNT\" INTEGER," + // 2: workoutCount
                "\"DURATION\" INTEGER," + // 3: duration
                "\"DISTANCE\" REAL," + // 4: distance
                "\"CALORIES\" INTEGER," + // 5: calories
                "\"TOTAL_ASCENT\" INTEGER);"); // 6: totalAscent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops the table together with its rows. Without IF EXISTS, the statement fails when the
        // table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUMMARY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Summary entity) {
        // Cleared first because the statement is reused. A field that is null now but was set for
        // the previous entity would otherwise keep the old value instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are 1-based, one above the Property ordinal: id is ordinal 0 and
            // parameter 1.
            stmt.bindLong(1, id);
        }
 
        Integer year = entity.getYear();
        if (year != null) {
            // The Integer is unboxed and widened to long, because bindLong is the only integer
            // binder.
            stmt.bindLong(2, year);
        }
 
        Integer workoutCount = entity.getWorkoutCount();
        if (workoutCount != null) {
            stmt.bindLong(3, workoutCount);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(4, duration);
        }
 
        Double distance = entity.getDistance();
        if (distance != null) {
            // distance is the only REAL column, so it alone uses bindDouble.
            stmt.bindDouble(5, distance);
        }
 
        Integer calories = entity.getCalories();
        if (calories != null) {
            stmt.bindLong(6, calories);
        }
 
        Integer totalAscent = entity.getTotalAscent();
        if (totalAscent != null) {
            stmt.bindLong(7, totalAscent);
        }
    }

    /**
     * Same binding as the DatabaseStatement variant above, but for Android's own statement type.
     * The two methods must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Summary entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer year = entity.getYear();
        if (year != null) {
            stmt.bindLong(2, year);
        }
 
        Integer workoutCount = entity.getWorkoutCount();
        if (workoutCount != null) {
            stmt.bindLong(3, workoutCount);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(4, duration);
        }
 
        Double distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(5, distance);
        }
 
        Integer calories = entity.getCalories();
        if (calories != null) {
            stmt.bindLong(6, calories);
        }
 
        Integer totalAscent = entity.getTotalAscent();
        if (totalAscent != null) {
            stmt.bindLong(7, totalAscent);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first because getLong on a NULL column does not give null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Summary readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so other columns may come
        // before them. For example, with offset 3, year is read from column 4 and totalAscent from
        // column 9.
        Summary entity = new Summary( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // year
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // workoutCount
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // duration
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // distance
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // calories
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // totalAscent
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Summary entity, int offset) {
        // Refills an existing object in place, in the same column order. Every field is
        // overwritten, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setYear(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setWorkoutCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDuration(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDistance(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setCalories(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTotalAscent(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Summary entity, long rowId) {
        // Runs after an insert. The new SQLite rowid becomes the entity's id; for an INTEGER
        // PRIMARY KEY column, the rowid is the _id value itself.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Summary entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Summary entity) {
        // True only once an id is set, either by the caller or by updateKeyAfterInsert after an
        // insert.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that Summary rows may be changed after they are inserted.
        return true;
    }
    
}
