/*
 * Thin wrappers over android.util.Log at info, warning and error levels, while the verbose and
 * debug calls have empty bodies and log nothing.
 */
package co.alreza.app.common.utils;

import android.util.Log;

public class VDLog {

  public static void logInfo(String tag, String message) {
    Log.i(tag, message);
  }

  public static void logWarning(String tag, String message) {
    Log.w(tag, message);
  }

  public static void logError(String tag, String message) {
    Log.e(tag, message);
  }

  // Verbose logging is disabled
  public static void logVerbose(String tag, String message) {
  }

  // Debug logging is disabled
  public static void logDebug(String tag, String message) {
  }

}
