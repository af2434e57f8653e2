/*
 * Checks that sending the app to the background clears VDApplication.appInForeground and makes the
 * socket replacement report the user as muted, and that bringing it back reverses both. The user
 * signs up and the socket is reconnected, so it carries that user's token. A route and an event
 * hosted by the user are then stored, the app is launched, and the group ride is started and its
 * event channel joined before the lifecycle changes. The mute travels over the socket, so it is
 * awaited with waitUntil, while the foreground flag is asserted at once.
 */
package co.alreza;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.alreza.app.AppLaunch;
import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.manager.GroupRideManager;
import co.alreza.app.model.socket.WebSocketManager;
import replacement.Replacements;

/** Foreground flag and group-ride mute, driven by the process lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundMuteJobTest {

    private static Replacements servers;

    @BeforeClass
    public static void servers() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Test
    public void backgroundMutesTheGroupRideForegroundUnmutes() throws Exception {
        Preferences.clearAll();
        // The nanoTime suffix keeps the email new on every run, since an existing account fails
        // the sign-up.
        User user = AppLaunch.signUp("Group Rider", "group" + System.nanoTime() + "@example.com", "secret1");
        AppLaunch.reconnectSocket();
        WebSocketManager socket = WebSocketManager.getWebSocketManager();
        // Mute messages can only be checked once the server lists this user as connected.
        AppLaunch.waitUntil(() -> servers.socket.connectedUsers().contains(user.userId));

        Route route = new Route();
        route.setId("mute-route-" + System.nanoTime());
        route.setDistance(5000d);
        VDDbHelper.getRouteDao().insert(route);
        Event event = new Event();
        event.setId("mute-event-" + System.nanoTime());
        event.setRouteId(route.getId());
        event.setHostId(user.userId);
        VDDbHelper.getEventDao().insert(event);
        AppLaunch.launch();
        assertTrue(VDApplication.appInForeground);
        GroupRideManager.getInstance().startEvent(event.getId());
        socket.joinEventChannel(event.getId());

        // background() idles the looper for a full second, past the lifecycle's 700 ms delay, so
        // the flag is already false at the next assertion.
        AppLaunch.background();
        assertFalse(VDApplication.appInForeground);
        AppLaunch.waitUntil(() -> servers.socket.muted(user.userId));

        AppLaunch.foreground();
        assertTrue(VDApplication.appInForeground);
        AppLaunch.waitUntil(() -> !servers.socket.muted(user.userId));
    }
}
