// Stand-in for Google Play services' GeoDataApi: answers autocomplete and place-by-id calls from the place
// list places.json (stubs/resources, on the class path beside this class): id, name, address, lat/lng and
// viewport [south, west, north, east] of each place. A place matches a query whose text its name or
// address holds (ignoring case); the bounds are a bias only and change nothing here.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeoDataApi {
    private List<Place> places;

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            String query, LatLngBounds bounds, AutocompleteFilter filter) {
        String text = query.trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Place place : places()) {
            if (!text.isEmpty() && (place.getName() + " " + place.getAddress()).toLowerCase(Locale.ROOT).contains(text)) {
                predictions.add(new AutocompletePrediction(place));
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(0), predictions));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<String> ids = Arrays.asList(placeIds);
        List<Place> found = new ArrayList<>();
        for (Place place : places()) {
            if (ids.contains(place.getId())) {
                found.add(place);
            }
        }
        return new PendingResult<>(new PlaceBuffer(new Status(0), found));
    }

    private synchronized List<Place> places() {
        if (places == null) {
            places = new ArrayList<>();
            try (InputStream in = GeoDataApi.class.getResourceAsStream("places.json");
                 Scanner scanner = new Scanner(in, "UTF-8")) {
                JSONArray list = new JSONArray(scanner.useDelimiter("\\A").next());
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    JSONArray v = o.getJSONArray("viewport");
                    places.add(new Place(o.getString("id"), o.getString("name"), o.getString("address"),
                            new LatLng(o.getDouble("lat"), o.getDouble("lng")),
                            new LatLngBounds(new LatLng(v.getDouble(0), v.getDouble(1)),
                                    new LatLng(v.getDouble(2), v.getDouble(3)))));
                }
            } catch (java.io.IOException | JSONException e) {
                throw new IllegalStateException("place list places.json", e);
            }
        }
        return places;
    }
}
