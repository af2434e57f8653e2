package co.alreza.app.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import co.alreza.app.VDApplication;

/**
 * Runtime permission checks against the application context, and permission requests under the
 * request codes the screens look for: 3275 for location, 3276 for storage.
 */
public class PermissionUtils {

    private static final int REQUEST_LOCATION = 3275;
    private static final int REQUEST_STORAGE = 3276;

    public static boolean hasLocationPermission() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasStoragePermission() {
        return isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }

    /**
     * With toFragment the answer goes to the fragment, otherwise to its activity.
     */
    public static void requestLocationPermission(Fragment fragment, boolean toFragment) {
        if (toFragment) {
            fragment.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            requestLocationPermission(fragment.getActivity());
        }
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    private static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(VDApplication.getInstance(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
