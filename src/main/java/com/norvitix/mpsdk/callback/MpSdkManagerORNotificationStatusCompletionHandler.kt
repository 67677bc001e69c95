/*
 * Reports a single boolean status back through onComplete; it has no cancel callback.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerORNotificationStatusCompletionHandler {
    fun onComplete(isOpen: Boolean)
}
