/*
 * Opens the SDK's SQLite database through greenDAO once and keeps the resulting DeviceDao in a
 * static singleton. init must run first, or getInstance returns null. Later calls to init do
 * nothing.
 */
package co.alreza.bluetooth.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
    private static DBManager instance;
    private DeviceDao deviceDao;
    
    static public void init(Context context) {
        if (instance == null) {
            instance = new DBManager();

            // DevOpenHelper drops and recreates all tables whenever the schema version changes.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "examplevendor-sdkdb", null);
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoSession session = new DaoMaster(db).newSession();

            instance.deviceDao = session.getDeviceDao();
        }
    }

    public static DBManager getInstance() {
        return instance;
    }

    private DBManager() {
    }
}
