package com.norvitix.mpsdk.network.manager

import com.norvitix.mpsdk.network.NorvitixHostnameVerifier
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ConnectionSpec
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The HTTP client of the SDK's OAuth2 token requests. Unlike ApiManager's clients it adds no
 * Authorization header and refreshes no token (it is the one that fetches them); the body goes out
 * as the caller built it.
 */
internal class Client private constructor() {

    /**
     * Posts body to url and hands back the answer, whatever its status. A URL without a host (its
     * server is a hidden value) goes to the server set in norvitix.serverUrl; with none set, it
     * throws, as an unusable URL does.
     */
    suspend fun requestOAuth2Token(url: String, body: RequestBody): Response<ResponseBody> = withContext(Dispatchers.IO) {
        val serverUrl = System.getProperty("norvitix.serverUrl")
        val target = url.toHttpUrlOrNull()
            ?: serverUrl?.let { "$it/".toHttpUrl().resolve(url) }
            ?: throw IllegalArgumentException("no server for $url")
        val http = OkHttpClient.Builder()
            // With a server URL set (a plain http server on this machine), cleartext is allowed too.
            .connectionSpecs(if (serverUrl == null) listOf(ConnectionSpec.MODERN_TLS) else listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
            .hostnameVerifier(NorvitixHostnameVerifier.getInstance())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        val raw = http.newCall(Request.Builder().url(target).post(body).build()).execute()
        val answer = raw.body!!
        if (raw.isSuccessful) Response.success(answer, raw) else Response.error(answer, raw)
    }

    companion object {
        @JvmStatic
        fun client(): Client = Client()
    }
}
