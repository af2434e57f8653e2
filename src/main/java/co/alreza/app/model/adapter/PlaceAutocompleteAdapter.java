package co.alreza.app.model.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.container.SearchAutocompleteViewHolder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Array adapter whose rows come from the predictions list rather than ArrayAdapter's own storage,
 * so getCount, getItem and getView are all overridden to read that list.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable {

    private final static String logTag = PlaceAutocompleteAdapter.class.getSimpleName();

    private ArrayList<PlaceAutocomplete> predictions;
    private GoogleApiClient googleApiClient;
    private LatLngBounds bounds;
    private AutocompleteFilter autocompleteFilter;
    int layoutResId;
    private Context context;

    @Override
    public Object getItem(int position) {
        // Valid only for 0 <= position < getCount(); delegates to getPrediction.
        return getPrediction(position);
    }

    public PlaceAutocompleteAdapter(Context context, int layoutResId, GoogleApiClient googleApiClient,
            LatLngBounds bounds, AutocompleteFilter autocompleteFilter) {
        super(context, layoutResId);

        this.context = context;
        this.layoutResId = layoutResId;
        this.googleApiClient = googleApiClient;
        this.bounds = bounds;
        this.autocompleteFilter = autocompleteFilter;
    }

    @Override
    public int getCount() {
        // predictions is null before the first query and after a failed one, so the list then
        // reports zero rows.
        return predictions == null ? 0 : predictions.size();
    }

    public PlaceAutocomplete getPrediction(int position) {
        // Throws if predictions is null or the position is out of range, so call it only while
        // getCount() is above zero.
        return predictions.get(position);
    }

    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter() {
        // Every call returns a new Filter instance; they all write the same predictions field.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Left empty (count 0) when the constraint is null or the query fails, so
                // publishResults invalidates the list.
                FilterResults results = new FilterResults();

                // Skip the autocomplete query if no constraints are given.
                if (constraint != null) {
                    // Query the autocomplete API for the (constraint) search string.
                    ArrayList<PlaceAutocomplete> queried = queryPredictions(constraint);

                    // publishResults replaces the predictions field with these values, so a failed
                    // query also leaves it null and getCount() drops to 0.
                    if (queried != null) {
                        // The API successfully returned results.
                        results.values = queried;
                        results.count = queried.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (constraint != null) {
                    predictions = (ArrayList<PlaceAutocomplete>) results.values;
                }

                // Zero results, including an empty but successful query, invalidate the list
                // instead of refreshing it.
                if (results != null && results.count > 0) {
                    // The API returned at least one result, update the data.
                    notifyDataSetChanged();
                } else {
                    // The API did not return any results, invalidate the data set.
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private ArrayList<PlaceAutocomplete> queryPredictions(CharSequence constraint) {
        // When disconnected, the error dialog is shown and null is returned without any request.
        if (googleApiClient.isConnected()) {
            VDLog.logInfo(logTag, "Starting autocomplete query for: " + constraint);

            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi
                    .getAutocompletePredictions(googleApiClient, constraint.toString(),
                            bounds, autocompleteFilter);

            // Blocks for up to 60 seconds; performFiltering runs on the Filter's worker thread,
            // not the UI thread.
            AutocompletePredictionBuffer autocompletePredictions =
                    results.await(60, TimeUnit.SECONDS);

            // Confirm that the query completed successfully, otherwise return null
            final Status status = autocompletePredictions.getStatus();
            // On a failed status the buffer is still released before returning, because it must
            // not be held.
            if (!status.isSuccess()) {
                handleError();
                VDLog.logError(logTag, "Error getting autocomplete prediction API call: " + status.toString());
                autocompletePredictions.release();
                return null;
            }

            VDLog.logInfo(logTag, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            // Copy the results into our own data structure, because we can't hold onto the buffer.
            // AutocompletePrediction objects encapsulate the API response (place ID and description).

            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            // Sized to the buffer count so the copy loop never grows the list.
            ArrayList resultList = new ArrayList<>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                // Get the details of this prediction and copy it into a new PlaceAutocomplete object.

                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                        prediction.getFullText(null),
                        prediction.getPrimaryText(null)));
            }

            // Release the buffer now that all data has been copied.
            autocompletePredictions.release();

            // May be empty when the API succeeds with no matches.
            return resultList;
        }
        // The error dialog needs the adapter's context to be an Activity; see handleError.
        VDLog.logError(logTag, "Google API client is not connected for autocomplete query.");
        handleError();
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchAutocompleteViewHolder holder;
        // Inflates and caches the view holder only for a new row; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutResId, parent, false);
            holder = new SearchAutocompleteViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_search_auto_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.item_search_auto_subtitle);
            convertView.setTag(holder);
        } else {
            holder = (SearchAutocompleteViewHolder) convertView.getTag();
        }

        // The list can shrink between getCount() and this call; a missing position leaves the
        // row's previous text in place.
        try {
            PlaceAutocomplete prediction = predictions.get(position);
            holder.title.setText(prediction.getPrimaryText());
            holder.subtitle.setText(prediction.getFullText());
        } catch (IndexOutOfBoundsException e) {
            VDLog.logDebug(logTag, "interrupted by stop searching");
        }
        return convertView;
    }

    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException here.
     */
    private void handleError() {
        ActivityUtils.showDismissDialog((Activity) context);
        ActivityUtils.hideKeyboard((Activity) context);
    }

    /**
     * Holder for Places Geo Data Autocomplete API results.
     */
    public class PlaceAutocomplete {

        /**
         * Plain copies of prediction fields, so the values outlive the released prediction buffer.
         */
        private CharSequence placeId;
        private CharSequence fullText;
        private CharSequence primaryText;

        PlaceAutocomplete(CharSequence placeId, CharSequence fullText, CharSequence primaryText) {
            this.placeId = placeId;
            this.fullText = fullText;
            this.primaryText = primaryText;
        }

        public CharSequence getPlaceId() {
            return placeId;
        }

        public CharSequence getFullText() {
            return fullText;
        }

        public CharSequence getPrimaryText() {
            return primaryText;
        }

        @Override
        public String toString() {
            // Filter's default convertResultToString uses toString(), so choosing a suggestion
            // puts the full text in the field; a null fullText would throw here.
            return fullText.toString();
        }
    }
}
