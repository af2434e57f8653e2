/*
 * Singleton wrapper over the Bluetooth adapter, and init must run before getInstance returns
 * anything. It keeps one GATT handle per device address, a set of known peripherals and a set of
 * event listeners. Scanning runs through onLeScan: each advertisement is parsed, its service UUIDs
 * are matched against the scan's peripherals, and accepted matches go to listeners. A handler
 * drives two timed jobs: message 0 retries connections every 15 seconds, and message 1 ends a scan
 * after its timeout. When the adapter turns off, every peripheral is disconnected and every handle
 * closed.
 */
package co.alreza.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import co.alreza.bluetooth.dao.DBManager;
import co.alreza.bluetooth.util.UtilLog;

import static co.alreza.bluetooth.util.UtilLog.logDebug;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class BTCore implements BluetoothAdapter.LeScanCallback {

    private final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Set once by init; getInstance returns null before that.
     */
    private static BTCore instance;
    /**
     * Every peripheral that has asked to connect; autoConnect and resetPeripherals iterate over
     * it.
     */
    private Set<MGPeripheral> peripherals = Collections.newSetFromMap(new ConcurrentHashMap<MGPeripheral, Boolean>());
    /**
     * Devices already reported in the current scan when duplicates are filtered.
     */
    private Set<BluetoothDevice> scannedDevices = Collections.newSetFromMap(new ConcurrentHashMap<BluetoothDevice, Boolean>());
    /**
     * One GATT handle per device address; connect fills it and closeGatt empties it.
     */
    private ConcurrentMap<String, BluetoothGatt> gattMap = new ConcurrentHashMap<>();
    private DBManager dbManager;
    private boolean filterDuplicates;
    /**
     * The peripherals an advertisement must match; set by startScan and read by onLeScan.
     */
    private List<MGPeripheral> scanPeripherals;
    private BluetoothManager bluetoothManager;
    /**
     * Handles message 0 (the repeating auto-connect) and message 1 (the scan timeout).
     */
    private Handler handler;
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    Set<BTEventListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<BTEventListener, Boolean>());

    private BTCore() {
    }

    /**
     * Only the first call does anything; later calls, even with another context, keep the first
     * setup. It also starts BTService, whose destruction closes all GATT handles.
     */
    public static void init(Context context) {
        if (instance == null) {
            DBManager.init(context);
            instance = new BTCore();
            instance.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            instance.bluetoothAdapter = instance.bluetoothManager.getAdapter();
            context.startService(new Intent(context, BTService.class));
            instance.context = context;
            // Each state the adapter moves to, as the system broadcasts it, reaches
            // onAdapterStateChanged.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    instance.onAdapterStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
                }
            }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            instance.dbManager = DBManager.getInstance();
            instance.handler = new BTCoreHandler(instance);
            // Logging follows the app's debuggable flag.
            UtilLog.enabled = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
    }

    public static BTCore getInstance() {
        return instance;
    }

    public void registerListener(BTEventListener listener) {
        logDebug("registerBTEventListener: " + listener.getClass().getSimpleName());
        listeners.add(listener);
    }

    public void unregisterListener(BTEventListener listener) {
        logDebug("unregisterBTEventListener: " + listener.getClass().getSimpleName());
        listeners.remove(listener);
    }

    /**
     * Returns false, with a toast, when Bluetooth is off. Any earlier scan's pending timeout is
     * cancelled. A positive timeout in milliseconds schedules message 1, which stops the scan and
     * notifies listeners; zero or less leaves the scan running until stopScan.
     */
    public boolean startScan(List<MGPeripheral> peripherals, boolean filterDuplicates,
                             int timeout) {

        if (!isBluetoothEnabled()) {
            Toast.makeText(context, context.getString(R.string.please_turn_on_bluebooth), Toast.LENGTH_LONG).show();
            return false;
        }

        this.filterDuplicates = filterDuplicates;
        // Cleared for each scan, so filtering only suppresses repeats within a single scan.
        this.scannedDevices.clear();
        scanPeripherals = peripherals;
        handler.removeMessages(1);
        if (timeout > 0) {
            handler.sendEmptyMessageDelayed(1, timeout);
        }

        logDebug("Scan");
        return bluetoothAdapter.startLeScan(this);
    }

    public void stopScan() {
        if (!isBluetoothEnabled()) {
            return;
        }
        handler.removeMessages(1);
        bluetoothAdapter.stopLeScan(this);
        logDebug("stopScan");
    }

    BluetoothGatt getGatt(String address) {
        return gattMap.get(address);
    }

    /**
     * The handle is removed from the map before it is closed, so connect never reuses a closed
     * handle.
     */
    void closeGatt(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        gattMap.remove(gatt.getDevice().getAddress());
        gatt.close();
        logDebug(String.format("close gatt, deviceName: %s, address: %s",
                gatt.getDevice().getName(), gatt.getDevice().getAddress()));
    }

    String getDeviceName(String address) {
        BluetoothGatt gatt = getGatt(address);
        if (gatt != null) {
            return gatt.getDevice().getName();
        }
        return null;
    }

    /**
     * gattCallback must be an MGPeripheral, or the cast throws. The peripheral is recorded even
     * when Bluetooth is off, so autoConnect can retry it later. An existing handle for the address
     * is reconnected rather than replaced; a new one is stored only if connectGatt returned one.
     */
    void connect(String address, BluetoothGattCallback gattCallback, boolean autoConnect) {
        peripherals.add((MGPeripheral) gattCallback);

        if (!isBluetoothEnabled()) {
            return;
        }
        bluetoothAdapter.cancelDiscovery();

        if (gattMap.containsKey(address)) {
            BluetoothGatt gatt = gattMap.get(address);
            if (gatt != null) {
                gatt.connect();
                logDebug("use old gatt: " + gatt);
                return;
            }
        }

        BluetoothGatt gatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(context, autoConnect, gattCallback);
        if (gatt != null) {
            gattMap.put(address, gatt);
        }
        logDebug("Create new gatt");
    }

    /**
     * Only requests disconnection; the handle stays in the map for reuse until closeGatt.
     */
    void disconnect(String address) {
        if (!isBluetoothEnabled() || address == null) {
            return;
        }

        BluetoothGatt gatt = gattMap.get(address);
        if (gatt != null) {
            logDebug("disconnect: " + address);
            gatt.disconnect();
        }
    }

    void resetPeripherals() {
        for (MGPeripheral peripheral : peripherals) {
            peripheral.disconnect(peripheral.getConnectedAddress());
        }
    }

    public void closeAllGatt() {
        logDebug("closeAllGatt count: " + gattMap.size());
        // Iterates over a copy, because closeGatt removes entries from the map.
        for (BluetoothGatt gatt : new ArrayList<>(gattMap.values())) {
            closeGatt(gatt);
        }
    }

    void readRssi(String address) {
        if (address != null && gattMap.containsKey(address)) {
            gattMap.get(address).readRemoteRssi();
        }
    }

    /**
     * A null address or Bluetooth being off reports STATE_DISCONNECTED without asking the system.
     */
    public int getConnectionState(String address) {
        if (address == null || !isBluetoothEnabled()) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        return bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
    }

    /**
     * Returns true only when every step is accepted: notifications are enabled locally, then the
     * enable value is written to the characteristic's 00002902 descriptor. True means the
     * descriptor write has started; its outcome arrives later through the GATT callback.
     */
    boolean enableNotification(String peripheralAddress, UUID serviceUuid, UUID charaUuid) {
        BluetoothGattCharacteristic uartThroughput = findCharacteristic(peripheralAddress, serviceUuid, charaUuid);
        if (null == uartThroughput) {
            return false;
        }

        BluetoothGatt gatt = gattMap.get(peripheralAddress);
        if (!gatt.setCharacteristicNotification(uartThroughput, true)) {
            return false;
        }

        BluetoothGattDescriptor descriptor = uartThroughput.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor == null) {
            return false;
        }

        if (!descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }

        if (!gatt.writeDescriptor(descriptor)) {
            return false;
        }
        return true;
    }

    /**
     * Returns false when the address, handle, service or characteristic is missing. Otherwise true
     * means the read has started.
     */
    boolean readCharacteristic(String address, UUID serviceUuid, UUID charaUuid) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(address, serviceUuid, charaUuid);
        if (null == characteristic) {
            return false;
        }

        return gattMap.get(address).readCharacteristic(characteristic);
    }

    /**
     * Each lookup step returns null on a miss.
     */
    BluetoothGattCharacteristic findCharacteristic(String peripheralAddress, UUID serviceUuid, UUID charaUuid) {
        if (null == peripheralAddress) {
            return null;
        }

        BluetoothGatt gatt = gattMap.get(peripheralAddress);
        if (null == gatt) {
            return null;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (null == service) {
            return null;
        }

        return service.getCharacteristic(charaUuid);
    }

    /**
     * A listener report is made for each advertised UUID and scan peripheral whose service UUIDs
     * match, when that peripheral accepts the advertisement. With filtering on, a device seen
     * before makes the whole callback return, so at most one report per device is made per scan.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        AdvertisingData data = parseAdvertisingData(scanRecord);
        // The system's device name wins; the advertised local name is used only when it is null.
        data.name = (device.getName() == null) ? data.name : device.getName();
        data.address = device.getAddress();

        for (UUID uuid : data.uuids) {
            for (MGPeripheral peripheral : scanPeripherals) {
                UUID mgUUID[] = peripheral.getServiceUuids();
                for (UUID guid : mgUUID) {
                    if (uuid.equals(guid)) {

                        if (peripheral.acceptAdvertisement(device, data)) {
                            if (filterDuplicates) {
                                if (scannedDevices.contains(device)) {
                                    return;
                                }
                                this.scannedDevices.add(device);
                            }

                            logDebug(String.format("Found device name: %s, address: %s", device.getName(), device.getAddress()));

                            for (BTEventListener listener : listeners) {
                                listener.onPeripheralFound(peripheral, data, rssi);
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Turning off disconnects every peripheral and closes all handles. Listeners hear every state,
     * including ones not listed here.
     */
    void onAdapterStateChanged(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                logDebug("Bluetooth off");
                resetPeripherals();
                closeAllGatt();
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                logDebug("Turning Bluetooth off...");
                break;
            case BluetoothAdapter.STATE_ON:
                logDebug("Bluetooth on");
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                logDebug("Turning Bluetooth on...");
                break;
        }

        for (BTEventListener listener : listeners) {
            listener.onAdapterStateChanged(state);
        }
    }

    /**
     * Each enable cancels the pending message first, so repeated calls keep a single chain. The
     * first attempt comes 15 seconds later.
     */
    public void setAutoConnect(boolean auto) {
        logDebug("setAutoConnect: " + auto);
        if (auto) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 15000);
        } else {
            handler.removeMessages(0);
        }
    }

    /**
     * Reconnects each known peripheral that reports itself disconnected; the queried system state
     * is only logged.
     */
    void autoConnect() {
        if (isBluetoothEnabled()) {
            logDebug("autoConnect");
            for (MGPeripheral peripheral : peripherals) {
                int currentState = getConnectionState(peripheral.getConnectedAddress());
                logDebug(String.format("peripheral %s state: %d",
                        peripheral.getClass().getSimpleName(), currentState));
                if (!peripheral.isConnected()) {
                    peripheral.reconnect();
                }
            }
        }
    }

    void notifyScanTimeout() {
        for (BTEventListener listener : listeners) {
            listener.onScanStopped();
        }
    }

    /**
     * Walks length-type-data records, where each length byte covers the type byte and the data. A
     * zero length, or one that runs past the buffer's end, stops parsing. Example: bytes 03 03 0D
     * 18 give length 3 and type 0x03, and the two data bytes read little-endian as 0x180D,
     * producing 0000180d-0000-1000-8000-00805f9b34fb.
     */
    private AdvertisingData parseAdvertisingData(byte[] scanRecord) {

        AdvertisingData data = new AdvertisingData();
        List<UUID> uuidList = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        // At least a length byte, a type byte and one more byte must remain.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0 || length > buffer.remaining()) break;

            byte type = buffer.get();
            int fieldLength = length - 1;
            int fieldEnd = buffer.position() + fieldLength;

            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    while (fieldLength >= 2) {
                        uuidList.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        fieldLength -= 2;
                    }
                    break;

                case (byte)0x06: // Partial list of 128-bit UUIDs
                case (byte)0x07: // Complete list of 128-bit UUIDs
                    while (fieldLength >= 16) {
                        // The 16 bytes are little-endian, so the first eight read form the low
                        // half.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        uuidList.add(new UUID(msb, lsb));
                        fieldLength -= 16;
                    }
                    break;

                case (byte)(0x09): // Complete local name
                    byte sb[] = new byte[fieldLength];
                    buffer.get(sb);
                    try {
                        data.name = new String(sb, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;

                default: // skip
                    break;
            }
            // Jumping to the computed end skips the bytes of unknown types and any odd trailing
            // bytes of UUID lists.
            buffer.position(fieldEnd);
        }
        data.uuids = uuidList;
        return data;
    }

    private static class BTCoreHandler extends Handler {

        private final WeakReference<BTCore> coreRef;

        public BTCoreHandler(BTCore core) {
            coreRef = new WeakReference<>(core);
        }

        @Override
        public void handleMessage(Message msg) {
            final BTCore core = coreRef.get();
            if (core != null) {
                switch (msg.what) {
                    case 0:
                        core.autoConnect();
                        // Message 0 reschedules itself every 15 seconds until
                        // setAutoConnect(false) removes it.
                        core.handler.sendEmptyMessageDelayed(0, 15000);
                        break;
                    case 1:
                        logDebug("Scan time out");
                        core.stopScan();
                        core.notifyScanTimeout();
                        break;
                }
            }
        }
    }
}
