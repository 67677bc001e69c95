/*
 * Receives an account-setting request with the completion callback to report back through.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerAccountSettingHandler {
    fun onSet(completionHandler: MpSdkManagerAccountSettingCompletionHandler)
}
