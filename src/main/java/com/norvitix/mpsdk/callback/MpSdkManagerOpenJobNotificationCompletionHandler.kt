/*
 * Reports one boolean result through onComplete; it has no cancel callback.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerOpenJobNotificationCompletionHandler {
    fun onComplete(isOpen: Boolean)
}
