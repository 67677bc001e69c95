/*
 * Receives a logout request with the callback to signal when it is done.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerMemberLogoutHandler {
    fun onLogout(completionHandler: MpSdkManagerMemberLogoutCompletionHandler)
}
