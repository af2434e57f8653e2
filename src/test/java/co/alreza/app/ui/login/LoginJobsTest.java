/*
 * Exercises email login and password recovery against the replacement backend, reaching the login
 * screen from the welcome screen as a user would. Accounts are made through sign-up and then
 * signed out by clearing Preferences, so the backend knows them while the device does not. A
 * successful login is checked three ways: the dashboard opens, the saved user and token match the
 * backend, and the socket joins with that user. Failures are checked through the dialog text or
 * the field error, and by no next activity being started.
 */
package co.alreza.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.socket.WebSocketManager;
import co.alreza.app.ui.dashboard.DashboardActivity;
import co.alreza.app.ui.dashboard.history.HistoryJobsTest;
import co.alreza.app.ui.forgotpassword.ForgotPasswordActivity;
import co.alreza.app.ui.signup.SignUpJobsTest;
import replacement.Replacements;

/** Email login and forgot password, from the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static Replacements servers;

    @BeforeClass
    public static void servers() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Before
    public void signedOut() {
        Preferences.clearAll();
    }

    /** An account made through sign-up, then signed out as logout does. */
    private static String account(String password) throws Exception {
        // Emails carry a nanoTime suffix because the backend keeps accounts across tests, and a
        // repeated email would collide with an existing one.
        String email = "rider" + System.nanoTime() + "@example.com";
        AppLaunch.signUp("Rider", email, password);
        Preferences.clearAll();
        return email;
    }

    /**
     * Null-safe, so a poll made before any dialog appears just returns false. The match is by
     * substring, so the dialog may hold more text.
     */
    static boolean shows(String text) {
        String dialog = AppLaunch.dialog();
        return dialog != null && dialog.contains(text);
    }

    private static Activity loginScreen() {
        Activity launch = AppLaunch.launch();
        launch.findViewById(R.id.layout_login).performClick();
        return AppLaunch.follow(launch);
    }

    private static void logIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email_input)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /** A ride stored on the backend a day ago (from another phone), before this start. */
    private static Workout rideOfYesterday(double distance) {
        Workout ride = Workout.newWorkout();
        ride.setDistance(distance);
        ride.setSaved(true);
        // 24 * 3600 * 1000 = 86,400,000 ms, one day before now, so both rides predate this app
        // start.
        ride.setUpdatedAt(System.currentTimeMillis() - 24 * 3600 * 1000L);
        return ride;
    }

    @Test
    public void knownAccountOpensDashboardWithUserTokenAndSocket() throws Exception {
        String email = "rider" + System.nanoTime() + "@example.com";
        String token = AppLaunch.account("Rider", email, "secret1").token;
        // execute() runs synchronously, so both rides are on the backend before the login screen
        // even opens.
        Server.vdServer.createWorkouts(token, Arrays.asList(rideOfYesterday(12.5), rideOfYesterday(30))).execute();
        Activity login = loginScreen();
        logIn(login, email, "secret1");
        // Login is asynchronous, so this polls for the next started activity before following it
        // to the dashboard.
        AppLaunch.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        Activity dashboard = AppLaunch.follow(login);
        assertEquals(DashboardActivity.class, dashboard.getClass());
        User user = User.currentUser();
        assertEquals(email, user.email);
        assertEquals(user.userId, servers.backend.userOfToken(user.getToken()));
        AppLaunch.waitUntil(() -> WebSocketManager.getWebSocketManager().isOpen()
                && servers.socket.connectedUsers().contains(user.userId));
        // the socket the start opened without a user synced nothing, so the login's sync brings the earlier rides
        AppLaunch.waitUntil(() -> HistoryJobsTest.row(dashboard, "12.5") != null && HistoryJobsTest.row(dashboard, "30") != null);
    }

    @Test
    public void aGuestsSavedRouteIsKeptByTheAccountLoggedIn() throws Exception {
        String email = account("secret1");
        Route route = SignUpJobsTest.guestRoute();
        TripUtils.bookmarkRoute(route.getId()); // as the route editor saves it
        DashboardActivity dashboard = (DashboardActivity) AppLaunch.launch();
        dashboard.openLaunch(); // what the guest prompts' "create" does
        Activity launch = AppLaunch.follow(dashboard);
        launch.findViewById(R.id.layout_login).performClick();
        logIn(AppLaunch.follow(launch), email, "secret1");
        // Polls, serving the replacement backend meanwhile, until the route has been uploaded. The
        // creator is checked only after that.
        AppLaunch.serveUntil(() -> servers.backend.stored("routes", route.getId()) != null);

        String userId = User.currentUser().userId;
        // Both the local row and the backend copy must now name the logged-in user as creator
        // instead of the guest.
        assertEquals(userId, VDDbHelper.getRouteDao().load(route.getId()).getCreatorId());
        assertEquals(userId, servers.backend.stored("routes", route.getId()).get("creatorId").getAsString());
    }

    @Test
    public void unknownAccountShowsNotFound() throws Exception {
        Activity login = loginScreen();
        logIn(login, "nobody" + System.nanoTime() + "@example.com", "secret1");
        AppLaunch.waitUntil(() -> shows(login.getString(R.string.account_not_found)));
        // A failed login leaves no user saved on the device.
        assertNull(User.currentUser());
    }

    @Test
    public void malformedEmailOrEmptyPasswordShowFieldErrorAndSendNothing() throws Exception {
        Activity login = loginScreen();
        TextView error = login.findViewById(R.id.error);
        logIn(login, "rider-at-example.com", "secret1");
        assertEquals(login.getString(R.string.err_email_invalid), error.getText().toString());
        assertTrue(error.isShown());
        logIn(login, "rider@example.com", "");
        assertEquals(login.getString(R.string.err_password_invalid), error.getText().toString());

        // The sleep and idle give any request time to come back. The null checks then show the
        // invalid inputs led to neither a dialog nor a next screen.
        Thread.sleep(300);
        AppLaunch.idle();
        assertNull(AppLaunch.dialog());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void forgotPasswordKnownGetsSuccessUnknownGetsNotFound() throws Exception {
        String email = account("secret1");
        Activity login = loginScreen();
        login.findViewById(R.id.forgot_pass_btn).performClick();
        Activity forgot = AppLaunch.follow(login);
        assertEquals(ForgotPasswordActivity.class, forgot.getClass());
        EditText input = forgot.findViewById(R.id.editText_email);
        TextView error = forgot.findViewById(R.id.textView_emailError);

        input.setText("rider-at-example.com");
        ((ForgotPasswordActivity) forgot).onForgotPassWordClick(null);
        assertEquals(forgot.getString(R.string.error_email_malformed), error.getText().toString());
        assertTrue(error.isShown());

        input.setText(email);
        ((ForgotPasswordActivity) forgot).onForgotPassWordClick(null);
        AppLaunch.waitUntil(() -> shows(forgot.getString(R.string.msg_password_reset_success)));
        // The last recorded reset is checked, not the only one, because resets from earlier tests
        // stay on the backend.
        assertEquals(email, servers.backend.passwordResets().get(servers.backend.passwordResets().size() - 1));

        input.setText("nobody" + System.nanoTime() + "@example.com");
        ((ForgotPasswordActivity) forgot).onForgotPassWordClick(null);
        AppLaunch.waitUntil(() -> shows(forgot.getString(R.string.msg_account_not_found_error)));
    }
}
