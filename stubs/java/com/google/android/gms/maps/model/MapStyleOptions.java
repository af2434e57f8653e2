// Stand-in for Google Play services' MapStyleOptions: a map style given as JSON text, which toString
// gives back.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
