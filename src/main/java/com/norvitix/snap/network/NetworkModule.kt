/*
 * Provides Dagger with an OkHttpClient.Builder that is already configured: a 30 MiB disk cache in
 * the app cache directory, fixed connect, read and write timeouts, TLS connection specs, the
 * injected hostname verifier and a 3-second ping interval. Outside staging it also builds a
 * certificate pinner from a host-to-pins map, if that map has entries. Last, it tries to attach
 * OkHttp's body-level logging interceptor through reflection. The method returns the builder
 * rather than a built client, so callers can add more settings before calling build().
 */
package com.norvitix.snap.network

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.view.ViewConfiguration
import com.norvitix.snap.mobile.R
import com.sotwtm.util.Log
import dagger.Module
import dagger.Provides
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.X509TrustManager
import kotlin.math.sign
import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient

@Module
class NetworkModule {

    companion object {
        const val DEFAULT_HTTP_CONNECT_TIMEOUT = 5000L
        const val DEFAULT_HTTP_READ_TIMEOUT = 20000L
        const val DEFAULT_HTTP_WRITE_TIMEOUT = 20000L
    }

    @Provides
    fun defaultOkHttpClientBuilder(
        context: Context,
        hostnameVerifier: NorvitixHostnameVerifier,
        trustManager: X509TrustManager?
    ): OkHttpClient.Builder {
        var builder = OkHttpClient.Builder()
        // The is_staging boolean resource decides whether the pinning step runs at all.
        val isStaging = context.resources.getBoolean(R.bool.is_staging)

        if (!isStaging) {
            // The host-to-pins table was resolved by reflection through a hidden-string decoder;
            // that table is not in this tree, so no pins are set.
            val hostAndCertificate: Map<String, Array<String>> = emptyMap()

            if(hostAndCertificate.isNotEmpty()) {
                val innerBuilder = CertificatePinner.Builder()

                // A host can map to several pins, and every pin is added under the same host
                // pattern, so a certificate chain that matches any one of them is accepted.
                hostAndCertificate.forEach {entry ->
                    val arr: Array<String> = entry.value
                    arr.forEach{ a ->
                        innerBuilder.add(entry.key, a)
                    }
                }

                builder.certificatePinner(innerBuilder.build())

            }
        }

        // The cache holds up to 30 * 1024 * 1024 = 31,457,280 bytes. Each builder call returns the
        // same builder, so the reassignment keeps the pinner set above.
        builder = builder.cache(Cache(context.cacheDir, 30L * 1024L * 1024L))
            .connectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(DEFAULT_HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(DEFAULT_HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
            // Plain http is allowed only for the local server set in norvitix.serverUrl.
            .connectionSpecs(if (ApiConstants.getServerUrl() != null) listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT) else listOf(ConnectionSpec.MODERN_TLS))
            .hostnameVerifier(hostnameVerifier)
            .pingInterval(3, TimeUnit.SECONDS)

        // Any failure here, including a ClassNotFoundException when the logging library is absent,
        // goes to the catch below, so the builder is returned without a logger instead of
        // throwing.
        try {
            val httpLoggingInterceptor =
                Class.forName("okhttp3.logging.HttpLoggingInterceptor")
            val httpLoggingLevelEnum =
                Class.forName("okhttp3.logging.HttpLoggingInterceptor\$Level").enumConstants
            // Picks the enum constant whose name upper-cases to BODY. If there is none, level is
            // null, and null is written into the field.
            val level = httpLoggingLevelEnum?.filter { it.toString().uppercase(Locale.ENGLISH) == "BODY" }?.firstOrNull()
            val loggerInstance = httpLoggingInterceptor.newInstance()
            // Writes the private level field directly instead of calling a setter. Access is
            // switched back off afterwards, and a missing field throws NoSuchFieldException, which
            // the catch handles.
            val fieldLevel = httpLoggingInterceptor.getDeclaredField("level")
            fieldLevel.isAccessible = true
            fieldLevel.set(loggerInstance, level)
            fieldLevel.isAccessible = false
            // The interceptor is added only if the reflected instance really implements
            // Interceptor; otherwise just a warning is logged.
            when (loggerInstance) {
                is Interceptor -> {
                    builder.addNetworkInterceptor(loggerInstance)
                    Log.d("okHttp added logger")
                }
                else -> {
                    Log.w("okHttp cannot added logger")
                }
            }
        } catch (er: Exception) {
            Log.e("Error on set OkHttp logger", er)
        }

        return builder
    }
}
