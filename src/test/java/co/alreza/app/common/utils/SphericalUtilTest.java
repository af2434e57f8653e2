package co.alreza.app.common.utils;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.junit.Test;

/**
 * Ride and route distances (metres), and RouteManager's 20 m densifying of a route path.
 */
public class SphericalUtilTest {

    private static final LatLng ORIGIN = new LatLng(0, 0);

    @Test
    public void distancesOnASphereOfMeanEarthRadius() {
        // One degree of a great circle is 6371009 m * pi / 180.
        assertEquals(111195.08, SphericalUtil.computeDistanceBetween(ORIGIN, new LatLng(0, 1)), 0.01);
        assertEquals(111195.08, SphericalUtil.computeDistanceBetween(ORIGIN, new LatLng(1, 0)), 0.01);
        // Taipei to Tokyo
        assertEquals(2100e3, SphericalUtil.computeDistanceBetween(new LatLng(25.03, 121.56), new LatLng(35.68, 139.69)), 10e3);
        assertEquals(2 * 111195.08, SphericalUtil.computeLength(
                Arrays.asList(ORIGIN, new LatLng(0, 1), new LatLng(1, 1))), 1);
    }

    @Test
    public void headingAndOffsetAgree() {
        assertEquals(90, SphericalUtil.computeHeading(ORIGIN, new LatLng(0, 1)), 1e-9);
        assertEquals(-90, SphericalUtil.computeHeading(new LatLng(0, 1), ORIGIN), 1e-9);
        assertEquals(0, SphericalUtil.computeHeading(ORIGIN, new LatLng(1, 0)), 1e-9);
        assertEquals(-180, SphericalUtil.computeHeading(new LatLng(1, 0), ORIGIN), 1e-9);

        LatLng from = new LatLng(25.03, 121.56);
        LatLng to = new LatLng(25.0305, 121.5608);
        LatLng step = SphericalUtil.computeOffset(from, 20, SphericalUtil.computeHeading(from, to));
        assertEquals(20, SphericalUtil.computeDistanceBetween(from, step), 1e-6);
        assertEquals(SphericalUtil.computeHeading(from, to), SphericalUtil.computeHeading(from, step), 1e-6);
    }
}
