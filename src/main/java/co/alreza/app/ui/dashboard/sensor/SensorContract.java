/*
 * Declares the two sides of the sensor screen. The presenter starts and stops scans, tracks found
 * devices by list position and address, and selects, connects, saves, clears or disconnects them.
 * The view is told when a scan starts, when a state changes, and when a device is found or
 * updated, together with its signal strength.
 */
package co.alreza.app.ui.dashboard.sensor;

import co.alreza.app.model.container.SensorDevice;
import co.alreza.app.ui.base.BasePresenter;
import co.alreza.bluetooth.MGPeripheralApi;

import java.util.List;

public class SensorContract {
    public interface View {
        void onScanStarted();

        void onStateChanged(int state_on);

        void onDeviceFound(SensorDevice sensorDevice, int rssi);

        void onDeviceUpdated(SensorDevice sensorDevice, int rssi);
    }

    public interface Presenter extends BasePresenter {
        void startScan();

        void stopScan();

        List<SensorDevice> getDevices();

        void selectDevice(int position);

        Integer getDeviceIndex(String address);

        void connectSelected();

        void refreshDevices();

        void saveDevices();

        void clearDevices();

        void disconnect();

        MGPeripheralApi getPeripheral(int position);
    }
}
