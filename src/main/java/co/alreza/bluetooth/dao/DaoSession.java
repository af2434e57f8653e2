/*
 * Holds one DeviceDao per session. The constructor clones the master's shared DaoConfig, so the
 * identity scope set for this session leaves other sessions' configs untouched. It then registers
 * the DAO for Device.
 */
package co.alreza.bluetooth.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final DeviceDao deviceDao;
    private final DaoConfig deviceDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?,?>>, DaoConfig> configMap) {
        super(db);

        // configMap must contain DeviceDao.class, which DaoMaster registers; otherwise get returns
        // null and clone throws a NullPointerException.
        deviceDaoConfig = configMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        deviceDao = new DeviceDao(deviceDaoConfig, this);
        registerDao(Device.class, deviceDao);
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }
}
