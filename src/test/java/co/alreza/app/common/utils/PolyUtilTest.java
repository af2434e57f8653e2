package co.alreza.app.common.utils;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Route paths are stored and exchanged as encoded polylines, and RouteManager follows a ride along
 * the path with indexOnPath at 20 m.
 */
public class PolyUtilTest {

    @Test
    public void decodesAndEncodesThePolylineFormat() {
        String encoded = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";
        List<LatLng> path = PolyUtil.decode(encoded);
        assertEquals(3, path.size());
        assertEquals(38.5, path.get(0).latitude, 1e-9);
        assertEquals(-120.2, path.get(0).longitude, 1e-9);
        assertEquals(40.7, path.get(1).latitude, 1e-9);
        assertEquals(-120.95, path.get(1).longitude, 1e-9);
        assertEquals(43.252, path.get(2).latitude, 1e-9);
        assertEquals(-126.453, path.get(2).longitude, 1e-9);
        assertEquals(encoded, PolyUtil.encode(path));
    }

    @Test
    public void indexOnPathGivesTheFirstSegmentWithinTolerance() {
        // Two 111 m segments: east along the equator, then north.
        List<LatLng> path = Arrays.asList(new LatLng(0, 0), new LatLng(0, 0.001), new LatLng(0.001, 0.001));
        // 11 m north of the first segment's middle
        assertEquals(0, PolyUtil.indexOnPath(new LatLng(0.0001, 0.0005), path, true, 20));
        // 33 m north of it
        assertEquals(-1, PolyUtil.indexOnPath(new LatLng(0.0003, 0.0005), path, true, 20));
        // 11 m west of the second segment's middle
        assertEquals(1, PolyUtil.indexOnPath(new LatLng(0.0005, 0.0009), path, true, 20));
        // beyond the end of the path, 15 m past its last point
        assertEquals(1, PolyUtil.indexOnPath(new LatLng(0.00113, 0.001), path, true, 20));
    }
}
