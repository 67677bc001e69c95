/*
 * Thin static wrappers over android.util.Log. The forms without a tag use the fixed "OpenSnap"
 * tag; the others pass the caller's tag through.
 */
package unnamed;

import android.util.Log;

/**
 * Static log calls of the Snap app, written through android.util.Log.
 */
public final class Logger {
    private static final String TAG = "OpenSnap";

    private Logger() {
    }

    public static void debug(String tag, String message) {
        // String.valueOf logs a null message as the text "null" instead of handing null to Log.
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, Throwable error) {
        // The throwable's toString becomes the message, and its stack trace is logged after it.
        Log.e(tag, String.valueOf(error), error);
    }
}
