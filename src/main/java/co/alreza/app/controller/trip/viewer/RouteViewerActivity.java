/*
 * Screen that shows a stored route. It reloads the route from the local database and fetches it
 * from the server when it is missing or has no stops; otherwise it binds the viewer views and a
 * bottom button controller. A toolbar item toggles the route's saved bookmark and another shares
 * it. The context menu opens the route editor, starts hosting an event, or deletes the route. Bus
 * subscribers reload elevation stats and rebuild the menu when comments for this route arrive, and
 * results from the editor and event screens close the viewer.
 */
package co.alreza.app.controller.trip.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.controller.base.BaseTripViewerActivity;
import co.alreza.app.controller.base.ContextMenuFragment;
import co.alreza.app.controller.trip.comment.RouteCommentActivity;
import co.alreza.app.controller.trip.editor.EditorEventActivity;
import co.alreza.app.controller.trip.editor.EditorRouteActivity;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.dao.RouteComment;
import co.alreza.app.model.dao.RouteCommentDao;
import co.alreza.app.model.dao.SavedRoute;
import co.alreza.app.model.event.ElevationUpdateEvent;
import co.alreza.app.model.event.RouteCommentUpdateEvent;
import co.alreza.app.model.event.RouteUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.trip.GetRouteResponse;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.socket.WebSocketManager;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.app.ui.workout.riding.RidingActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RouteViewerActivity extends BaseTripViewerActivity {

    /**
     * Latest copy from the local database. It stays null until refreshRoute or an elevation event
     * loads it, and getters such as getTripName dereference it.
     */
    private Route route;
    private RouteViewerBottomButtonController bottomButtonController;
    /**
     * Kept from onCreateOptionsMenu so the bookmark icon can be changed later. It is not set when
     * no menu is inflated.
     */
    private Menu menu;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onElevationEvent(ElevationUpdateEvent event) {
        // Reloads the route before binding elevation stats so they use the updated stored values.
        route = TripUtils.loadRoute(tripEditorId);
        bindElevationStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentUpdate(RouteCommentUpdateEvent event) {
        // Comments for other routes are ignored. Each matching comment triggers a menu rebuild.
        for (RouteComment comment : event.getComments()) {
            if (comment.getRouteId().equals(tripEditorId)) {
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPager();
        // When opened to show comments, the id is read from the intent and the comment screen is
        // launched straight away, on top of this viewer.
        if(getIntent().getBooleanExtra("co.alreza.app.EXTRA_VIEWER_SHOW_COMMENT", false)) {
            tripEditorId = getIntent().getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID");
            onShareClick();
        }
    }

    private void bindStatViews() {
        // A new controller replaces any earlier one each time the route is bound.
        bottomButtonController = new RouteViewerBottomButtonController(findViewById(R.id.bottom_bar),tripEditorId,routeTripType);
        bottomButtonController.bindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A missing route or selection mode gets no toolbar menu, so this.menu is left unchanged.
        if (getRoute() != null && !"selection".equals(routeTripType)) {
            getMenuInflater().inflate(co.alreza.app.R.menu.menu_trip_viewer, menu);

            if (menu.findItem(co.alreza.app.R.id.action_elevation_details) != null) {
                // The elevation details item reflects the bookmark: a full icon when the route is
                // saved, an empty one otherwise. setupElevationChart toggles it.
                if (TripUtils.isRouteSaved(getRoute().getId())) {
                    menu.findItem(co.alreza.app.R.id.action_elevation_details).setIcon(R.drawable.icon_route_full);
                } else {
                    menu.findItem(co.alreza.app.R.id.action_elevation_details).setIcon(R.drawable.icon_route_empty);
                }
            }
            configureMenu(menu);
            this.menu = menu;
            return super.onCreateOptionsMenu(menu);
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }


    @Override
    protected void loadData() {
        // Sets the toolbar as the action bar and dispatches its two items; returning true marks
        // every click as handled.
        Toolbar toolbar = (Toolbar) findViewById(co.alreza.app.R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_elevation_details:
                        setupElevationChart();
                        break;
                    case R.id.action_share:
                        shareTrip();
                        break;
                }
                return true;
            }
        });

    }

    @Override
    protected void refreshData() {
        // Skipped until showRouteOrFetch has created the controller.
        if(bottomButtonController != null)
            bottomButtonController.refreshState();
    }

    @Override
    protected void showMoreOptions() {
        int menuRes;
        int menuOtherRes;
        // True when the user owns the route or it has no creator, which selects the owner menu
        // arrays.
        if (updateViewCount()) {
            menuRes = co.alreza.app.R.array.editor_trip_for_route_my;
            menuOtherRes = co.alreza.app.R.array.editor_trip_for_route_public;
        } else {
            menuRes = co.alreza.app.R.array.editor_trip_for_route_other;
            menuOtherRes = R.array.editor_trip_for_route_other_public;
        }

        ContextMenuFragment contextMenuFragment = new ContextMenuFragment().configure(
          menuRes, menuOtherRes, this);

        contextMenuFragment.show(getSupportFragmentManager(), ContextMenuFragment.TAG);
    }

    @Override
    protected void refreshRoute() {
        // The menu is rebuilt after loading because its items depend on whether the route exists.
        route = TripUtils.loadRoute(tripEditorId);
        showRouteOrFetch(route);
        invalidateOptionsMenu();
    }

    @Override
    protected List<String> getPhotoPaths() {
        // Null photos become an empty list.
        return route.getPhotos() != null ? route.getPhotos() : new ArrayList<String>();
    }

    @Override
    protected SpannableString getCreatorLabel() {
        String createdByUserName;
        // A missing creator shows the guest label. The chosen name is then highlighted inside the
        // created-by text.
        if (getRoute().getCreator() == null) {
            createdByUserName = getString(R.string.k2_guest);
        } else {
            createdByUserName = getRoute().getCreator().fullName;
        }
        return TripUtils.highlightText(getString(R.string.trip_viewer_created_by, createdByUserName)
          , createdByUserName);
    }

    @Override
    protected void goBackToRide() {
        Intent intent = new Intent(this, RidingActivity.class);
        // The route id and name go to WorkoutManager before RidingActivity starts, so the ride
        // uses this route.
        WorkoutManager.getInstance().setRouteId(tripEditorId);
        WorkoutManager.getInstance().setWorkoutName(getTripName());
        startActivity(intent);
    }

    @Override
    protected String getSharedDescription() {
        // Produces the distance label, the formatted distance, a comma, then the elevation label
        // with total ascent as an integer.
        return getString(R.string.fb_dist) + " " + Utils.formatDistanceWithUnitValue(getRoute()
          .getDistance().doubleValue()) +
          ", " + getString(R.string.fb_elev) + " " + Utils.formatDistanceWithUnit(getRoute()
          .getTotalAscent().intValue());
    }

    @Override
    protected Route getRoute() {
        return route;
    }

    @Override
    protected String getTripName() {
        return route.getName();
    }

    @Override
    protected String getDescription() {
        return route.getNote();
    }

    private void setupElevationChart() {

        // Works as a bookmark toggle. For a saved route, the owner is asked to confirm first and
        // anyone else is unbookmarked at once. An unsaved route is saved and its icon set to full,
        // unless a guest has reached the limit.
        if (TripUtils.isRouteSaved(getRoute().getId())) {
            if(!User.currentUser().isGuest() && User.currentUser().userId.equals(getRoute().getCreatorId())) {
                bindRiderInfo();
            }else{
                setupMap();
            }
        } else {
            if (User.currentUser().isGuest()) {
                // Guests are limited to three saved routes. With 3 already saved, the alert shows
                // and nothing is saved.
                if (TripUtils.countSavedRoutes() >= 3) {
                    showAlertDialog();
                    return;
                }
            }

            SavedRoute savedRoute = new SavedRoute(getRoute().getId());
            // The new row is flagged dirty as well as saved before being stored.
            savedRoute.setDirty(true);
            savedRoute.setSaved(true);
            savedRoute.save();
            menu.findItem(co.alreza.app.R.id.action_elevation_details).setIcon(R.drawable.icon_route_full);
        }
    }

    private boolean updateViewCount() {
        // True for a route with no creator object, an empty creator id, or a creator id matching
        // the signed-in non-guest user.
        return getRoute().getCreator() == null || TextUtils.isEmpty(getRoute().getCreatorId()) || (!User.currentUser().isGuest() && User.currentUser().userId.equals(getRoute().getCreatorId()));
    }

    private void setupMap() {
        // Removes the bookmark and switches the icon to empty; this.menu must already have been
        // inflated.
        TripUtils.unbookmarkRoute(getRoute().getId());
        menu.findItem(co.alreza.app.R.id.action_elevation_details).setIcon(R.drawable.icon_route_empty);
    }

    private void bindRiderInfo(){
        // Confirmation for the owner before unbookmarking; cancel leaves the bookmark in place.
        final VDAlertDialog dialog = new VDAlertDialog(this);
        dialog.setTitle(getString(R.string.complete_confirmation_title));
        dialog.setMessage(getString(R.string.complete_confirmation_body))
                .setPositiveButton(getString(R.string.purchase_and_download), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupMap();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.com_cancel), null)
                .show();
    }

    @Override
    public void onItemSelected(String item) {
        // Labels are matched against resource strings. Trim opens the editor plainly, customize
        // opens it for a result, create ride needs a signed-in non-guest, and delete removes the
        // route and closes.
        super.onItemSelected(item);
        if (item.equals(getString(R.string.trim))) {
            setPanelExpanded(false);
        } else if (item.equals(getString(R.string.customize))) {
            setPanelExpanded(true);
        } else if (item.equals(getString(R.string.create_ride))) {
            if(User.currentUser() == null || User.currentUser().isGuest()) {
                showAlertDialog();
            }else{
                bindDistanceStats();
            }
        } else if (item.equals(getString(R.string.delete))) {
            // The route is unbookmarked and deleted locally, and then the viewer closes.
            bindGradeView();
            finish();
        }
    }

    private void bindDistanceStats() {
        Intent intent = new Intent(this, EditorEventActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing editor instance forward instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("co.alreza.app.EXTRA_ROUTE_ID", tripEditorId);
        intent.putExtra("co.alreza.app.EXTRA_EDIT_EVENT_TYPE", "HOST_AGAIN");
        // Request code 1; a RESULT_OK from it closes this viewer in onActivityResult.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_up, R.anim.empty);
    }

    private void setPanelExpanded(boolean expand) {
        Intent intent = new Intent(this, EditorRouteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", tripEditorId);
        // Only customize passes the extra and waits for a result with code 0; trim starts without
        // one.
        if (expand) {
            intent.putExtra("co.alreza.app.INTENT_EXTRA_CUSTOMIZE_ROUTE_ID", tripEditorId);
            startActivityForResult(intent, 0);
        } else {
            startActivity(intent);
        }
        overridePendingTransition(R.anim.slide_in_up, co.alreza.app.R.anim.empty);
    }

    private void bindGradeView() {
        TripUtils.unbookmarkRoute(tripEditorId);
        TripUtils.deleteRoute(tripEditorId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 0 (customize) and 1 (host event) both close the viewer on RESULT_OK; other results
        // are ignored.
        if ((requestCode == 1 || requestCode == 0) && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected String getTripType() {
        return "route";
    }

    @Override
    protected void refreshOnResume() {
        // The start layout is hidden while WorkoutManager's route id equals this route's id.
        if (tripEditorId.equals(WorkoutManager.getInstance().getRouteId())) {
            findViewById(R.id.start_button_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.start_button_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onShareClick() {
        // Opens the comment screen for this route rather than a share sheet.
        Intent intent = new Intent(this, RouteCommentActivity.class);
        intent.putExtra("co.alreza.app.EXTRA_ROUTE_ID", tripEditorId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, co.alreza.app.R.anim.empty);
    }

    @Override
    protected boolean isEditable() {
        // Read time defaults to 0 when the route or its read time is missing.
        long readTime = TripUtils.loadRoute(tripEditorId) != null && TripUtils.loadRoute(tripEditorId).getCommentReadTime() != null ? TripUtils.loadRoute(tripEditorId).getCommentReadTime()  : 0;
        // Takes the newest comment by creation time. With no comments the result is false; for
        // example, read time 100 and newest 150 give true.
        RouteComment comment = VDDbHelper.getRouteCommentDao().queryBuilder().where(RouteCommentDao.Properties.routeIdProperty.eq(tripEditorId)).orderDesc(RouteCommentDao.Properties.createdAtProperty).limit(1).unique();
        long lastCommentTime = comment != null ? comment.getCreatedAt() : 0;
        return readTime < lastCommentTime;
    }

    @Override
    protected void releaseResources() {

    }

    public void onStartClick(View v) {
        // Any active workout blocks starting, even one on another route.
        if (WorkoutManager.getInstance().getWorkout() != null) {
            new VDAlertDialog(this)
                    .setTitle(getString(R.string.trip_creation_warning))
                    .setMessage(getString(R.string.alert_trip_locked_body))
                    .setPositiveButton(getString(R.string.com_ok), null)
                    .show();
        } else {
            goBackToRide();
        }
    }

    public void onSelectClick(View v){
        // In selection mode the chosen route id goes back to the caller with RESULT_OK.
        Intent data = new Intent();
        data.putExtra("co.alreza.app.EXTRA_ROUTE_ID", tripEditorId);
        setResult(RESULT_OK, data);
        finish();
    }

    private void fetchRouteFromServer(String routeId){
        showLoading(true);
        Call<GetRouteResponse> call = Server.vdServer.getRoute(routeId, Utils.getLocaleTag());
        // On success the route is saved and a RouteUpdateEvent is posted. A body with a false
        // result shows the exit dialog. onFailure and HTTP error statuses clear the loading
        // indicator and show the exit dialog.
        call.enqueue(new Callback<GetRouteResponse>() {
            @Override
            public void onResponse(Call<GetRouteResponse> call, Response<GetRouteResponse> response) {
                if(response != null && response.isSuccessful()){
                    GetRouteResponse getRouteResponse = response.body();
                    if(getRouteResponse!=null && getRouteResponse.result){
                        Route route = getRouteResponse.route;
                        route.save();
                        EventBus.getDefault().post(new RouteUpdateEvent(route.getId()));
                    } else{
                        showExitDialog();
                    }
                } else {
                    showLoading(false);
                    showExitDialog();
                }
            }

            @Override
            public void onFailure(Call<GetRouteResponse> call, Throwable t) {
                showLoading(false);
                showExitDialog();
            }
        });
    }

    private void showRouteOrFetch(Route route){
        // A route without stops counts as incomplete and is fetched again.
        if(route == null || route.getStops() == null){
            fetchRouteFromServer(tripEditorId);
        } else{
            // photoPaths is filled before the bottom controller and the views are bound.
            photoPaths = getPhotoPaths();
            bindStatViews();
            populateViews();
            showLoading(false);
        }
    }

    private void setupPager(){
        // Subscribes to this route's socket channel; onCreate calls it right after the base setup.
        WebSocketManager.getWebSocketManager().joinRouteChannel(tripEditorId);
    }
}
