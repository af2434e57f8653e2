/*
 * A VDResponse that also carries a list of Event objects in a public field.
 */
package co.alreza.app.model.jsonmodel.response.trip;

import co.alreza.app.model.dao.Event;
import co.alreza.app.model.jsonmodel.response.VDResponse;

import java.util.List;

public class GetEventsResponse extends VDResponse{
    public List<Event> events;
}
