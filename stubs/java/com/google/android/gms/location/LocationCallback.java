// Stand-in for Google Play services' LocationCallback: what FusedLocationProviderClient tells of new
// locations.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
