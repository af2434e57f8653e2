package co.alreza.app;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.alreza.app.model.jsonmodel.User;

/**
 * The start command (README): the app launched in its host with the replacements running; prints
 * which activity is in front and what its screen shows. With -Dstart.guest=true a guest is stored
 * first, as "continue as guest" stores one.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void startReplacements() throws Exception {
        AppLaunch.replacements();
    }

    @Test
    public void start() {
        if (Boolean.getBoolean("start.guest")) {
            User.newGuest().save();
        }
        Activity front = AppLaunch.launch();
        System.out.println(AppLaunch.screen(front));
    }
}
