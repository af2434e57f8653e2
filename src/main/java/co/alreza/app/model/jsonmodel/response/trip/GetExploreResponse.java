/*
 * A VDResponse extended with three public lists: events, routes and highlight events, which stay
 * null when not assigned.
 */
package co.alreza.app.model.jsonmodel.response.trip;

import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.HighlightEvent;
import co.alreza.app.model.jsonmodel.response.VDResponse;

import java.util.List;

public class GetExploreResponse extends VDResponse {
    public List<Event> events;
    public List<Route> routes;
    public List<HighlightEvent> highlightEvents;
}
