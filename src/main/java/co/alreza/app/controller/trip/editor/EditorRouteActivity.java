/*
 * Edits one route's name, notes, photos and path, then saves it and opens the route viewer.
 * loadTripId picks how editing starts: a blank route, a blank route whose path data is copied from
 * another route through onRouteIdSelected and refreshRoute, or a stored route loaded by id.
 * Database work runs in async-session transactions, and view updates are posted back with
 * runOnUiThread. editedRoute and the base class's route, tripId and photoPaths are shared state,
 * and saveTrip writes only when the form differs from editedRoute.
 */
package co.alreza.app.controller.trip.editor;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.controller.base.BaseTripEditorActivity;
import co.alreza.app.controller.base.ContextMenuFragment;
import co.alreza.app.controller.elevation.ElevationController;
import co.alreza.app.controller.trip.viewer.RouteViewerActivity;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.event.RouteUpdateEvent;
import co.alreza.app.model.service.SyncService;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Editor for a single Route. After useEditedRoute, editedRoute and the base class's route
 * field point at the same object until onActivityResult replaces route.
 */
public class EditorRouteActivity extends BaseTripEditorActivity {

    /**
     * The route as loaded or created; saveTrip compares the form against it to decide whether
     * anything changed, and the left toolbar button detaches it and sets it to null.
     */
    private Route editedRoute;

    @Override
    protected void loadTripId() {
        tripId = getIntent().getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID");
        tripName = getIntent().getStringExtra("co.alreza.app.INTENT_EXTRA_CUSTOMIZE_ROUTE_ID");
        // With no id extra, a fresh route is created. With an id plus the second extra, that extra
        // names a route whose path is copied into a fresh route, and tripId becomes the fresh
        // route's id. With only an id, the stored route is loaded.
        if (TextUtils.isEmpty(tripId)) {
            editedRoute = Route.newRoute();
            useEditedRoute();
            onRouteChanged();
        } else if (!TextUtils.isEmpty(tripName)) {
            editedRoute = Route.newRoute();
            tripId = editedRoute.getId();
            useEditedRoute();
            onRouteChanged();
            // Must follow useEditedRoute, because refreshRoute later writes into editedRoute,
            // which has to exist by then.
            onRouteIdSelected(tripName);
        } else {
            openPhotoGallery();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setToolbarTitle(getString(R.string.nav_route));
    }

    @Override
    protected void onRouteChanged() {
        // Name and notes are pushed to the form only when non-empty, so a blank route leaves
        // whatever the fields already hold.
        updateRouteSummary();
        if (!TextUtils.isEmpty(editedRoute.getName())) {
            setNameText(editedRoute.getName());
        }
        if (!TextUtils.isEmpty(editedRoute.getNote())) {
            setNotesText(editedRoute.getNote());
        }
    }

    /**
     * Makes editedRoute the base class's working route and seeds photoPaths and initialValue from
     * it; a null photo list becomes a new empty list, and initialValue keeps its earlier value
     * when the route has no encoded path.
     */
    protected void useEditedRoute() {
        tripId = editedRoute.getId();
        route = editedRoute;
        photoPaths = editedRoute.getPhotos() == null ?
                new ArrayList<String>() : editedRoute.getPhotos();
        if (!TextUtils.isEmpty(route.getEncodedPath())) {
            initialValue = route.getEncodedPath();
        }
    }

    /**
     * Loads the stored route for tripId inside a transaction off the UI thread, then refreshes the
     * form and photos on the UI thread; the view work has to wait for useEditedRoute, which fills
     * route and photoPaths.
     */
    private void openPhotoGallery() {
        VDDbHelper.getAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                editedRoute = TripUtils.loadRoute(tripId);
                useEditedRoute();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRouteChanged();
                        loadPhotos();
                    }
                });
            }
        });
    }

    @Override
    public void onRouteIdSelected(final String routeId) {
        // The id is kept in the field because refreshRoute reads routeId rather than taking a
        // parameter.
        this.routeId = routeId;
        VDDbHelper.getAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                Route route = TripUtils.loadRoute(EditorRouteActivity.this.routeId);
                // A route without stops is treated as not yet downloaded: the loading indicator is
                // shown and a download is started instead of copying empty path data.
                if (route.getStops() == null) {
                    showLoading(true);
                    SyncService.startDownloadRoute(EditorRouteActivity.this.routeId);
                } else {
                    refreshRoute();
                }
            }
        });
    }

    @Override
    protected void refreshRoute() {
        // Copies the path-related data of the route named by routeId onto editedRoute and leaves
        // its id, name, note and photos alone, so the edited route takes another route's path
        // under its own identity. The snapshot id is emptied because the path changed, and the
        // form refresh and hiding of the loading indicator run on the UI thread afterwards.
        VDDbHelper.getAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                final Route sourceRoute = TripUtils.loadRoute(routeId);
                editedRoute.setEncodedPath(sourceRoute.getEncodedPath());
                editedRoute.setOverviewEncodedPath(sourceRoute.getOverviewEncodedPath());
                editedRoute.setDistance(sourceRoute.getDistance());

                editedRoute.setStops(sourceRoute.getStops());
                editedRoute.setElevationPoints(sourceRoute.getElevationPoints());
                editedRoute.setTotalAscent(sourceRoute.getTotalAscent());
                editedRoute.setTotalDescent(sourceRoute.getTotalDescent());
                editedRoute.setLatLngBound(sourceRoute.getLatLngBound());
                editedRoute.setSnapshotId("");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRouteChanged();
                        showLoading(false);
                    }
                });
            }
        });
    }

    @Override
    public void onSetRouteClick(View v) {
        super.onSetRouteClick(v);
        // Without a route or stops, a source menu is shown, and savedRouteCount picks the array
        // pair that includes a saved-routes entry; 0 saved routes gives the route_source_items
        // lists. Otherwise the existing path is opened for editing.
        if (route == null || route.getStops() == null) {
            int savedRouteCount = TripUtils.countSavedRoutes();
            int titleId = savedRouteCount > 0 ? R.array.route_source_items_with_saved : R.array.route_source_items;
            int menuId = savedRouteCount > 0 ? R.array.route_source_icons_with_saved : R.array.route_source_icons;
            ContextMenuFragment contextMenuFragment = new ContextMenuFragment().configure(
                    titleId, menuId, this);
            contextMenuFragment.show(getSupportFragmentManager(), "ROUTE_SELECTION_DIALOG_TAG");
        } else {
            openPathEditor();
        }
    }

    @Override
    protected void removeRoute() {
        // Clears path geometry, bounds, stops and elevation points on the working route; distance,
        // ascent and descent keep their values, and nothing is saved here.
        route.setEncodedPath(null);
        route.setOverviewEncodedPath(null);
        route.setLatLngBound(null);
        route.setStops(null);
        route.setElevationPoints(null);
    }

    @Override
    protected void saveTrip() {
        // Photos count as changed when editedRoute has no list, when the sizes differ, or when any
        // position holds a different path; order matters, so [a, b] against [b, a] is a change.
        boolean photosAreChanged = editedRoute.getPhotos() == null ? true :
                editedRoute.getPhotos().size() != photoPaths.size();
        if (!photosAreChanged) {
            for (int i = 0; i < photoPaths.size(); i++) {
                if (!editedRoute.getPhotos().get(i).equals(photoPaths.get(i))) {
                    photosAreChanged = true;
                    break;
                }
            }
        }

        // With no difference in photos, name, notes or path, nothing is saved and the screen stays
        // open.
        if (photosAreChanged ||
                !nameEdit.getText().toString().equals(editedRoute.getName()) ||
                !notesEdit.getText().toString().equals(editedRoute.getNote()) ||
                isRouteChanged(route.getEncodedPath())) {
            VDDbHelper.getAsyncSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    // route is what gets saved, not the object editedRoute held before, since
                    // onActivityResult may have replaced route with a deserialized copy carrying
                    // the edited path.
                    editedRoute = route;
                    editedRoute.setName(nameEdit.getText().toString());
                    editedRoute.setNote(notesEdit.getText().toString());
                    editedRoute.setPhotos(getPhotoPaths());
                    editedRoute.setDirty(true);
                    TripUtils.bookmarkRoute(editedRoute.getId());
                    // A changed path clears elevation points and zeroes ascent and descent, saves,
                    // and then requests fresh elevation for the id; an unchanged path keeps its
                    // elevation and is just saved.
                    if (isRouteChanged(editedRoute.getEncodedPath())) {
                        editedRoute.setElevationPoints(null);
                        editedRoute.setTotalAscent(0);
                        editedRoute.setTotalDescent(0);
                        editedRoute.save();
                        ElevationController.getInstance().requestElevation(editedRoute.getId());
                    } else {
                        editedRoute.save();
                    }
                    // After the save, subscribers get a RouteUpdateEvent, pending changes are
                    // uploaded, and the viewer opens on tripId.
                    EventBus.getDefault().post(new RouteUpdateEvent(editedRoute.getId()));
                    SyncService.startUploadChanges();
                    openRouteViewer(tripId);
                }
            });
        }
    }

    @Override
    public boolean isRouteMissing() {
        // The route counts as missing without a name, without stops, or with a distance under 0.1;
        // GetRouteDirectionTask stores distance in kilometres, so a path under 100 m fails.
        return TextUtils.isEmpty(nameEdit.getText().toString()) ||
                (route.getStops() == null) ||
                (route.getDistance() < 0.1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 3 returns a route as JSON. It replaces route while editedRoute
                // still points at the earlier object, and tripId follows the returned route's id.
                // The snapshot id is emptied when isRouteChanged reports the path as different.
                case 3:
                    String json = data.getStringExtra("com.topeak.panobikeplus.INTENT_EXTRA_ROUTE");
                    route = VDApplication.gson.fromJson(json, Route.class);
                    if (isRouteChanged(route.getEncodedPath())) {
                        route.setSnapshotId("");
                    }
                    tripId = route.getId();
                    updateRouteSummary();
                    break;
            }
        }
    }

    @Override
    protected void onToolBarLeftButtonClick() {
        // Detaching drops editedRoute from the DAO's identity scope, so a later load reads the
        // stored row instead of this in-memory object with its unsaved edits.
        if (editedRoute != null) {
            VDDbHelper.getRouteDao().detach(editedRoute);
            editedRoute = null;
        }
        super.onToolBarLeftButtonClick();
    }

    private void openRouteViewer(String routeId) {
        // CLEAR_TOP reuses a viewer already in the task and removes the activities above it; the
        // id goes under the same extra key this editor reads in loadTripId.
        Intent intent = new Intent(this, RouteViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", routeId);
        startActivity(intent);
        overridePendingTransition(R.anim.vd_fade_in, R.anim.vd_fade_out);
    }
}
