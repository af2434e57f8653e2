/*
 * Runs one explore search against the server on a background thread and turns the reply into a
 * SearchResult for an OnExploreTaskCompleted listener. The caller passes an ExploreArgs as the
 * first execute parameter, and its query type picks one of four endpoints. The call runs
 * synchronously in doInBackground. The parsed result is delivered in onPostExecute on the main
 * thread; it is null when the argument is missing, when an IO error occurs or when the reply is
 * unsuccessful. Parsing also caches each returned event and route through TripUtils.
 */
package co.alreza.app.controller.trip.explore;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.model.container.ExploreArgs;
import co.alreza.app.model.container.SearchResult;
import co.alreza.app.model.container.TripItem;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.HighlightEvent;
import co.alreza.app.model.jsonmodel.response.trip.GetExploreResponse;
import co.alreza.app.model.server.Server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ExploreTripTask extends AsyncTask {

    private OnExploreTaskCompleted listener;
    /**
     * Stored by runExplore so buildRequest can read it.
     */
    private ExploreArgs args;

    @Override
    protected Object doInBackground(Object[] objects) {
        return runExplore(objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyListener((SearchResult) o);
    }

    /**
     * Without a listener the task still runs and caches what it receives, but it reports to
     * nobody.
     */
    public ExploreTripTask() {

    }

    public ExploreTripTask(OnExploreTaskCompleted listener) {
        this.listener = listener;
    }

    protected SearchResult runExplore(Object... params) {
        // Only the first parameter is read, and it must be an ExploreArgs or the cast fails.
        args = (ExploreArgs) params[0];
        if (args == null) return null;

        Call<GetExploreResponse> call = buildRequest();
        Response<GetExploreResponse> response = null;
        try {
            // A synchronous call is fine here because doInBackground runs off the main thread. An
            // IOException leaves response null, which parseResponse turns into a null result.
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parseResponse(response);
    }



    @Nullable
    private Call<GetExploreResponse> buildRequest() {
        String query = args.getQueryType();
        int page = args.getPage();
        int pageSize = args.getPageSize();
        String unitType = args.getMode();
        String language = args.getLanguage();

        Call<GetExploreResponse> call = null;

        // The query type must match one of these strings exactly. The coordinate and placeId
        // searches also pass a fixed 10.0f argument.
        switch (query) {
            case "coordinate":
                call = Server.vdServer.exploreByCoordinate(args.getLatitude(), args.getLongitude(), 10.0f, language, page, pageSize, unitType, args.isPlaceQuery());
                break;
            case "keyWord":
                call = Server.vdServer.exploreByKeyword(args.getKeyword(), args.getSecondaryKeyword(), language, page, pageSize, unitType);
                break;
            case "placeId":
                call = Server.vdServer.exploreByPlaceId(args.getPlaceId(), 10.0f, language, page, pageSize, unitType, args.isPlaceQuery());
                break;
            case "userId":
                call = Server.vdServer.exploreByUserId(args.getUserId(), language, page, pageSize, unitType);
                break;
        }
        return call;
    }

    protected void notifyListener(SearchResult result) {
        super.onPostExecute(result);
        if (listener != null) listener.onExploreCompleted(result);
    }

    private SearchResult parseResponse(@Nullable Response<GetExploreResponse> response) {
        // A missing reply, an empty body or an unsuccessful status all yield null.
        if (response != null && response.body() != null && response.isSuccessful()) {
            GetExploreResponse body = response.body();
            SearchResult result = new SearchResult();
            result.exactMatch = body.result;
            result.query = body.message;
            List<TripItem> tripItems = new ArrayList<>();

            List<HighlightEvent> highlightEvents = body.highlightEvents;
            // Highlight events, when present, are grouped into one leading item labelled with the
            // near-your-area string, so that item comes before all events and routes.
            if (highlightEvents != null && highlightEvents.size() > 0) {
                TripItem highlightItem = new TripItem(highlightEvents);
                highlightItem.setDateLabel(VDApplication.getInstance().getString(R.string.general___near_your_area));
                tripItems.add(highlightItem);
            }

            List<Event> events = body.events;
            if (events != null) {
                // Events are added before routes, each cached through TripUtils before being
                // wrapped. For example, 1 highlight event, 2 events and 3 routes give 1 + 2 + 3 =
                // 6 items.
                for (Event e: events) {
                    TripUtils.cacheEvent(e);
                    tripItems.add(TripItem.createFromEvent(e, VDApplication.getInstance().getString(R.string.general___near_your_area)));
                }
            }

            List<Route> routes = body.routes;
            if (routes != null) {
                for (Route r : routes) {
                    TripUtils.cacheRoute(r);
                    tripItems.add(TripItem.createFromRoute(r, VDApplication.getInstance().getString(R.string.trip_planning___route)));
                }
            }

            result.trips = tripItems;
            return result;
        } else {
            return null;
        }
    }
}
