// Stand-in for Google Play services' LocationAvailability: the type LocationCallback.onLocationAvailability
// takes. The stand-in client does not report availability, so none is made.
package com.google.android.gms.location;

public final class LocationAvailability {
}
