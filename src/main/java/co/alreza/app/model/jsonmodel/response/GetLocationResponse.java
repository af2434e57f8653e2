/*
 * Adds a public list of LocationData entries to the common code, message and result.
 */
package co.alreza.app.model.jsonmodel.response;

import co.alreza.app.model.dao.LocationData;

import java.util.List;

public class GetLocationResponse extends VDResponse{
    public List<LocationData> locations;
}
