/*
 * Reads each response body fully into memory and returns a copy of the response that carries it. A
 * SocketTimeoutException becomes a synthetic 408 response instead of an exception. Because the
 * body is read inside the try, a timeout while downloading the body is converted too.
 */
package com.norvitix.snap.network.services.module

import java.net.SocketTimeoutException

import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class SocketTimeoutInterceptor: Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            val response = chain.proceed(request)
            // string() consumes and closes the original body. A new body with the same content
            // type replaces it, and a null body stays null.
            val responseBody = response.body?.string()
            return response.newBuilder()
                .body(responseBody?.toResponseBody(response.body?.contentType()))
                .build()
        } catch (e: SocketTimeoutException) {
            // The synthetic reply uses HTTP/1.1 and code 408. Its message is the exception message
            // or a fallback, and its body is "{" plus the exception's toString plus "}", with no
            // media type.
            return Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(HTTP_REQUEST_TIMEOUT)
                .message(e.message ?: "Unable to reach server")
                .body("{$e}".toResponseBody(null))
                .build()
        }
    }

    companion object {
        const val HTTP_REQUEST_TIMEOUT = 408
    }
}
