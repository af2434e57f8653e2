/*
 * Maps Device objects to the DEVICE table for greenDAO, keyed by the address string. Properties
 * fixes the column order that bindValues and readEntity rely on: index 0 is ADDRESS and index 1 is
 * MODEL. Statement bindings are 1-based, while cursor reads use 0-based indexes added to a base
 * offset. Because the key is the address itself rather than a SQLite row id, key lookups read it
 * straight from the entity.
 */
package co.alreza.bluetooth.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DeviceDao extends AbstractDao<Device, String> {
    public static final String TABLENAME = "DEVICE";

    public static class Properties {
        /**
         * true marks address as the primary key. The ordinals must match the column order in
         * createTable.
         */
        public final static Property address = new Property(0, String.class, "address", true, "ADDRESS");
        public final static Property model = new Property(1, int.class, "model", false, "MODEL");
    }

    public DeviceDao(DaoConfig config, DaoSession session) {
        super(config, session);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set to true, the call can run on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'ADDRESS' TEXT PRIMARY KEY NOT NULL ," + // 0: address
                "'MODEL' INTEGER NOT NULL " + // 1: model
                ");");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // Bindings are cleared first so that a null address leaves slot 1 NULL rather than keeping
        // the previous entity's value. The NOT NULL constraint then fails that row.
        stmt.clearBindings();

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(1, address);
        }
        // model is a primitive int, so it is bound every time.
        stmt.bindLong(2, entity.getModel());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the column where this entity's fields begin in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        Device entity = new Device(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // address
            cursor.getInt(offset + 1) // model
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        entity.setAddress(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setModel(cursor.getInt(offset + 1));
    }

    @Override
    protected String updateKeyAfterInsert(Device entity, long rowId) {
        // rowId is ignored because the key is the address already set on the entity.
        return entity.getAddress();
    }

    @Override
    public String getKey(Device entity) {
        if (entity != null) {
            return entity.getAddress();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
