package co.alreza.bluetooth;

/**
 * Adapter, scan and peripheral events. Listeners register through BTCore.registerListener.
 */
public interface BTEventListener {
    public void onAdapterStateChanged(int newState);

    public void onPeripheralConnected(MGPeripheral peripheral);

    public void onPeripheralStateChanged(MGPeripheral peripheral, int newState);

    public void onPeripheralFound(MGPeripheral peripheral, AdvertisingData data, int rssi);

    public void onPeripheralDataReceived(MGPeripheral peripheral, String data);

    public void onPeripheralDataWritten(MGPeripheral peripheral, String data, int result);

    public void onPeripheralError(MGPeripheral peripheral, String error);

    public void onScanStopped();
}
