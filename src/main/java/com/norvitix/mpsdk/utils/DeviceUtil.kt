/*
 * Reads device facts for the SDK: the ANDROID_ID, a User-Agent value, whether the SIM is ready and
 * whether a package is installed. Every method is stateless and independent of the others.
 */
package com.norvitix.mpsdk.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

import com.sotwtm.util.Log

internal object DeviceUtil {
    fun getDeviceUUID(context: Context): String {
        return try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            // Any failure while reading the ID yields an empty string instead of an exception.
            Log.e("Error on get Android ID", e)
            ""
        }
    }

    fun getUserAgentHeader(
        apiUserAgent: String,
        appVersion: String
    ): String {
        // For "sdk" and "2.0" on API level 33 this gives sdk/2.0 (Android; 33) [model].
        return "$apiUserAgent/$appVersion (Android; ${Build.VERSION.SDK_INT}) [${Build.MODEL}]"
    }

    fun isTelephonyEnabled(context: Context): Boolean {
        // False when the service is missing, is not a TelephonyManager, or the SIM is in any other
        // state.
        return (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simState == TelephonyManager.SIM_STATE_READY
    }

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
