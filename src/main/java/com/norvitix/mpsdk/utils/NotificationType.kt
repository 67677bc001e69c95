/*
 * Lists the three events; NotificationCenterUtil uses each constant's enum name as the broadcast
 * action.
 */
package com.norvitix.mpsdk.utils

enum class NotificationType(name: String) {
    MPSDKReceivedNewRouteNotification("MPSDKReceivedNewRouteNotification"),
    MPSDKUserLoggedInNotification("MPSDKUserLoggedInNotification"),
    MPSDKLanguageChangedNotification("MPSDKLanguageChangedNotification")
}
