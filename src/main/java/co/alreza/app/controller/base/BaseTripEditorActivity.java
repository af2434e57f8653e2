/*
 * Base screen for editing a trip's name, notes, photos and route. Subclasses supply saving and
 * route storage through the abstract hooks. onCreate sets the editor type, inflates the layout,
 * configures the toolbar, wires the views and loads the photo pager, reads the trip id, and then
 * registers with EventBus for route updates, which onDestroy unregisters. Photos are held as names
 * in photoPaths; loadPhotos rebuilds the pager from that list, and the gallery result replaces it.
 * Route choices from the context menu open either the path editor activity or a
 * RouteSelectionFragment stacked on main_container, and their results come back through
 * onActivityResult.
 */
package co.alreza.app.controller.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.PermissionUtils;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.controller.trip.editor.CustomPhotoGalleryActivity;
import co.alreza.app.controller.trip.editor.PathEditorActivity;
import co.alreza.app.controller.trip.editor.RouteSelectionFragment;
import co.alreza.app.model.adapter.ClickablePagerAdapter;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.event.RouteUpdateEvent;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.type.AppSeeEvents;
import co.alreza.app.ui.custom.glide.GlidePhotoCacheKey;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.app.ui.custom.viewpager.RadioGroupViewPager;

import com.appsee.Appsee;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseTripEditorActivity extends TwoButtonToolbarActivity
        implements ContextMenuFragment.OnSelectionClickListener {

    /**
     * The lists are created before onCreate, so the first loadPhotos call sees an empty list and
     * shows the placeholder slide.
     */
    public BaseTripEditorActivity(){
        photoPaths = new ArrayList<>();
        photoViews = new ArrayList<>();
    }

    // Route related
    private final int defaultMode = 1;
    /**
     * Request code passed to startActivityForResult when the path editor is opened.
     */
    protected final int routeMode = 3;
    protected Route route;
    /**
     * initialValue starts empty, so isRouteChanged reports any non-empty route id, and null too,
     * as a change until a subclass sets it.
     */
    protected String tripId, routeId, tripName, initialValue = "", editorType;

    // UI
    protected EditText nameEdit, notesEdit;
    private Button completeButton;
    private ScrollView scrollView;
    protected ClickablePagerAdapter imagePagerAdapter;
    private RadioGroupViewPager photoPager;
    private RadioGroup photoRadioGroup;
    private TextView nameLabel, routeIconView, routeSummaryView, photoCountView;
    protected List<String> photoPaths;
    protected List<View> photoViews;

    private LoadingDialog loadingDialog;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteRetrieved(RouteUpdateEvent event) {
        // Reacts only to updates for the route currently being edited. Updates for other routes,
        // or any update while no route id is set, are ignored.
        if (!TextUtils.isEmpty(routeId) && routeId.equals(event.getRouteId())) {
            refreshRoute();
            VDLog.logInfo("BaseTripEditorActivity", "RouteUpdateEvent");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // editorType is set before initViews, because loadPhotos and the route help text read it.
        editorType = "route";

        setContentView(R.layout.vd_activity_trip_editor);
        setupToolbar();
        initViews();
        loadTripId();

        // Registered last, after the views exist, so refreshRoute never runs against unset views.
        EventBus.getDefault().register(this);
    }

    protected void loadTripId() {
        tripId = getIntent().getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID");
    }

    protected void initViews() {
        scrollView = (ScrollView)findViewById(R.id.trip_editor_scroll);

        nameLabel = (TextView)findViewById(R.id.name_label);

        routeSummaryView = (TextView)findViewById(R.id.routeSummaryTextView);
        routeIconView = (TextView)findViewById(R.id.routeIconTextView);

        photoCountView = (TextView)findViewById(R.id.photo_count_textview);

        nameEdit = (EditText)findViewById(R.id.name_edit_text);
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change on the name field, gain or loss, stops the window from resizing
                // and hides the complete button.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                completeButton.setVisibility(View.GONE);
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The floating name label is shown only while the field has text.
                if (!TextUtils.isEmpty(s.toString())) {
                    nameLabel.setVisibility(View.VISIBLE);
                } else {
                    nameLabel.setVisibility(View.GONE);
                }
                scrollView.smoothScrollTo(0, nameEdit.getBottom());
            }
        });

        notesEdit = (EditText)findViewById(R.id.notes_edit_text);
        notesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the window resizes above the keyboard, the notes field is scrolled
                // into view and the complete button is offered to dismiss the keyboard.
                if (hasFocus){
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    scrollView.smoothScrollTo(0, notesEdit.getBottom());
                    showCompleteButton();
                }
            }
        });

        notesEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The larger size applies only while the field is empty, which is when the hint
                // shows.
                if(s.length() == 0) {
                    notesEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
                } else {
                    notesEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15f);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        photoRadioGroup = (RadioGroup)findViewById(R.id.photo_radio_group);
        photoPager = (RadioGroupViewPager)findViewById(R.id.photo_pager);
        completeButton = (Button)findViewById(R.id.complete_button);

        // The radio group is linked before loadPhotos, so the pager's indicator follows the pages
        // it adds.
        photoPager.setRadioGroup(photoRadioGroup);

        loadPhotos();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setToolbarTitle(getString(R.string.title_edit_route));
        getRightButton().setText(R.string.done);
        getRightButton().setVisibility(View.VISIBLE);
        getLeftButton().setText(R.string.cancel);
        getLeftButton().setVisibility(View.VISIBLE);
        applyColors();
    }

    @Override
    protected void onToolBarRightButtonClick() {
        // Done with no route keeps the screen open and explains why. Otherwise the trip is saved
        // before the screen closes.
        if (isRouteMissing()) {
            showRouteHelp();
        } else {
            saveTrip();
            closeScreen();
        }
    }

    @Override
    protected void onToolBarLeftButtonClick() {
        // Cancel drops the in-memory route before closing, without saving.
        route = null;
        closeScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the loading dialog if one was ever created. The hide is posted to the UI thread.
        showLoading(false);
        EventBus.getDefault().unregister(this);
    }

    protected void updateRouteSummary() {
        // Example summary: distance text, then ", 3 stops". With no route or no stop list, the
        // empty-route prompt shows and the edit-route button is hidden.
        if (route != null && route.getStops() != null) {
            String distanceString = Utils.formatDistanceTwoDecimals(route.getDistance());
            String stopString = String.valueOf(route.getStops().size()) + " " + getString(R.string.stops);
            String routeSummaryString = distanceString + ", " + stopString;

            routeSummaryView.setTextColor(ContextCompat.getColor(this, R.color.orange));
            routeSummaryView.setText(routeSummaryString);
            routeIconView.setVisibility(View.VISIBLE);
            this.findViewById(R.id.editRouteRadioButton).setVisibility(View.VISIBLE);
        } else {
            // Empty route
            routeSummaryView.setTextColor(ContextCompat.getColor(this, R.color.map_chart_label));
            routeSummaryView.setText(getString(R.string.no_route_set_route));
            routeIconView.setVisibility(View.GONE);
            this.findViewById(R.id.editRouteRadioButton).setVisibility(View.GONE);
        }
    }

    protected void setNameText(String name) {
        nameEdit.setText(name);

        // Keeps the floating label consistent when text is set in code, because the text watcher
        // does the same only on edits.
        if (!TextUtils.isEmpty(name)) {
            nameLabel.setVisibility(View.VISIBLE);
        } else {
            nameLabel.setVisibility(View.GONE);
        }
    }

    protected void setNotesText(String notes) {
        notesEdit.setText(notes);
    }

    protected void showCompleteButton(){
        completeButton.setVisibility(View.VISIBLE);
    }

    public void onCompleteButtonClick(View view){
        // Clears focus, forces a relayout and hides the keyboard, which ends the notes-editing
        // state.
        notesEdit.clearFocus();
        this.findViewById(R.id.main_container).requestLayout();
        ActivityUtils.hideKeyboard(this);
        completeButton.setVisibility(View.GONE);
    }

    public void onSetRouteClick(View view) {
        completeButton.setVisibility(View.GONE);
    }

    /**
     * Action when user clicks Clear Route button
     */
    public void onClearRouteClick(View view) {
        completeButton.setVisibility(View.GONE);

        final VDAlertDialog dialog = new VDAlertDialog(this);
        dialog.setTitle(getString(R.string.title_clear_route))
                .setMessage(getString(R.string.content_clear_route))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only confirming removes the route and refreshes the summary. The cancel
                        // button has no listener.
                        removeRoute();
                        updateRouteSummary();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    public void onRouteIdSelected(String routeId) {
        // Forwards to the onRouteChanged hook, which does nothing unless a subclass overrides it.
        onRouteChanged();
    }

    protected void onRouteChanged() {

    }

    protected abstract void saveTrip();

    protected List<String> getPhotoPaths() {
        return photoPaths;
    }

    /**
     * Opens the path editor or Route Selection Fragment
     * Based on which selection was made from ContextMenuFragment
     * @param selection The type of selection selected on Context Menu
     */
    @Override
    public void onItemSelected(String selection) {
        Map<String, Object> params = new HashMap<>();

        // Selections are matched against localized menu strings. An unmatched selection opens
        // nothing but is still logged with empty params.
        if (selection.equals(getString(R.string.draw_route))) {
            params.put("From", "New");
            openPathEditor();
        } else if (selection.equals(getString(R.string.browser_routes))) {
            params.put("From", "Explore");
            openRouteSelection(false);
        } else if (selection.equals(getString(R.string.my_routes))) {
            params.put("From", "Saved");
            openRouteSelection(true);
        }
        Appsee.addEvent(AppSeeEvents.newRouteFrom, params);
    }

    /**
     * This method need to be called in UI thread
     */
    protected void loadPhotos() {
        // Rebuilds every slide from photoPaths, replacing the previous view list. Slides are
        // inflated without a parent.
        int photoNum = photoPaths.size();
        photoViews = new ArrayList<>(photoNum);
        for (int i = 0; i < photoNum; i++) {
            View childView = getLayoutInflater().inflate(R.layout.vd_layout_image_slide, null);
            ImageView photoView = (ImageView) childView.findViewById(R.id.image_view);

            String photoName = photoPaths.get(i);
            int widthPixels = Utils.getScreenWidth();
            // The height is 10/16 of the screen width using integer division. For example, width
            // 1080 gives 1080/16=67, then 67*10=670.
            int heightPixels = widthPixels / 16 * 10;

            // A name starting with the local prefix is a local file not yet uploaded. The prefix
            // is stripped: "local-not-upload/sdcard/a.jpg" loads "/sdcard/a.jpg".
            if (photoName.indexOf("local-not-upload") == 0) {
                // If this photo is a local image that has not been uploaded yet, use local path
                String filePath = photoName.substring("local-not-upload".length());
                Glide.with(this).load(filePath)
                        .apply(new RequestOptions().override(widthPixels, heightPixels).centerCrop().placeholder(R.color.map_background).error(R.color.map_background))
                        .into(photoView);
            } else {
                // Otherwise, load the uploaded photo from the server
                String url = Server.s3Server.getPresignedUrl("alreza-images", TripUtils.resolvePhotoUrl(editorType, tripId, photoName));
                Glide.with(this).load(new GlidePhotoCacheKey(url))
                        .apply(new RequestOptions().override(widthPixels, heightPixels).centerCrop().placeholder(R.color.map_background).error(R.color.map_background).centerCrop())
                        .into(photoView);
            }
            photoViews.add(i, childView);
        }

        // With no photos, a single placeholder slide keeps the pager from being empty. The count
        // is hidden but still takes up space.
        if (photoPaths.size() == 0) {
            // If no photo is attached to current trip
            View childView = getLayoutInflater().inflate(R.layout.vd_layout_image_slide, null);
            childView.findViewById(R.id.image_view).setVisibility(View.GONE);
            childView.findViewById(R.id.placeholder_image_view).setVisibility(View.VISIBLE);
            photoViews.add(childView);

            photoCountView.setVisibility(View.INVISIBLE);
        } else {
            // Picks the plural or singular string based on the slide count.
            if (photoViews.size() > 1) {
                photoCountView.setText(getString(R.string.photos, String.valueOf(photoViews.size())));
            } else {
                photoCountView.setText(getString(R.string.photo, String.valueOf(photoViews.size())));
            }
            photoCountView.setVisibility(View.VISIBLE);
        }
        // The adapter is swapped on the UI thread and the pager reset to the first page. Tapping
        // any slide hides the complete button and opens the gallery.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imagePagerAdapter = new ClickablePagerAdapter(photoViews) {
                    @Override
                    public void onPageClick(View view, int position) {
                        completeButton.setVisibility(View.GONE);
                        openPhotoGallery();
                    }
                };
                photoPager.setAdapter(imagePagerAdapter);
                photoPager.setCurrentItem(0);
            }
        });
    }

    protected List<String> getPhotoUrls() {
        // Local entries keep their prefix so the gallery can tell them apart. Uploaded names
        // become their resolved storage keys, without presigning.
        List<String> photoUrls = new ArrayList<>();

        for (String photoName : photoPaths) {
            if (photoName.indexOf("local-not-upload") == 0) {
                photoUrls.add(photoName);
            } else {
                photoUrls.add(TripUtils.resolvePhotoUrl(editorType, tripId, photoName));
            }
        }
        return photoUrls;
    }

    protected void showLoading(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created only when first shown, so a hide request before any show
                // does nothing.
                if (loadingDialog == null) {
                    if (show) {
                        loadingDialog = new LoadingDialog(BaseTripEditorActivity.this);
                    } else {
                        return;
                    }
                }
                loadingDialog.setShowing(show);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled. Code 1 is the gallery, 2 is a route chosen inside
        // the route selection flow, and REQUEST_STORAGE retries the gallery.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                String photoListJson = data.getStringExtra("co.alreza.app.EXTRA_SELECTED_IMAGE_LIST");
                if (!TextUtils.isEmpty(photoListJson)) {
                    // The gallery's JSON list replaces photoPaths entirely. An empty or missing
                    // extra keeps the current photos.
                    photoPaths = VDApplication.gson.fromJson(photoListJson, new TypeToken<List<String>>(){}.getType());
                    loadPhotos();
                }
            } else if (requestCode == 2) {
                // Index of the top back-stack entry. The route selection fragment is expected to
                // be on the stack here.
                int entryCount = getSupportFragmentManager().getBackStackEntryCount() - 1;
                final String fragmentTag = getSupportFragmentManager().getBackStackEntryAt(entryCount).getName();

                // The fragment's enter animation is turned off before the pop when route selection
                // is the top entry.
                if ("RouteSelectionFragment".equals(fragmentTag)
                        && getSupportFragmentManager().findFragmentByTag(fragmentTag) != null) {
                    ((RouteSelectionFragment)getSupportFragmentManager().findFragmentByTag(fragmentTag)).disableEnterAnimation();
                }
                getSupportFragmentManager().popBackStack();
                String routeId = data.getStringExtra("co.alreza.app.EXTRA_ROUTE_ID");
                // The chosen id is forwarded after the route selection fragment has been popped.
                onRouteIdSelected(routeId);
            } else if (requestCode == PermissionUtils.REQUEST_STORAGE) {
                openPhotoGallery();
            }
        }
    }

    @Override
    public void closeScreen() {
        // The slide-down transition is applied after finish so it animates this exit.
        finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    /**
     * Open RouteSelectionFragment animated from bottom to top
     */
    public void openRouteSelection(boolean fromSaved) {
        // The fragment is added over main_container under the tag "RouteSelectionFragment".
        // onActivityResult and onBackPressed look it up by that same tag.
        RouteSelectionFragment routeSelectionFragment = new RouteSelectionFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("arg_is_from_saved", fromSaved);
        routeSelectionFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.slide_in_up, R.anim.scale_down,
                R.anim.slide_in_up, R.anim.scale_down);

        transaction.add(R.id.main_container, routeSelectionFragment, "RouteSelectionFragment").addToBackStack("RouteSelectionFragment").commit();
    }

    /**
     * Open custom photo gallery
     */
    private void openPhotoGallery() {
        // Without storage permission, only the permission request runs. The gallery opens once the
        // permission result arrives as REQUEST_STORAGE.
        if (!PermissionUtils.hasStoragePermission()) {
            PermissionUtils.requestStoragePermission(this);
        } else {
            Intent intent = new Intent(this, CustomPhotoGalleryActivity.class);
            // The current selection is sent as a JSON list from getPhotoUrls, or as an empty
            // string when there are no photos. Request code 1 brings the result back to
            // onActivityResult.
            intent.putExtra("co.alreza.app.EXTRA_SELECTED_IMAGE_LIST", photoPaths.size() > 0? VDApplication.gson.toJson(getPhotoUrls()) : "");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

    /**
     * Open path editor for user to draw path
     */
    public void openPathEditor() {
        Intent intent = new Intent(this, PathEditorActivity.class);
        // The current route is passed as JSON only when one exists, so the path editor starts
        // empty otherwise.
        if (route != null) {
            intent.putExtra("com.topeak.panobikeplus.INTENT_EXTRA_ROUTE", VDApplication.gson.toJson(route));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivityForResult(intent, routeMode);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Display route help text based on trip editor type
     */
    private void showRouteHelp(){
        // The help text depends on editorType, which onCreate sets to "route".
        String message = getString("route".equals(editorType) ? R.string.help_route_route : R.string.help_ride_route);
        ActivityUtils.showMessageDialog(this, getString(R.string.route_help), message);
    }

    protected abstract void refreshRoute();

    public abstract boolean isRouteMissing();

    protected abstract void removeRoute();

    /**
     * Check if route has been changed
     */
    protected boolean isRouteChanged(String routeId) {
        // Compares against initialValue, which subclasses are expected to set to the route id
        // loaded at start.
        return !initialValue.equals(routeId);
    }

    @Override
    public void onBackPressed() {
        Fragment routeSelectionFragment = getSupportFragmentManager().findFragmentByTag("RouteSelectionFragment");
        // Back goes to the route selection fragment while it is present. Otherwise the screen
        // closes with the slide-down animation.
        if (routeSelectionFragment != null && routeSelectionFragment instanceof RouteSelectionFragment){
            ((RouteSelectionFragment)routeSelectionFragment).onBackPressed();
        } else {
            closeScreen();
        }
    }
}
