/*
 * Tests the Bluetooth layer against Robolectric's Bluetooth shadows. Before each test, four
 * singletons are reset, scan and connect permissions are granted, the adapter is enabled and
 * BTCore is initialised. A listener then turns every BTCore callback into a string in events, and
 * the tests compare that list with the expected order. The logged words come from the strings, not
 * the callback names. For example, onPeripheralDataReceived logs "connected",
 * onPeripheralDataWritten logs "disconnected" and onPeripheralError logs "timeout".
 */
package co.alreza.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import co.alreza.bluetooth.command.AttributeValue;
import co.alreza.bluetooth.command.feature.AttributeType;
import co.alreza.bluetooth.cycling_speed_cadence.SpeedCadenceSensor;
import co.alreza.bluetooth.dao.DBManager;
import co.alreza.bluetooth.heart_rate.HeartRateSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Scan, connect, live heart rate, battery read and disconnect of a sensor through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BTCoreTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * An order-sensitive log of listener callbacks; it is a new list for each test instance.
     */
    private final List<String> events = new ArrayList<>();
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // The singletons outlive a test in Robolectric's sandbox.
        for (Class<?> c : new Class<?>[]{BTCore.class, DBManager.class, HeartRateSensor.class, SpeedCadenceSensor.class}) {
            // Clearing each static instance field makes BTCore.init and the sensors' factories
            // build new objects.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // BTCore is initialised only after the adapter is enabled and permissions are granted.
        BTCore.init(app);
        BTCore.getInstance().registerListener(new BTEventListener() {
            public void onAdapterStateChanged(int newState) { events.add("adapter " + newState); }
            public void onPeripheralConnected(MGPeripheral p) { events.add("ready"); }
            public void onPeripheralStateChanged(MGPeripheral p, int rssi) { events.add("rssi " + rssi); }
            public void onPeripheralFound(MGPeripheral p, AdvertisingData d, int rssi) {
                events.add("found " + p.getClass().getSimpleName() + " " + d.name + " " + d.address);
            }
            public void onPeripheralDataReceived(MGPeripheral p, String address) { events.add("connected " + address); }
            public void onPeripheralDataWritten(MGPeripheral p, String address, int reason) { events.add("disconnected " + address); }
            public void onPeripheralError(MGPeripheral p, String address) { events.add("timeout " + address); }
            public void onScanStopped() { events.add("scan stopped"); }
        });
    }

    @Test
    public void scanFindsHeartRateSensorOnceThenTimesOut() {
        MGPeripheral hr = (MGPeripheral) HeartRateSensor.scheduleDeviceReady();
        MGPeripheral csc = (MGPeripheral) SpeedCadenceSensor.scheduleDeviceReady();
        // Both sensor types are scanned for with a 10000 ms limit; true means the scan started.
        assertTrue(BTCore.getInstance().startScan(Arrays.asList(csc, hr), true, 10000));

        // flags, complete 16-bit UUID list {0x180D}, complete local name "HRM"
        byte[] record = {2, 0x01, 0x06, 3, 0x03, 0x0D, 0x18, 4, 0x09, 'H', 'R', 'M', 0};
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
        // Two reports from the same device produce a single found event.
        callback.onLeScan(device, -60, record);
        callback.onLeScan(device, -58, record);
        // A third device advertises only a different 16-bit UUID and no name, and matches neither
        // sensor.
        callback.onLeScan(adapter.getRemoteDevice("66:77:88:99:AA:BB"), -70, new byte[]{3, 0x03, 0x0F, 0x18});
        // Ten seconds reach the scan limit. The scan stops, one scan-stopped event follows and the
        // LE callback is unregistered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(Arrays.asList("found HeartRateSensor HRM " + ADDRESS, "scan stopped"), events);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void connectedSensorFeedsHeartRateAndBattery() throws Exception {
        HeartRateSensor hr = (HeartRateSensor) HeartRateSensor.scheduleDeviceReady();
        hr.addAttributeListener(new AttributeListener() {
            @Override
            public void onAttributeChanged(MGPeripheral p, AttributeType type, AttributeValue value) {
                events.add(type + " " + value.toInt());
            }
        });
        // Two addresses are each given 15000 ms to connect; only the first one ever connects.
        hr.connect(Collections.singletonList(ADDRESS), 15000);
        hr.connect(Collections.singletonList("66:77:88:99:AA:BB"), 15000);
        // Services are attached to the GATT opened for ADDRESS before the connection change, so
        // discovery finds both of them.
        BluetoothGatt gatt = BTCore.getInstance().getGatt(ADDRESS);
        BluetoothGattService battery = new BluetoothGattService(
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(
                UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        // The battery level characteristic is readable and holds 87.
        level.setValue(new byte[]{87});
        battery.addCharacteristic(level);
        shadowOf(gatt).addDiscoverableService(battery);
        BluetoothGattService heartRate = new BluetoothGattService(
                UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
                UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
        measurement.addDescriptor(config);
        heartRate.addCharacteristic(measurement);
        shadowOf(gatt).addDiscoverableService(heartRate);
        shadowOf(gatt).allowCharacteristicNotification(measurement);

        ShadowBluetoothDevice device = shadowOf(adapter.getRemoteDevice(ADDRESS));
        device.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The device is ready two seconds after it connects: notifications switched on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Part of the setup runs on the sensor's shortTaskHandler looper, which has to be drained
        // separately.
        shadowOf(hr.shortTaskHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // Past both connect timeouts; only the address that never connected times out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        // A zero flags byte followed by one byte of 72 bpm.
        measurement.setValue(new byte[]{0x00, 72});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ADDRESS, hr.getConnectedAddress());
        assertTrue(Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue()));
        // Events arrive in this order: connection, readiness, the other address's timeout, then
        // the heart-rate value.
        assertEquals(Arrays.asList("connected " + ADDRESS, "ready", "timeout 66:77:88:99:AA:BB", "HEART_RATE_BPM 72"), events);

        hr.readBatteryLevel();
        // The battery read completes on another thread. The loop polls up to 200 × 10 ms, two
        // seconds, for a fifth event.
        for (int i = 0; i < 200 && events.size() < 5; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("BATTERY_LEVEL 87", events.get(4));

        // Disconnecting logs the event and clears both the sensor's connected address and BTCore's
        // GATT for the address.
        device.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("disconnected " + ADDRESS, events.get(5));
        assertNull(hr.getConnectedAddress());
        assertNull(BTCore.getInstance().getGatt(ADDRESS));
    }
}
