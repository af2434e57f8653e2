package co.alreza.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import co.alreza.bluetooth.command.AttributeValue;
import co.alreza.bluetooth.command.battery_service.BatteryLevelCommand;
import co.alreza.bluetooth.command.feature.AttributeType;
import co.alreza.bluetooth.dao.DBManager;
import co.alreza.bluetooth.util.UtilLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements the lower level Bluetooth operations for a single peripheral.
 *
 * Built off the BTCore singleton.
 *
 * Connections are opened and closed through BTCore by MAC address. GATT callbacks are passed on to
 * the registered commands, and connection events are passed on to BTCore's event listeners.
 *
 */
public abstract class MGPeripheral
        extends BluetoothGattCallback
        implements MGPeripheralApi {

    /** Service UUIDs. */
    public static final UUID firstServiceUuid = UUID.fromString("00001a2b-0000-1000-8000-00805f9b34fb");
    /**
     * Together with the UUID above, these are 16-bit short UUIDs expanded on the standard
     * Bluetooth base UUID.
     */
    public static final UUID secondServiceUuid = UUID.fromString("00003a4d-0000-1000-8000-00805f9b34fb");
    public static final UUID thirdServiceUuid = UUID.fromString("00004c2d-0000-1000-8000-00805f9b34fb");

    /** The handler used for callbacks to our listeners */
    protected Handler callbackHandler = new PeripheralHandler(this);

    /** The handler for short running background tasks */
    protected Handler shortTaskHandler;

    /** The handler used for long running background work */
    protected Handler longTaskHandler;

    /** Listeners for high level attribute updates */
    private Set<AttributeListener> attributeListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<AttributeListener, Boolean>());

    /** Main service UUIDs for our peripheral. */
    protected UUID[] serviceUuids;

    /**
     * Constructor
     */
    public MGPeripheral(){
        // Construct the handlers.
        HandlerThread shortThread = new HandlerThread("MGPeripheralShortTaskThread");
        // Each thread is started before getLooper is called, because getLooper returns null for a
        // thread that has not started.
        shortThread.start();
        shortTaskHandler = new Handler(shortThread.getLooper());
        HandlerThread longThread = new HandlerThread("MGPeripheralLongTaskThread");
        longThread.start();
        longTaskHandler = new Handler(longThread.getLooper());
    }

    /**
     * MAC address of the one device this peripheral is linked to. It is null when no device is
     * linked.
     */
    private String connectedAddress;

    /** Main BTCore class reference */
    private BTCore core = BTCore.getInstance();

    /** The database manager for the application. */
    protected DBManager dbManager = DBManager.getInstance();

    private int rssi;

    /**
     * Period in milliseconds for the repeating release message. Zero or less disables the loop.
     */
    private int reconnectInterval;

    /**
     * Addresses accumulate across connect calls. They leave only on disconnect or a connect
     * timeout, and reconnect retries whatever remains.
     */
    private Set<String> targetAddresses = new HashSet<>();

    @Override
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Only incremented here; nothing shown resets it.
     */
    private int reconnectCount;

    /**
     * Initiate a connection to a peripheral, giving it a list of MAC addresses. The addresses are
     * added to the target addresses, a current connection is closed, and a connection to each
     * address is started through BTCore.
     *
     * @param targetAddresses Specific peripheral addresses to attempt to connect to/use.
     * @param timeout Time in milliseconds before timing out connection attempts, or 0 for none.
     */
    @Override
    public void connect(List<String> targetAddresses, int timeout) {
        // A null list changes nothing. An empty list still drops the current link but starts no
        // new attempt.
        if (targetAddresses == null) {
            return;
        }

        for (String targetAddress: targetAddresses) {
            if (!this.targetAddresses.contains(targetAddress)) {
                this.targetAddresses.add(targetAddress);
                UtilLog.logDebug("Add TargetAddresses count " + this.targetAddresses.size());
            }
        }

        // Only one connection at any time
        if (isConnected()) {
            // This only requests the disconnect. connectedAddress stays set until the disconnect
            // callback clears it.
            BTCore.getInstance().disconnect(connectedAddress);
        }

        UtilLog.logDebug("connect TargetAddresses count " + this.targetAddresses.size());

        // Only the addresses passed in are attempted. Earlier targets are retried only through
        // reconnect.
        for (String address : targetAddresses) {
            UtilLog.logDebug(String.format("connect, deviceName: %s, address: %s",
                    BTCore.getInstance().getDeviceName(address), address));
            core.connect(address, this, false);
            if (timeout > 0) {
                // Message 0: connection timeout
                Message message = callbackHandler.obtainMessage(0, address);
                // Each address gets its own delayed timeout message. A timeout of zero or less
                // queues none.
                callbackHandler.sendMessageDelayed(message, timeout);
            }
        }
    }

    @Override
    public void disconnect(String address) {
        if (address == null) {
            return;
        }

        BTCore.getInstance().disconnect(address);

        // Forgetting the address keeps reconnect from retrying it.
        targetAddresses.remove(address);

        BluetoothGatt gatt = BTCore.getInstance().getGatt(address);
        BTCore.getInstance().closeGatt(gatt);

        // Disconnecting a pending target leaves the cached address of the real link untouched.
        if (address.equals(connectedAddress)) {
            connectedAddress = null;
        }
    }

    /**
     * Is the underlying Bluetooth connection of the connected address in the connected state?
     *
     */
    @Override
    public boolean isConnected() {
        return core.getConnectionState(connectedAddress) == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public int getConnectionState() {
        return core.getConnectionState(connectedAddress);
    }

    /**
     * Is the peripheral ready to send or receive data?
     */
    private boolean ready;

    @Override
    public boolean isReady(){
        // Both conditions are required: a live link, and setup that finished after service
        // discovery.
        boolean ready = isConnected() && this.ready;
        if(!ready){
            UtilLog.logDebug("Device is not ready.");
        }
        return ready;
    }

    @Override
    public void addAttributeListener(AttributeListener attributeListener){
        attributeListeners.add(attributeListener);
    }

    @Override
    public void removeAttributeListener(AttributeListener attributeListener){
        attributeListeners.remove(attributeListener);
    }

    @Override
    public void readBatteryLevel(){
        // Posted so the caller never runs the GATT command on its own thread.
        shortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read the battery level characteristic
                new BatteryLevelCommand(MGPeripheral.this).register();
            }
        });
    }

    @Override
    public String getConnectedAddress() {
        return connectedAddress;
    }

    /** Main service UUIDs of this peripheral. */
    UUID[] getServiceUuids() {
        return serviceUuids;
    }

    /**
     * Keyed by characteristic UUID, so each characteristic has at most one command. A later put
     * replaces the earlier one.
     */
    private ConcurrentMap<UUID, BTCommand> commands = new ConcurrentHashMap<UUID, BTCommand>();

    public Map<UUID, BTCommand> getCommands(){
        return commands;
    }

    /**
     * Fair lock: waiting threads acquire it in arrival order.
     */
    private Lock lock = new ReentrantLock(true);

    public Lock getLock() {
        return lock;
    }

    // // PERIPHERAL HELPER FUNCTIONS ///////////////////////////////////////////////////////////////

    /** Dispatch an attribute change to listeners */
    public void dispatchAttribute(final AttributeType attributeType,
                                  final AttributeValue attributeValue){
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // The set is backed by a ConcurrentHashMap, so listeners may add or remove
                // themselves during this loop without a ConcurrentModificationException.
                for (AttributeListener attributeListener: attributeListeners){
                    attributeListener.onAttributeChanged(MGPeripheral.this, attributeType, attributeValue);
                }
            }
        });
    }

    /**
     * Let this peripheral know that the connection attempt taking place in BTCore has timed out.
     *
     */
    void handleConnectTimeout(final String address) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BTEventListener listener: core.listeners){
                    listener.onPeripheralError(MGPeripheral.this, address);
                }
            }
        });

        // The disconnect runs at once, while the listener callbacks are only queued, so listeners
        // hear of the timeout after the disconnect was requested.
        core.disconnect(address);
    }

    /**
     * Perform a read on a characteristic in the Bluetooth GATT profile of a device to which this
     * peripheral is connected.
     *
     */
    boolean readCharacteristic(String address,
                                       UUID serviceUUID,
                                       UUID characteristicUUID) {
        return core.readCharacteristic(address, serviceUUID, characteristicUUID);
    }

    /**
     * Switch on notifications of a characteristic in the Bluetooth GATT profile of a device to
     * which this peripheral is connected, by writing its client configuration descriptor.
     *
     */
    boolean writeCharacteristic(String address, UUID serviceUUID,
                                        UUID characteristicUUID) {
        return core.enableNotification(address, serviceUUID, characteristicUUID);
    }

    // // BLUETOOTH CONNECTION CALLBACK FUNCTIONS ///////////////////////////////////////////////////

    /**
     * Function for sub-classes to perform setup/initialization work on this peripheral. Called
     * when the underlying Bluetooth GATT profile is ready to accept commands.
     *
     */
    protected void onDeviceReady() {
    }

    /**
     * Delays two seconds to give the GATT profile a bit of time before issuing further commands.
     * Sets the data ready flag to true.
     *
     */
    private void scheduleDeviceReady() {
        // Order matters here. Subclass setup runs while ready is still false, and listeners are
        // told only after the flag is set.
        shortTaskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDeviceReady();
                ready = true;
                UtilLog.logDebug("deviceReady");
                notifyDeviceReady();
            }
        }, 2000);
    }

    /**
     * Called when the GATT connection state changes to connected. If no other device is connected
     * yet, its address is cached and service discovery is started.
     *
     */
    protected void onPeripheralConnect(final BluetoothGatt gatt) {

        UtilLog.logDebug(String.format("onPeripheralConnect, deviceName: %s, address: %s",
                gatt.getDevice().getName(),
                gatt.getDevice().getAddress()));

        callbackHandler.removeMessages(0, gatt.getDevice().getAddress());

        // Only one link at a time. A second device that connects while an address is cached is
        // dropped, and discovery never starts for it.
        if (connectedAddress != null) {
            // Only one connection at any time
            BTCore.getInstance().disconnect(gatt.getDevice().getAddress());
            UtilLog.logDebug(String.format("Already has connected device %s," +
                    " disconnect %s", core.getGatt(connectedAddress).getDevice().getName(),
                    gatt.getDevice().getName()));
            return;
        }

        // Cache the address of the peripheral
        connectedAddress = gatt.getDevice().getAddress();
        UtilLog.logDebug(String.format("Set connected Address: %s %s",
                gatt.getDevice().getName(),

                gatt.getDevice().getAddress()));

        // Ready is cleared here and set again only after discovery succeeds and the two-second
        // delay passes.
        gatt.discoverServices();
        ready = false;

        // Sent without delay, so the first release happens at once. The handler then reschedules
        // itself.
        if (reconnectInterval > 0) {
            // Message 2: periodic release of the device
            callbackHandler.sendEmptyMessage(2);
        }

        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BTEventListener listener: core.listeners) {
                    listener.onPeripheralDataReceived(MGPeripheral.this, gatt.getDevice().getAddress());
                }
            }
        });
    }

    /**
     * Called when the GATT connection state changes to disconnected.
     *
     */
    protected void onPeripheralDisconnect(final BluetoothGatt gatt, final int disconnectReason) {
        UtilLog.logDebug("onPeripheralDisconnect " + gatt.getDevice().getName());

        // The check stops a rejected second device from clearing the address of the link actually
        // in use.
        if (gatt.getDevice().getAddress().equals(connectedAddress)) {
            connectedAddress = null;
        }
        core.closeGatt(gatt);

        // Stops the release loop so it does not run without a linked device.
        callbackHandler.removeMessages(2);

        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BTEventListener listener: core.listeners) {
                    listener.onPeripheralDataWritten(MGPeripheral.this, gatt.getDevice().getAddress(), disconnectReason);
                }
            }
        });
    }

    private void releaseDevice() {
        core.disconnect(connectedAddress);
    }

    /**
     * Notify listeners that a device is ready.
     *
     */
    private final void notifyDeviceReady() {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BTEventListener listener: core.listeners) {
                    listener.onPeripheralConnected(MGPeripheral.this);
                }
            }
        });
    }

    void reconnect() {
        UtilLog.logDebug("reconnect " + this.getClass().getSimpleName());
        // Passes a snapshot of the set with timeout 0, so a reconnect attempt never times out.
        connect(new ArrayList<String>(targetAddresses), 0);
        reconnectCount++;
    }

    // // BLUETOOTH CALLBACK OVERRIDES ///////////////////////////////////////////////////////////////

    @Override
    public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
        // Failed reads are dropped silently, and the stored rssi field is not updated here.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (BTEventListener listener : core.listeners) {
                        listener.onPeripheralStateChanged(MGPeripheral.this, rssi);
                    }
                }
            });
        }
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt,
                                        final int oldState,
                                        final int newState) {
        UtilLog.logDebug(String.format("%s onConnectionStateChange old state: %d," +
                " newState: %d", gatt.getDevice().getName(), oldState, newState));

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            onPeripheralConnect(gatt);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Android passes the GATT status as the second argument, whatever its name here. It is
            // forwarded as the disconnect reason.
            onPeripheralDisconnect(gatt, oldState);
        }
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic,
                                     int status){
        // A command must be registered under the characteristic UUID before any operation on it.
        // Otherwise get returns null and this call throws.
        commands.get(characteristic.getUuid()).onCharacteristicReadResult(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic,
                                      int status){
        commands.get(characteristic.getUuid()).onCharacteristicWriteResult(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        commands.get(characteristic.getUuid()).onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        UtilLog.logDebug("onDescriptorRead");
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Looked up by the UUID of the descriptor's characteristic, not the descriptor's own UUID.
        commands.get(descriptor.getCharacteristic().getUuid()).onDescriptorWriteResult(gatt, descriptor, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        UtilLog.logDebug("onMtuChanged");
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            UtilLog.logDebug("onServicesDiscovered");
            // Only success leads to ready. On failure the link is dropped and ready stays false.
            scheduleDeviceReady();
        } else {
            UtilLog.logError(String.format("onServicesDiscovered fail received status: %d, disconnect", status));
            core.disconnect(gatt.getDevice().getAddress());
        }
    }

    /**
     * The handler is built with the no-argument constructor, so it binds to the looper of the
     * thread constructing the peripheral, and that thread must have one. The weak reference keeps
     * queued delayed messages from holding the peripheral alive. Messages for a collected
     * peripheral are ignored.
     */
    private static class PeripheralHandler extends Handler {
        private final WeakReference<MGPeripheral> peripheral;

        public PeripheralHandler(MGPeripheral object) {
            peripheral = new WeakReference<>(object);
        }

        @Override
        public void handleMessage(Message msg) {
            MGPeripheral mgPeripheral = peripheral.get();
            if (mgPeripheral != null) {
                switch (msg.what) {
                    case 0: // connection timeout
                        String address = (String) msg.obj;
                        UtilLog.logDebug("Connect timeout " + address);
                        // Removing the timed-out address keeps reconnect from retrying it.
                        mgPeripheral.targetAddresses.remove(address);
                        UtilLog.logDebug("timeout rm TargetAddresses count " + mgPeripheral.targetAddresses.size());


                        mgPeripheral.handleConnectTimeout(address);
                        break;

                    case 2: // periodic release of the device
                        mgPeripheral.releaseDevice();

                        // The loop runs only while the interval is positive. Disconnect cancels
                        // the pending message.
                        if (mgPeripheral.reconnectInterval > 0) {
                            mgPeripheral.callbackHandler.sendEmptyMessageDelayed(2,
                                    mgPeripheral.reconnectInterval);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Type of Devices that this peripheral is capable to hold
     */
    public enum DeviceType {
        /**
         * Each constant carries an explicit int through getValue, independent of declaration
         * order.
         */
        UNKNOWN (0),
        ENERGY_CAPSULE (1),
        HEART_RATE (2),
        CYCLE_SPEED_CADENCE (3),
        BIKE_COMPUTER (4),
        CYCLE_POWER (5),
        POWER_WATCH (6),
        PANOCOMP_X (7);

        private final int value;

        private DeviceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Checks an advertisement to determine if this peripheral can connect to and use the
     * associated device. Accepts every device by default.
     *
     */
    protected boolean acceptAdvertisement(BluetoothDevice device, AdvertisingData advertisingData) {
        // Subclasses override this to limit which advertised devices they accept.
        return true;
    }
}
