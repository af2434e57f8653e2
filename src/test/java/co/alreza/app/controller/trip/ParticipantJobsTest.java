/*
 * Drives the add-participant and participant-list screens of an event viewer against the backend
 * replacement. Each test starts from a fresh process and main-thread poster, creates other riders
 * with TripRider, opens the ride in EventViewerActivity and follows the activity it starts.
 * laidOut gives a RecyclerView a fixed size so its view holders exist. participant reads a rider's
 * entry straight from the event stored on the backend.
 */
package co.alreza.app.controller.trip;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Route;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.Replacements;

@RunWith(RobolectricTestRunner.class)
public class ParticipantJobsTest {

    private static Replacements servers;

    @BeforeClass
    public static void start() throws Exception {
        // The replacements are shared by the whole class, and participant reads the stored events
        // through them.
        servers = AppLaunch.replacements();
    }

    @Before
    public void fresh() throws Exception {
        // Each test gets a new app process and main-thread poster, so state from the previous test
        // does not carry over.
        AppLaunch.freshProcess();
        AppLaunch.freshMainThreadPoster();
    }

    /**
     * Returns the rider's object from the stored event's "participants" array, or null when the
     * rider is not in it. The event itself must be stored, or the array lookup fails on null.
     */
    static JsonObject participant(String eventId, String userId) {
        for (JsonElement p : servers.backend.stored("events", eventId).getAsJsonArray("participants")) {
            if (userId.equals(((JsonObject) p).get("userId").getAsString())) {
                return (JsonObject) p;
            }
        }
        return null;
    }

    static RecyclerView laidOut(RecyclerView list) {
        // Measures and lays out the list at exactly 1080 by 4000 pixels. Without a layout pass, a
        // RecyclerView has bound no children, so findViewHolderForAdapterPosition and getChildAt
        // would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void inviteFromPreviousAndBySearchAndRemoveParticipant() throws Exception {
        TripRider rae = new TripRider("Rae", "rae.part@example.org");
        TripRider ann = new TripRider("Annika Berg", "annika@example.org");
        TripRider ben = new TripRider("Ben", "ben.part@example.org");
        // Only Max signs in on the app. The other three are accounts used from the test side.
        TripRider me = new TripRider(AppLaunch.signUp("Max", "max@example.org", "secret1"));
        Route route = me.publishRoute("Riverside classic");
        // Minus 72 hours puts this ride three days in the past, which makes Ben one of Max's
        // previous participants.
        ben.join(me.host("Last Sunday", route, -72).getId()); // Ben rode with Max before
        // This ride starts 30 hours from now.
        Event ride = me.host("Lunch ride", route, 30);
        rae.join(ride.getId());
        EventViewerActivity viewer = co.alreza.app.controller.trip.viewer.EventViewerJobsTest.open(AppLaunch.launch(), ride.getId());
        // Waits until the previous participants have been fetched and Rae's join has reached the
        // event's participants in the app.
        AppLaunch.serveUntil(() -> !Preferences.getPreviousParticipants().isEmpty() // fetched at the start
                && co.alreza.app.common.utils.TripUtils.getEventParticipants(ride.getId()).stream().anyMatch(p -> p.getUserId().equals(rae.userId)));
        viewer.onAddParticipantClick(null);
        InvitedParticipantActivity invite = (InvitedParticipantActivity) AppLaunch.follow(viewer);
        RecyclerView found = invite.findViewById(R.id.participant_recycler);
        // invite from the previous participants, then by search
        assertEquals(1, found.getAdapter().getItemCount()); // Ben; Rae, already in this ride, is left out
        laidOut(found).findViewHolderForAdapterPosition(0).itemView.findViewById(0).performClick(); // the check takes its row position as id
        ((EditText) invite.findViewById(R.id.edit_send_message)).setText("annika");
        AppLaunch.waitUntil(() -> ((TextView) laidOut(found).getChildAt(0).findViewById(R.id.user_name_view)).getText().toString().equals("Annika Berg"));
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(0).performClick();
        // The toolbar's right button sends invitations to both checked riders, Ben and Annika.
        invite.onToolBarRightButtonClick(null);
        AppLaunch.waitUntil(() -> participant(ride.getId(), ann.userId) != null);
        assertEquals("Invited", participant(ride.getId(), ann.userId).get("state").getAsString());
        assertEquals("Invited", participant(ride.getId(), ben.userId).get("state").getAsString());
        // remove a participant from the list
        viewer.findViewById(R.id.card_view).performClick();
        ParticipantListActivity list = (ParticipantListActivity) AppLaunch.follow(viewer);
        RecyclerView rows = laidOut(list.findViewById(R.id.trip_participant_recycler));
        // Rae joined the ride herself, so her state is "Joined" before she is removed.
        assertEquals("Joined", participant(ride.getId(), rae.userId).get("state").getAsString());
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.trip_participant_list_item_name);
            if (name != null && name.getText().toString().equals("Rae")) {
                // Clicks the remove button on Rae's row. The backend then drops her from the
                // participants.
                rows.getChildAt(i).findViewById(R.id.trip_participant_remove).performClick();
            }
        }
        AppLaunch.waitUntil(() -> participant(ride.getId(), rae.userId) == null);
    }

    @Test
    public void scrollingASearchLoadsTheNextPageOnce() throws Exception {
        // 35 matching riders, five more than the first page of 30 that the search shows.
        for (int i = 1; i <= 35; i++) {
            new TripRider("Pedaler " + i, "pedaler" + i + "@example.org");
        }
        TripRider me = new TripRider(AppLaunch.signUp("Mia", "mia.pages@example.org", "secret1"));
        Event ride = me.host("Long ride", me.publishRoute("Riverside classic"), 30);
        EventViewerActivity viewer = co.alreza.app.controller.trip.viewer.EventViewerJobsTest.open(AppLaunch.launch(), ride.getId());
        viewer.onAddParticipantClick(null);
        InvitedParticipantActivity invite = (InvitedParticipantActivity) AppLaunch.follow(viewer);
        RecyclerView found = invite.findViewById(R.id.participant_recycler);
        ((EditText) invite.findViewById(R.id.edit_send_message)).setText("pedaler");
        AppLaunch.waitUntil(() -> found.getAdapter().getItemCount() == 30);
        AppLaunch.waitUntil(() -> {
            // Each poll scrolls to the last item again and checks whether the next page has been
            // added.
            laidOut(found).scrollToPosition(found.getAdapter().getItemCount() - 1); // the user scrolls to the end
            return found.getAdapter().getItemCount() > 30;
        });
        // Lets any further work finish, so that a second load of the same page would show in the
        // count.
        AppLaunch.idle();
        // 30 from the first page plus 5 from the next one.
        assertEquals(35, found.getAdapter().getItemCount());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 35; i++) {
            names.add(((TextView) laidOut(found).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.user_name_view)).getText().toString());
        }
        // A set of the 35 shown names has 35 entries only if no rider appears twice.
        assertEquals(35, names.size()); // each rider once
    }
}
