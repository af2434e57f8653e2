package co.alreza.app.model.jsonmodel.response.Elevation;

/**
 * A latitude/longitude pair in degrees, as the maps web services write it.
 */
public class Location {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
