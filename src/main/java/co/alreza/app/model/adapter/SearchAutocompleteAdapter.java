/*
 * Supplies dropdown suggestions for a search field by combining Google Places predictions with
 * users, routes and events returned by the app's own server. The Filter calls queryPlaces from
 * performFiltering, which Android runs on a worker thread; there it blocks on the Places request
 * and then on a synchronous Retrofit call. publishResults then swaps the combined list into items
 * on the UI thread. Each suggestion is an AutoCompeteItem with a title, a subtitle, an icon
 * resource and ExploreArgs that describe what to open. getView draws rows with rounded backgrounds
 * at the top and bottom of the list.
 */
package co.alreza.app.model.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.container.AutoCompeteItem;
import co.alreza.app.model.container.ExploreArgs;
import co.alreza.app.model.container.SearchAutocompleteViewHolder;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.GetVDAutoCompleteResponse;
import co.alreza.app.model.server.Server;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class SearchAutocompleteAdapter extends ArrayAdapter implements Filterable {

    private final static String logTag = SearchAutocompleteAdapter.class.getSimpleName();


    /**
     * Null until the first result set is published; it is replaced only in publishResults.
     */
    private List<AutoCompeteItem> items;

    /**
     * The bounds and the filter are passed unchanged into every Places prediction request.
     */
    private LatLngBounds bounds;
    private AutocompleteFilter autocompleteFilter;
    /**
     * The layout inflated in getView, which must contain every item_search_auto view id looked up
     * there.
     */
    private int layoutResId;
    /**
     * handleError casts this to Activity, so the adapter must be built with an Activity.
     */
    private Context context;
    /**
     * When true, every ExploreArgs is built with the flag, and events in the server response are
     * left out.
     */
    private boolean excludeEvents = false;

    @Override
    public Object getItem(int position) {
        return getAutoCompleteItem(position);
    }

    public SearchAutocompleteAdapter(Context context, int layoutResId,
                                     LatLngBounds bounds, AutocompleteFilter autocompleteFilter) {
        super(context, layoutResId);

        this.context = context;
        this.layoutResId = layoutResId;
        this.bounds = bounds;
        this.autocompleteFilter = autocompleteFilter;
    }

    public void setExcludeEvents(boolean excludeEvents) {
        this.excludeEvents = excludeEvents;
    }

    @Override
    public int getCount() {
        // Before the first publish, items is null and the dropdown shows no rows.
        return items == null ? 0 : items.size();
    }

    /**
     * This indexes items directly, so callers must pass a position below getCount().
     */
    public AutoCompeteItem getAutoCompleteItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @NonNull
    @Override
    public Filter getFilter() {
        // Each call returns a new Filter whose callbacks share this adapter's fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // Skip the autocomplete query if no constraints are given.
                if (constraint != null) {
                    // Query the autocomplete API for the (constraint) search string.
                    List<AutoCompeteItem> predictions = queryPlaces(constraint);

                    // An empty list is treated like a failed query: results keeps count 0 and
                    // publishResults clears the list.
                    if (predictions != null && predictions.size() > 0) {
                        // The API successfully returned results.
                        results.values = predictions;
                        results.count = predictions.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A result with count 0 replaces items with an empty list rather than keeping the
                // previous suggestions.
                if (results != null && results.count > 0) {
                    // The API returned at least one result, update the data.
                    items = (List<AutoCompeteItem>) results.values;
                    notifyDataSetChanged();
                } else {
                    // The API did not return any results, invalidate the data set.
                    items = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private List<AutoCompeteItem> queryPlaces(CharSequence constraint) {
        // Places results are added first and server results after them, so places always appear
        // above users, routes and events.
        List<AutoCompeteItem> items = new ArrayList<>();
        // The shared client comes from VDApplication. While it is disconnected, the Places step is
        // skipped and only the server is asked.
        if (VDApplication.getGoogleApiClient().isConnected()) {
            VDLog.logInfo(logTag, "Starting autocomplete query for: " + constraint);

            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi
                    .getAutocompletePredictions(VDApplication.getGoogleApiClient(), constraint.toString(),
                            bounds, autocompleteFilter);

            // This waits up to 60 seconds on the filter's worker thread; while it waits, newer
            // input cannot be filtered.
            AutocompletePredictionBuffer autocompletePredictions =
                    results.await(60, TimeUnit.SECONDS);

            // Confirm that the query completed successfully, otherwise return null
            final Status status = autocompletePredictions.getStatus();
            // On failure the buffer is released and null is returned, so performFiltering
            // publishes nothing and the server is never queried.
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
            for (final AutocompletePrediction prediction : autocompletePredictions) {
                // Each prediction becomes a place item whose ExploreArgs carries the place id.
                items.add(new AutoCompeteItem(prediction.getPrimaryText(null).toString(),
                        prediction.getFullText(null).toString(),
                        R.drawable.ic_rounded_place_no_bg,
                        ExploreArgs.forPlaceId(prediction.getPlaceId(), excludeEvents)));
            }

            // This runs only when Places returned nothing. If LocationUtils.parseLatLng can read
            // the typed text as a coordinate, one item is added with that raw text as both title
            // and subtitle.
            if (items.size() == 0) {
                LatLng latLng = LocationUtils.parseLatLng(String.valueOf(constraint));
                if (latLng != null) {
                    items.add(new AutoCompeteItem(String.valueOf(constraint), String.valueOf(constraint),
                            R.drawable.ic_rounded_place_no_bg, ExploreArgs.forCoordinate(latLng, excludeEvents)));
                }
            }

            // Release the buffer now that all data has been copied.
            autocompletePredictions.release();
        }
        else {
            // Nothing has been added yet on this path, so the size test always passes and the
            // error dialog is shown.
            if (items.size() == 0) {
                handleError();
            }
        }

        // query the server only for queries longer than 2 characters, unless a short query is allowed
        if (constraint.length() <= 2 && !Utils.containsJapaneseText(constraint.toString())) {
            VDLog.logError(logTag, "Google API client is not connected for autocomplete query.");
            // Short queries stop here with only the place results. For example, "ab" has length 2
            // and skips the server, while short text that contains Japanese characters still
            // reaches queryServer.
            return items;
        }

        items.addAll(queryServer(constraint.toString()));
        return items;
    }

    private List<AutoCompeteItem> queryServer(String query) {
        List<AutoCompeteItem> items = new ArrayList<>();
        try {
            // execute() runs the request synchronously on the filter thread and sends the query
            // together with the locale tag.
            Response<GetVDAutoCompleteResponse> response = Server.vdServer.getAutoComplete(query, Utils.getLocaleTag()).execute();
            // An unsuccessful response or an empty body yields an empty list with nothing logged.
            if (response != null && response.isSuccessful() && response.body() != null) {
                VDLog.logDebug(logTag, "GetVDAutoCompleteResponse success");

                GetVDAutoCompleteResponse result = response.body();
                if (result.getUser() != null && result.getUser().size() > 0) {
                    for (User user : result.getUser()) {
                        // User rows carry the email as subtitle, and getView hides that subtitle
                        // for user results.
                        items.add(new AutoCompeteItem(user.fullName, user.email,
                                R.drawable.ic_rounded_user_no_bg,
                                ExploreArgs.forUser(user.userId, excludeEvents)));
                    }
                }

                if (result.getRoute() != null && result.getRoute().size() > 0) {
                    for (Route route : result.getRoute()) {
                        // The route's start point title is used as the subtitle, so each route
                        // needs a start point.
                        items.add(new AutoCompeteItem(route.getName(),
                                route.getStartPoint().getTitle(),
                                R.drawable.ic_rounded_route_no_bg,
                                ExploreArgs.forRoute(query, route.getId())));
                    }
                }

                // Events are added last and are skipped entirely when excludeEvents is set.
                if (!excludeEvents && result.getEvent() != null && result.getEvent().size() > 0) {
                    for (Event event : result.getEvent()) {
                        items.add(new AutoCompeteItem(event.getName(),
                                event.getStartPoint().getTitle(),
                                R.drawable.ic_rounded_event_no_bg,
                                ExploreArgs.forEvent(query, event.getId())));
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from the call leaves the list empty; other exceptions are not caught
            // here.
            VDLog.logDebug(logTag, "GetVDAutoCompleteResponse fail: " + e.toString());
        }

        return items;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        SearchAutocompleteViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutResId, parent, false);
            holder = new SearchAutocompleteViewHolder();
            holder.container = convertView.findViewById(R.id.item_search_auto_container);
            holder.title = (TextView) convertView.findViewById(R.id.item_search_auto_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.item_search_auto_subtitle);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_search_auto_image);
            convertView.setTag(holder);
        } else {
            holder = (SearchAutocompleteViewHolder) convertView.getTag();
        }

        try {
            // If items shrank after the list asked for this position, the exception is logged and
            // the row keeps whatever it showed before.
            AutoCompeteItem item = items.get(position);
            holder.title.setText(item.getTitle());
            // An empty subtitle falls back to the title, so the second line is never blank.
            holder.subtitle.setText(TextUtils.isEmpty(item.getSubtitle()) ? item.getTitle() : item.getSubtitle());
            // getType holds the drawable id that was chosen when the item was created.
            holder.icon.setImageResource(item.getType());

            // subtitle is hidden for user results
            if ("userId".equals(item.getExploreArgs().getQueryType())) {
                holder.subtitle.setVisibility(View.GONE);
            } else {
                holder.subtitle.setVisibility(View.VISIBLE);
            }

            // For example, with three rows, row 0 is rounded at the top, row 1 is plain white and
            // row 2 is rounded at the bottom; a single row is rounded at both ends.
            if (position == 0) {
                if (position == items.size() - 1)
                    holder.container.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_top_bottom_none_stroke_white));
                else
                    holder.container.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_top_none_stroke_white));
            } else {
                if (position == items.size() - 1)
                    holder.container.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_bottom_none_stroke_white));
                else holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.c_white));
            }
        } catch (IndexOutOfBoundsException e) {
            VDLog.logDebug(logTag, "interrupted by stop searching");
        }
        return convertView;
    }

    /**
     * The dialog and keyboard calls need the context to be an Activity.
     */
    private void handleError() {
        ActivityUtils.showDismissDialog((Activity) context);
        ActivityUtils.hideKeyboard((Activity) context);
    }
}
