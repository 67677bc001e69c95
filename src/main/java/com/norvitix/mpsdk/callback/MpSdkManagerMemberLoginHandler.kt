/*
 * Login request carrying a refresh-only flag, a data string, a profile flag and a completion
 * callback.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerMemberLoginHandler {
    fun onLogin(refreshOnly: Boolean, data: String, isFromProfile: Boolean, completionHandler: MpSdkManagerMemberLoginCompletionHandler)
}
