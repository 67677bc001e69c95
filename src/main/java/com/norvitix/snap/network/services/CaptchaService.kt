/*
 * Declares a Retrofit GET that initiates a captcha, always sending the card-binding purpose
 * header, and returns the raw Response for status checks.
 */
package com.norvitix.snap.network.services

import com.norvitix.snap.network.models.CaptchaInfoModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers

interface CaptchaService {

    @Headers("X-Captcha-Purpose: $PURPOSE_CARD_BINDING")
    @GET("/captcha/api/v1/initiate")
    suspend fun getCaptchaInfo(): Response<CaptchaInfoModel>


    companion object {
        const val PURPOSE_CARD_BINDING = "CARD_BINDING"
    }

}
