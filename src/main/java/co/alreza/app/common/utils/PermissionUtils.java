package co.alreza.app.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import co.alreza.app.VDApplication;

/**
 * Runtime permission checks against the application context, and permission requests whose
 * answer comes back to the asking screen's onActivityResult: request code 3275 for location, 3276
 * for storage, with RESULT_OK when granted.
 */
public class PermissionUtils {

    public static final int REQUEST_LOCATION = 3275;
    public static final int REQUEST_STORAGE = 3276;

    public static boolean hasLocationPermission() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasStoragePermission() {
        return isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestLocationPermission(Activity activity) {
        activity.startActivityForResult(
                RequestActivity.intent(activity, Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION);
    }

    /**
     * With toFragment the answer goes to the fragment, otherwise to its activity.
     */
    public static void requestLocationPermission(Fragment fragment, boolean toFragment) {
        if (toFragment) {
            fragment.startActivityForResult(RequestActivity.intent(fragment.getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION);
        } else {
            requestLocationPermission(fragment.getActivity());
        }
    }

    public static void requestStoragePermission(Activity activity) {
        activity.startActivityForResult(
                RequestActivity.intent(activity, Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_STORAGE);
    }

    private static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(VDApplication.getInstance(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A windowless screen that asks the system for one permission and finishes with RESULT_OK if
     * it was granted, RESULT_CANCELED otherwise.
     */
    public static class RequestActivity extends Activity {

        private static final String EXTRA_PERMISSION = "co.alreza.app.EXTRA_PERMISSION";

        static Intent intent(Context context, String permission) {
            return new Intent(context, RequestActivity.class).putExtra(EXTRA_PERMISSION, permission);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                ActivityCompat.requestPermissions(this,
                        new String[]{getIntent().getStringExtra(EXTRA_PERMISSION)}, 0);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            setResult(granted ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }
}
