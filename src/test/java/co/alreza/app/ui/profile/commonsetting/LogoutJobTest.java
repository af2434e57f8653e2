/*
 * Drives a signed-in rider from the dashboard through the profile menu into the settings screen
 * and confirms the logout dialog. It then checks that the app lands on the launch screen with no
 * current user and no stored token, that every DAO table is empty and that the web socket is
 * closed. Setup signs up a user, stores one route and waits for the socket to open, so each of
 * these checks follows a real change.
 */
package co.alreza.app.ui.profile.commonsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Method;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.socket.WebSocketManager;
import co.alreza.app.ui.dashboard.DashboardActivity;
import co.alreza.app.ui.launch.LaunchActivity;
import replacement.Replacements;

/** Logout from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    private static Replacements servers;

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once, before any test in the class.
        servers = AppLaunch.replacements();
    }

    @Before
    public void freshMainThreadPoster() throws Exception {
        // Runs before each test, so each test starts with a fresh main-thread poster from
        // AppLaunch.
        AppLaunch.freshMainThreadPoster();
    }

    @Test
    public void logoutClearsPreferencesAndTablesClosesTheSocketAndOpensTheWelcomeScreen() throws Exception {
        // Clearing preferences first makes the sign-up below start from a signed-out state.
        Preferences.clearAll();
        User user = AppLaunch.signUp("Leaving Rider", "leaving" + System.nanoTime() + "@example.com", "secret1");
        Route route = new Route();
        route.setId("route-" + System.nanoTime());
        // The stored route gives the all-tables check at the end at least one row that logout must
        // remove; the nanoTime suffix keeps its id apart from other routes.
        VDDbHelper.getRouteDao().insert(route);
        DashboardActivity dashboard = (DashboardActivity) AppLaunch.launch();
        // Waiting until the socket is open makes the final isOpen check show that logout closed
        // it.
        AppLaunch.waitUntil(() -> WebSocketManager.getWebSocketManager().isOpen());

        ((View) dashboard.findViewById(R.id.img_profile).getParent()).performClick();
        shadowOf(dashboard).clickMenuItem(R.id.menu_item_setting);
        Activity settings = AppLaunch.follow(dashboard);
        assertEquals(CommonSettingActivity.class, settings.getClass());
        // The logout entry is the view with id common_setting_sync, and the dialog it opens must
        // be confirmed with its positive button.
        settings.findViewById(R.id.common_setting_sync).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Keeps going until the settings screen has queued the next activity it starts.
        AppLaunch.serveUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);

        assertEquals(LaunchActivity.class, AppLaunch.follow(settings).getClass());
        assertNull(User.currentUser());
        assertNull(Preferences.getToken());
        // Each DAO in the session is checked, with its table name as the failure message, so a
        // table added to the session is covered without editing this test.
        for (AbstractDao<?, ?> dao : VDDbHelper.getDaoSession().getAllDaos()) {
            assertEquals(dao.getTablename(), 0, dao.count());
        }
        assertFalse(WebSocketManager.getWebSocketManager().isOpen());
    }
}
