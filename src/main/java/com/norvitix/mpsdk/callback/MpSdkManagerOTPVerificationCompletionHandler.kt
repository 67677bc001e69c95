/*
 * OTP outcome: onComplete hands back the code string, or onCancel when abandoned.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerOTPVerificationCompletionHandler {
    fun onComplete(otp: String)
    fun onCancel()
}
