/*
 * Checks that the heart rate and cycling speed and cadence commands turn raw notification bytes
 * into the values an attribute listener receives. Each test builds a peripheral whose only
 * listener appends every type and value it hears to two lists. It hands hand-made characteristics
 * to a command's onCharacteristicChanged, then idles Robolectric's main looper so anything posted
 * there has run before the lists are checked. The cadence test then moves the looper clock forward
 * to see both values drop to zero.
 */
package co.alreza.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import co.alreza.bluetooth.command.AttributeValue;
import co.alreza.bluetooth.command.cycling_speed_cadence.CSCMeasurementCommand;
import co.alreza.bluetooth.command.feature.AttributeType;
import co.alreza.bluetooth.command.heart_rate.HeartRateMeasurementCommand;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Raw notification bytes in, the values WorkoutManager reads (toInt/toDouble) out. */
@RunWith(RobolectricTestRunner.class)
public class SensorMeasurementTest {
    /**
     * Filled in step with values: entry i of types is the type reported with entry i of values.
     */
    private final List<AttributeType> types = new ArrayList<>();
    private final List<AttributeValue> values = new ArrayList<>();

    private MGPeripheral peripheral() {
        MGPeripheral peripheral = new MGPeripheral() {};
        peripheral.addAttributeListener(new AttributeListener() {
            @Override
            public void onAttributeChanged(MGPeripheral p, AttributeType type, AttributeValue value) {
                types.add(type);
                values.add(value);
            }
        });
        return peripheral;
    }

    /**
     * Ints are cast to byte so bytes above 0x7F can be written as 0xFE rather than as negative
     * literals; the random UUID and the zero properties and permissions are arbitrary, and only
     * the value is set on purpose.
     */
    private static BluetoothGattCharacteristic notification(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        characteristic.setValue(value);
        return characteristic;
    }

    @Test
    public void heartRateFlagSelectsEightOrSixteenBitValue() {
        HeartRateMeasurementCommand command = new HeartRateMeasurementCommand(peripheral());
        // Flags 0x00 leave bit 0 clear, so the rate is the single byte after the flags, 72.
        command.onCharacteristicChanged(null, notification(0x00, 72));
        command.onCharacteristicChanged(null, notification(0x16, 65, 0x00, 0x04)); // contact + RR, 8-bit
        // Bit 0 set: the rate is two bytes little-endian, 0x2C + 0x01 * 256 = 300.
        command.onCharacteristicChanged(null, notification(0x01, 0x2C, 0x01));     // 16-bit: 300
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, values.size());
        assertEquals(AttributeType.HEART_RATE_BPM, types.get(0));
        assertEquals(72, values.get(0).toInt());
        assertEquals(65, values.get(1).toInt());
        assertEquals(300, values.get(2).toInt());
    }

    @Test
    public void speedCadenceRevolutionsAndEventTimesWrapAround() {
        CSCMeasurementCommand command = new CSCMeasurementCommand(peripheral());
        // flags 0x03: wheel revs u32, wheel time u16, crank revs u16, crank time u16 (1/1024 s)
        command.onCharacteristicChanged(null, notification(0x03,
                0xFE, 0xFF, 0xFF, 0xFF, 0x00, 0xFA, 0xFE, 0xFF, 0x00, 0xFA)); // baseline only
        // Against the baseline, wheel revs 1 - 0xFFFFFFFE wraps to 3 and crank revs 1 - 0xFFFE
        // wraps to 3; both times go from 0xFA00 = 64000 to 0xFE00 = 65024, which is 1024 ticks or
        // 1 s, so 3 rev/s gives 180 rpm.
        command.onCharacteristicChanged(null, notification(0x03,
                0x01, 0x00, 0x00, 0x00, 0x00, 0xFE, 0x01, 0x00, 0x00, 0xFE)); // +3 revs in 1024 (32-bit and 16-bit revs wrap)
        // Times go from 0xFE00 to 0x0600: 1536 - 65024 + 65536 = 2048 ticks, or 2 s, so wheel +3
        // gives 90 rpm and crank +2 gives 60 rpm.
        command.onCharacteristicChanged(null, notification(0x03,
                0x04, 0x00, 0x00, 0x00, 0x00, 0x06, 0x03, 0x00, 0x00, 0x06)); // wheel +3, crank +2 in 2048 (times wrap)
        shadowOf(Looper.getMainLooper()).idle();

        // The baseline notification yields nothing, and each later one yields wheel rpm, wheel
        // revolution diff and crank rpm in that order, so indices 3 to 5 hold the third
        // notification's values.
        assertEquals(6, values.size());
        assertEquals(AttributeType.WHEEL_REVOLUTION_RPM, types.get(0));
        assertEquals(180.0, values.get(0).toDouble(), 1e-9);
        assertEquals(AttributeType.WHEEL_REVOLUTION_DIFF, types.get(1));
        assertEquals(3.0, values.get(1).toDouble(), 1e-9);
        assertEquals(AttributeType.CRANK_REVOLUTION_RPM, types.get(2));
        assertEquals(180.0, values.get(2).toDouble(), 1e-9);
        assertEquals(90.0, values.get(3).toDouble(), 1e-9);
        assertEquals(3.0, values.get(4).toDouble(), 1e-9);
        assertEquals(60.0, values.get(5).toDouble(), 1e-9);

        // No new event for 4 s: speed and cadence fall back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Only the count and the zero values of these two are asserted, not their types.
        assertEquals(8, values.size());
        assertEquals(0.0, values.get(6).toDouble(), 0);
        assertEquals(0.0, values.get(7).toDouble(), 0);
    }
}
