/*
 * Maps CadenceDetail objects to the CADENCE_DETAIL table for greenDAO, keyed by the MAC address
 * text. bindValues writes the wheel size as INTEGER and the address and bike model as TEXT.
 * readKey and readEntity read them back from the same positions 0 to 2 that Properties and
 * createTable define. A null field is stored as NULL and comes back as null.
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
 * DAO for table "CADENCE_DETAIL".
*/
public class CadenceDetailDao extends AbstractDao<CadenceDetail, String> {

    public static final String TABLENAME = "CADENCE_DETAIL";

    /**
     * Properties of entity CadenceDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the key; ordinals 0 to 2 must follow the column order in createTable
         * and be one less than the bind indexes.
         */
        public final static Property macAddress = new Property(0, String.class, "macAddress", true, "MAC_ADDRESS");
        public final static Property wheelSize = new Property(1, Integer.class, "wheelSize", false, "WHEEL_SIZE");
        public final static Property bikeModel = new Property(2, String.class, "bikeModel", false, "BIKE_MODEL");
    }

    public CadenceDetailDao(DaoConfig config) {
        super(config);
    }
    
    public CadenceDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a table that already exists does nothing instead
        // of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CADENCE_DETAIL\" (" + //
                "\"MAC_ADDRESS\" TEXT PRIMARY KEY NOT NULL," + // 0: macAddress
                "\"WHEEL_SIZE\" INTEGER," + // 1: wheelSize
                "\"BIKE_MODEL\" TEXT);"); // 2: bikeModel
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CADENCE_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CadenceDetail entity) {
        // Resets all parameters to NULL, so skipping a null field below writes NULL and not an
        // earlier entity's value.
        stmt.clearBindings();
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(1, macAddress);
        }
 
        Integer wheelSize = entity.getWheelSize();
        if (wheelSize != null) {
            // The Integer is widened to long for binding; readEntity narrows it back with getInt.
            stmt.bindLong(2, wheelSize);
        }
 
        String bikeModel = entity.getBikeModel();
        if (bikeModel != null) {
            stmt.bindString(3, bikeModel);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CadenceDetail entity) {
        // Mirrors the DatabaseStatement overload for the platform SQLiteStatement; both must
        // change together.
        stmt.clearBindings();
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(1, macAddress);
        }
 
        Integer wheelSize = entity.getWheelSize();
        if (wheelSize != null) {
            stmt.bindLong(2, wheelSize);
        }
 
        String bikeModel = entity.getBikeModel();
        if (bikeModel != null) {
            stmt.bindString(3, bikeModel);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so it is read at offset + 0; NULL
        // gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public CadenceDetail readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, e.g. offset 0 reads MAC_ADDRESS, WHEEL_SIZE and
        // BIKE_MODEL from columns 0, 1 and 2; each NULL becomes null.
        CadenceDetail entity = new CadenceDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // macAddress
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // wheelSize
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // bikeModel
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CadenceDetail entity, int offset) {
        // Refills an existing object from the row, key included, with the same null handling as
        // the constructing overload.
        entity.setMacAddress(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setWheelSize(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setBikeModel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final String updateKeyAfterInsert(CadenceDetail entity, long rowId) {
        // The MAC address is supplied by the caller, so the SQLite rowId is not used and the
        // entity's own key is returned.
        return entity.getMacAddress();
    }
    
    @Override
    public String getKey(CadenceDetail entity) {
        // A null entity is accepted here and yields null, unlike hasKey.
        if(entity != null) {
            return entity.getMacAddress();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CadenceDetail entity) {
        // Requires a non-null entity; true only when macAddress is set.
        return entity.getMacAddress() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
