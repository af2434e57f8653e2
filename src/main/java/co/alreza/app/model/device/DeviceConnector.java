/*
 * Reconnects the Bluetooth sensors whose devices are saved in the database, for speed/cadence and
 * heart-rate sensors. start() builds the single instance and takes one peripheral API from each
 * sensor class. It asks each idle API to connect to the saved MAC addresses of its type, then
 * turns on auto-connect. Later calls to start() find the instance already set and do nothing.
 */
package co.alreza.app.model.device;

import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.dao.Device;
import co.alreza.app.model.dao.DeviceDao;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.bluetooth.BTCore;
import co.alreza.bluetooth.MGPeripheral;
import co.alreza.bluetooth.MGPeripheralApi;
import co.alreza.bluetooth.cycling_speed_cadence.SpeedCadenceSensor;
import co.alreza.bluetooth.heart_rate.HeartRateSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class connects the sensors whose devices are recorded in the database.
 */

public class DeviceConnector {
    /**
     * Set once by start() and never cleared, which makes start() run its work a single time.
     */
    private static DeviceConnector instance;
    private final String logTag = "DeviceConnector";
    private MGPeripheralApi speedCadenceApi;
    private MGPeripheralApi heartRateApi;

    private DeviceConnector() {

    }

    public static void start() {
        if (instance == null) {
            instance = new DeviceConnector();
            instance.speedCadenceApi = SpeedCadenceSensor.scheduleDeviceReady();
            instance.heartRateApi = HeartRateSensor.scheduleDeviceReady();
            instance.connectSavedDevices();
            // Auto-connect is switched on only after the connect requests are queued.
            BTCore.getInstance().setAutoConnect(true);
        }
    }

    private void connectSavedDevices() {
        // An empty device table or no current user queues no connection, though start() still
        // switches auto-connect on afterwards.
        if (VDDbHelper.getDeviceDao().count() == 0) {
            return;
        }
        User user = User.currentUser();
        if (user == null) {
            return;
        }
        VDLog.logDebug(logTag, "checkAndConnectDevice");
        connectDevicesOfType(speedCadenceApi, MGPeripheral.DeviceType.CYCLE_SPEED_CADENCE);
        connectDevicesOfType(heartRateApi, MGPeripheral.DeviceType.HEART_RATE);
    }

    private void connectDevicesOfType(MGPeripheralApi api, MGPeripheral.DeviceType type) {
        // Only an API whose connection state is 0 is given addresses; an API in any other state is
        // left untouched.
        if (api.getConnectionState() == 0) {
            List<Device> devices = VDDbHelper.getDeviceDao().queryBuilder().where(DeviceDao.Properties.typeProperty.eq(type.getValue())).list();
            List<String> addrs = new ArrayList<>();
            for (Device d : devices) {
                addrs.add(d.getMacAddress());
            }
            // All saved addresses of this type go in one call; if none of this type are saved, the
            // list is empty.
            api.connect(addrs, 0);
        }
    }
}
