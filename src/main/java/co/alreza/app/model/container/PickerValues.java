package co.alreza.app.model.container;

import android.support.annotation.StringRes;

/**
 * The start value and range of one number picker, with its unit label; a label of 0 means none.
 */
public class PickerValues {
    private int value;
    private int max;
    private int min;
    private int label;

    public PickerValues(int value, int max, int min) {
        this(value, max, min, 0);
    }

    public PickerValues(int value, int max, int min, @StringRes int label) {
        this.value = value;
        this.max = max;
        this.min = min;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    @StringRes
    public int getLabel() {
        return label;
    }
}
