package co.alreza.app.model.jsonmodel;

import com.google.android.gms.maps.model.LatLng;

/**
 * One point of a route: latitude and longitude in degrees, altitude in metres (null until the
 * elevation is known).
 */
public class Coordinate {

    private double lat;
    private double lng;
    private Double alt;

    public Coordinate() {
    }

    public Coordinate(LatLng latLng) {
        lat = latLng.latitude;
        lng = latLng.longitude;
    }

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

    public Double getAlt() {
        return alt;
    }

    public void setAlt(Double alt) {
        this.alt = alt;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    @Override
    public String toString() {
        return lat + ", " + lng;
    }
}
