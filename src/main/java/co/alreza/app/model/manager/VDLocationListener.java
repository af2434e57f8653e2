/*
 * Callback for each location fix the location manager delivers.
 */
package co.alreza.app.model.manager;

import android.location.Location;

public interface VDLocationListener {
    void onLocationChanged(Location location);
}
