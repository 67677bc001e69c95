/*
 * Declares the two Retrofit calls of email confirmation: one asks the server to send a code, the
 * other submits a code for validation.
 */
package com.norvitix.snap.network.services

import com.norvitix.snap.network.models.APIControlledModel
import com.norvitix.snap.network.models.EmailConfirmCodeData
import com.norvitix.snap.network.models.EmailVerifyConfirmCodeData
import com.norvitix.snap.network.models.VerifyResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface EmailService {

    /**
     * The captcha request id travels as a header next to the body. The leading slash makes the
     * path resolve from the host root.
     */
    @POST("/api/v3/user/send/email/confirmCode")
    suspend fun sendEmailVerifyCode(
        @Header("x-captcha-requestId") captchaRequestId: String,
        @Body request: EmailConfirmCodeData
    ): Response<VerifyResponse>


    @POST("/api/v3/user/validate/email/confirmCode")
    suspend fun verifyEmailCode(
        @Body request: EmailVerifyConfirmCodeData
    ): Response<APIControlledModel>

}
