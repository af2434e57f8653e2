/*
 * A VDResponse that also carries a single Event in a public field.
 */
package co.alreza.app.model.jsonmodel.response.trip;

import co.alreza.app.model.dao.Event;
import co.alreza.app.model.jsonmodel.response.VDResponse;

public class GetEventResponse extends VDResponse {
    public Event event;
}
