/*
 * Lists the app's two notification channels, each with an id, an importance level, name and
 * description string resources, and a numeric type id.
 */
package com.norvitix.snap.push

import android.app.NotificationManager
import android.view.View

import com.norvitix.snap.mobile.R

enum class NotificationChannelEnum(
    val id: String,
    val importance: Int,
    val channelNameRes: Int,
    val channelDescRes: Int,
    val typeId: Int,
) {

    /**
     * Reminder has high importance and News has low. Neither sets a description: both put
     * View.NO_ID (-1) in its place.
     */
    Reminder(
        id = "norvitix_channel_reminder",
        importance = NotificationManager.IMPORTANCE_HIGH,
        channelNameRes = R.string.android_notifiaction_setting_reminder,
        channelDescRes = View.NO_ID,
        typeId = 2,
    ),
    News(
        id = "norvitix_channel_news",
        importance = NotificationManager.IMPORTANCE_LOW,
        channelNameRes = R.string.android_notifiaction_setting_news,
        channelDescRes = View.NO_ID,
        typeId = 1,
    )

}
