/*
 * Fourteen display fields, each carrying an int value that equals its ordinal, from 0 to 13.
 */
package co.alreza.app.model.enumtype;

public enum DisplayType {
    DURATION(0),
    DISTANCE(1),
    SPEED(2),
    AVERAGE_SPEED(3),
    CADENCE(4),
    AVERAGE_CADENCE(5),
    HEART_RATE(6),
    CALORIES(7),
    GRADE(8),
    RANKING(9),
    CLOCK(10),
    ELEVATION(11),
    ELEVATION_GAIN(12),
    TEMPERATURE(13),
    ;
    private final int value;

    private DisplayType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Indexes by ordinal, so inserting or reordering constants would break the match with stored
     * values; an index outside 0–13 throws ArrayIndexOutOfBoundsException.
     */
    public static DisplayType fromIndex(int index) {
        return DisplayType.values()[index];
    }
}
