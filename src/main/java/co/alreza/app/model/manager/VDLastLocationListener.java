/*
 * Callback for a one-time last known location lookup.
 */
package co.alreza.app.model.manager;

import android.location.Location;

public interface VDLastLocationListener {
    void onLastLocationReceived(Location lastLocation);
}
