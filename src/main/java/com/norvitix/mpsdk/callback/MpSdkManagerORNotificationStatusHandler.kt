/*
 * Asked for a status; the answer goes back through the given completion handler.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerORNotificationStatusHandler {
    fun onGet(completionHandler: MpSdkManagerORNotificationStatusCompletionHandler)
}
