/*
 * A VDResponse that also carries a single Route in a public field.
 */
package co.alreza.app.model.jsonmodel.response.trip;

import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.response.VDResponse;

public class GetRouteResponse extends VDResponse {
    public Route route;
}
