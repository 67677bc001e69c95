package com.norvitix.snap.network.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.sotwtm.util.Log;

/**
 * Device facts the app sends or checks: device id and user agent for the request headers, screen
 * height for dialog animations, network and location permission state. (The SDK keeps its own
 * com.norvitix.mpsdk.utils.DeviceUtil with the same id and user agent rules.)
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** The ANDROID_ID, or "" when it can't be read. */
    public static String getDeviceUUID(final Context context) {
        try {
            final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            Log.e("Error on get Android ID", e);
            return "";
        }
    }

    /** For example "X", "1.0", SDK 33 and a device model give "X/1.0 (Android; 33) [model]". */
    public static String getUserAgentHeader(final String apiUserAgent, final String appVersion) {
        return apiUserAgent + "/" + appVersion + " (Android; " + Build.VERSION.SDK_INT + ") [" + Build.MODEL + "]";
    }

    /** As getUserAgentHeader without the device model: "X/1.0 (Android; 33)". */
    public static String getUserAgentHeaderWithoutModel(final String apiUserAgent, final String appVersion) {
        return apiUserAgent + "/" + appVersion + " (Android; " + Build.VERSION.SDK_INT + ")";
    }

    /** Screen height in pixels. */
    public static int getDeviceHeight(final Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the app may read the device location (fine or coarse). */
    public static boolean hasLocationPermission(final Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** True while the activity is neither finishing nor destroyed. */
    public static boolean isActivityAlive(final Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
