/*
 * Two display modes, each carrying an int value equal to its ordinal.
 */
package co.alreza.app.model.enumtype;

/**
 * Day or night mode
 */

public enum DisplayMode {

    DAY(0), NIGHT(1);

    private int value;

    private DisplayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks up by ordinal, which matches getValue only while the constants stay in declaration
     * order.
     */
    public static DisplayMode fromIndex(int index) {
        return DisplayMode.values()[index];
    }
}
