/*
 * Mutable holder pairing a whole-number feet value with an inches value.
 */
package co.alreza.app.common.utils;

public class ImperialHeight {
    public int feet;
    public int inches;

    public ImperialHeight(int f, int i) {
        this.feet = f;
        this.inches = i;
    }
}
