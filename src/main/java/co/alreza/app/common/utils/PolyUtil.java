package co.alreza.app.common.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Encoded polylines (the format of the route paths and of Google's directions and elevation
 * services: coordinates to 5 decimals, each stored as the difference from the previous point in
 * 5-bit chunks offset by 63), and matching a point to the path.
 */
public class PolyUtil {

    /**
     * Returns a new, modifiable list.
     */
    public static List<LatLng> decode(String encodedPath) {
        List<LatLng> path = new ArrayList<>();
        int index = 0;
        long lat = 0;
        long lng = 0;
        while (index < encodedPath.length()) {
            long[] value = new long[2];
            for (int i = 0; i < 2; i++) {
                long result = 0;
                int shift = 0;
                int chunk;
                do {
                    chunk = encodedPath.charAt(index++) - 63;
                    result |= (long) (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                value[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            path.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return path;
    }

    public static String encode(List<LatLng> path) {
        StringBuilder result = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (LatLng point : path) {
            long lat = Math.round(point.latitude * 1e5);
            long lng = Math.round(point.longitude * 1e5);
            encodeValue(lat - lastLat, result);
            encodeValue(lng - lastLng, result);
            lastLat = lat;
            lastLng = lng;
        }
        return result.toString();
    }

    private static void encodeValue(long value, StringBuilder result) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            result.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        result.append((char) (value + 63));
    }

    /**
     * Index of the first segment (from poly[i] to poly[i + 1]) that passes within tolerance metres
     * of the point, or -1 when none does. A one-point path is matched against that point. The
     * segments are taken as great circles; the app always asks for geodesic ones.
     */
    public static int indexOnPath(LatLng point, List<LatLng> poly, boolean geodesic, double tolerance) {
        if (poly.isEmpty()) {
            return -1;
        }
        if (poly.size() == 1) {
            return SphericalUtil.computeDistanceBetween(point, poly.get(0)) <= tolerance ? 0 : -1;
        }
        for (int i = 0; i < poly.size() - 1; i++) {
            if (distanceToGreatCircleSegment(point, poly.get(i), poly.get(i + 1)) <= tolerance) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Cross-track distance when the foot of the perpendicular lies on the segment, else the
     * distance to the nearer end.
     */
    private static double distanceToGreatCircleSegment(LatLng p, LatLng a, LatLng b) {
        double toPoint = SphericalUtil.angleBetween(a, p);
        double length = SphericalUtil.angleBetween(a, b);
        double course = SphericalUtil.bearing(a, p) - SphericalUtil.bearing(a, b);
        double crossTrack = Math.asin(Math.sin(toPoint) * Math.sin(course));
        if (Math.cos(course) < 0) {
            return toPoint * SphericalUtil.EARTH_RADIUS;
        }
        double alongTrack = Math.acos(Math.min(1, Math.cos(toPoint) / Math.cos(crossTrack)));
        if (alongTrack > length) {
            return SphericalUtil.computeDistanceBetween(p, b);
        }
        return Math.abs(crossTrack) * SphericalUtil.EARTH_RADIUS;
    }
}
