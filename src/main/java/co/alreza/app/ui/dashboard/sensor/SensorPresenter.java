/*
 * Backs the sensor list screen by holding the devices and relaying live sensor data to the view.
 * start creates the speed/cadence and heart rate handles and maps them by device type. The
 * fragment's lifecycle then registers and removes this object as Bluetooth event and attribute
 * listener. refreshDevices fills deviceList from the database, and that list is shared with the
 * fragment's adapter. Attribute callbacks find the matching entry by connected address, store the
 * reading in it and ask the view to update that row.
 */
package co.alreza.app.ui.dashboard.sensor;

import android.bluetooth.BluetoothAdapter;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.common.utils.WorkoutUtils;
import co.alreza.app.model.container.SensorDevice;
import co.alreza.app.model.dao.CadenceDetail;
import co.alreza.app.model.dao.CadenceDetailDao;
import co.alreza.app.model.dao.Device;
import co.alreza.app.model.dao.DeviceDao;
import co.alreza.bluetooth.AdvertisingData;
import co.alreza.bluetooth.AttributeListener;
import co.alreza.bluetooth.BTCore;
import co.alreza.bluetooth.BTEventListener;
import co.alreza.bluetooth.MGPeripheral;
import co.alreza.bluetooth.MGPeripheralApi;
import co.alreza.bluetooth.command.AttributeValue;
import co.alreza.bluetooth.command.feature.AttributeType;
import co.alreza.bluetooth.cycling_speed_cadence.SpeedCadenceSensor;
import co.alreza.bluetooth.heart_rate.HeartRateSensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorPresenter implements SensorContract.Presenter, AttributeListener, BTEventListener {
    private final String tag = "SensorFragment";

    @NonNull
    private SensorContract.View view;

    /**
     * The same list object the fragment's adapter reads for count and rows. It is changed in place
     * and never replaced.
     */
    private List<SensorDevice> deviceList;

    /**
     * Battery levels keyed by MAC address, filled from BATTERY_LEVEL attributes. Nothing here
     * removes an entry.
     */
    private Map<String, Integer> batteryLevels;

    /**
     * Keys are DeviceType values. The map is empty until start runs, so getPeripheral returns null
     * before then.
     */
    private SparseArray<MGPeripheralApi> peripheralsByType;

    // db cache
    private CadenceDetail cachedDetail;
    private MGPeripheralApi cscSensor;
    private MGPeripheralApi heartRateSensor;

    public SensorPresenter(@NonNull final SensorContract.View view) {
        deviceList = new ArrayList<>();
        batteryLevels = new HashMap<>();
        peripheralsByType = new SparseArray<>();
        this.view = view;
    }

    @Override
    public void start() {

        // Every other method that touches cscSensor or heartRateSensor needs these handles, so
        // start must run first.
        cscSensor = SpeedCadenceSensor.scheduleDeviceReady();
        heartRateSensor = HeartRateSensor.scheduleDeviceReady();

        // Save MGPeripheralApi in "map"
        peripheralsByType.put(MGPeripheral.DeviceType.CYCLE_SPEED_CADENCE.getValue(), cscSensor);
        peripheralsByType.put(MGPeripheral.DeviceType.HEART_RATE.getValue(), heartRateSensor);
    }

    @Override
    public void onPeripheralFound(final MGPeripheral peripheral, final AdvertisingData advertisingData, final int rssi) {
    }

    @Override
    public Integer getDeviceIndex(String macAddress) {
        // Returns the battery level stored for the address, or null if none has arrived.
        return batteryLevels.get(macAddress);
    }

    @Override
    public MGPeripheralApi getPeripheral(int type) {
        return peripheralsByType.get(type);
    }

    @Override
    public void startScan() {
        // Only ready sensors are asked. When a BATTERY_LEVEL attribute is delivered to
        // onAttributeChanged, it is stored per address.
        if (cscSensor.isReady()) {
            cscSensor.readBatteryLevel();
        }

        if (heartRateSensor.isReady()) {
            heartRateSensor.readBatteryLevel();
        }
    }

    @Override
    public void onScanStopped() {
    }

    @Override
    public void saveDevices() {
        // Emptying the list forces the next refreshDevices to rebuild every entry from the
        // database.
        deviceList.clear();
    }

    @Override
    public void refreshDevices() {
        // Ordered by type, then name, so rows of the same sensor kind sit together.
        List<Device> devices = VDDbHelper.getDeviceDao()
                .queryBuilder()
                .orderAsc(DeviceDao.Properties.typeProperty, DeviceDao.Properties.nameProperty)
                .list();

        if (devices != null && devices.size() > 0) {
            for (Device device : devices) {
                SensorDevice sensorDevice = new SensorDevice(device);
                if (device.getType() == MGPeripheral.DeviceType.CYCLE_SPEED_CADENCE.getValue()) {
                    // The wheel size from the cadence detail record is stored in the batteryLevel
                    // field, which the fragment shows and passes to WheelSizeActivity.
                    sensorDevice.setBatteryLevel(findCadenceDetail(device.getMacAddress()).getWheelSize());
                }

                // This check stops each onResume from appending the same saved devices again.
                if (!deviceList.contains(sensorDevice)) {
                    deviceList.add(sensorDevice);
                }
            }
            VDLog.logDebug(tag, "mDeviceList.size() = " + deviceList.size());
        }
        // Called even when the query returns nothing, so the view can show its empty state.
        this.view.onScanStarted();
    }

    @Override
    public List<SensorDevice> getDevices() {
        return deviceList;
    }

    @Override
    public void selectDevice(int position) {
        // The entry leaves the list before the fragment's notifyItemRemoved, keeping the adapter
        // count consistent. The database rows go next, and speed/cadence devices also lose their
        // cadence detail.
        SensorDevice sensorDevice = getDevices().get(position);
        getDevices().remove(position);
        getPeripheral(sensorDevice.getType()).disconnect(sensorDevice.getMacAddress());

        VDDbHelper.getDeviceDao().deleteByKey(sensorDevice.getMacAddress());
        if (sensorDevice.getType() == MGPeripheral.DeviceType.CYCLE_SPEED_CADENCE.getValue()) {
            VDDbHelper.getCadenceDetailDao().deleteByKey(sensorDevice.getMacAddress());
        }

        VDLog.logDebug(tag, "remove sensor " + sensorDevice.getName() + " position: " + position);
    }

    @Override
    public void onPeripheralDataReceived(MGPeripheral mgPeripheral, String s) {
        this.view.onScanStarted();
    }

    @Override
    public void onPeripheralDataWritten(MGPeripheral mgPeripheral, String macAddress, int errorCode) {
        VDLog.logDebug(tag, "onDeviceDisconnect: " + macAddress);
        this.view.onScanStarted();
    }

    @Override
    public void onPeripheralError(MGPeripheral mgPeripheral, String s) {
        this.view.onScanStarted();
    }

    @Override
    public void onPeripheralConnected(MGPeripheral sensor) {
        // Asks for battery levels again once a peripheral is ready.
        startScan();
    }

    @Override
    public void onAdapterStateChanged(final int newState) {
        // Only the final on and off states redraw the list; the turning-on and turning-off states
        // are ignored.
        if (newState == BluetoothAdapter.STATE_ON || newState == BluetoothAdapter.STATE_OFF) {
            this.view.onScanStarted();
        }
    }

    @Override
    public void onAttributeChanged(MGPeripheral peripheral, AttributeType attribute, AttributeValue value) {
        // A probe device with only the address set is used to locate the list entry through
        // indexOf. Readings from an address not in the list are dropped.
        SensorDevice device = new SensorDevice(new Device());
        device.setMacAddress(peripheral.getConnectedAddress());
        int index = deviceList.indexOf(device);
        if (index > -1) {
            device = deviceList.get(index);
            switch (attribute) {
                case BATTERY_LEVEL:
                    // The level is stored per address, then the row is rebound so updateSignal can
                    // show or hide the low battery marker.
                    int batteryLevel = value.toInt();
                    if (peripheral.getConnectedAddress() != null) {
                        batteryLevels.put(peripheral.getConnectedAddress(), batteryLevel);
                    }
                    this.view.onStateChanged(index);
                    break;
                case HEART_RATE_BPM:
                    device.setFirmwareVersion(value.toInt());
                    this.view.onDeviceUpdated(device, index);
                    break;
                case CRANK_REVOLUTION_RPM:
                    // Crank rpm is truncated into signalStrength, so 87.9 is stored as 87.
                    device.setSignalStrength((int) value.toDouble());
                    this.view.onDeviceFound(device, index);
                    break;
                case WHEEL_REVOLUTION_RPM:
                    // Speed is computed from wheel rpm and the wheel size held in batteryLevel.
                    device.setOffset(WorkoutUtils.calculateSpeed(value.toDouble(), device.getBatteryLevel()));
                    this.view.onDeviceFound(device, index);
                    break;
            }
        }
    }

    @Override
    public void stopScan() {
        // Registers for Bluetooth adapter events. clearDevices is its counterpart, and the
        // fragment calls the two from onStart and onStop.
        BTCore.getInstance().registerListener(this);
    }

    @Override
    public void connectSelected() {
        // Both sensors report attributes here until disconnect removes this listener again.
        heartRateSensor.addAttributeListener(this);
        cscSensor.addAttributeListener(this);
    }

    @Override
    public void clearDevices() {
        BTCore.getInstance().unregisterListener(this);
    }

    @Override
    public void disconnect() {
        heartRateSensor.removeAttributeListener(this);
        cscSensor.removeAttributeListener(this);
    }

    /**
     * A one-entry cache keyed by MAC address; the database is queried only when the address
     * differs. When the query finds no row, the previous cache entry is returned unchanged, and
     * that entry may be null.
     */
    private CadenceDetail findCadenceDetail(final String macAddress) {
        if (cachedDetail == null || !cachedDetail.getMacAddress().equals(macAddress)) {
            List<CadenceDetail> detailList = VDDbHelper.getCadenceDetailDao().queryBuilder()
                    .where(CadenceDetailDao.Properties.macAddress.eq(macAddress)).list();
            if (!detailList.isEmpty()) {
                cachedDetail = detailList.get(0);
            }
        }
        return cachedDetail;
    }

    @Override
    public void onPeripheralStateChanged(MGPeripheral peripheral, int state) {
    }
}
