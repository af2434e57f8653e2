package co.alreza.app.model.event;

/**
 * This event is to inform the app that the elevation has been updated.
 */

public class ElevationUpdateEvent {
    /**
     * Carries no data; the event type alone signals the change.
     */
    public ElevationUpdateEvent() {
    }
}
