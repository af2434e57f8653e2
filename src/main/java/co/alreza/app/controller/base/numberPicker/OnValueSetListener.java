package co.alreza.app.controller.base.numberPicker;

/**
 * Receives the values of a number picker dialog when OK is tapped, in picker order.
 */
public interface OnValueSetListener {
    void onValueSet(int... values);
}
