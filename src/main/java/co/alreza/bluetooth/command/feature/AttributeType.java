/*
 * Lists the attribute kinds dispatched through peripherals, each tagged with a fixed integer code.
 */
package co.alreza.bluetooth.command.feature;

/**
 * Define all available attributes for this Bluetooth SDK.
 */
public enum AttributeType {
    /**
     * Settings-style entries use 0 to 2 and 101 to 118.
     */
    UNKNOWN (0),
    MAC_ADDRESS (1),
    BATTERY_STATUS (2),
    TIME (101),
    LANGUAGE (102),
    UNIT (103),
    VIBRATION (104),
    TIME_FORMAT (105),
    FITNESS_TYPE (106),
    GOAL_TYPE (107),
    ENERGY_GOAL (108),
    STEP_GOAL (109),
    STRIDE (110),
    WEIGHT (111),
    CALORIE_CONSTANT (112),
    EARLIEST_DATE (113),
    TASK_ALARM_CAPACITY (114),
    TASK_ALARM (115),
    PERIOD_ALARM_CAPACITY (116),
    PERIOD_ALARM (117),
    MOVE_ALARM (118),

    /**
     * Codes from 0x100 form a separate block for readings; the battery, rpm and heart-rate
     * commands dispatch these.
     */
    BATTERY_LEVEL (0x100),
    FW_REVISION (0x101),
    HW_REVISION (0x102),
    SW_REVISION (0x103),
    SERIAL_NUMBER (0x104),
    CURRENT_HOUR_STEP (0x105),
    CURRENT_HOUR_ENERGY (0x106),
    WHEEL_REVOLUTION_RPM (0x107),
    CRANK_REVOLUTION_RPM (0x108),
    HEART_RATE_BPM (0x109),
    WHEEL_REVOLUTION_DIFF (0x10a);

    private final int code;
    /**
     * values() returns a new array on each call, so it is cached once here.
     */
    final static private AttributeType[] VALUES = AttributeType.values();

    private AttributeType(int code) {
        this.code = code;
    }
}
