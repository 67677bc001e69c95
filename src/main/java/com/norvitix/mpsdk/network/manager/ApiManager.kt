/*
 * ApiManager sends the SDK's HTTP calls through Retrofit as one lazily created instance. The
 * ReadableMap overload turns the React Native maps into HashMaps, may add an SDK user-agent
 * header, and hands off to the HashMap overload. That overload chooses an ApiService call by the
 * numeric method code. Each call gets a new Retrofit and OkHttp client derived from one base
 * client, which is built on first use under a lock and then shared.
 */
package com.norvitix.mpsdk.network.manager

import android.content.Context
import com.facebook.react.bridge.ReadableMap
import com.norvitix.mpsdk.MPSDK
import com.norvitix.mpsdk.R
import com.norvitix.mpsdk.enums.EnvironmentEnum
import com.norvitix.mpsdk.network.ApiConstants
import com.norvitix.mpsdk.network.NorvitixHostnameVerifier
import com.norvitix.mpsdk.reactmodule.APIMethod
import com.norvitix.mpsdk.utils.ReactNativeUtil
import com.norvitix.mpsdk.utils.retrofit.ProxyRetrofitQueryMap
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Suppress("MemberVisibilityCanBePrivate")
class ApiManager private constructor() {

    /**
     * The added user-agent header goes only into the converted copy, so the caller's ReadableMap
     * stays unchanged.
     */
    suspend fun request(context: Context, url: String, method: Int, body: ReadableMap?, headers: ReadableMap?, timeout: Long = 30000L, requestBodyMap: HashMap<String, RequestBody>? = null): Response<ResponseBody> {
        val bodyDic = ReactNativeUtil.getInstance().readableMapToHashMap(body)
        val headersDic = ReactNativeUtil.getInstance().readableMapToHashMap(headers)

        // The SDK user agent is added only for a non-empty mpSdkVersion, e.g. "1.2.0" gives
        // "NorviTix_Android_MPSDK/1.2.0".
        headers?.getString("mpSdkVersion")?.let {
            if (it.isNotEmpty()) {
                headersDic["X-OR-SDK-User-Agent"] = "NorviTix_Android_MPSDK/$it"
            }
        }

        return request(context, url, method, bodyDic, headersDic, timeout, requestBodyMap)
    }

    suspend fun request(context: Context, url: String, method: Int, body: HashMap<String, Any?>, headers: HashMap<String, Any?>, timeout: Long = 30000L, requestBodyMap: HashMap<String, RequestBody>? = null): Response<ResponseBody> {
        // This removes "version" from the caller's own map, so that header is never sent and the
        // map stays changed after the call.
        headers.remove("version")
        return when (method) {
            APIMethod.APIMethodGet.code -> {
                // For GET and DELETE the body map is sent as query parameters rather than as a
                // request body.
                createService(context, timeout).get(url, ProxyRetrofitQueryMap(body), headers)
            }
            APIMethod.APIMethodPost.code -> {
                // the first Content-Type header decides whether the body is form-encoded
                val contentType = headers.entries.firstOrNull { it.key.equals("Content-Type", ignoreCase = true) }?.let { it.value as String } ?: ""
                if (contentType.contains("application/x-www-form-urlencoded", ignoreCase = true)) {
                    createService(context, timeout).postWithFormUrlEncoded(url, body, headers)
                } else {
                    createService(context, timeout).post(url, body, headers)
                }
            }
            APIMethod.APIMethodPut.code -> {
                createService(context, timeout).put(url, body, headers)
            }
            APIMethod.APIMethodDelete.code -> {
                createService(context, timeout).delete(url, ProxyRetrofitQueryMap(body), headers)
            }
            APIMethod.APIMethodUpload.code -> {
                // Error is not an Exception, so a caller catching only Exception will not catch
                // this or the unsupported-method case.
                requestBodyMap ?: throw Error("request body null")
                createService(context, timeout).upload(url, requestBodyMap, headers)
            }
            else -> throw Error("unsupported method: $method")
        }
    }

    /**
     * A new Retrofit and service is built for every call, which is how each call gets its own
     * timeout.
     */
    private fun createService(context: Context, timeout: Long): ApiService {
        return createRetrofit(context, timeout).create(ApiService::class.java)
    }

    private fun createRetrofit(context: Context, timeout: Long): Retrofit {
        // newBuilder shares the base client's cache and connection pool, while settings made on
        // this builder apply only to the new client.
        val builder = sharedClient(context).newBuilder()
        // Pins are applied only outside Staging and only when OR_CERT_PINS has entries. Every pin
        // listed for a host is added, and OkHttp accepts the connection if any one of them
        // matches.
        if (MPSDK.instance.environment != EnvironmentEnum.Staging) {
            if (ApiConstants.OR_CERT_PINS.isNotEmpty()) {
                val builderOkHttpPin: CertificatePinner.Builder = CertificatePinner.Builder()
                for ((key, value) in ApiConstants.OR_CERT_PINS) {
                    for (pin in value) {
                        builderOkHttpPin.add(key, pin)
                    }
                }

                builder.certificatePinner(builderOkHttpPin.build())
            }
        }
        // With a server URL set (a plain http server on this machine), cleartext is allowed too.
        builder.connectionSpecs(if (SERVER_URL == null) arrayListOf(ConnectionSpec.MODERN_TLS) else arrayListOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
        // With redirects off, a 3xx response is returned to the caller as it is, and a failed
        // connection is not retried.
        builder.followRedirects(false)
        builder.retryOnConnectionFailure(false)
        // The same value in milliseconds bounds connect, read and write separately, so the default
        // 30000 gives 30 seconds for each.
        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
        builder.readTimeout(timeout, TimeUnit.MILLISECONDS)
        builder.writeTimeout(timeout, TimeUnit.MILLISECONDS)
        builder.hostnameVerifier(NorvitixHostnameVerifier.getInstance())
        // do not add Logging Interceptor here
        builder.addInterceptor(AuthInterceptor(context))

        // Retrofit requires a base URL ending in "/", so the slash is appended to the server URL.
        return Retrofit.Builder()
            .baseUrl(SERVER_URL?.let { "$it/" } ?: context.getString(R.string.norvitix_api_domain))
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build())
            .build()
    }

    /**
     * Stays null until the first sharedClient call and is then reused for the life of this
     * instance.
     */
    private var baseClient: OkHttpClient? = null

    // One shared cache, connection pool and dispatcher for every per-request client.
    // 30 * 1024 * 1024 = 31,457,280 bytes of HTTP cache in the app cache directory.
    private fun sharedClient(context: Context): OkHttpClient = synchronized(this) {
        baseClient ?: OkHttpClient.Builder()
            .cache(Cache(context.cacheDir, (30 * 1024 * 1024).toLong()))
            .build().also { baseClient = it }
    }

    fun fail() {
    }

    companion object {
        private var instance: ApiManager? = null

        /** The system property norvitix.serverUrl: when set, every server call goes to that base URL. */
        private val SERVER_URL: String? get() = System.getProperty("norvitix.serverUrl")

        @JvmStatic
        fun getInstance(): ApiManager {
            // The first check skips the lock once an instance exists, and the second check under
            // the class lock stops a thread that also saw null from building a second instance.
            return instance ?: synchronized(ApiManager::class.java) {
                instance ?: ApiManager().also { instance = it }
            }
        }
    }
}
