/*
 * Robolectric tests that drive the app's web socket against the replacement servers from
 * AppLaunch.replacements(). The first test signs up, launches, reconnects the socket and waits for
 * a stored sync time. A second rider then sends a message, and the test polls the local message
 * store until it appears. The second test closes every server-side connection, then moves the main
 * looper on until the socket reports open again with a sync time newer than the first.
 */
package co.alreza.app.model.socket;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import org.java_websocket.WebSocket;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.alreza.app.AppLaunch;
import co.alreza.app.controller.trip.TripRider;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.Message;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.server.Server;
import replacement.Replacements;

/** The web socket carries the user's token, syncs on open, reconnects after a drop, and its handlers store what comes. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketJobsTest {

    /**
     * Set once for the class so the reconnect test can reach the socket server and close its live
     * connections.
     */
    private static Replacements servers;

    @BeforeClass
    public static void start() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Before
    public void freshInstall() {
        // Each test starts as a fresh install, so the waits on a sync time above zero cannot pass
        // on a value left by an earlier test.
        Preferences.clearAll();
    }

    /**
     * Sends one message as the given rider, with the conversation id set to the recipient's user
     * id, through the server API and the rider's token.
     */
    private static void messageFrom(TripRider rider, String id, String toUserId, String text) {
        Message m = new Message();
        m.setId(id);
        m.setConversationId(toUserId);
        m.setContent(text);
        m.setCreatedAt(System.currentTimeMillis());
        m.setUpdatedAt(System.currentTimeMillis());
        // blockingFirst holds the test until the server answers, so the push to the socket is
        // already under way when the caller starts polling.
        Server.vdServer.sendMessages(rider.token, Collections.singletonList(m)).blockingFirst();
    }

    @Test
    public void signedInSocketSyncsOnOpenAndStoresPushedMessages() throws Exception {
        User me = AppLaunch.signUp("Sol Socket", "sol@socket.test", "secret1");
        AppLaunch.launch();
        AppLaunch.reconnectSocket();
        // A sync time above zero is the sign that the socket opened and synced.
        AppLaunch.waitUntil(() -> Preferences.getLastSyncTime() > 0);

        messageFrom(new TripRider("Ann Chat", "ann@socket.test"), "m-72", me.userId, "ride tomorrow?");
        AppLaunch.waitUntil(() -> VDDbHelper.getMessageDao().load("m-72") != null);
        assertEquals("ride tomorrow?", VDDbHelper.getMessageDao().load("m-72").getContent());
    }

    @Test
    public void droppedSocketReconnectsAndSyncsAgain() throws Exception {
        AppLaunch.signUp("Rex Reconnect", "rex@socket.test", "secret1");
        AppLaunch.launch();
        AppLaunch.reconnectSocket();
        AppLaunch.waitUntil(() -> Preferences.getLastSyncTime() > 0);
        // Kept so the later wait can demand a strictly newer sync, which only a second open
        // produces.
        long firstSync = Preferences.getLastSyncTime();
        // The pause lets a later millisecond timestamp differ from firstSync even if the reconnect
        // were immediate.
        Thread.sleep(5);

        for (WebSocket connection : servers.socket.getConnections()) {
            // 1001 is the WebSocket close code for an endpoint going away.
            connection.close(1001, "server restart");
        }
        // a new sync on open shows the socket came back; the retry waits 3 s more after each failed attempt: the clock moves on 3 s at a time
        AppLaunch.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return WebSocketManager.getWebSocketManager().isOpen() && Preferences.getLastSyncTime() > firstSync;
        });
    }
}
