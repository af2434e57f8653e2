/*
 * Read-only holder for a status string and a list of Result entries; results starts out null.
 */
package co.alreza.app.model.jsonmodel.response.nearbyresponse;

import java.util.List;

public class NearbySearchResponse {


    private String status;

    private List<Result> results = null;

    public List<Result> getResults() {
        return results;
    }

    public String getStatus() {
        return status;
    }
}
