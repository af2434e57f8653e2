/*
 * Reads the Battery Level characteristic of the standard Battery Service. It forwards the first
 * byte of a successful read to the owning peripheral as a BATTERY_LEVEL attribute.
 */
package co.alreza.bluetooth.command.battery_service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import co.alreza.bluetooth.BTCommand;
import co.alreza.bluetooth.MGPeripheral;
import co.alreza.bluetooth.command.AttributeValue;
import co.alreza.bluetooth.command.feature.AttributeType;

import java.util.UUID;

public class BatteryLevelCommand extends BTCommand {
    public BatteryLevelCommand(MGPeripheral peripheral) {
        super(peripheral);

        serviceUuid = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
        characteristicUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    }

    @Override
    protected void onReadSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Battery Level is a single percent byte from 0 to 100, which fits Java's signed byte. It
        // widens to int for AttributeValue(int) and is stored as 4 bytes.
        byte level = characteristic.getValue()[0];

        peripheral.dispatchAttribute(AttributeType.BATTERY_LEVEL, new AttributeValue(level));
    }
}
