/*
 * Declares a Retrofit POST that asks the server to send a phone confirmation code. The type path
 * segment picks the endpoint, and the captcha request id is sent as a header.
 */
package com.norvitix.snap.network.services

import com.norvitix.snap.network.models.PhoneSMSRequest
import com.norvitix.snap.network.models.RegisterVerificationPhoneModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface PhoneService {

    @POST("/api/v3/user/send/phone/{type}/confirmCode")
    suspend fun sendPhoneSMS(
        @Header("x-captcha-requestId") headerValue: String,
        @Path("type") type: String,
        @Body requestBody: PhoneSMSRequest
    ): Response<RegisterVerificationPhoneModel>

}
