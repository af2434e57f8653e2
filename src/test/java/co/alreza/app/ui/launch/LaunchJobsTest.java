/*
 * Drives the welcome screen through both ways in: a guest tap, and a Facebook sign-in whose token
 * the replacement backend turns into a user. The replacement servers start once for the class,
 * while Preferences are cleared before each test. Every test therefore begins signed out, against
 * a backend that still holds earlier accounts. Each test ends by waiting for the socket, so a
 * successful entry also means the realtime connection came up.
 */
package co.alreza.app.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.socket.WebSocketManager;
import co.alreza.app.ui.dashboard.DashboardActivity;
import replacement.Replacements;

/** The welcome screen: continue as guest and Facebook login. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    private static Replacements servers;

    @BeforeClass
    public static void servers() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Before
    public void signedOut() {
        Preferences.clearAll();
    }

    @Test
    public void continueAsGuestSavesAGuestAndOpensTheDashboard() throws Exception {
        Activity launch = AppLaunch.launch();
        assertEquals(LaunchActivity.class, launch.getClass());
        launch.findViewById(R.id.textView_guest).performClick();

        assertEquals(DashboardActivity.class, AppLaunch.follow(launch).getClass());
        assertTrue(User.currentUser().isGuest());
        AppLaunch.waitUntil(() -> WebSocketManager.getWebSocketManager().isOpen());
    }

    @Test
    public void facebookTokenSignsInThroughTheBackend() throws Exception {
        // The nanoTime suffix keeps the token unique, since the backend outlives each test.
        String token = "fb-token-" + System.nanoTime();
        GraphRequest.setProfile(token, new JSONObject().put("id", "42").put("name", "Face Rider"));
        Activity launch = AppLaunch.launch();
        launch.findViewById(R.id.button_facebookLogin).performClick();

        // Login is started for a result, and the token is handed back through that same request.
        // The action check shows the request went to the Facebook login screen.
        ShadowActivity.IntentForResult signIn = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(launch).getNextStartedActivity().getAction());
        shadowOf(launch).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token));
        // The backend sign-in runs asynchronously, so the dashboard can be followed only once some
        // next activity has been started.
        AppLaunch.waitUntil(() -> shadowOf(launch).peekNextStartedActivity() != null);

        assertEquals(DashboardActivity.class, AppLaunch.follow(launch).getClass());
        User user = User.currentUser();
        // The backend must map the token the app saved to the same user id the app stored locally.
        assertEquals(user.userId, servers.backend.userOfToken(user.getToken()));
        AppLaunch.waitUntil(() -> servers.socket.connectedUsers().contains(user.userId));
    }
}
