package co.alreza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Some resource ids are written as numbers (the first-commit R classes, the values the code was written with); res/values/public.xml must keep them. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourceIdsTest {

    @Test
    public void numericIdsWrittenInTheCodeFindTheirResources() {
        Application app = RuntimeEnvironment.getApplication();
        // BTCore's toast, through the first-commit co.alreza.bluetooth.R constant
        assertEquals("Please turn on Bluetooth", app.getString(co.alreza.bluetooth.R.string.please_turn_on_bluebooth));
        // the values that TripUtils.timeAgo's "yesterday" and LoadingDialog's spinner animation were written with (type 0x01 = anim)
        assertEquals(app.getString(R.string.yesterday), app.getString(2131690217));
        assertTrue(AnimationUtils.loadAnimation(app, 2130771992) instanceof RotateAnimation);
    }
}
