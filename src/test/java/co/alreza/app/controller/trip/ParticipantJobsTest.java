package co.alreza.app.controller.trip;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;
import co.alreza.app.model.dao.Event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
        servers = AppLaunch.replacements();
    }

    static JsonObject participant(String eventId, String userId) {
        for (JsonElement p : servers.backend.stored("events", eventId).getAsJsonArray("participants")) {
            if (userId.equals(((JsonObject) p).get("userId").getAsString())) {
                return (JsonObject) p;
            }
        }
        return null;
    }

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void inviteBySearchAndRemoveParticipant() throws Exception {
        TripRider rae = new TripRider("Rae", "rae.part@example.org");
        TripRider ann = new TripRider("Annika Berg", "annika@example.org");
        TripRider me = new TripRider(AppLaunch.signUp("Max", "max@example.org", "secret1"));
        Event ride = me.host("Lunch ride", me.publishRoute("Riverside classic"), 30);
        rae.join(ride.getId());
        EventViewerActivity viewer = co.alreza.app.controller.trip.viewer.EventViewerJobsTest.open(AppLaunch.launch(), ride.getId());
        // invite by search
        viewer.onAddParticipantClick(null);
        InvitedParticipantActivity invite = (InvitedParticipantActivity) AppLaunch.follow(viewer);
        ((EditText) invite.findViewById(R.id.edit_send_message)).setText("annika");
        RecyclerView found = invite.findViewById(R.id.participant_recycler);
        AppLaunch.waitUntil(() -> found.getAdapter().getItemCount() == 1);
        laidOut(found).findViewHolderForAdapterPosition(0).itemView.findViewById(0).performClick(); // the check takes its row position as id
        invite.onToolBarRightButtonClick(null);
        AppLaunch.waitUntil(() -> participant(ride.getId(), ann.userId) != null);
        assertEquals("Invited", participant(ride.getId(), ann.userId).get("state").getAsString());
        // remove a participant from the list
        TripRider.serveUntil(() -> co.alreza.app.common.utils.TripUtils.getEventParticipants(ride.getId()).size() >= 2);
        viewer.findViewById(R.id.card_view).performClick();
        ParticipantListActivity list = (ParticipantListActivity) AppLaunch.follow(viewer);
        RecyclerView rows = laidOut(list.findViewById(R.id.trip_participant_recycler));
        assertEquals("Joined", participant(ride.getId(), rae.userId).get("state").getAsString());
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.trip_participant_list_item_name);
            if (name != null && name.getText().toString().equals("Rae")) {
                rows.getChildAt(i).findViewById(R.id.trip_participant_remove).performClick();
            }
        }
        AppLaunch.waitUntil(() -> participant(ride.getId(), rae.userId) == null);
    }
}
