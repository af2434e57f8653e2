package co.alreza.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.alreza.app.AppLaunch;
import co.alreza.app.common.Preferences;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.ui.dashboard.DashboardActivity;
import co.alreza.app.ui.launch.LaunchActivity;
import replacement.Replacements;

@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {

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
    public void noUserOpensLaunch() {
        assertEquals(LaunchActivity.class, AppLaunch.launch().getClass());
    }

    @Test
    public void guestOpensDashboard() {
        User.newGuest().save();
        Activity front = AppLaunch.launch();
        assertEquals(DashboardActivity.class, front.getClass());
        System.out.println(AppLaunch.screen(front));
    }
}
