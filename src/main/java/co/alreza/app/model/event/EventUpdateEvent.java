package co.alreza.app.model.event;

import java.util.List;

/**
 * This is to notify that the events of the given ids have been updated.
 */

public class EventUpdateEvent {
    private List<String> eventIds;

    public List<String> getEventIds() {
        return eventIds;
    }

    /**
     * Ids are stored as passed; one event may cover several events.
     */
    public EventUpdateEvent(List<String> eventIds) {
        this.eventIds = eventIds;
    }
}
