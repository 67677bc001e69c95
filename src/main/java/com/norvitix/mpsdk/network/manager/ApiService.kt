/*
 * Declares the Retrofit calls the SDK uses to reach any endpoint by full URL. Each call takes the
 * URL via @Url, a parameter map and a header map. Each suspends, so it must run in a coroutine,
 * and returns the raw Response<ResponseBody> for the caller to check and parse. The calls differ
 * only in HTTP verb and in how parameters are encoded.
 */
package com.norvitix.mpsdk.network.manager

import com.norvitix.mpsdk.utils.retrofit.ProxyRetrofitQueryMap

import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Interface used for defining different HTTP methods to be used in MPSDK
 *
 */
interface ApiService {

    @POST
    suspend fun post(@Url url: String, @Body params: HashMap<String, Any?>, @HeaderMap headers: HashMap<String, Any?>): Response<ResponseBody>

    /**
     * Parameters go into the query string, not a body, because GET carries none.
     */
    @GET
    suspend fun get(@Url url: String, @QueryMap params: ProxyRetrofitQueryMap, @HeaderMap headers: HashMap<String, Any?>): Response<ResponseBody>

    @PUT
    suspend fun put(@Url url: String, @Body params: HashMap<String, Any?>, @HeaderMap headers: HashMap<String, Any?>): Response<ResponseBody>

    @DELETE
    suspend fun delete(@Url url: String, @QueryMap params: ProxyRetrofitQueryMap, @HeaderMap headers: HashMap<String, Any?>): Response<ResponseBody>

    /**
     * Each map entry becomes a named multipart part; values are already RequestBody, so no
     * converter runs on them.
     */
    @Multipart
    @POST
    suspend fun upload(@Url url: String, @PartMap params: HashMap<String, RequestBody>, @HeaderMap headers: HashMap<String, Any?>): Response<ResponseBody>

    /**
     * Parameters are sent as form fields; Retrofit rejects null keys or values in a field map.
     */
    @POST
    @FormUrlEncoded
    suspend fun postWithFormUrlEncoded(@Url url: String, @FieldMap params: HashMap<String, Any?>, @HeaderMap headers: HashMap<String, Any?>): Response<ResponseBody>
}
