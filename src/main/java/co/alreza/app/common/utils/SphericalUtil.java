package co.alreza.app.common.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Distances, headings and offsets on a spherical earth of mean radius 6,371,009 m. Distances are
 * in metres and headings in degrees clockwise from north, in [-180, 180).
 */
public class SphericalUtil {

    static final double EARTH_RADIUS = 6371009;

    /**
     * Great-circle distance by the haversine formula.
     */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        return angleBetween(from, to) * EARTH_RADIUS;
    }

    /**
     * Sum of the great-circle distances between consecutive points; 0 for fewer than two.
     */
    public static double computeLength(List<LatLng> path) {
        double length = 0;
        for (int i = 1; i < path.size(); i++) {
            length += computeDistanceBetween(path.get(i - 1), path.get(i));
        }
        return length;
    }

    /**
     * Initial heading of the great circle from one point to the other.
     */
    public static double computeHeading(LatLng from, LatLng to) {
        double heading = Math.toDegrees(bearing(from, to));
        return heading >= 180 ? heading - 360 : heading;
    }

    /**
     * The point reached by going distance metres from the start along the given heading.
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angle = distance / EARTH_RADIUS;
        double course = Math.toRadians(heading);
        double lat1 = Math.toRadians(from.latitude);
        double lng1 = Math.toRadians(from.longitude);
        double sinLat2 = Math.sin(lat1) * Math.cos(angle)
                + Math.cos(lat1) * Math.sin(angle) * Math.cos(course);
        double lat2 = Math.asin(sinLat2);
        double lng2 = lng1 + Math.atan2(Math.sin(course) * Math.sin(angle) * Math.cos(lat1),
                Math.cos(angle) - Math.sin(lat1) * sinLat2);
        return new LatLng(Math.toDegrees(lat2), wrapLongitude(Math.toDegrees(lng2)));
    }

    /**
     * Central angle between two points, in radians.
     */
    static double angleBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinHalfLat = Math.sin((lat2 - lat1) / 2);
        double sinHalfLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double h = sinHalfLat * sinHalfLat
                + Math.cos(lat1) * Math.cos(lat2) * sinHalfLng * sinHalfLng;
        return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * Initial great-circle bearing, in radians from north in [0, 2π).
     */
    static double bearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        double b = Math.atan2(y, x);
        return b < 0 ? b + 2 * Math.PI : b;
    }

    private static double wrapLongitude(double lng) {
        return ((lng + 540) % 360) - 180;
    }
}
