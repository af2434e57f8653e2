/*
 * Robolectric end-to-end tests of hosting and editing a ride in the event editor. Each flow starts
 * from the dashboard or the viewer's menu, goes through the route, start time and photo pickers,
 * and ends at the event the backend stores. Each child screen is reached with follow, and its
 * result goes back to the editor through returnResult, so every picker runs in order: open, act,
 * confirm, return. Default photos are put into the bucket with putObject before launch so the app
 * can list them; the checks then read the local tables, the backend's stored event and the
 * bucket's keys.
 */
package co.alreza.app.controller.trip.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.controller.trip.TripRider;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;
import co.alreza.app.controller.trip.viewer.EventViewerJobsTest;
import co.alreza.app.controller.trip.viewer.RouteViewerActivity;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Route;
import co.alreza.app.ui.dashboard.DashboardActivity;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import replacement.Replacements;

@RunWith(RobolectricTestRunner.class)
public class EventEditorJobsTest {

    /**
     * Set once per class in start; used to reach the backend's stored events and the bucket.
     */
    private static Replacements servers;

    @BeforeClass
    public static void start() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Test
    public void hostNewRideOnExploredRoute() throws Exception {
        // Another rider publishes the route, so the editor can find it by keyword.
        Route published = new TripRider("Rae", "rae@example.org").publishRoute("Riverside classic");
        putObject("alreza-images", "trip-default/sunrise.jpg");
        AppLaunch.signUp("Eve", "eve@example.org", "secret1");
        DashboardActivity dashboard = (DashboardActivity) AppLaunch.launch();
        // Waits until the default photo put into the bucket is listed in the local photo table.
        AppLaunch.serveUntil(() -> VDDbHelper.getPhotoDao().loadAll().size() == 1);
        dashboard.showTripTypeDialog();
        AppLaunch.idle();
        // The second option in the trip type dialog opens the event editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_trip_type_second_option).performClick();
        EditorEventActivity editor = (EditorEventActivity) AppLaunch.follow(dashboard);
        ((EditText) editor.findViewById(R.id.name_edit_text)).setText("Sunday ride");
        // route: browse (explore) by keyword, star the row, use it
        editor.onSetRouteClick(null);
        AppLaunch.idle();
        // Picks the browse option from the route selection menu, which shows the
        // RouteSelectionFragment searched below.
        RouteEditorJobsTest.pickMenu(editor, "ROUTE_SELECTION_DIALOG_TAG", editor.getString(R.string.browser_routes));
        View selection = editor.getSupportFragmentManager().findFragmentByTag("RouteSelectionFragment").getView();
        TextView input = selection.findViewById(R.id.input);
        input.setText("riverside");
        // The search action on the input runs the keyword search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = selection.findViewById(R.id.recycler_view);
        AppLaunch.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The list is laid out by hand so that view holders exist to click; before layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content_view).performClick();
        RouteViewerActivity viewer = (RouteViewerActivity) AppLaunch.follow(editor);
        // The viewer must have the route stored locally before the route is selected.
        AppLaunch.waitUntil(() -> TripUtils.loadRoute(published.getId()) != null);
        viewer.onSelectClick(null);
        // Hands the viewer's selection back to the editor.
        returnResult(editor, viewer);
        AppLaunch.waitUntil(() -> ((TextView) editor.findViewById(R.id.routeSummaryTextView)).getText().toString().contains("2"));
        // start time: the picker's default (tomorrow 9:00)
        ((View) editor.findViewById(R.id.start_time_text).getParent()).performClick();
        EventTimePickerActivity picker = (EventTimePickerActivity) AppLaunch.follow(editor);
        // Confirms the picker without changing its default time.
        picker.findViewById(R.id.app_toolbar_button_right).performClick();
        returnResult(editor, picker);
        // a default photo from the gallery
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ((ViewGroup) editor.findViewById(R.id.photo_pager)).getChildAt(0).performClick();
        CustomPhotoGalleryActivity gallery = (CustomPhotoGalleryActivity) AppLaunch.follow(editor);
        RecyclerView grid = gallery.findViewById(R.id.grid_photo_recycler_view);
        // The storage permission was granted before the gallery opened, so it can read device
        // images; here the grid is expected to hold just the one default photo.
        AppLaunch.waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(0).performClick(); // the tile takes its position as id
        gallery.findViewById(R.id.app_toolbar_button_right).performClick();
        returnResult(editor, gallery);
        // The editor counts the one picked photo.
        assertEquals("1 photo", ((TextView) editor.findViewById(R.id.photo_count_textview)).getText().toString());
        editor.findViewById(R.id.app_toolbar_button_right).performClick();
        // Saving is done once the event is in the local table and also stored on the backend under
        // its id.
        AppLaunch.serveUntil(() -> VDDbHelper.getEventDao().loadAll().size() == 1
                && servers.backend.stored("events", VDDbHelper.getEventDao().loadAll().get(0).getId()) != null);
        Event event = VDDbHelper.getEventDao().loadAll().get(0);
        JsonObject stored = servers.backend.stored("events", event.getId());
        assertEquals("Sunday ride", stored.get("name").getAsString());
        // A default photo is referenced on the backend by its bucket key as it is.
        assertEquals("[\"trip-default/sunrise.jpg\"]", stored.get("photos").toString());
        assertEquals("Riverside classic", stored.getAsJsonObject("route").get("name").getAsString());
        // The start time is tomorrow's midnight plus nine hours, the picker's default.
        assertEquals(DateTime.now().plusDays(1).withTimeAtStartOfDay().plusHours(9).getMillis(), event.getStartDateTime().getMillis());
        // After saving, the editor opens the event viewer.
        assertEquals(EventViewerActivity.class, AppLaunch.follow(editor).getClass());
    }

    @Test
    public void hostEditsTheRide() throws Exception {
        // The host is the signed-up user, so the ride is theirs to edit.
        TripRider me = new TripRider(AppLaunch.signUp("Hal", "hal.edit@example.org", "secret1"));
        Event ride = me.host("Evening ride", me.publishRoute("Riverside classic"), 30);
        putObject("alreza-images", "trip-default/river.jpg");
        // a picture on the device (the media store's row and its file)
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "bridge.jpg");
        Uri picture = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = media.openOutputStream(picture)) {
            // A 40 by 30 pixel JPEG at quality 90 is written through the new row's uri, giving the
            // gallery one device picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        EventViewerActivity viewer = EventViewerJobsTest.open(AppLaunch.launch(), ride.getId());
        // Waits for the default photo to be listed locally, since the gallery count below depends
        // on it.
        AppLaunch.serveUntil(() -> !VDDbHelper.getPhotoDao().loadAll().isEmpty());
        viewer.onMoreOptionClick(null);
        AppLaunch.idle();
        RouteEditorJobsTest.pickMenu(viewer, "ContextMenuFragment", viewer.getString(R.string.btn_context_menu_edit));
        EditorEventActivity editor = (EditorEventActivity) AppLaunch.follow(viewer);
        // The editor opens for this ride in edit mode.
        assertEquals(ride.getId(), editor.getIntent().getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
        assertEquals("EDIT", editor.getIntent().getStringExtra("co.alreza.app.EXTRA_EDIT_EVENT_TYPE"));
        EditText name = editor.findViewById(R.id.name_edit_text);
        // The editor's fields are filled from the saved ride.
        assertEquals("Evening ride", name.getText().toString());
        name.setText("Late ride");
        ((EditText) editor.findViewById(R.id.notes_edit_text)).setText("Meet at the bridge");
        // the gallery shows the default photos, then the device's picture; the host picks the picture
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ((ViewGroup) editor.findViewById(R.id.photo_pager)).getChildAt(0).performClick();
        CustomPhotoGalleryActivity gallery = (CustomPhotoGalleryActivity) AppLaunch.follow(editor);
        RecyclerView grid = gallery.findViewById(R.id.grid_photo_recycler_view);
        // Default photos come first in the grid, so the device picture sits at position last, one
        // past them.
        int last = VDDbHelper.getPhotoDao().loadAll().size();
        AppLaunch.waitUntil(() -> grid.getAdapter().getItemCount() == last + 1);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        // A tile's id equals its position, so the picture's tile is found with id last.
        grid.findViewHolderForAdapterPosition(last).itemView.findViewById(last).performClick();
        gallery.findViewById(R.id.app_toolbar_button_right).performClick();
        returnResult(editor, gallery);
        assertEquals("1 photo", ((TextView) editor.findViewById(R.id.photo_count_textview)).getText().toString());
        editor.findViewById(R.id.app_toolbar_button_right).performClick();
        // The edit has been sent once the local event is no longer dirty.
        AppLaunch.serveUntil(() -> !TripUtils.loadEvent(ride.getId()).getDirty());
        JsonObject stored = servers.backend.stored("events", ride.getId());
        assertEquals("Late ride", stored.get("name").getAsString());
        assertEquals("Meet at the bridge", stored.get("note").getAsString());
        // the picture went to the bucket under the ride's photos; the ride names it
        Event saved = TripUtils.loadEvent(ride.getId());
        assertEquals("Late ride", saved.getName());
        // The ride's only photo name must be the single entry in the backend's photo list.
        String photo = (String) saved.getPhotos().get(0);
        assertEquals("[\"" + photo + "\"]", stored.get("photos").toString());
        // The bucket holds exactly one object under the ride's event/ prefix, at the key
        // resolvePhotoUrl gives for that name.
        assertEquals(Collections.singletonList(TripUtils.resolvePhotoUrl("event", ride.getId(), photo)),
                servers.s3.keys("alreza-images", "event/" + ride.getId()));
        assertEquals(EventViewerActivity.class, AppLaunch.follow(editor).getClass());
    }

    static void putObject(String bucket, String key) throws Exception {
        // PUTs three bytes to bucket/key under servers.s3's URL; getResponseCode sends the
        // request, and any status other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(servers.s3.url() + "/" + bucket + "/" + key).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(new byte[]{1, 2, 3});
        assertEquals(200, c.getResponseCode());
    }

    public static void returnResult(Activity caller, Activity callee) {
        // Delivers the callee's result code and result intent to the caller as an activity result,
        // matched to the request by the callee's starting intent. It then idles so the caller has
        // handled the result before the test goes on.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        AppLaunch.idle();
    }
}
