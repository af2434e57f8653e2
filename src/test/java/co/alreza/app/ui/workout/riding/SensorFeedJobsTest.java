/*
 * Checks that a stored heart-rate belt and speed/cadence sensor feed a live ride. Both devices are
 * written to the device table as pairing would store them, then the riding screen is opened. For
 * each device, sensor() attaches a service with a notifying characteristic to the GATT the app
 * opened, and simulates the connection until notifications are switched on. Each simulated second,
 * notify() pushes raw measurement bytes through the app's GATT callback. The test then checks the
 * speed and cadence rows and the workout's heart rate, endurance count, distance and calories.
 */
package co.alreza.app.ui.workout.riding;

import static co.alreza.app.ui.workout.riding.RideJobsTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.CadenceDetail;
import co.alreza.app.model.dao.Device;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.bluetooth.MGPeripheral;

/**
 * A paired heart-rate belt and speed/cadence sensor, connected at the start, feed the ride.
 * Its own sandbox (another instrumentation set) gives it a fresh process for the Bluetooth singletons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"co.alreza.app.model.manager", "co.alreza.bluetooth.command"})
public class SensorFeedJobsTest {
    private static final String HRM = "00:11:22:33:44:55";
    private static final String CSC = "00:11:22:33:44:66";
    // This descriptor UUID is the one the app writes to switch notifications on. sensor() waits
    // for that write.
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @BeforeClass
    public static void replacements() throws Exception {
        // Only installing the replacements matters; the returned servers are not used here.
        AppLaunch.replacements();
    }

    @Test
    public void heartRateSpeedAndCadenceReachTheRide() throws Exception {
        AppLaunch.signUp("Sensor", "sensor@example.com", "secret1");
        // as pairing stored them
        VDDbHelper.getDeviceDao().insertOrReplace(new Device("HRM", HRM, MGPeripheral.DeviceType.HEART_RATE.getValue()));
        VDDbHelper.getDeviceDao().insertOrReplace(new Device("CSC", CSC, MGPeripheral.DeviceType.CYCLE_SPEED_CADENCE.getValue()));
        // Wheel size 2096 for the speed/cadence sensor. The distance assertion converts it as
        // 2.096 m per wheel revolution.
        VDDbHelper.getCadenceDetailDao().insertOrReplace(new CadenceDetail(CSC, 2096, "Road"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter()).setEnabled(true);
        RidingActivity riding = RideJobsTest.openRiding();
        // sensor() must run after openRiding, because it looks up the GATT connection the app has
        // already opened for that address.
        BluetoothGattCharacteristic hr = sensor(HRM, "0000180d", "00002a37");
        BluetoothGattCharacteristic csc = sensor(CSC, "00001816", "00002a5b");

        RideJobsTest.fix(0);
        riding.findViewById(R.id.ib_ride_action).performClick();
        // s runs from 0 to 10, so each sensor sends eleven notifications, one per simulated
        // second.
        for (int s = 0; s <= 10; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The heart-rate payload is a zero flags byte followed by a single byte of 150 bpm.
            notify(HRM, hr, 0x00, 150);
            // wheel +5 revolutions and crank +1 each second (event times in 1/1024 s)
            notify(CSC, csc, 0x03, 5 * s, 0, 0, 0, 0, (4 * s) & 0xFF, s, 0, 0, (4 * s) & 0xFF);
        }
        // Five wheel revolutions × 2.096 m = 10.48 m per second, which is 37.7 km/h. One crank
        // revolution per second gives a cadence of 60.
        assertEquals("37.7", row(riding, 1));
        assertEquals("60", row(riding, 3));
        Workout workout = WorkoutManager.getInstance().getWorkout();
        assertEquals(150, workout.getMaxHeartRate(), 0);
        assertTrue(workout.getEnduranceCount() >= 9);
        // 9 × 5 revolutions × 2.096 m = 94.32 m, which is 0.09432 km.
        assertEquals(9 * 5 * 2.096 / 1000, workout.getDistance(), 0.0001);
        assertTrue(workout.getCalories() > 0);
    }

    /** The paired sensor comes into range: its service, a notifying measurement, connected and switched on. */
    private static BluetoothGattCharacteristic sensor(String address, String service, String measurement) throws Exception {
        // The service is attached to the app's own connection object, so service discovery after
        // the connection change finds it.
        BluetoothGatt gatt = gatt(address);
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(service + "-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(measurement + "-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE);
        c.addDescriptor(config);
        s.addCharacteristic(c);
        shadowOf(gatt).addDiscoverableService(s);
        shadowOf(gatt).allowCharacteristicNotification(c);
        // The device is registered as connected with the manager, then the connection change is
        // delivered to the app's GATT callback.
        shadowOf(manager()).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, gatt.getDevice());
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // the sensor code gives the link two seconds before switching notifications on
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Sensor work runs on loopers other than the main one, so every looper is drained until
        // the notification descriptor has been written.
        AppLaunch.waitUntil(() -> {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            return config.getValue() != null;
        });
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
        return c;
    }

    private static BluetoothManager manager() {
        return (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
    }

    private static BluetoothAdapter adapter() {
        return manager().getAdapter();
    }

    /** The connection the app opened to the device. */
    private static BluetoothGatt gatt(String address) {
        List<BluetoothGatt> gatts = shadowOf(adapter().getRemoteDevice(address)).getBluetoothGatts();
        // Returns the most recent connection opened to the address. The list is empty if the app
        // never connected, and get() then throws.
        return gatts.get(gatts.size() - 1);
    }

    private static void notify(String address, BluetoothGattCharacteristic c, int... bytes) {
        // Casting keeps the low eight bits of each int; for example 150 becomes the signed byte
        // −106 with the same bits.
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        c.setValue(value);
        BluetoothGatt gatt = gatt(address);
        // The characteristic change is delivered straight to the callback the app registered, and
        // idling then processes it.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        AppLaunch.idle();
    }
}
