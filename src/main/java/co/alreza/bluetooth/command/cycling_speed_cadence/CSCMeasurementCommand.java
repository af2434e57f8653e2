/*
 * Turns successive Cycling Speed and Cadence notifications into wheel and crank rpm values
 * dispatched to the peripheral. onCharacteristicChanged reads the flags byte and decodes whichever
 * blocks are present. It compares each block with the previous sample kept in the last* fields and
 * dispatches only when the compared field moved. Each dispatch re-arms a 4-second Handler message
 * whose firing reports 0.0 rpm.
 */
package co.alreza.bluetooth.command.cycling_speed_cadence;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;

import co.alreza.bluetooth.BTCommand;
import co.alreza.bluetooth.MGPeripheral;
import co.alreza.bluetooth.command.AttributeValue;
import co.alreza.bluetooth.command.feature.AttributeType;
import co.alreza.bluetooth.util.Util;

import java.util.UUID;

/**
 *   <p>Define the cycling speed/ cadence measurement command</p>
 *   <p>Service UUID: 0x1816</p>
 *   <p>Characteristic UUID: 0x2a5b</p>
 */
public class CSCMeasurementCommand extends BTCommand {
    /**
     * Previous sample of each block. A lastWheelEventTime or lastCrankRevs of 0 means there is no
     * baseline, so the next notification only stores values. A genuine reading of 0 is treated the
     * same way.
     */
    private int lastWheelRevs;
    private long lastWheelEventTime;
    private int lastCrankRevs;
    private int lastCrankEventTime;
    /**
     * Counts notifications whose compared field did not change. Each count wraps to 0 on reaching
     * 3 and is not reset when the field moves.
     */
    private int wheelStaleCount;
    private int crankStaleCount;

    /**
     * These are constant variables, so they can serve as case labels in the handler's switch on
     * msg.what.
     */
    private final int wheelTimeoutMsg = 0;
    private final int crankTimeoutMsg = 1;
    private final int timeoutDelayMs = 4000;
    /**
     * Handler() binds to the Looper of the thread that constructs this command, so construction
     * needs a Looper thread. handleMessage runs on that thread and calls the reset methods.
     */
    private Handler timeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case wheelTimeoutMsg:
                    resetWheelRpm();
                    break;
                case crankTimeoutMsg:
                    resetCrankRpm();
                    break;
            }
        }
    };

    public CSCMeasurementCommand(MGPeripheral peripheral) {
        super(peripheral);

        serviceUuid = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
        characteristicUuid = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        long wheelEventTime;
        int wheelRevs;
        int crankRevs;
        int crankEventTime;
        // Offsets start after the 1-byte flags. The wheel block adds 6 bytes (a 32-bit field and a
        // 16-bit field), so crank data starts at offset 7 when wheel data is present and at 1
        // otherwise.
        int currentOffset = 1;
        double rpm;

        byte flag = characteristic.getValue()[0];

        // Bits 0x01 and 0x02 are tested independently, so a notification may carry the wheel
        // block, the crank block, both or neither.
        if ((flag & 0x01) == 0x01) {
            // getIntValue returns a Java int, so a 32-bit value at or above 2^31 arrives negative
            // and sign-extends when widened to long.
            wheelEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
            // keep the 32-bit value unsigned
            wheelEventTime = wheelEventTime & 0xffffffffL;

            wheelRevs = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5);

            if (lastWheelEventTime != 0) {
                if (lastWheelEventTime != wheelEventTime) {
                    // Cancels any pending zero-rpm message and schedules a new one, so 0.0 is
                    // reported only 4000 ms after the last change.
                    timeoutHandler.removeMessages(wheelTimeoutMsg);
                    timeoutHandler.sendEmptyMessageDelayed(wheelTimeoutMsg, timeoutDelayMs);

                    long timeDiff = wheelEventTime - lastWheelEventTime;
                    int revDiff = wheelRevs - lastWheelRevs;

                    // The 1024d literal makes the whole expression double, and double division
                    // does not throw on a zero denominator. Example: the offset-1 field rising by
                    // 3 and the offset-5 field rising by 2048 gives 61440 * 3 / 2048 = 90.0.
                    rpm = 1024d * 60 * Util.toUnsignedLong((timeDiff)) / Util.toUnsignedShort(revDiff);

                    peripheral.dispatchAttribute(AttributeType.WHEEL_REVOLUTION_RPM, new AttributeValue(rpm));
                    // Also publishes the raw difference of the offset-1 field, without scaling.
                    peripheral.dispatchAttribute(AttributeType.WHEEL_REVOLUTION_DIFF, new AttributeValue(Util.toUnsignedLong(timeDiff)));
                } else {
                    if (++wheelStaleCount == 3) {
                        lastWheelEventTime = 0;
                        wheelStaleCount %= 3;
                    }
                }
            }

            // Stored on every notification that carries wheel data, including the first
            // notification and unchanged ones.
            lastWheelEventTime = wheelEventTime;
            lastWheelRevs = wheelRevs;

            currentOffset += 6;
        }

        if ((flag & 0x02) == 0x02) {
            crankRevs = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, currentOffset);

            crankEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, currentOffset + 2);

            if (lastCrankRevs != 0) {
                // Crank rpm is computed only when the revolution count moved, so revDiff is
                // nonzero here.
                if (lastCrankRevs != crankRevs) {
                    timeoutHandler.removeMessages(crankTimeoutMsg);
                    timeoutHandler.sendEmptyMessageDelayed(crankTimeoutMsg, timeoutDelayMs);

                    int revDiff = crankRevs - lastCrankRevs;
                    int timeDiff = crankEventTime - lastCrankEventTime;

                    // Event times tick in 1/1024 s, so 1024 * 60 converts to per-minute. Example:
                    // 1 revolution over 1024 ticks gives 61440 * 1 / 1024 = 60.0 rpm.
                    rpm = 1024d * 60 * Util.toUnsignedShort(revDiff) / Util.toUnsignedShort(timeDiff);

                    peripheral.dispatchAttribute(AttributeType.CRANK_REVOLUTION_RPM, new AttributeValue(rpm));
                } else {
                    if (++crankStaleCount == 3) {
                        lastCrankRevs = 0;
                        crankStaleCount %= 3;
                    }
                }
            }

            lastCrankRevs = crankRevs;
            lastCrankEventTime = crankEventTime;
        }
    }

    /**
     * Run from timeoutHandler. It reports 0.0 rpm when no new reading has re-armed the message
     * within 4000 ms.
     */
    private void resetWheelRpm() {
        peripheral.dispatchAttribute(AttributeType.WHEEL_REVOLUTION_RPM, new AttributeValue(0.0));
    }

    private void resetCrankRpm() {
        peripheral.dispatchAttribute(AttributeType.CRANK_REVOLUTION_RPM, new AttributeValue(0.0));
    }
}
