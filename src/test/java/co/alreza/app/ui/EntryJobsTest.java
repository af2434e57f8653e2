/*
 * Robolectric tests of the app's start, with replacement servers set up once per class and
 * preferences cleared before each test. The bootstrap test reads state the application built
 * before the test body ran, then polls until the socket opens. Other tests launch with or without
 * a stored user and check where the launch lands. They also resolve share links through the
 * manifest, send connectivity broadcasts, and post release info to the backend replacement to make
 * the update prompt appear or stay away. Helpers drain the queue of started services and search
 * registered receivers and shown dialogs.
 */
package co.alreza.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import com.appsee.Appsee;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.NetworkStateReceiver;
import co.alreza.app.common.utils.NotificationClickReceiver;
import co.alreza.app.controller.deeplink.DeepLinkActivity;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;
import co.alreza.app.controller.trip.viewer.RouteViewerActivity;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.socket.WebSocketManager;
import co.alreza.app.ui.custom.viewpager.VDViewPager;
import co.alreza.app.ui.dashboard.DashboardActivity;
import co.alreza.app.ui.launch.LaunchActivity;
import replacement.Replacements;

/** The app's start: bootstrap, entry routing, deep links, network, update prompt, crash/analytics. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {

    /**
     * Kept so release() can reach the backend replacement's URL.
     */
    private static Replacements servers;

    @BeforeClass
    public static void servers() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Before
    public void signedOut() {
        // With preferences cleared, a test has no user unless it saves or signs one up itself.
        Preferences.clearAll();
    }

    /**
     * Each getNextStartedService call removes one intent, so this both lists and empties the
     * queue; a later call sees only services started since.
     */
    private static List<String> startedServiceActions() {
        List<String> actions = new ArrayList<>();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    /**
     * Matches on both receiver class and filter action, so another receiver listening for the same
     * action does not count.
     */
    private static boolean registered(Class<? extends BroadcastReceiver> type, String action) {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (type.isInstance(w.getBroadcastReceiver()) && w.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bootstrapRunsEveryStepAndConnectsTheSocket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, VDApplication.getInstance());
        assertNotNull(VDApplication.gson);
        assertTrue(VDApplication.getGoogleApiClient().isConnected());
        assertTrue(registered(NetworkStateReceiver.class, ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(registered(NotificationClickReceiver.class, "co.alreza.app.INTENT_ACTION_NOTIFICATION_CLICK"));
        assertTrue(Fabric.getKits().get(0) instanceof Crashlytics);
        assertTrue(startedServiceActions().contains("co.alreza.app.model.service.action.DOWNLOAD_DEFAULT_TRIP_PHOTO"));
        // The socket connects asynchronously, so it is polled rather than checked once.
        AppLaunch.waitUntil(() -> WebSocketManager.getWebSocketManager().isOpen());
    }

    @Test
    public void noUserOpensTheWelcomeScreen() {
        // Cleared first so that a set key afterwards can only come from this launch.
        Appsee.apiKey = null;
        assertEquals(LaunchActivity.class, AppLaunch.launch().getClass());
        assertNotNull(Appsee.apiKey);
    }

    @Test
    public void storedUserOpensHistoryAndAsksForPreviousParticipants() throws Exception {
        // The nanoTime suffix gives each run a new email, so sign-up cannot collide with an
        // account already on the backend replacement.
        User user = AppLaunch.signUp("Entry Rider", "entry" + System.nanoTime() + "@example.com", "secret1");
        // Drains the services queued by sign-up so the check below sees only what the launch
        // started.
        startedServiceActions();
        // Reset so the equality below proves the launch passed the user's email to Crashlytics.
        Crashlytics.userEmail = null;
        Activity front = AppLaunch.launch();

        assertEquals(DashboardActivity.class, front.getClass());
        // The dashboard must land on the page its tabHistory field names.
        assertEquals(((DashboardActivity) front).tabHistory, ((VDViewPager) front.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(startedServiceActions().contains("co.alreza.app.model.service.action.DOWNLOAD_PREVIOUS_PARTICIPANTS"));
        assertEquals(user.email, Crashlytics.userEmail);
    }

    /**
     * Wraps a share URL in the link parameter of an outer https link, asserts that the package
     * manager resolves a VIEW of it to DeepLinkActivity, then runs that activity and follows it to
     * wherever it leads.
     */
    private static Activity openLink(String type, String id) {
        Uri deep = Uri.parse("https://share.example/share?id=" + id + "&type=" + type);
        Uri link = new Uri.Builder().scheme("https").authority("links.example")
                .appendQueryParameter("link", deep.toString()).build();
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        assertEquals(DeepLinkActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        return AppLaunch.follow(Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get());
    }

    @Test
    public void deepLinkOpensTheEventOrRouteViewerAfterTheDashboard() {
        // A saved guest gives the app a user, so the link is handled past the welcome screen.
        User.newGuest().save();
        Activity viewer = openLink("event", "event-7");
        assertEquals(EventViewerActivity.class, viewer.getClass());
        assertEquals("event-7", viewer.getIntent().getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));

        viewer = openLink("route", "route-8");
        assertEquals(RouteViewerActivity.class, viewer.getClass());
        assertEquals("route-8", viewer.getIntent().getStringExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID"));
        // After both links are handled, the stored shared id reads empty.
        assertEquals("", Preferences.getSharedId());
    }

    @Test
    public void networkBackReconnectsTheSocketNetworkLostDoesNot() throws Exception {
        User.newGuest().save();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WebSocketManager socket = WebSocketManager.getWebSocketManager();
        AppLaunch.waitUntil(socket::isOpen);
        // Closed by hand so that only the broadcasts below can reopen it.
        socket.closeSocket();

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppLaunch.idle();
        // The idle and pause give any reconnect time to happen, so the closed state really shows
        // that a lost network leaves the socket down.
        Thread.sleep(300);
        assertFalse(socket.isOpen());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A connected network must bring the socket back on its own.
        AppLaunch.waitUntil(socket::isOpen);
    }

    /**
     * Posts {"version":"<version>","platform":"android"} to the backend's control/releaseInfo,
     * which sets the release the app sees next; any status below 300 counts as success.
     */
    private static void release(String version) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(servers.backend.url() + "control/releaseInfo").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"version\":\"" + version + "\",\"platform\":\"android\"}").getBytes("UTF-8"));
        }
        assertTrue(post.getResponseCode() < 300);
    }

    /** A showing dialog (any, not only the latest) whose message is the given text. */
    private static Dialog shown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.message);
            // The message view is null-checked because not every shown dialog has one.
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void newerReleaseAsksForAnUpdateTheSameDoesNot() throws Exception {
        User.newGuest().save();
        try {
            // Per the assertions, release 40 makes the launch prompt for an update, and 39 does
            // not.
            release("40");
            Activity dashboard = AppLaunch.launch();
            String update = dashboard.getString(R.string.msg_app_update_info);
            AppLaunch.waitUntil(() -> shown(update) != null);
            shown(update).findViewById(R.id.positive_button).performClick();
            // The positive button starts a view of a store URL ending in details?id= and the app's
            // package name.
            assertTrue(shadowOf(dashboard).getNextStartedActivity().getData().toString()
                    .endsWith("details?id=" + dashboard.getPackageName()));

            release("39");
            AppLaunch.launch();
            // Waiting before the check lets the release lookup finish, so a missing prompt is not
            // just a lookup still under way.
            Thread.sleep(500);
            AppLaunch.idle();
            assertNull(shown(update));
        } finally {
            // Left at 39 in any case so later tests do not meet an update prompt.
            release("39");
        }
    }
}
