/*
 * Sends SDK messages to the Android log under one tag.
 */
package co.alreza.bluetooth.util;

import android.util.Log;

/**
 * Wrapper class for the logger
 */
public class UtilLog {

    /**
     * Gates only debug output; errors are logged whether or not this is set.
     */
    public static boolean enabled = false;
    private static String TAG = "TopeakSDK";

    public static void logDebug(String message) {
        if(enabled)
            Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

}
