/*
 * Single-method callback signalling that a logout has finished; it has no cancel path.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerMemberLogoutCompletionHandler {
    fun onComplete()
}
