/*
 * Drives the explore search bar: it offers autocomplete suggestions, turns a typed keyword or a
 * chosen suggestion into ExploreArgs, runs an ExploreTripTask and passes the outcome to an
 * OnSearchResultListener. The constructor wires the search input and then calls onLocationReady
 * with the best known location. That call creates the suggestion adapter and, only then, wires the
 * result views. startSearch records currentArgs, resets the shared scroll listener and shows a
 * loading dialog. onExploreCompleted hides the dialog, shows the results bar with the query, and
 * hands either the results or an empty signal to the listener. The host reads currentArgs to
 * request further pages.
 */
package co.alreza.app.controller.trip.explore;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.model.adapter.EndlessRecyclerViewScrollListener;
import co.alreza.app.model.adapter.SearchAutocompleteAdapter;
import co.alreza.app.model.container.AutoCompeteItem;
import co.alreza.app.model.container.ExploreArgs;
import co.alreza.app.model.container.SearchResult;
import co.alreza.app.model.manager.VDLocationManager;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;

import com.google.android.gms.maps.model.LatLngBounds;

public class TripExploreController implements OnExploreTaskCompleted {

    /**
     * The task of the latest search, kept so that cancelSearch can cancel it; earlier tasks are
     * not tracked.
     */
    private ExploreTripTask currentTask;
    private Context context;
    private TextView queryLabel;
    private ImageView refreshButton, editButton, clearButton, backButton;
    private AutoCompleteTextView searchInput;
    private View rootView, resultsView;

    private SearchAutocompleteAdapter suggestionAdapter;
    /**
     * Supplied by the host. It is reset on each new search and rolled back when a search returns
     * nothing.
     */
    private EndlessRecyclerViewScrollListener scrollListener;

    private OnSearchResultListener resultListener;

    /**
     * Passed to the suggestion adapter as its exclude-events setting, whether it is set before or
     * after the adapter exists.
     */
    private boolean selectionEnabled = false;
    private LoadingDialog loadingDialog;
    /**
     * The args of the latest search. It is null until the first search, and the host reads it for
     * paging.
     */
    private ExploreArgs currentArgs;

    public ExploreArgs getCurrentArgs() {
        return currentArgs;
    }

    public void setScrollListener(EndlessRecyclerViewScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnSearchResultListener {
        void onSearchResult(SearchResult result);
        void onSearchStarted();
        void onSearchCleared();
    }

    public TripExploreController(Context context, View container, View mapContainer, OnSearchResultListener resultListener) {
        this.context = context;
        this.rootView = container;
        this.resultListener = resultListener;
        this.resultsView = mapContainer;


        initSearchViews();

        Location lastKnown = getLastKnownLocation();
        onLocationReady(lastKnown);
    }

    private void initResultViews() {
        queryLabel = (TextView) resultsView.findViewById(R.id.label);
        // The refresh button goes through the listener's onSearchCleared rather than resetting the
        // search directly.
        refreshButton = (ImageView) resultsView.findViewById(R.id.kill);
        editButton = (ImageView) resultsView.findViewById(R.id.edit);

        queryLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchBar();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit reopens the bar with the previous query and then empties it; tapping the
                // label keeps the query.
                showSearchBar();
                clearSearchText();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultListener.onSearchCleared();
            }
        });
    }

    private void initSearchViews() {
        searchInput = (AutoCompleteTextView) rootView.findViewById(R.id.input);
        clearButton = (ImageView) rootView.findViewById(R.id.clear_text);
        backButton = (ImageView) rootView.findViewById(R.id.btn_back);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchText();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });
        // Consumes clicks so they do not reach the views below
        rootView.findViewById(R.id.menu_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button shows only while the input holds text.
                if (!TextUtils.isEmpty(searchInput.getText())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Other editor actions return false, so their default handling still runs.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchInput.getText().toString();
                    // A typed keyword that equals, ignoring case, a suggestion whose type is the
                    // place icon searches with that suggestion's own args instead of as plain
                    // text.
                    if (suggestionAdapter != null && suggestionAdapter.getCount() > 0) {
                        for (int j = 0; j < suggestionAdapter.getCount(); j++) {
                            AutoCompeteItem item = suggestionAdapter.getAutoCompleteItem(j);
                            if (item.getTitle().equalsIgnoreCase(keyword) && item.getType() == R.drawable.ic_rounded_place_no_bg) {
                                startSearch(item.getTitle(), item.getExploreArgs());
                                return true;
                            }
                        }
                    }
                    // Falls back to a keyword search with an empty secondary keyword.
                    startSearch(keyword, ExploreArgs.forKeyword(keyword, ""));
                    return true;
                }
                return false;
            }
        });
        searchInput.setOnItemClickListener(suggestionClickListener);
    }

    public void onLocationReady(Location deviceLocation) {
        // Without a context, neither the adapter nor the result views are created.
        if (context != null) {
            if (suggestionAdapter == null) {
                // The bounds are a single point at the device location; with no known location,
                // getLastKnownLocation supplies 0,0.
                LatLngBounds deviceLocationBounds = new LatLngBounds(LocationUtils.toLatLng(deviceLocation), LocationUtils.toLatLng(deviceLocation));
                suggestionAdapter = new SearchAutocompleteAdapter(context, R.layout.rowlayout_autocomplete_item, deviceLocationBounds, null);
                suggestionAdapter.setExcludeEvents(selectionEnabled);
                searchInput.setAdapter(suggestionAdapter);
                // Result views are wired only when the first adapter is created, so repeated calls
                // do not add their listeners again.
                initResultViews();
            }
        }
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        if (suggestionAdapter != null) suggestionAdapter.setExcludeEvents(selectionEnabled);
    }

    /**
     * Called for searches started by startSearch; the pages the host requests run through their
     * own task and report to the host's callback.
     */
    @Override
    public void onExploreCompleted(SearchResult result) {
        toggleLoading(false);
        resultsView.setVisibility(View.VISIBLE);
        // The label copies the query text before resetSearch below clears the input, so this order
        // must stay.
        queryLabel.setText(searchInput.getText());
        editButton.setVisibility(View.VISIBLE);
        resetSearch();

        // An empty or failed result makes the listener show its loading state and tells the scroll
        // listener to roll back its page.
        if (result == null || result.trips == null || result.trips.size() == 0) {
            resultListener.onSearchStarted();
            if (scrollListener != null) scrollListener.rollbackPage();
        } else {
            resultListener.onSearchResult(result);
        }
    }

    public void dismissLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    private void toggleLoading(boolean visible) {
        // The dialog is created on first use and reused; show and dismiss are skipped when it is
        // already in the requested state.
        if (loadingDialog == null) loadingDialog = new LoadingDialog(context);
        if (!visible && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        } else if (visible && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            AutoCompeteItem selection = suggestionAdapter.getAutoCompleteItem(i);
            startSearch(selection.getTitle(), selection.getExploreArgs());
        }
    };

    public void clearSearchText() {
        clearButton.setVisibility(View.GONE);
        searchInput.setText("");
    }

    /**
     * Hides the clear button but leaves the text; resetSearch empties the text right after.
     */
    private void hideKeyboardAndClear() {
        hideKeyboard();
        clearButton.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        // The context must be an Activity for this cast.
        ActivityUtils.hideKeyboard((Activity) context);
        searchInput.clearFocus();
    }

    private void startSearch(String title, final ExploreArgs args) {
        // currentArgs is replaced before the task starts, so paging from the host uses the new
        // query even while the first page is loading.
        currentArgs = args;
        // Resets the endless scroll state so paging restarts from the beginning for the new query.
        if (scrollListener != null) scrollListener.resetState();
        // Setting the text fires the text watcher, which shows the clear button for non-empty
        // text; hiding it two lines below undoes that.
        searchInput.setText(title);
        toggleLoading(true);
        rootView.findViewById(R.id.clear_text).setVisibility(View.GONE);
        currentTask = new ExploreTripTask(this);
        currentTask.execute(args);
        ActivityUtils.hideKeyboard((AppCompatActivity) context);
    }

    public void cancelSearch() {
        hideKeyboard();
        // Passing true interrupts the background thread. A cancelled AsyncTask does not run
        // onPostExecute, so no result reaches the listener.
        if (currentTask != null) currentTask.cancel(true);
    }

    public void showSearchBar() {
        // Reopens the bar prefilled with the query shown in the result label, puts the cursor at
        // its end, and forces the soft keyboard up.
        searchInput.setText(queryLabel.getText().toString());
        rootView.findViewById(R.id.menu_bar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.menu_search_header).setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        searchInput.setSelection(searchInput.getText().length());
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Closes the search header, hides the keyboard and empties the input. It runs from the back
     * button, after each completed search and when the host calls it.
     */
    public void resetSearch() {
        hideKeyboardAndClear();
        clearSearchText();
        rootView.findViewById(R.id.menu_search_header).setVisibility(View.GONE);
    }

    private Location getLastKnownLocation() {
        // Prefers the location manager's fix, then the location stored in preferences, then a 0,0
        // location, so the suggestion bounds always have a point.
        if (VDLocationManager.getInstance().getLastLocation() != null) {
            return VDLocationManager.getInstance().getLastLocation();
        } else if (Preferences.getLastKnownLocation() != null){
            return Preferences.getLastKnownLocation();
        } else {
            Location location = new Location("");
            location.setLatitude(0.0);
            location.setLongitude(0.0);
            return location;
        }
    }
}
