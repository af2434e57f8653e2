package co.alreza.app.model.jsonmodel.response.Elevation;

/**
 * One elevation sample: height in metres at a point along the requested path.
 */
public class Result {

    private double elevation;
    private Location location;

    public double getElevation() {
        return elevation;
    }

    public Location getLocation() {
        return location;
    }
}
