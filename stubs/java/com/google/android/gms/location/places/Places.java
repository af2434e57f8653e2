// Stand-in for Google Play services' Places: the API tokens for GoogleApiClient and the GeoDataApi,
// which answers from the place list that stubs/ ships.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api GEO_DATA_API = new Api();
    public static final Api PLACE_DETECTION_API = new Api();
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
