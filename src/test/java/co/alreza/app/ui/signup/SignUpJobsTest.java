/*
 * Exercises the sign-up screen reached from the launch screen. The cases are a sign-up that stores
 * the account on the backend and moves on to the profile editor, a duplicate email that shows the
 * exists message, and password checks that block any request. A last case has a guest whose
 * locally stored route and ride are uploaded after sign-up, with the new account set as the
 * route's creator. Each test starts signed out because @Before clears preferences. The helpers
 * signUpScreen and signUp open the screen and fill and submit its four fields, and newEmail gives
 * each sign-up its own address.
 */
package co.alreza.app.ui.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.daocustomtype.Coordinates;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.ui.dashboard.DashboardActivity;
import co.alreza.app.ui.profile.EditProfileActivity;
import replacement.Replacements;

/** Sign up, from the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

    private static Replacements servers;

    @BeforeClass
    public static void servers() throws Exception {
        // Kept so tests can read what the backend stored.
        servers = AppLaunch.replacements();
    }

    @Before
    public void signedOut() {
        Preferences.clearAll();
    }

    /**
     * Launches the app, taps the sign-up link and returns the activity that click started, so it
     * expects a signed-out launch.
     */
    private static Activity signUpScreen() {
        Activity launch = AppLaunch.launch();
        launch.findViewById(R.id.textView_signup).performClick();
        return AppLaunch.follow(launch);
    }

    /**
     * The name is always "New Rider"; confirm is a separate argument so a test can send a
     * mismatched pair. The click returns before any network reply, so callers wait on its effects.
     */
    private static void signUp(Activity screen, String email, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.nameInput)).setText("New Rider");
        ((EditText) screen.findViewById(R.id.emailInput)).setText(email);
        ((EditText) screen.findViewById(R.id.passwordInput)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmPasswordInput)).setText(confirm);
        screen.findViewById(R.id.signUpButton).performClick();
    }

    private static String newEmail() {
        // The System.nanoTime suffix gives each call a fresh address, so repeated sign-ups don't
        // meet an existing account on the backend.
        return "new" + System.nanoTime() + "@example.com";
    }

    @Test
    public void newAccountIsCreatedAndTheProfileEditorFollows() throws Exception {
        String email = newEmail();
        Activity screen = signUpScreen();
        signUp(screen, email, "secret1", "secret1");
        // Polls until the sign-up screen has queued the next activity.
        AppLaunch.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Activity front = AppLaunch.follow(screen);
        assertEquals(EditProfileActivity.class, front.getClass());
        // Checks the action of the intent that opened the editor, not only its class.
        assertEquals("co.alreza.app.ACTION_UPDATE_PROFILE", front.getIntent().getAction());
        User user = User.currentUser();
        // The backend's users record under the new userId must hold the typed email, and the
        // locally saved token must map back to that same user.
        assertEquals(email, servers.backend.stored("users", user.userId).get("email").getAsString());
        assertEquals(user.userId, servers.backend.userOfToken(user.getToken()));
    }

    @Test
    public void existingEmailGetsUserExistsMessage() throws Exception {
        String email = newEmail();
        // Registers the email first through AppLaunch, then clears preferences so the screen opens
        // signed out while the backend keeps the account.
        AppLaunch.signUp("Rider", email, "secret1");
        Preferences.clearAll();
        Activity screen = signUpScreen();
        signUp(screen, email, "secret2", "secret2");

        // Polls the shown dialog text until it holds the email-exists string; the text is null
        // until a dialog appears.
        AppLaunch.waitUntil(() -> {
            String dialog = AppLaunch.dialog();
            return dialog != null && dialog.contains(screen.getString(R.string.sign_up_email_exists));
        });
        // A rejected sign-up leaves no current user.
        assertNull(User.currentUser());
    }

    @Test
    public void shortOrUnmatchedPasswordShowsItsErrorAndSendsNothing() throws Exception {
        Activity screen = signUpScreen();
        TextView error = screen.findViewById(R.id.errorText);
        // "abc" fails the password check, so errorText must show the password error and be
        // visible.
        signUp(screen, newEmail(), "abc", "abc");
        assertEquals(screen.getString(R.string.sign_up_password_error), error.getText().toString());
        assertTrue(error.isShown());
        // Two passwords of the same length but different values give the mismatch message, which
        // replaces the earlier text in the same view.
        signUp(screen, newEmail(), "secret1", "secret2");
        assertEquals(screen.getString(R.string.sign_up_password_mismatch), error.getText().toString());
        // The sleep and idle give any request that might have gone out time to come back before
        // asserting that nothing started and no user was stored.
        Thread.sleep(300);
        AppLaunch.idle();
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertNull(User.currentUser());
    }

    /** A guest's stored route, not yet uploaded: it has no creator. */
    public static Route guestRoute() {
        // A new guest is saved first, so the route below belongs to the guest state; no creator id
        // is set, and the dirty flag marks the route as not yet uploaded.
        User.newGuest().save();
        Route route = new Route();
        route.setId("guest-route-" + System.nanoTime());
        route.setName("Guest loop");
        route.setSnapshotId("snapshot");
        route.setElevationPoints(new Coordinates());
        route.setDistance(1200d);
        route.setUpdatedAt(System.currentTimeMillis());
        route.setDirty(true);
        VDDbHelper.getRouteDao().insert(route);
        return route;
    }

    @Test
    public void aGuestsRideAndRouteAreKeptByTheNewAccount() throws Exception {
        Route route = guestRoute();
        // The ride is a saved, dirty, hour-long workout of 5000 distance, so it is also waiting to
        // be uploaded with the route.
        Workout ride = new Workout();
        ride.setId("guest-ride-" + System.nanoTime());
        ride.setName("Guest ride");
        ride.setStartDateTime(DateTime.now().minusHours(1));
        ride.setEndDateTime(DateTime.now());
        ride.setDistance(5000d);
        ride.setDuration(3600);
        ride.setSaved(true);
        ride.setDirty(true);
        ride.setUpdatedAt(System.currentTimeMillis());
        VDDbHelper.getWorkoutDao().insert(ride);

        DashboardActivity dashboard = (DashboardActivity) AppLaunch.launch();
        dashboard.openLaunch(); // what the guest prompts' "create" does
        Activity launch = AppLaunch.follow(dashboard);
        launch.findViewById(R.id.textView_signup).performClick();
        Activity screen = AppLaunch.follow(launch);
        signUp(screen, newEmail(), "secret1", "secret1");
        AppLaunch.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        AppLaunch.follow(screen);
        // Serves requests until the backend holds both the route and the workout under their local
        // ids, which shows the guest data went up after sign-up.
        AppLaunch.serveUntil(() -> servers.backend.stored("routes", route.getId()) != null
                && servers.backend.stored("workouts", ride.getId()) != null);

        // The locally stored route now names the new account's userId as its creator.
        assertEquals(User.currentUser().userId, VDDbHelper.getRouteDao().load(route.getId()).getCreatorId());
    }
}
