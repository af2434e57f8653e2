package co.alreza.app.model.jsonmodel.response.Elevation;

import java.util.List;

/**
 * Elevation samples in path order; null when the key is absent.
 */
public class ElevationResponse {

    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }
}
