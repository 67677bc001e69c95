/*
 * Registration outcome: onComplete with non-null tokens and user id, or onCancel.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerRegisterCompletionHandler {
    fun onComplete(accessToken: String, refreshToken: String, ssoUserId: String)
    fun onCancel()
}
