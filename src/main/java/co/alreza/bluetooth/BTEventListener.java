package co.alreza.bluetooth;

/**
 * Adapter, scan and peripheral events. Listeners register through BTCore.registerListener.
 */
public interface BTEventListener {
    public void onAdapterStateChanged(int newState);

    /** Services discovered and the peripheral's own setup done: it is ready. */
    public void onPeripheralConnected(MGPeripheral peripheral);

    /** A remote RSSI read finished with this value. */
    public void onPeripheralStateChanged(MGPeripheral peripheral, int newState);

    public void onPeripheralFound(MGPeripheral peripheral, AdvertisingData data, int rssi);

    /** The link to the address in data is up. */
    public void onPeripheralDataReceived(MGPeripheral peripheral, String data);

    /** The link to the address in data went down; result is the GATT status. */
    public void onPeripheralDataWritten(MGPeripheral peripheral, String data, int result);

    /** The connection attempt to the address in error timed out. */
    public void onPeripheralError(MGPeripheral peripheral, String error);

    public void onScanStopped();
}
