/*
 * SMS outcome: onComplete gives both tokens and a new-user flag, or onCancel.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerSMSVerificationCompletionHandler {
    fun onComplete(accessToken: String, refreshToken: String, isNewUser: Boolean)
    fun onCancel()
}
