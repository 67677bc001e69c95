/*
 * Receives an OTP request with url, user id, data, phone, email and an isPhone flag, and reports
 * the result through the completion handler.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerOTPVerificationHandler {
    fun onOTP(
        url: String,
        ssoUserId: String,
        data: String,
        isPhone: Boolean,
        phone: String,
        email: String,
        completionHandler: MpSdkManagerOTPVerificationCompletionHandler
    )
}
