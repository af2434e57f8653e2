// Stand-in for StravaZpot's AccessScope (com.teldarix.stravazpot.authenticaton.api): the scope value of Strava's
// authorize URL.
package com.teldarix.stravazpot.authenticaton.api;

public enum AccessScope {
    VIEW_PRIVATE_WRITE("view_private,write");

    private final String rawValue;

    AccessScope(String rawValue) {
        this.rawValue = rawValue;
    }

    @Override
    public String toString() {
        return rawValue;
    }
}
