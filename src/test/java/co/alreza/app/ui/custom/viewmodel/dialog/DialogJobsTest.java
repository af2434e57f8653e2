/*
 * Robolectric tests of the trip-type sheet a guest reaches from the trips page's heading button,
 * and of the alert it leads to. newTripSheet moves the dashboard to the trips page, presses the
 * heading's right button and returns the latest dialog. The first option opens the route editor.
 * The second option shows the guest-account alert, whose positive button starts the welcome
 * screen.
 */
package co.alreza.app.ui.custom.viewmodel.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.controller.trip.editor.EditorRouteActivity;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.ui.custom.HeadingView;
import co.alreza.app.ui.dashboard.trips.TripsFragment;
import co.alreza.app.ui.launch.LaunchActivity;

/** The shared trip-type sheet and alert dialog, as the new-trip button uses them. */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        // The returned servers are not kept, because these tests only need them running.
        AppLaunch.replacements();
    }

    @Before
    public void freshInstall() {
        Preferences.clearAll();
    }

    /**
     * Taps the parent of the logo icon to switch to the trips page, then clicks the heading's
     * right button in each TripsFragment; idling after each step lets the page and dialog settle
     * before the latest dialog is read.
     */
    private static Dialog newTripSheet(Activity dashboard) {
        ((View) dashboard.findViewById(R.id.img_logo).getParent()).performClick();
        AppLaunch.idle();
        for (Fragment f : ((AppCompatActivity) dashboard).getSupportFragmentManager().getFragments()) {
            if (f instanceof TripsFragment) {
                ((HeadingView) f.getView().findViewById(R.id.heading)).getHeadingRightButton().performClick();
            }
        }
        AppLaunch.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void guestAskingForARideGetsTheAccountDialogThatLeadsToSignUp() throws Exception {
        User.newGuest().save();
        Activity dashboard = AppLaunch.launch();
        Dialog sheet = newTripSheet(dashboard);
        // For a guest, the second option gives the account alert instead of an editor.
        sheet.findViewById(R.id.select_trip_type_second_option).performClick();
        AppLaunch.idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(dashboard.getString(R.string.title_guest_account),
                ((TextView) alert.findViewById(R.id.title_not_scrolling)).getText().toString());
        alert.findViewById(R.id.positive_button).performClick();
        // Accepting the alert sends the guest to the welcome screen, where sign-up is offered.
        assertEquals(LaunchActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routeOptionOpensTheRouteEditor() throws Exception {
        User.newGuest().save();
        Activity dashboard = AppLaunch.launch();
        newTripSheet(dashboard).findViewById(R.id.select_trip_type_first_option).performClick();
        assertEquals(EditorRouteActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
