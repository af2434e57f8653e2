package co.alreza.app.model.event;

import co.alreza.app.model.dao.EventSummary;

import java.util.List;

/**
 * This event is to send out a new event when there is an update in GroupRide summaries.
 */

public class GroupRideSummariesUpdateEvent {
    public String eventId;
    public List<EventSummary> summaries;

    /**
     * eventId tells which event the summaries belong to; both public fields stay reassignable.
     */
    public GroupRideSummariesUpdateEvent(String eventId, List<EventSummary> summaries) {
        this.eventId = eventId;
        this.summaries = summaries;
    }
}
