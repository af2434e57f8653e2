package co.alreza.app.model.event;

/**
 * Event to inform the app whether GPS is enabled.
 */
public class GpsEnableEvent {
    private boolean enabled;

    /**
     * One event type covers both states: enabled true or false.
     */
    public GpsEnableEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
