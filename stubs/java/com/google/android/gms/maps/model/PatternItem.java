// Stand-in for Google Play services' PatternItem: one element of a polyline's stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
}
