/*
 * Login outcome: onComplete gives a non-null access token, refresh token and user id, or onCancel.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerMemberLoginCompletionHandler {
    fun onComplete(accessToken: String, refreshToken: String, ssoUserId: String)
    fun onCancel()
}
