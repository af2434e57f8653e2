/*
 * Map and location helpers: bounding boxes, speed and ellipsoidal distance between points,
 * GoogleMap camera moves, reverse geocoding a city, parsing typed coordinates, building markers
 * and loading a stored route. The camera helpers build on each other: the current-location
 * variants read the last fix from VDLocationManager and pass it to moveCameraToLocation, which
 * turns it into a LatLng for animateOrMoveCamera. fitCameraToPoints gets bounds from
 * boundsFromLatLngs and hands them to moveCameraToBounds. Every camera helper returns silently
 * when the map is null.
 */
package co.alreza.app.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;

import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.LocationData;
import co.alreza.app.model.dao.LocationDataDao;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.manager.VDLocationManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class LocationUtils {

    /**
     * Returns null for a null or empty list; otherwise scans once for the extreme latitudes and
     * longitudes and builds bounds from the two corners. Example: points (1, 5) and (3, 2) give
     * corners (3, 5) and (1, 2); a single point yields bounds that collapse to that point.
     */
    public static LatLngBounds boundsFromLatLngs(List<LatLng> points) {

        LatLngBounds bounds = null;

        // Look for the max/min latitude & longitude
        if (points != null && points.size() > 0) {
            Double maxLat = null;
            Double minLat = null;
            Double maxLng = null;
            Double minLng = null;

            for (LatLng point : points) {

                maxLat = maxLat != null ? Math.max(point.latitude, maxLat) : point.latitude;
                minLat = minLat != null ? Math.min(point.latitude, minLat) : point.latitude;
                maxLng = maxLng != null ? Math.max(point.longitude, maxLng) : point.longitude;
                minLng = minLng != null ? Math.min(point.longitude, minLng) : point.longitude;
            }

            // Create a bounding box from the max/min Lat & Lng
            LatLngBounds.Builder llb = new LatLngBounds.Builder();
            if (maxLat != null && maxLng != null) llb.include(new LatLng(maxLat, maxLng));
            if (minLat != null && minLng != null) llb.include(new LatLng(minLat, minLng));

            bounds = llb.build();
        }

        return bounds;
    }

    /**
     * Returns 0 when either location is missing or the two are equal. Otherwise divides distanceTo
     * (meters) by the time difference in milliseconds and multiplies by 3600: 10 m over 2000 ms
     * gives 0.005 × 3600 = 18. If location1 is the later fix, the result is negative.
     */
    public static double speedBetween(Location location1, Location location2) {

        if (location1 == null || location2 == null || location1.equals(location2)) {
            return 0;
        }

        double value = (((double) location1.distanceTo(location2) / (location2.getTime() - location1.getTime())) * 60) * 60;

        // Check for (0/0) -> NaN and (x/0) -> Inf
        if (Double.isNaN(value) || Double.isInfinite(value))
            value = 0;

        VDLog.logDebug("SpeedValue", "GPS speed Option 2: speed= " + value);

        return value;
    }

    /**
     * Distance in meters between two points on the WGS-84 ellipsoid, using
     * Vincenty's inverse formula. Returns 0 when the iteration does not converge.
     */
    public static double vincentyDistance(double lat1, double lon1, double lat2, double lon2) {
        // WGS-84 flattening and polar radius (meters)
        double f = 0.0033528106647474805;
        double b = 6356752.314245;

        // L is the longitude difference; U1 and U2 are reduced latitudes, where 0.9966471893352525
        // equals 1 − f for the flattening above.
        double L = Math.toRadians(lon2 - lon1);
        double U1 = Math.atan(Math.tan(Math.toRadians(lat1)) * 0.9966471893352525);
        double U2 = Math.atan(0.9966471893352525 * Math.tan(Math.toRadians(lat2)));

        double sinU1 = Math.sin(U1);
        double cosU1 = Math.cos(U1);
        double sinU2 = Math.sin(U2);
        double cosU2 = Math.cos(U2);

        double sigma = 0.0;
        double cosSqAlpha = 0.0;
        double cos2SM = 0.0;
        double cosSigma = 0.0;
        double sinSigma = 0.0;
        double lambda = L;
        double lambdaP = 0.0;
        // Caps the loop at 100 passes. The prefix decrement in the loop condition brings this to
        // exactly 0 only when the cap ends the loop, not when it converges.
        double iterLimit = 100.0;

        do {
            double sinLambda = Math.sin(lambda);
            double cosLambda = Math.cos(lambda);
            double cosU2sinLambda = cosU2 * sinLambda;
            double crossTerm = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            sinSigma = Math.sqrt(cosU2sinLambda * cosU2sinLambda + crossTerm * crossTerm);
            // Zero means the points coincide, so the distance is 0; returning here also avoids the
            // later divisions by sinSigma.
            if (sinSigma == 0.0) {
                return 0.0;
            }
            double cosU1cosU2 = cosU1 * cosU2;
            cosSigma = sinU1 * sinU2 + cosLambda * cosU1cosU2;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha = cosU1cosU2 * sinLambda / sinSigma;
            cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
            // cosSqAlpha is 0 only for a line along the equator, where cos2SM is taken as 0 to
            // avoid dividing by zero.
            cos2SM = cosSqAlpha != 0.0 ? cosSigma - sinU1 * 2.0 * sinU2 / cosSqAlpha : 0.0;
            double C = f / 16.0 * cosSqAlpha * ((4.0 - 3.0 * cosSqAlpha) * f + 4.0);

            lambdaP = lambda;
            // Refines lambda, the longitude difference on the auxiliary sphere; the loop repeats
            // until it changes by at most 1e-12 radians between passes.
            lambda = L
                    + (1.0 - C)
                    * f
                    * sinAlpha
                    * (sigma + C * sinSigma
                    * (cos2SM + C * cosSigma * (2.0 * cos2SM * cos2SM + -1.0)));
        } while (Math.abs(lambda - lambdaP) > 1e-12 && --iterLimit > 0);

        // Non-convergence, which can happen for nearly antipodal points, is reported as 0 rather
        // than as an approximate distance.
        if (iterLimit == 0) {
            return 0.0;
        }

        // Turns the converged sigma into a length: uSquared and the series coefficients A and B
        // give the correction deltaS, and the result is the polar radius b times A times (sigma −
        // deltaS), in meters.
        double uSquared = cosSqAlpha * 2.7233160610984375E11 / 4.040829998465916E13;
        double B = uSquared / 1024.0
                * (uSquared * ((74.0 - 47.0 * uSquared) * uSquared + -128.0) + 256.0);
        double A = uSquared / 16384.0
                * (((320.0 - 175.0 * uSquared) * uSquared + -768.0) * uSquared + 4096.0) + 1.0;
        double deltaS = B
                * sinSigma
                * (cos2SM + B / 4.0
                * (cosSigma * (2.0 * cos2SM * cos2SM + -1.0) - B / 6.0 * cos2SM
                * (sinSigma * 4.0 * sinSigma + -3.0) * (4.0 * cos2SM * cos2SM + -3.0)));

        return A * b * (sigma - deltaS);
    }


    public static void animateOrMoveCamera(LatLng latLng, GoogleMap googleMap, int zoom, boolean animateCamera) {

        if (googleMap == null) {
            return;
        }

        if (animateCamera) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    public static void moveCameraToLocation(Location location, GoogleMap googleMap, int zoom, boolean animateCamera) {

        if (location == null || googleMap == null) {
            return;
        }

        Double lat = location.getLatitude(), lng = location.getLongitude();
        LatLng latLng = new LatLng(lat, lng);
        animateOrMoveCamera(latLng, googleMap, zoom, animateCamera);
    }

    public static void moveCameraToCurrentLocation(GoogleMap googleMap, int zoom) {

        if (googleMap == null) {
            return;
        }

        // Uses whatever last fix VDLocationManager holds; when that is null, moveCameraToLocation
        // leaves the camera unchanged.
        Location currentLocation = VDLocationManager.getInstance().getLastLocation();
        moveCameraToLocation(currentLocation, googleMap, zoom, false);
    }

    public static void animateCameraToCurrentLocation(GoogleMap googleMap, int zoom) {

        if (googleMap == null) {
            return;
        }
        Location currentLocation = VDLocationManager.getInstance().getLastLocation();
        moveCameraToLocation(currentLocation, googleMap, zoom, true);
    }

    public static void fitCameraToPoints(GoogleMap googleMap, List<LatLng> points) {

        if (googleMap == null || points == null) {
            return;
        }

        // An empty list gives null bounds, and the camera stays where it is. The 10 px padding
        // keeps edge points off the map border.
        LatLngBounds bounds = LocationUtils.boundsFromLatLngs(points);
        if (bounds != null) {
            moveCameraToBounds(googleMap, bounds, 10);
        }
    }

    public static void moveCameraToBounds(GoogleMap googleMap, LatLngBounds bounds, int padding) {

        if (googleMap == null) {
            return;
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    public static void animateCameraToBounds(GoogleMap googleMap, LatLngBounds bounds, int padding) {

        if (googleMap == null) {
            return;
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    /**
     * Asks the platform Geocoder for at most one address at the coordinates and returns its
     * locality. Returns an empty string when nothing is found or the lookup throws IOException,
     * and can return null when the address has no locality. The call is synchronous, so it blocks
     * the calling thread.
     */
    public static String getCityName(Context context,double latitude, double longitude) {

        String cityName = "";
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() != 0) {
                cityName = addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cityName;
    }

    /**
     * Strips whitespace first, then the comma count picks the format: one comma splits into
     * latitude and longitude, and three commas are read as two numbers written with decimal
     * commas. Any other count, or a part that will not parse, gives null. Both values go through
     * Utils.roundTo with 6.
     */
    public static LatLng parseLatLng(String input) {

        String stripedInput = input.replaceAll("\\s", "");

        int matches = StringUtils.countMatches(stripedInput, ",");

        String[] components = stripedInput.split(",");

        try {
            if (matches == 1) { // simple coordinate
                //"40.7143528,-74.0059731"
                double lat = Double.parseDouble(components[0]),
                        lng = Double.parseDouble(components[1]);

                return (new LatLng(Utils.roundTo(lat, 6),
                        Utils.roundTo(lng, 6)));

            } else if (matches == 3) { // coordinate written with decimal commas
                //"40,7143528,-74,0059731"
                double lat = Double.parseDouble(components[0] + "." + components[1]);
                // Example: "40,71,-74,00" splits into 40, 71, -74 and 00 and is rejoined as 40.71
                // and -74.00.
                double lng = Double.parseDouble(components[2] + "." + components[3]);

                return (new LatLng(Utils.roundTo(lat, 6),
                        Utils.roundTo(lng, 6)));
            }

            return null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static MarkerOptions markerForPoint(LatLng latLng, int drawableRes) {

        // Decodes the drawable from the application's resources on each call; the marker gets an
        // empty title and a distance of 0 in its snippet.
        Bitmap bitmap = BitmapFactory.decodeResource(VDApplication.getInstance().getResources(), drawableRes);

        return buildMarker(latLng, "", 0.0, bitmap);
    }

    public static MarkerOptions markerForStop(Stop stop, int drawableRes) {

        Bitmap bitmap = BitmapFactory.decodeResource(VDApplication.getInstance().getResources(), drawableRes);

        return buildMarker(stop.getCoordinate().getLatLng(), stop.getTitle(), stop.getDistance(), bitmap);
    }

    public static MarkerOptions markerForStopView(Stop stop, View stopView) {

        // Renders the given view into a bitmap, so the marker icon shows that view's current
        // layout.
        return buildMarker(stop.getCoordinate().getLatLng(), stop.getTitle(), stop.getDistance(), Utils.viewToBitmap(stopView));
    }

    private static MarkerOptions buildMarker(LatLng latLng, String title, double distance, Bitmap bitmap) {

        return new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .title(title)
                .snippet(Utils.formatDistanceTwoDecimals(distance));
    }


    public static LatLng toLatLng(Location location) {

        return new LatLng(location.getLatitude(), location.getLongitude());
    }


    public static List<LatLng> loadRoutePoints(String workoutId) {
        // A null or empty id returns null, while an id with no stored rows returns an empty list,
        // so callers must handle both.
        if (TextUtils.isEmpty(workoutId)) {
            return null;
        }

        List<LatLng> coordinates = new ArrayList<>();

        // Ascending timestamp order keeps the points in the order they were recorded, so a
        // polyline drawn from them follows the path.
        List<LocationData> locationData = VDDbHelper.getLocationDataDao().queryBuilder()
                .where(LocationDataDao.Properties.workoutId.eq(workoutId))
                .orderAsc(LocationDataDao.Properties.timestamp)
                .list();

        if (locationData == null || locationData.size() <= 0) {
            return coordinates;
        }

            for (LocationData location : locationData) {
                Double lat = location.getLatitude(), lng = location.getLongitude();
                coordinates.add(new LatLng(lat, lng));
            }


        return coordinates;

    }

}
