/*
 * Carries the id of a deleted event, fixed when the message is built.
 */
package co.alreza.app.model.event;

public class EventDeletedEvent {
    private String eventId;

    public EventDeletedEvent(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }
}
