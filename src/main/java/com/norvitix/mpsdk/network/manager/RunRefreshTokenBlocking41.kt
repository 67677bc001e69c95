package com.norvitix.mpsdk.network.manager

import com.norvitix.mpsdk.callback.MpSdkManagerMemberLogoutCompletionHandler

class RunRefreshTokenBlocking41 internal constructor() : MpSdkManagerMemberLogoutCompletionHandler {
    /**
     * Logout completion is deliberately ignored; nothing runs after it.
     */
    override fun onComplete() {

    }
}
