/*
 * Lazily creates one shared PermissionsUtil that keeps the first Context passed in and reports
 * whether the app may post notifications.
 */
package com.norvitix.mpsdk.utils

import android.content.Context

import androidx.core.app.NotificationManagerCompat

class PermissionsUtil(private val mContext: Context) {

    companion object {

        private var instance: PermissionsUtil? = null

        @JvmStatic
        fun getInstance(context: Context): PermissionsUtil {
            return instance ?: kotlin.run {
                synchronized(PermissionsUtil::class.java) {
                    // Checked again inside the lock so concurrent first callers create one
                    // instance; later contexts are ignored.
                    return instance ?: PermissionsUtil(context).also {
                        instance = it
                    }
                }
            }
        }
    }

    fun checkNotificationPermission(): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(mContext)
        return notificationManagerCompat.areNotificationsEnabled()
    }
}
