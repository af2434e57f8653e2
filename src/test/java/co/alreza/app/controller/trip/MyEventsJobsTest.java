/*
 * Checks the my-events tab of a signed-in user who holds two invitations. Accepting one from its
 * row sets "Joined" on the backend and in the local participant table. Declining the other sets
 * "Declined" and drops its row. The invitations are set up through TripListsJobsTest's helpers, so
 * that class's servers() has to run first.
 */
package co.alreza.app.controller.trip;

import static co.alreza.app.controller.trip.TripsData.row;
import static co.alreza.app.controller.trip.TripsData.titles;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;

/** My events, with an invitation accepted and one declined. */
@RunWith(RobolectricTestRunner.class)
public class MyEventsJobsTest {

    private static final long DAY = 24 * 3600 * 1000L;

    @BeforeClass
    public static void servers() throws Exception {
        // Sets TripListsJobsTest's static servers field, which stateOnBackend reads.
        TripListsJobsTest.servers();
    }

    @Test
    public void myEventsAcceptAndDeclineInvitations() throws Exception {
        String me = AppLaunch.signUp("Cd Invitee", "cd-invitee@example.org", "secret1").userId;
        // The socket is reconnected under the new account before the invitations are sent.
        AppLaunch.reconnectSocket();
        String host = TripsData.rider("Cd Inviter", "cd-inviter@example.org");
        JsonObject start = TripsData.stop("Tower Bridge", 51.50546, -0.07537, null);
        TripsData.publishEvent(host, "cd-e-accept", "Thamesquist morning", start, System.currentTimeMillis() + 2 * DAY);
        TripsData.publishEvent(host, "cd-e-decline", "Thamesquist night", start, System.currentTimeMillis() + 3 * DAY);
        TripListsJobsTest.invite(host, "cd-e-accept", me);
        TripListsJobsTest.invite(host, "cd-e-decline", me);
        // Participant rows are keyed by the event id followed by the user id, so "cd-e-accept" +
        // me loads this user's invitation.
        AppLaunch.serveUntil(() -> VDDbHelper.getParticipantDao().load("cd-e-decline" + me) != null
                && VDDbHelper.getParticipantDao().load("cd-e-accept" + me) != null);

        // Tab 1 is the events tab.
        Activity dashboard = TripListsJobsTest.tripsTab(1);
        RecyclerView list = dashboard.findViewById(R.id.eventRecyclerView);
        AppLaunch.serveUntil(() -> titles(list).size() == 2);
        // The favorite button on an invitation row accepts it. The backend and the local row are
        // awaited separately because each updates on its own.
        row(list, "Thamesquist morning").findViewById(R.id.favorite).performClick();
        AppLaunch.waitUntil(() -> "Joined".equals(TripListsJobsTest.stateOnBackend("cd-e-accept", me)));
        AppLaunch.waitUntil(() -> "Joined".equals(VDDbHelper.getParticipantDao().load("cd-e-accept" + me).getState()));

        // The edit button on an invitation row declines it. The declined ride then leaves the list
        // while the accepted one stays.
        row(list, "Thamesquist night").findViewById(R.id.edit).performClick();
        AppLaunch.waitUntil(() -> "Declined".equals(TripListsJobsTest.stateOnBackend("cd-e-decline", me)));
        AppLaunch.waitUntil(() -> !titles(list).contains("Thamesquist night"));
        assertTrue(titles(list).contains("Thamesquist morning"));
    }

}
