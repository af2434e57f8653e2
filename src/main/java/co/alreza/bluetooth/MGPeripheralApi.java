package co.alreza.bluetooth;

import java.util.List;

/**
 * Operations one peripheral exposes: a single linked device, attribute listeners and a battery
 * read.
 */
public interface MGPeripheralApi {
    /**
     * Stores a value read back through getRssi. It does not trigger a radio read.
     */
    void setRssi(int rssi);

    /**
     * Register a listener for attribute updates from this peripheral
     *
     */
    void addAttributeListener(AttributeListener attributeListener);

    /**
     * Unregister a listener for attribute updates
     *
     */
    void removeAttributeListener(AttributeListener attributeListener);

    /**
     * Attempt disconnection to the connected peripheral and its underlying Bluetooth device, if
     * there is one.
     */
    void disconnect(String address);

    /**
     * Initiate a connection to a peripheral, giving it a list of MAC addresses.
     *
     * @param addresses Specific peripheral addresses to attempt to connect to/use.
     * @param timeout Time in milliseconds before timing out connection attempts, or 0 for none.
     */
    void connect(List<String> addresses, int timeout);

    /**
     * Is the underlying Bluetooth connection of the connected address in the connected state?
     */
    boolean isConnected();

    /**
     * Get the GATT connection state. See {@link android.bluetooth.BluetoothProfile}
     */
    int getConnectionState();

    /**
     * Is the peripheral ready to send or receive data? This is a combination of the Bluetooth
     * connection state and the device having finished its setup.
     */
    boolean isReady();

    /**
     * Initialize the process to read the battery level from the peripheral's
     * underlying Bluetooth device.
     */
    void readBatteryLevel();

    /**
     * Returns null when no device is currently linked.
     */
    String getConnectedAddress();
}
