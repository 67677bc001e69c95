/*
 * Open request whose boolean result comes back through the given completion handler.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerOpenJobNotificationHandler {
    fun onOpen(completionHandler: MpSdkManagerOpenJobNotificationCompletionHandler)
}
