package co.alreza.app.model.jsonmodel;

/**
 * A route's bounding box, kept as its northeast and southwest corners.
 */
public class LatLngBound {

    private Coordinate northeast;
    private Coordinate southwest;

    public LatLngBound() {
    }

    public LatLngBound(Coordinate northeast, Coordinate southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public Coordinate getNortheast() {
        return northeast;
    }

    public Coordinate getSouthwest() {
        return southwest;
    }
}
