/*
 * Lets a single request set its own connect, read and write timeouts through marker headers. The
 * interceptor reads these headers, applies them to the chain, then strips them before the request
 * goes on. Values are taken as milliseconds, and any value that fails integer parsing is ignored.
 */
package com.norvitix.snap.network.services.module

import com.sotwtm.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

class ConnectionTimeoutPolicyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var timeoutChain = chain
        // Support Timeout on call
        request.header(CONNECT_TIMEOUT_MS)?.toIntOrNull()?.let {
            Log.d("Set connectTimeout: $it")
            timeoutChain = timeoutChain.withConnectTimeout(it, TimeUnit.MILLISECONDS)
        }
        (request.header(READ_TIMEOUT_MS)?.toIntOrNull() ?: when (request.method.equals("POST", true)) {
            true -> 30_000
            false -> null
        })?.let {
            Log.d("Set readTimeout: $it")
            timeoutChain = timeoutChain.withReadTimeout(it, TimeUnit.MILLISECONDS)
        }
        request.header(WRITE_TIMEOUT_MS)?.toIntOrNull()?.let {
            Log.d("Set writeTimeout: $it")
            timeoutChain = timeoutChain.withWriteTimeout(it, TimeUnit.MILLISECONDS)
        }
        // The marker headers are removed, so they never reach the server.
        return timeoutChain.proceed(request
            .newBuilder()
            .removeHeader(CONNECT_TIMEOUT_MS)
            .removeHeader(READ_TIMEOUT_MS)
            .removeHeader(WRITE_TIMEOUT_MS)
            .build()
        )
    }

    companion object {
        const val CONNECT_TIMEOUT_MS = "CONNECT_TIMEOUT_MS"
        const val READ_TIMEOUT_MS = "READ_TIMEOUT_MS"
        const val WRITE_TIMEOUT_MS = "WRITE_TIMEOUT_MS"

    }
}
