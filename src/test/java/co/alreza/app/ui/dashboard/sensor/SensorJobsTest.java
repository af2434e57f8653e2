/*
 * Robolectric tests for the Bluetooth side of the app, from the manifest and boot receiver through
 * auto-connect of saved sensors, the sensor list, scanning and pairing, to choosing a wheel size.
 * Setup resets the Bluetooth singletons, grants permissions, turns the shadow adapter on and saves
 * a guest user, so each test starts like a new process. Private helpers play the sensor's part:
 * sensorConnects builds the shadow GATT services and completes the connection, measures pushes
 * notification values, and settled runs every live looper so the app's sensor threads catch up.
 * Tests then read the sensor screens' rows and the device and wheel-size tables.
 */
package co.alreza.app.ui.dashboard.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.CadenceDetail;
import co.alreza.app.model.dao.Device;
import co.alreza.app.model.device.DeviceConnector;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.bluetooth.BTCore;
import co.alreza.bluetooth.BTService;
import co.alreza.bluetooth.BootCompletedReceiver;
import co.alreza.bluetooth.MGPeripheral;
import co.alreza.bluetooth.MGPeripheralApi;
import co.alreza.bluetooth.cycling_speed_cadence.SpeedCadenceSensor;
import co.alreza.bluetooth.dao.DBManager;
import co.alreza.bluetooth.heart_rate.HeartRateSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** Bluetooth service, auto-connect, sensor list, pairing and wheel size, from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class SensorJobsTest {

    /**
     * MAC addresses of the two fake sensors; the device and wheel-size tables are loaded by these
     * as keys.
     */
    private static final String HR = "00:11:22:33:44:55";
    private static final String CSC = "66:77:88:99:AA:BB";
    private static final int HEART_RATE = MGPeripheral.DeviceType.HEART_RATE.getValue();
    private static final int SPEED_CADENCE = MGPeripheral.DeviceType.CYCLE_SPEED_CADENCE.getValue();

    /**
     * Set in setup for each test; adapter is the shadowed adapter whose remote devices hold the
     * GATT objects the app opened.
     */
    private Application app;
    private BluetoothAdapter adapter;

    @BeforeClass
    public static void start() throws Exception {
        AppLaunch.replacements();
    }

    /** A fresh process: the Bluetooth singletons of an earlier test are dropped and the core set up as VDApplication does. */
    @Before
    public void bluetoothOn() throws Exception {
        // Each listed class must have a static field named instance; nulling it makes the next
        // access build a fresh object for this test's application. A missing field fails setup
        // with an exception.
        for (Class<?> c : new Class<?>[]{BTCore.class, DBManager.class, HeartRateSensor.class, SpeedCadenceSensor.class, DeviceConnector.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Preferences.clearAll();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so scanning and connecting are not refused by the permission checks.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Must run after the adapter is enabled and before any device is inserted or the app
        // launched.
        BTCore.init(app);
        User.newGuest().save();
    }

    @Test
    public void manifestDeclaresServiceReceiverAndPermissionsAndBootStartsTheService() throws Exception {
        PackageManager pm = app.getPackageManager();
        assertTrue(Arrays.asList(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)));
        assertEquals(BTService.class.getName(), pm.resolveService(new Intent(app, BTService.class), 0).serviceInfo.name);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(shadowOf(app).hasReceiverForIntent(boot));
        // Cleared so the next started service can only come from the boot receiver call below.
        shadowOf(app).clearStartedServices();

        new BootCompletedReceiver().onReceive(app, boot);
        assertEquals(BTService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void savedSensorsConnectAtStartAndServiceEndClosesThem() throws Exception {
        // Both sensors are saved before the service is created and the app launched, so they are
        // connected at start.
        VDDbHelper.getDeviceDao().insert(new Device("HRM", HR, HEART_RATE));
        VDDbHelper.getDeviceDao().insert(new Device("CSC", CSC, SPEED_CADENCE));
        ServiceController<BTService> service = Robolectric.buildService(BTService.class).create();
        AppLaunch.launch();

        // get(0) throws if the app opened no GATT for the address, so these lines also prove that
        // both connects happened.
        BluetoothGatt hr = shadowOf(adapter.getRemoteDevice(HR)).getBluetoothGatts().get(0);
        BluetoothGatt csc = shadowOf(adapter.getRemoteDevice(CSC)).getBluetoothGatts().get(0);
        service.destroy();
        assertTrue(shadowOf(hr).isClosed());
        assertTrue(shadowOf(csc).isClosed());
    }

    @Test
    public void sensorListShowsLiveHeartRateAndLowBatteryAndRemoves() throws Exception {
        VDDbHelper.getDeviceDao().insert(new Device("HRM", HR, HEART_RATE));
        Activity dashboard = AppLaunch.launch();
        // Battery level 20 is reported, which the row must show as low further down.
        BluetoothGattCharacteristic measurement = sensorConnects(HR, HeartRateSensor.scheduleDeviceReady(), "180d", "2a37", 20);
        Activity sensors = openSensors(dashboard);
        RecyclerView list = (RecyclerView) sensors.findViewById(R.id.rv_devices);
        AppLaunch.waitUntil(() -> row(list, 0) != null && ((TextView) row(list, 0).findViewById(R.id.item_speedcandence_name)).getText().toString().equals("HRM"));

        // Flags 0x00 mean an 8-bit heart rate value follows, so the single byte 72 is the reading.
        measures(HR, measurement, 0x00, 72);
        AppLaunch.waitUntil(() -> "72".equals(((TextView) row(list, 0).findViewById(R.id.item_heartrate_offset)).getText().toString()));
        // The screen dump must show the "Heart rate" label directly followed by the offset view
        // reading "72".
        assertTrue(AppLaunch.screen(sensors).matches("(?s).*\"Heart rate\"\n *\\w+ #item_heartrate_offset \"72\"\n.*"));
        AppLaunch.waitUntil(() -> settled() && row(list, 0).findViewById(R.id.item_speedcandence_imv_batterylow).getVisibility() == View.VISIBLE);
        // Bluetooth switched off, as the system tells it: the link closes and the row shows the sensor unlinked
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        // Idling delivers the state broadcast, after which the app must have closed the GATT and
        // switched the row to the unlinked icon.
        AppLaunch.idle();
        assertTrue(shadowOf(shadowOf(adapter.getRemoteDevice(HR)).getBluetoothGatts().get(0)).isClosed());
        ImageView status = row(list, 0).findViewById(R.id.item_speedcandence_imv_status);
        assertEquals(R.drawable.ic_sensor_status_b, shadowOf(status.getDrawable()).getCreatedFromResId());

        ((co.alreza.app.ui.custom.HeadingView) sensors.findViewById(R.id.headingView)).getHeadingRightButton().performClick();
        AppLaunch.idle();
        row(list, 0).findViewById(R.id.item_speedcandence_imv_status).performClick();
        AppLaunch.idle();
        assertEquals(0, VDDbHelper.getDeviceDao().count());
        assertEquals(View.VISIBLE, sensors.findViewById(R.id.llEmptyView).getVisibility());
        AppLaunch.waitUntil(() -> settled() && HeartRateSensor.scheduleDeviceReady().getConnectedAddress() == null);
    }

    @Test
    public void scannedSpeedCadenceSensorIsPairedWithDefaultWheel() throws Exception {
        Activity sensors = openSensors(AppLaunch.launch());
        sensors.findViewById(R.id.btnAddDevice).performClick();
        Activity found = AppLaunch.follow(sensors);
        assertTrue(found instanceof SensorFoundActivity);

        // flags, complete 16-bit UUID list {0x1816}, complete local name "CSC"
        byte[] record = {2, 0x01, 0x06, 3, 0x03, 0x16, 0x18, 4, 0x09, 'C', 'S', 'C', 0};
        // An RSSI of -60 is passed; the row must then show the name taken from the record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(CSC), -60, record);
        RecyclerView list = (RecyclerView) found.findViewById(R.id.deviceList);
        AppLaunch.waitUntil(() -> row(list, 0) != null);
        assertEquals("CSC", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        row(list, 0).findViewById(R.id.row).performClick();
        // Tapping the row starts a connect; only when the connection is reported does the found
        // screen finish and the sensor get stored.
        shadowOf(adapter.getRemoteDevice(CSC)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        AppLaunch.waitUntil(found::isFinishing);

        Device paired = VDDbHelper.getDeviceDao().load(CSC);
        assertEquals("CSC", paired.getName());
        assertEquals(SPEED_CADENCE, (int) paired.getType());
        // No wheel size was picked during pairing, so 2096 is what gets stored for this speed and
        // cadence sensor.
        assertEquals(2096, (int) VDDbHelper.getCadenceDetailDao().load(CSC).getWheelSize());
    }

    @Test
    public void addingWithBluetoothOffShowsTheDialogAndNoScan() throws Exception {
        Activity sensors = openSensors(AppLaunch.launch());
        shadowOf(adapter).setEnabled(false);
        sensors.findViewById(R.id.btnAddDevice).performClick();
        AppLaunch.idle();

        String dialog = AppLaunch.dialog();
        assertTrue(dialog.contains("Bluetooth is off") && dialog.contains("Turn Bluetooth on to add your speed, cadence or heart rate sensors."));
        // follow returns the same activity, so no scan screen was started.
        assertEquals(sensors, AppLaunch.follow(sensors));
    }

    @Test
    public void speedCadenceRowShowsSpeedAndCadenceAndSavesThePickedWheelSize() throws Exception {
        // The sensor and its 2096 mm wheel are stored before launch so the row can show the wheel
        // size and compute speed.
        VDDbHelper.getDeviceDao().insert(new Device("CSC", CSC, SPEED_CADENCE));
        CadenceDetail detail = new CadenceDetail();
        detail.setMacAddress(CSC);
        detail.setWheelSize(2096);
        VDDbHelper.getCadenceDetailDao().insert(detail);
        Activity dashboard = AppLaunch.launch();
        BluetoothGattCharacteristic measurement = sensorConnects(CSC, SpeedCadenceSensor.scheduleDeviceReady(), "1816", "2a5b", 80);
        Activity sensors = openSensors(dashboard);
        RecyclerView list = (RecyclerView) sensors.findViewById(R.id.rv_devices);
        AppLaunch.waitUntil(() -> row(list, 0) != null);
        // The stored wheel size is shown with a grouping separator, 2096 as "2,096".
        assertEquals("2,096", ((TextView) row(list, 0).findViewById(R.id.item_tv_tv_bpm)).getText().toString());
        // wheel +5 and crank +2 revolutions in a second (1024/1024 s): 37.7 km/h on the 2096 mm wheel, 120 rpm
        measures(CSC, measurement, 0x03, 5, 0, 0, 0, 0, 4, 1, 0, 0, 4);
        measures(CSC, measurement, 0x03, 10, 0, 0, 0, 0, 8, 3, 0, 0, 8);
        AppLaunch.waitUntil(() -> "120".equals(((TextView) row(list, 0).findViewById(R.id.item_speedcandence_tv_signal)).getText().toString()));
        assertTrue(AppLaunch.screen(sensors).matches("(?s).*\"Speed\"\n *\\w+ #item_speedcandence_tv_cadence \"37.7\"\n"
                + " *\\w+ \"Cadence\"\n *\\w+ #item_speedcandence_tv_signal \"120\"\n.*"));

        row(list, 0).findViewById(R.id.item_add_wheel_size_layout).performClick();
        Activity wheel = AppLaunch.follow(sensors);
        // The wheel-size screen is opened for this sensor's address, passed as an intent extra.
        assertEquals(CSC, wheel.getIntent().getStringExtra("co.alreza.app.EXTRA_DEVICE_MACADDRESS"));
        int[] sizes = wheel.getResources().getIntArray(R.array.wheel_sizes);
        RecyclerView sizesList = (RecyclerView) wheel.findViewById(R.id.rv_wheel_sizes);
        // Position 1 of the size list is picked, so the value saved must equal the second entry of
        // the wheel_sizes array.
        row(sizesList, 1).performClick();
        ((co.alreza.app.ui.custom.HeadingView) wheel.findViewById(R.id.headingView)).getHeadingRightButton().performClick();

        assertTrue(wheel.isFinishing());
        assertEquals(sizes[1], (int) VDDbHelper.getCadenceDetailDao().load(CSC).getWheelSize());
    }

    @Test
    public void customWheelSizeIsSavedWhenTypedIn() throws Exception {
        VDDbHelper.getDeviceDao().insert(new Device("CSC", CSC, SPEED_CADENCE));
        CadenceDetail detail = new CadenceDetail();
        detail.setMacAddress(CSC);
        detail.setWheelSize(2096);
        VDDbHelper.getCadenceDetailDao().insert(detail);
        // The wheel-size screen is built directly from an intent that carries the address and
        // current size, without going through the sensor list.
        Intent intent = new Intent(app, WheelSizeActivity.class)
                .putExtra("co.alreza.app.EXTRA_DEVICE_MACADDRESS", CSC).putExtra("co.alreza.app.EXTRA_WHEEL_SIZE", 2096);
        Activity wheel = Robolectric.buildActivity(WheelSizeActivity.class, intent).setup().get();

        wheel.findViewById(R.id.llCustomWheelSize).performClick();
        ((TextView) wheel.findViewById(R.id.etCustomWheelSize)).setText("2150");
        // Leaving with back is what must save the typed 2150 in place of 2096.
        wheel.onBackPressed();

        assertEquals(2150, (int) VDDbHelper.getCadenceDetailDao().load(CSC).getWheelSize());
    }

    /** Profile tab, its settings menu, then the "Sensors" row. */
    private Activity openSensors(Activity dashboard) {
        ((View) dashboard.findViewById(R.id.img_profile).getParent()).performClick();
        AppLaunch.idle();
        shadowOf(dashboard).clickMenuItem(R.id.menu_item_setting);
        Activity settings = AppLaunch.follow(dashboard);
        settings.findViewById(R.id.common_setting_sensors).performClick();
        Activity sensors = AppLaunch.follow(settings);
        assertTrue(sensors instanceof SensorActivity);
        return sensors;
    }

    /** The sensor at the address answers the connect: battery and its measurement service, connected. */
    private BluetoothGattCharacteristic sensorConnects(String address, MGPeripheralApi sensor, String service, String characteristic, int battery) throws Exception {
        // Needs the GATT the app already opened for the address; get(0) fails if the connect never
        // started.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts().get(0);
        // A battery service 0x180F with a readable level characteristic 0x2A19, so the app can
        // read the given battery percentage.
        BluetoothGattService batteryService = new BluetoothGattService(uuid("180f"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(uuid("2a19"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        level.setValue(new byte[]{(byte) battery});
        batteryService.addCharacteristic(level);
        shadowOf(gatt).addDiscoverableService(batteryService);
        BluetoothGattService measuring = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The measurement characteristic notifies and has a writable 0x2902 configuration
        // descriptor, so the app can turn on notifications for it.
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(uuid(characteristic), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        measuring.addCharacteristic(measurement);
        shadowOf(gatt).addDiscoverableService(measuring);
        shadowOf(gatt).allowCharacteristicNotification(measurement);
        // The device is also listed as connected with the Bluetooth manager before the connection
        // change is reported.
        shadowOf((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, adapter.getRemoteDevice(address));
        shadowOf(adapter.getRemoteDevice(address)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Waits until the sensor object reports ready, after its threads have run through
        // discovery and setup.
        AppLaunch.waitUntil(() -> settled() && sensor.isReady());
        return measurement;
    }

    /** The sensor at the address notifies a new value of its measurement. */
    private void measures(String address, BluetoothGattCharacteristic measurement, int... bytes) {
        // Each int is cut to its low 8 bits, so callers can write values such as 0x03 or 72
        // without casts.
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        measurement.setValue(value);
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts().get(0);
        // Calls the app's GATT callback directly, as a notification for the characteristic would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
    }

    /** The sensor's own threads time their steps on the clock that the main looper advances: one second on, all run. */
    private static boolean settled() {
        // One second on the main looper's clock first, then every live looper is idled, so timed
        // steps that are now due get run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) { // loopers of earlier tests' apps have ended
                shadowOf(looper).idle();
            }
        }
        // Always true, so it can be chained in front of a waitUntil condition and run again on
        // each check.
        return true;
    }

    /**
     * Expands a 16-bit Bluetooth UUID onto the standard base UUID: "180f" becomes
     * 0000180f-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Lays the list out at a fixed 1080 x 2000 so its items exist, then returns the view at the
     * position, or null if it has not been laid out.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
