/*
 * Thin wrappers over Log. The one-argument forms use the fixed "NorviTix" tag, and the
 * two-argument forms pass the caller's tag through.
 */
package com.norvitix.snap.network.manager;

import com.sotwtm.util.Log;

/** Debug and error logging of the network managers. */
public final class LogManager {

    private static final String TAG = "NorviTix";

    private LogManager() {
    }

    public static void debug(final String message) {
        Log.d(TAG, message);
    }

    public static void debug(final String tag, final String message) {
        Log.d(tag, message);
    }

    public static void error(final String message) {
        Log.e(TAG, message);
    }

    public static void error(final String tag, final String message) {
        Log.e(tag, message);
    }
}
