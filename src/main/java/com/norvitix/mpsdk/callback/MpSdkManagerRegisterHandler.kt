/*
 * Registration request with phone and email, answered through the completion callback.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerRegisterHandler {
    fun onRegister(phone: String, email: String, completionHandler: MpSdkManagerRegisterCompletionHandler)
}
