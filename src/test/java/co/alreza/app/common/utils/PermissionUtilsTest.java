package co.alreza.app.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import co.alreza.app.common.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The screens that ask for location (explore, sensors, riding, path editor) wait for request code
 * 3275 in onActivityResult and go on only on RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Test
    public void locationAnswerComesBackUnder3275() {
        assertTrue(Preferences.isPermissionRequired());
        Activity screen = Robolectric.setupActivity(Activity.class);

        PermissionUtils.requestLocationPermission(screen);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(3275, asked.requestCode);
        assertEquals(Activity.RESULT_CANCELED, answer(asked, false));

        PermissionUtils.requestLocationPermission(screen);
        assertEquals(Activity.RESULT_OK, answer(shadowOf(screen).getNextStartedActivityForResult(), true));
    }

    private static int answer(ShadowActivity.IntentForResult asked, boolean grant) {
        PermissionUtils.RequestActivity request = Robolectric.buildActivity(
                PermissionUtils.RequestActivity.class, asked.intent).setup().get();
        String[] permissions = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, permissions[0]);
        if (grant) {
            shadowOf(request.getApplication()).grantPermissions(permissions);
        }
        request.onRequestPermissionsResult(0, permissions, new int[]{
                grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        assertTrue(request.isFinishing());
        assertEquals(grant, PermissionUtils.hasLocationPermission());
        assertEquals(!grant, Preferences.isPermissionRequired());
        return shadowOf(request).getResultCode();
    }
}
