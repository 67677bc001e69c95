/*
 * Declares Retrofit calls for account preferences: confirming a privacy-policy update, listing and
 * saving personal settings, Facebook and Google password recovery, password change and profile
 * lookup. Paths that begin with a slash resolve from the host root, while the others are appended
 * to the base URL's path.
 */
package com.norvitix.snap.network.services

import com.norvitix.snap.network.models.ChangePasswordRequestModel
import com.norvitix.snap.network.models.ShareSettingListModel
import com.norvitix.snap.network.models.UserPrefRequest
import com.norvitix.snap.network.models.VerifyResponse
import com.norvitix.snap.network.models.VerifySNSData
import java.util.HashMap
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface UserPrefService {

    /**
     * With Response<Void>, only the status code and headers tell the caller whether the call
     * succeeded.
     */
    @POST("api/v3/user/ConfirmPrivacyPolicyUpdate")
    suspend fun postConfirmUpdateDialog(
    ): Response<Void>

    @GET("api/v3/user/UserPref/ListPersonalSetting")
    suspend fun getPrivacySetting(

    ): Response<List<ShareSettingListModel>>

    @POST("api/v3/User/UserPref/Save")
    suspend fun postUserPrefSetting(
        @Body request: UserPrefRequest
    ): Response<Void>

    /**
     * Facebook and Google each have a PUT under setforgetpassword and a POST under
     * forgetpassword/validate, and all four send the same VerifySNSData body.
     */
    @PUT("/api/v3/user/setforgetpassword/facebook")
    suspend fun verifyFacebook(
        @Body request: VerifySNSData
    ): Response<VerifyResponse>

    @POST("/api/v3/user/forgetpassword/validate/facebook")
    suspend fun validateFacebookStatus(
        @Body request: VerifySNSData
    ): Response<VerifyResponse>

    @PUT("/api/v3/user/setforgetpassword/google")
    suspend fun verifyGoogle(
        @Body request: VerifySNSData
    ): Response<VerifyResponse>

    @POST("/api/v3/user/forgetpassword/validate/google")
    suspend fun validateGoogleStatus(
        @Body request: VerifySNSData
    ): Response<VerifyResponse>

    @POST("/api/v3/user/phone/changepassword")
    suspend fun resetWeakPassword(
        @Body requestBody: ChangePasswordRequestModel
    ): Response<Boolean>

    /**
     * When latlong is null, Retrofit leaves the geo parameter out of the URL. The body is read as
     * a flat string-to-string map.
     */
    @GET("/api/v3/user/userprofile")
    suspend fun getUserProfileForDFP(
        @Query(value="geo") latlong: String?
    ): Response<HashMap<String, String>>
}
