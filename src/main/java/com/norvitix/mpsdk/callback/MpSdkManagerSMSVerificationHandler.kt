/*
 * Verification request with an area code id, a numeric area code, phone and email, answered
 * through a callback.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerSMSVerificationHandler {
    fun onVerify(phoneAreaCodeId: Long, phoneAreaCode: Int, phone: String, email: String, completionHandler: MpSdkManagerSMSVerificationCompletionHandler)
}
