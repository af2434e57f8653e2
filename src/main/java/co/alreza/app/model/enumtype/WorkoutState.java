package co.alreza.app.model.enumtype;

/**
 * Stop, riding, auto pause, or pause.
 */

public enum WorkoutState {
    /**
     * No explicit values; anything relying on ordinal() depends on this order.
     */
    STOP,
    RIDING,
    AUTO_PAUSE,
    PAUSE,
}
