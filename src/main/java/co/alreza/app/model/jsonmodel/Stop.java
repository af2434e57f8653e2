package co.alreza.app.model.jsonmodel;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

/**
 * A stop of a route: a named place or a map point, with its distance along the route in km.
 */
public class Stop implements Cloneable {

    private String name;
    private String address;
    private String placeId;
    private Coordinate coordinate;
    private Double distance;

    public Stop() {
    }

    /**
     * The name, or the address when the stop has no name.
     */
    public String getTitle() {
        return TextUtils.isEmpty(name) ? address : name;
    }

    public String getSubtitle() {
        return address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LatLng latLng) {
        coordinate = new Coordinate(latLng);
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
