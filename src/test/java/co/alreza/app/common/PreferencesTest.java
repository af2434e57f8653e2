package co.alreza.app.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import co.alreza.app.R;
import co.alreza.app.ui.workout.riding.RideSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ride settings screen writes each switch to Preferences, and the screen opened again (and the
 * ride screen) reads it back from the same key.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void rideSettingSwitchesAreReadBackFromTheirKeys() {
        RideSettingActivity settings = Robolectric.setupActivity(RideSettingActivity.class);
        assertFalse(Preferences.getAutoDimEnabled());
        assertFalse(Preferences.isVoiceAlertEnabled());
        ((Switch) settings.findViewById(R.id.sw_keep_screen_on)).performClick();
        ((Switch) settings.findViewById(R.id.sw_activate_voice_alert)).performClick();
        assertTrue(Preferences.getAutoDimEnabled());
        assertTrue(Preferences.isVoiceAlertEnabled());

        RideSettingActivity reopened = Robolectric.setupActivity(RideSettingActivity.class);
        // keep-screen-on shows the inverse of auto-dim: switched off, the screen may dim
        assertFalse(((Switch) reopened.findViewById(R.id.sw_keep_screen_on)).isChecked());
        assertTrue(((Switch) reopened.findViewById(R.id.sw_activate_voice_alert)).isChecked());
    }
}
