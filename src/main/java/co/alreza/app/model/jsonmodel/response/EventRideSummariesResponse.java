/*
 * Adds a list of EventSummary objects to the common code, message and result fields. A getter
 * reads the list and a setter replaces it; the list stays null if never set.
 */
package co.alreza.app.model.jsonmodel.response;

import co.alreza.app.model.dao.EventSummary;

import java.util.List;

public class EventRideSummariesResponse extends VDResponse{

    public List<EventSummary> getEventRideSummaries() {
        return eventRideSummaries;
    }

    public void setEventRideSummaries(List<EventSummary> eventRideSummaries) {
        this.eventRideSummaries = eventRideSummaries;
    }

    private List<EventSummary> eventRideSummaries;
}
