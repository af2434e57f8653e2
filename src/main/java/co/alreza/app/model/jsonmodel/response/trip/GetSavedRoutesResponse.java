/*
 * A VDResponse adding saved route strings, a list of Route objects and a long updatedAt value, all
 * as public fields.
 */
package co.alreza.app.model.jsonmodel.response.trip;

import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.response.VDResponse;

import java.util.List;

public class GetSavedRoutesResponse extends VDResponse {
    public List<String> savedRoutes;

    public List<Route> routes;

    public long updatedAt;
}
