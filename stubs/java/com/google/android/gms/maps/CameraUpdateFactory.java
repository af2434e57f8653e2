// Stand-in for Google Play services' CameraUpdateFactory: camera changes. newLatLngBounds picks, like the
// library, the highest zoom at which the bounds fit the map view less the padding on each side, centred
// on the bounds in the Mercator projection; while the map view has no size yet the zoom is left as it is.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition camera = map.getCameraPosition();
                return new CameraPosition(latLng, zoom, camera.tilt, camera.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition camera = map.getCameraPosition();
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                if (east < west) {
                    east += 1;
                }
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                LatLng center = Projection.latLng((west + east) / 2, (north + south) / 2);
                float zoom = camera.zoom;
                int width = map.getWidth() - 2 * padding;
                int height = map.getHeight() - 2 * padding;
                if (width > 0 && height > 0) {
                    double scale = Math.min(width / Math.max(east - west, 1e-9), height / Math.max(south - north, 1e-9));
                    zoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM,
                            Math.log(scale / Projection.TILE_SIZE) / Math.log(2)));
                }
                return new CameraPosition(center, zoom, camera.tilt, camera.bearing);
            }
        };
    }
}
