/*
 * Robolectric tests of event and route comment threads, driven as a rider would drive them. Each
 * test posts through the comment screen, then waits until the local comment table and the
 * backend's stored copy agree. The backend handle is read once per class, while every test starts
 * from a fresh process and main-thread poster, so no user or comment carries over between tests.
 * Event threads are opened either from the viewer's share action or from a viewer intent with the
 * show-comment extra; the route thread is built directly for a guest.
 */
package co.alreza.app.controller.trip.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.controller.base.ContextMenuFragment;
import co.alreza.app.controller.trip.TripRider;
import co.alreza.app.controller.trip.editor.RouteEditorJobsTest;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;
import co.alreza.app.controller.trip.viewer.EventViewerJobsTest;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventComment;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.User;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.Replacements;

@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    /**
     * Set once in start and shared by all tests, which read the backend's stored records through
     * it.
     */
    private static Replacements servers;

    @BeforeClass
    public static void start() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Before
    public void fresh() throws Exception {
        // Runs before each test, so state from the previous test does not leak into the next.
        AppLaunch.freshProcess();
        AppLaunch.freshMainThreadPoster();
    }

    @Test
    public void sendEditAndDeleteEventComment() throws Exception {
        // One rider hosts a ride on a route published by a second rider, so the commenter who
        // signs up below owns neither.
        TripRider rae = new TripRider("Rae", "rae.comment@example.org");
        Event ride = rae.host("Coffee ride",
                new TripRider("Ros", "ros.comment@example.org").publishRoute("Riverside classic"), 30);
        AppLaunch.signUp("Cal", "cal@example.org", "secret1");
        EventViewerActivity viewer = EventViewerJobsTest.open(AppLaunch.launch(), ride.getId());
        ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_share).getActionView().performClick();
        // Clicking the share action opens the comment thread.
        EventCommentActivity comments = (EventCommentActivity) AppLaunch.follow(viewer);
        EditText input = comments.findViewById(R.id.comment_input);
        input.setText("On my way");
        comments.onPostCommentClick(null);
        // Waits for both the single local row and the backend's copy under the same id, so the
        // comment has been sent, not just saved.
        AppLaunch.waitUntil(() -> VDDbHelper.getEventCommentDao().loadAll().size() == 1
                && servers.backend.stored("eventComments", VDDbHelper.getEventCommentDao().loadAll().get(0).getId()) != null);
        String id = VDDbHelper.getEventCommentDao().loadAll().get(0).getId();
        assertEquals("On my way", servers.backend.stored("eventComments", id).get("content").getAsString());
        // edit
        comments.onCommentLongClick(0);
        // Lets the long click's context menu show before an option is picked.
        AppLaunch.idle();
        RouteEditorJobsTest.pickMenu(comments, "ContextMenuFragment", comments.getString(R.string.context_option_page_edit));
        // Advances the main looper one second so that work posted with a delay runs before the
        // input is checked; the input should then hold the comment's old text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("On my way", input.getText().toString());
        input.setText("Running late");
        // Posting while editing updates the same comment, so the wait checks the existing id's
        // content rather than looking for a new row.
        comments.onPostCommentClick(null);
        AppLaunch.waitUntil(() -> "Running late".equals(servers.backend.stored("eventComments", id).get("content").getAsString()));
        // delete
        comments.onCommentLongClick(0);
        AppLaunch.idle();
        RouteEditorJobsTest.pickMenu(comments, "ContextMenuFragment", comments.getString(R.string.common_delete));
        // Deleting keeps the backend record and sets deleted to true on it, so the wait checks
        // that flag rather than the record's absence.
        AppLaunch.waitUntil(() -> servers.backend.stored("eventComments", id).has("deleted")
                && servers.backend.stored("eventComments", id).get("deleted").getAsBoolean());
        // another rider's comment comes over the socket to the open thread
        rae.comment(UUID.randomUUID().toString(), ride.getId(), "Saved you a seat");
        // The deleted comment is gone from the open thread, so the list holds only the incoming
        // comment.
        AppLaunch.waitUntil(() -> comments.comments.size() == 1 && comments.comments.get(0).getContent().equals("Saved you a seat"));
    }

    @Test
    public void aCommentMenuClosedWithoutChoosingLeavesTheNextSendANewComment() throws Exception {
        TripRider rae = new TripRider("Rae", "rae.dismiss@example.org");
        // Here the same rider publishes the route and hosts the ride.
        Event ride = rae.host("Coffee ride", rae.publishRoute("Riverside classic"), 30);
        AppLaunch.signUp("Cal", "cal.dismiss@example.org", "secret1");
        Activity dashboard = AppLaunch.launch();
        // opened as a comment notification's tap opens it; the ride's download (and so its live channel) is left out
        dashboard.startActivity(new Intent(dashboard, EventViewerActivity.class).putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", ride.getId())
                .putExtra("co.alreza.app.EXTRA_ROUTETRIP_TYPE", "event").putExtra("co.alreza.app.EXTRA_VIEWER_SHOW_COMMENT", true));
        EventCommentActivity comments = (EventCommentActivity) AppLaunch.follow(dashboard);
        EditText input = comments.findViewById(R.id.comment_input);
        input.setText("On my way");
        comments.onPostCommentClick(null);
        // Not dirty means the first send has finished before the menu is opened on its row.
        AppLaunch.waitUntil(() -> comments.comments.size() == 1 && !comments.comments.get(0).isDirty());
        String first = comments.comments.get(0).getId();
        ((RecyclerView) comments.findViewById(R.id.comment_list)).getChildAt(0).performLongClick();
        AppLaunch.idle();
        // the menu is closed without a choice, as a tap outside it or the back key closes it
        ((DialogFragment) comments.getSupportFragmentManager().findFragmentByTag(ContextMenuFragment.TAG)).getDialog().cancel();
        // Lets the cancel take effect before the next send.
        AppLaunch.idle();
        input.setText("Bring lights");
        comments.onPostCommentClick(null);
        // If closing the menu had left the thread in edit mode, this send would overwrite the
        // first comment instead of adding a second one.
        AppLaunch.waitUntil(() -> comments.comments.stream().anyMatch(c -> c.getContent().equals("Bring lights") && !c.isDirty()));
        assertEquals(2, comments.comments.size());
        // The first comment keeps its text on the backend, and the second is stored under its own
        // id.
        assertEquals("On my way", servers.backend.stored("eventComments", first).get("content").getAsString());
        assertEquals("Bring lights", servers.backend.stored("eventComments", comments.comments.get(1).getId()).get("content").getAsString());
    }

    @Test
    public void commentsLoadInPagesOf30() throws Exception {
        TripRider rae = new TripRider("Rae", "rae.pages@example.org");
        Event ride = rae.host("Coffee ride", rae.publishRoute("Riverside classic"), 30);
        // 35 comments are posted: one full page of 30 plus five older ones left for the next page.
        for (int i = 0; i < 35; i++) {
            rae.comment(UUID.randomUUID().toString(), ride.getId(), "Note " + i);
            Thread.sleep(2); // each one later
        }
        AppLaunch.signUp("Pia", "pia@example.org", "secret1");
        Activity dashboard = AppLaunch.launch();
        // opened as a comment notification's tap opens it; the viewer's ride download (a SyncService job) is
        // left undelivered, so the thread holds only what its pages bring
        dashboard.startActivity(new Intent(dashboard, EventViewerActivity.class).putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", ride.getId())
                .putExtra("co.alreza.app.EXTRA_ROUTETRIP_TYPE", "event").putExtra("co.alreza.app.EXTRA_VIEWER_SHOW_COMMENT", true));
        EventCommentActivity thread = (EventCommentActivity) AppLaunch.follow(dashboard);
        // The first page holds the newest 30, oldest first: notes 5 to 34, since 35 − 30 = 5.
        AppLaunch.waitUntil(() -> thread.comments.size() == 30);
        assertEquals("Note 5", thread.comments.get(0).getContent());
        assertEquals("Note 34", thread.comments.get(29).getContent());
        // pulling the list down asks for the page before the oldest shown
        SwipeRefreshLayout pull = thread.findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout calls its listener only on a user's drag, so the private listener
        // field is read by reflection and invoked directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The older page brings notes 0 to 4 and places them ahead of the shown comments, so note
        // 5 moves from index 0 to index 5.
        AppLaunch.waitUntil(() -> thread.comments.size() == 35);
        assertEquals("Note 0", thread.comments.get(0).getContent());
        assertEquals("Note 5", thread.comments.get(5).getContent());
        assertFalse(pull.isEnabled()); // a short page: nothing older to pull
    }

    @Test
    public void guestGetsLoginDialog() throws Exception {
        // The route is published by another rider before the guest exists.
        Route route = new TripRider("Rae", "rae.guest@example.org").publishRoute("Riverside classic");
        User.newGuest().save();
        AppLaunch.launch();
        Intent intent = new Intent().putExtra("co.alreza.app.EXTRA_ROUTE_ID", route.getId());
        // The route thread is built straight from an intent that carries only the route id.
        RouteCommentActivity comments = Robolectric.buildActivity(RouteCommentActivity.class, intent).setup().get();
        ((EditText) comments.findViewById(R.id.comment_input)).setText("Nice route");
        comments.onPostCommentClick(null);
        AppLaunch.idle();
        String signIn = comments.getString(R.string.dialog_alert_message_require_signin);
        // among the dialogs showing: the guest's comment fetch may end in an error dialog after it
        boolean shown = false;
        // Every shown dialog is scanned, not just the latest one; a match must still be showing
        // and carry the sign-in message.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown |= d.isShowing() && d.findViewById(R.id.message) != null
                    && signIn.equals(((TextView) d.findViewById(R.id.message)).getText().toString());
        }
        assertTrue(shown);
        // Nothing is saved locally for the guest.
        assertTrue(VDDbHelper.getRouteCommentDao().loadAll().isEmpty());
    }
}
