package co.alreza.bluetooth.command.heart_rate;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import co.alreza.bluetooth.BTCommand;
import co.alreza.bluetooth.MGPeripheral;
import co.alreza.bluetooth.command.AttributeValue;
import co.alreza.bluetooth.command.feature.AttributeType;

import java.util.UUID;

/**
 *   <p>Define the heart rate measurement command</p>
 *   <p>Service UUid: 0x180D</p>
 *   <P>Characteristic UUID: 0x2A37</P>
 */
public class HeartRateMeasurementCommand extends BTCommand {
    public HeartRateMeasurementCommand(MGPeripheral peripheral) {
        super(peripheral);

        serviceUuid = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
        characteristicUuid = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The first byte holds flags; the measurement follows at offset 1.
        byte flag = characteristic.getValue()[0];
        int format;
        int heartBeats;

        // With flag bit 0x01 clear one byte is read; with it set, a 16-bit little-endian value is read.
        if (((flag & 0x01) == 0)) {
            format = BluetoothGattCharacteristic.FORMAT_UINT8;
        } else {
            format = BluetoothGattCharacteristic.FORMAT_UINT16;
        }

        heartBeats = characteristic.getIntValue(format, 1);

        // Dispatched on every notification, with no change check or timeout.
        peripheral.dispatchAttribute(AttributeType.HEART_RATE_BPM, new AttributeValue(heartBeats));
    }
}
