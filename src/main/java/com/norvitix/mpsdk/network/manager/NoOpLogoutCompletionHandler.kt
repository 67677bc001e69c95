/*
 * Implements the member-logout completion callback with an empty onComplete, for callers that need
 * a handler but no follow-up action.
 */
package com.norvitix.mpsdk.network.manager

import com.norvitix.mpsdk.callback.MpSdkManagerMemberLogoutCompletionHandler

class NoOpLogoutCompletionHandler internal constructor() : MpSdkManagerMemberLogoutCompletionHandler {
    override fun onComplete() {

    }
}
