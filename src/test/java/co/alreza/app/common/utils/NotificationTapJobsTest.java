/*
 * Drives a comment push through the app's push handling, sends the content intent of the
 * notification it shows, and checks which activity that tap starts. All three tests share the same
 * path through tapCommentNotification: sign up, launch, set the app's state, then tap. With the
 * app in front, the tap relaunches the dashboard, and the dashboard then starts the event viewer
 * with the event id and the show-comment flag. In the background, the tap goes to EntryActivity
 * with the show-event-viewer action and from there to the dashboard. While WorkoutManager holds a
 * route id, no activity is started.
 */
package co.alreza.app.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.alreza.app.AppLaunch;
import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.app.model.service.PushJobsTest;
import co.alreza.app.ui.EntryActivity;
import co.alreza.app.ui.dashboard.DashboardActivity;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;

/** Tapping a notification opens the right screen, from the front or from the background, not during a route ride. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        // Runs once for the whole class, before any test; each test then signs up its own user.
        AppLaunch.replacements();
    }

    @Before
    public void freshInstall() {
        // Clearing Preferences before each test stops a user or a setting left by an earlier test
        // from changing where the tap leads.
        Preferences.clearAll();
    }

    /**
     * Pushes an EventCommentMessage for eventId, sends the content intent of the first
     * notification shown, and lets the app idle. It then returns the next activity the application
     * started, or null when none was started.
     */
    private static Intent tapCommentNotification(String eventId) throws Exception {
        PushJobsTest.push("data", "{\"type\":\"EventCommentMessage\",\"eventId\":\"" + eventId + "\"}", "title", "Ann", "body", "hi");
        PushJobsTest.shown().get(0).contentIntent.send();
        AppLaunch.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tapInFrontOpensTheEventWithItsComments() throws Exception {
        AppLaunch.signUp("Tia Tap", "tia@tap.test", "secret1");
        AppLaunch.launch();
        assertTrue(VDApplication.appInForeground);
        Intent relaunch = tapCommentNotification("e-68");
        assertEquals(DashboardActivity.class.getName(), relaunch.getComponent().getClassName());
        // The viewer is started by the dashboard built from the relaunch intent, so its intent is
        // read from that activity and not from the application.
        Activity front = Robolectric.buildActivity(DashboardActivity.class, relaunch).setup().get();
        Intent viewer = shadowOf(front).getNextStartedActivity();
        assertEquals(EventViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("e-68", viewer.getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
        assertEquals(true, viewer.getBooleanExtra("co.alreza.app.EXTRA_VIEWER_SHOW_COMMENT", false));
    }

    @Test
    public void tapInTheBackgroundGoesThroughEntry() throws Exception {
        AppLaunch.signUp("Bea Back", "bea@tap.test", "secret1");
        AppLaunch.launch();
        // The assertion right after backgrounding checks the foreground flag that decides which
        // route the tap takes.
        AppLaunch.background();
        assertFalse(VDApplication.appInForeground);
        Intent relaunch = tapCommentNotification("e-bg");
        assertEquals(EntryActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("co.alreza.app.ACTION_SHOW_EVENT_VIEWER", relaunch.getAction());
        Activity entry = Robolectric.buildActivity(EntryActivity.class, relaunch).setup().get();
        // Each step is built from the intent the step before it started: Entry starts the
        // dashboard, and the dashboard starts the viewer.
        Activity front = Robolectric.buildActivity(DashboardActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        assertEquals("e-bg", shadowOf(front).getNextStartedActivity().getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
    }

    @Test
    public void tapDuringARouteRideOpensNothing() throws Exception {
        AppLaunch.signUp("Rae Route", "rae@tap.test", "secret1");
        AppLaunch.launch();
        // The route id on the WorkoutManager singleton marks a route ride in progress. The finally
        // block clears it, so tests that run later in the same process do not see a ride.
        WorkoutManager.getInstance().setRouteId("r-riding");
        try {
            assertNull(tapCommentNotification("e-ride"));
        } finally {
            WorkoutManager.getInstance().setRouteId(null);
        }
    }
}
