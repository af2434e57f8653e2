/*
 * Runs one GATT operation as a blocking call. The caller takes the peripheral's lock and puts this
 * command in the peripheral's command map, keyed by characteristic UUID. It then starts a write or
 * read and waits up to five seconds on a fresh latch. The result callbacks record whether the
 * status was success and release the latch, and the waiting call returns that value. Subclasses
 * supply the service and characteristic UUIDs and override the empty hooks to handle read or
 * changed values.
 */
package co.alreza.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import static co.alreza.bluetooth.util.UtilLog.logDebug;
import static co.alreza.bluetooth.util.UtilLog.logError;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class BTCommand {
    protected final MGPeripheral peripheral;
    /**
     * Captured at construction, so the command keeps targeting this address even if the peripheral
     * later connects elsewhere.
     */
    protected String peripheralAddress;
    /**
     * Left null here. A subclass must set both UUIDs before execute or register, because
     * characteristicUuid keys the command map and both select the GATT characteristic.
     */
    protected UUID serviceUuid;
    protected UUID characteristicUuid;
    /**
     * Volatile, so each new latch written by the calling thread is seen by whichever thread calls
     * setResult.
     */
    private volatile CountDownLatch latch;
    private boolean result;

    public BTCommand(MGPeripheral peripheral) {
        this.peripheral = peripheral;
        this.peripheralAddress = peripheral.getConnectedAddress();
    }

    /**
     * Blocks the caller for up to five seconds. Returns false if the write cannot start, no reply
     * comes in time, the wait is interrupted, or the reply status is not success.
     */
    public boolean execute() {
        try {
            // Holding the lock across the whole wait means only one command using that lock is in
            // flight at a time.
            peripheral.getLock().lock();
            logDebug(String.format("====> read %s", this.getClass().getSimpleName()));
            // The command is registered and given a fresh latch before the request starts, so even
            // an immediate reply is routed here and releases this wait.
            peripheral.getCommands().put(characteristicUuid, this);
            latch = new CountDownLatch(1);
            if (!peripheral.writeCharacteristic(peripheralAddress, serviceUuid, characteristicUuid)) {
                logError(getClass().getSimpleName() + " initiate fail.");
                return false;
            }
            if (!awaitResult()) {
                return false;
            }
            return result;
        } finally {
            peripheral.getLock().unlock();
        }
    }

    /**
     * Same flow as execute, but it starts a characteristic read, which onCharacteristicReadResult
     * settles.
     */
    public boolean register() {
        try {
            peripheral.getLock().lock();
            logDebug(String.format("====> register %s", this.getClass().getSimpleName()));
            peripheral.getCommands().put(characteristicUuid, this);
            latch = new CountDownLatch(1);
            boolean success = peripheral.readCharacteristic(peripheralAddress,
                    serviceUuid, characteristicUuid);
            if (!success) {
                logError(getClass().getSimpleName() + " initiate fail.");
                return false;
            }
            if (!awaitResult()) {
                return false;
            }
            // True once a reply arrived in time with a success status.
            return result;
        } finally {
            peripheral.getLock().unlock();
        }
    }

    /**
     * Empty hook for subclasses that handle changed characteristic values.
     */
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

    }

    /**
     * Runs only for a success status, before setResult releases the waiting caller. What it stores
     * is therefore visible once execute or register returns.
     */
    protected void onReadSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    public void onCharacteristicReadResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            logDebug(String.format("success to read %s", this.getClass().getSimpleName()));
            onReadSuccess(gatt, characteristic, status);
        } else {
            logError(String.format("fail to read %s", this.getClass().getSimpleName()));
        }
        // The result is set after the hook for every status, so a failed status makes the waiting
        // call return false.
        setResult(status == BluetoothGatt.GATT_SUCCESS);
    }

    public void onCharacteristicWriteResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            logDebug(String.format("success to write %s", this.getClass().getSimpleName()));
        } else {
            logError(String.format("fail to write %s", this.getClass().getSimpleName()));
        }
        setResult(status == BluetoothGatt.GATT_SUCCESS);
    }

    public void onDescriptorWriteResult(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            logDebug(String.format("success to register %s", this.getClass().getSimpleName()));
        } else {
            logError(String.format("fail to register %s", this.getClass().getSimpleName()));
        }
        setResult(status == BluetoothGatt.GATT_SUCCESS);
    }

    /**
     * Waits at most 5000 ms; a timeout and an interruption both count as failure.
     */
    private boolean awaitResult() {
        boolean success = false;
        try {
            success = latch.await(5000, TimeUnit.MILLISECONDS);
            if (!success) {
                logError("System response time out");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return success;
    }

    private void setResult(boolean result) {
        // The result is written before countDown, so the released waiter reads this value.
        this.result = result;
        // The latch is null until the first command is initiated.
        if (latch != null) {
            latch.countDown();
        }
    }
}
