/*
 * Unit-system choices, each paired with an integer code.
 */
package co.alreza.bluetooth.types;

public enum UnitType {

    METRIC(0),
    IMPERIAL(1),
    AUTO(2),
    ;

    private final int value;

    UnitType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Looks up by ordinal, so each code must equal its declaration index; 1 returns IMPERIAL.
     */
    public static UnitType fromValue(int value) {
        return UnitType.values()[value];
    }

}
