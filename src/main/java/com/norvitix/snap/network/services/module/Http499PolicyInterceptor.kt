/*
 * Watches for HTTP 499 responses. When the body names a positive cool-down, it blocks the calling
 * thread for that long, then hands back the same response without retrying. The body is read
 * through copies of its buffer, gunzipped when Content-Encoding says gzip, and parsed as JSON. Any
 * failure while reading or parsing is logged, and the response is returned unchanged.
 */
package com.norvitix.snap.network.services.module

import com.google.gson.Gson
import com.norvitix.snap.network.models.Http499ErrorResponse
import com.sotwtm.util.Log
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.GzipSource

class Http499PolicyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder: Request.Builder = chain.request().newBuilder()

        val response = chain.proceed(builder.build())
        if (response.code==499) {
            try {
                val headers = response.headers
                val resBody: ResponseBody? = response.body
                val length = resBody?.contentLength() ?: 0

                var bodyBuffer: Buffer? = null

                val source: BufferedSource? = resBody?.source()
                val type = resBody?.contentType()

                // buffer the entire body
                source?.request(java.lang.Long.MAX_VALUE)
                // All later reads go through clones of this buffer, so the original body stays
                // unconsumed for whoever reads the response next.
                bodyBuffer = source?.buffer()

                val contentEncoding = headers["Content-Encoding"]

                if ("gzip".equals(contentEncoding, ignoreCase = true)) {
                    var gzippedResponseBody: GzipSource? = null
                    try {
                        gzippedResponseBody = bodyBuffer?.clone()?.let { GzipSource(it) }

                        // The decompressed bytes go into a fresh buffer, which replaces the
                        // compressed copy for parsing.
                        bodyBuffer = Buffer()
                        gzippedResponseBody?.let { bodyBuffer.writeAll(it) }
                    } catch (e: Exception) {
                        Log.e("Error on un gzip", e)
                    } finally {
                        gzippedResponseBody?.close()
                    }
                }

                val charset: Charset = type?.charset(UTF8)?: UTF8

                // Only a declared length of 0 skips parsing. An unknown length (-1) is still
                // parsed.
                if (length != 0L) {
                    val gson = Gson()
                    val data = bodyBuffer?.clone()?.readString(charset)
                    val parseResult = gson.fromJson(data, Http499ErrorResponse::class.java)

                    // For example, a coolDownTime of 2000 sleeps for 2 s. A value of 0, a negative
                    // value or null skips the wait and falls through to the log below.
                    parseResult.coolDownTime?.takeIf {
                        it>0
                    }?.let {
                        Log.i("499 delay: $it ms")
                        Thread.sleep(it)
                        return response
                    }
                    Log.i("Got 499 but no delay time")
                }
            } catch (e: Exception) {
                Log.e("Error on get 499 delay", e)
            }
        }
        return response
    }

    companion object {
        private val UTF8: Charset = Charset.forName("UTF-8")
    }
}
