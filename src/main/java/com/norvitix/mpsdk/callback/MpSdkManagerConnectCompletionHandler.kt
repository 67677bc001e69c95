/*
 * Connect outcome: onComplete passes tokens and a user id, any of which may be null, or onCancel.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerConnectCompletionHandler {
    fun onComplete(accessToken: String?, refreshToken: String?, ssoUserId: String?)
    fun onCancel()
}
