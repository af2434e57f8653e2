/*
 * Has a second user host an event and invite the signed-in user, then waits until the notification
 * and the event are stored locally. It then opens the notification centre from the Trips tab and
 * checks the rows. A tap on an invitation starts the event viewer for that event, and the server
 * is polled until it shows the notification read and a read time set. A tap on a row whose event
 * was deleted shows the removed message and drops that row.
 */
package co.alreza.app.controller.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.alreza.app.AppLaunch;
import co.alreza.app.controller.trip.TripRider;
import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.Notification;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.server.Server;
import co.alreza.app.ui.custom.HeadingView;
import co.alreza.app.ui.dashboard.trips.TripsFragment;

/** The notification centre lists what the backend sent, a tap marks it read there and opens the event. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        AppLaunch.replacements();
    }

    @Before
    public void freshInstall() {
        Preferences.clearAll();
    }

    /** The bell on the Trips tab. */
    static Activity openCentre(Activity dashboard) {
        ((View) dashboard.findViewById(R.id.img_logo).getParent()).performClick();
        AppLaunch.idle();
        // Goes through every fragment the dashboard holds, but clicks the heading button only in
        // TripsFragment.
        for (Fragment f : ((AppCompatActivity) dashboard).getSupportFragmentManager().getFragments()) {
            if (f instanceof TripsFragment) {
                ((HeadingView) f.getView().findViewById(R.id.heading)).getHeadingLeftButton().performClick();
            }
        }
        return AppLaunch.follow(dashboard);
    }

    static View row(Activity centre, int i) throws Exception {
        RecyclerView list = centre.findViewById(R.id.recycler_view);
        AppLaunch.waitUntil(() -> {
            // Each poll measures and lays out the list at a fixed 480 × 800 so it binds rows as
            // items arrive. The wait ends once it has more than i children.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.getChildCount() > i;
        });
        return list.getChildAt(i);
    }

    @Test
    public void invitationIsListedAndATapMarksItReadAndOpensTheRide() throws Exception {
        User me = AppLaunch.signUp("Nia Centre", "nia@centre.test", "secret1");
        Activity dashboard = AppLaunch.launch();
        // The socket is reconnected after launch and before the host invites.
        AppLaunch.reconnectSocket();
        new TripRider("Ann Host", "ann@centre.test").hostAndInvite("e-69", "Dawn Patrol", me.userId);
        // The wait covers both the stored notification and the stored event e-69.
        AppLaunch.serveUntil(() -> { return VDDbHelper.getNotificationDao().count() > 0 && VDDbHelper.getEventDao().load("e-69") != null; });

        Activity centre = openCentre(dashboard);
        assertEquals(NotificationCenterActivity.class, centre.getClass());
        View row = row(centre, 0);
        assertEquals("Ride invitation", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Ann Host invited you to Dawn Patrol", ((TextView) row.findViewById(R.id.body_text)).getText().toString());

        row.performClick();
        assertEquals("e-69", shadowOf(centre).getNextStartedActivity().getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
        Map<String, Object> page = new HashMap<>();
        // The notifications query asks for a page of 30; only the first notification returned is
        // checked.
        page.put("pageSize", 30);
        AppLaunch.serveUntil(() -> {
            Notification n = Server.vdServer.getNotifications(me.userId, me.getToken(), page).execute().body().notifications.get(0);
            // The poll succeeds only once the server has the notification marked read and holds a
            // read time above zero.
            return n.getIsRead() && Server.vdServer.getNotificationReadTime(me.getToken(), me.userId).execute().body().timestamp > 0;
        });
        // The local notification ends up not dirty, so its read state is no longer waiting to be
        // sent.
        assertTrue(!VDDbHelper.getNotificationDao().loadAll().get(0).getDirty());
    }

    @Test
    public void tapOnANotificationOfADeletedRideSaysSoAndDropsTheRow() throws Exception {
        User me = AppLaunch.signUp("Del Centre", "del@centre.test", "secret1");
        Activity dashboard = AppLaunch.launch();
        AppLaunch.reconnectSocket();
        TripRider ann = new TripRider("Ann Gone", "ann.gone@centre.test");
        ann.hostAndInvite("e-gone", "Cancelled Ride", me.userId);
        AppLaunch.serveUntil(() -> VDDbHelper.getEventDao().load("e-gone") != null);
        ann.deleteEvent("e-gone");
        // The wait expects two stored notifications and the event e-gone stored as deleted.
        AppLaunch.serveUntil(() -> VDDbHelper.getNotificationDao().count() == 2 && VDDbHelper.getEventDao().load("e-gone").getDeleted());

        Activity centre = openCentre(dashboard);
        row(centre, 1).performClick();
        AppLaunch.idle();
        assertTrue(AppLaunch.dialog().contains(centre.getString(R.string.Notification_Removed)));
        // One of the two rows is left after the tap.
        assertEquals(1, ((RecyclerView) centre.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
