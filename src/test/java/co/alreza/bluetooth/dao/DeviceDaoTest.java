/*
 * Checks that devices are keyed by address, against a SQLite database opened through greenDAO's
 * DevOpenHelper under Robolectric. insertOrReplace on an existing address overwrites that row
 * rather than adding one, and a second session reads back what was stored.
 */
package co.alreza.bluetooth.dao;

import static org.junit.Assert.assertEquals;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceDaoTest {

    @Test
    public void sdkDbStoresOneDevicePerAddress() {
        DaoMaster master = new DaoMaster(new DaoMaster.DevOpenHelper(
                RuntimeEnvironment.getApplication(), "examplevendor-sdkdb", null).getWritableDatabase());
        DeviceDao dao = master.newSession().getDeviceDao();
        dao.insert(new Device("00:11:22:33:44:55", 2));
        dao.insertOrReplace(new Device("00:11:22:33:44:55", 3));
        dao.insert(new Device("66:77:88:99:AA:BB", 2));

        // With no identity scope, load and refresh read rows from the database instead of
        // returning entities cached by the first session.
        DeviceDao fresh = master.newSession(IdentityScopeType.None).getDeviceDao();
        assertEquals(2, fresh.count());
        assertEquals(3, fresh.load("00:11:22:33:44:55").getModel());
        // refresh overwrites this entity's fields from the row with the same key, so its model
        // goes from 0 to 2.
        Device stale = new Device("66:77:88:99:AA:BB", 0);
        fresh.refresh(stale);
        assertEquals(2, stale.getModel());
    }
}
