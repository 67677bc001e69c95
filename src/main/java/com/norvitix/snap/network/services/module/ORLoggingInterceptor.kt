/*
 * Lets each call through and, after it returns, builds a log entry for failed POST requests and
 * passes it to LoggerUtil when logging is enabled for that URL. getLogItem returns null for every
 * other case, so logEntries logs only failed POSTs. The response body is read from a clone of the
 * fully buffered source, so the caller still receives the whole body.
 */
package com.norvitix.snap.network.services.module

import com.android.volley.NetworkResponse
import com.android.volley.VolleyError
import com.norvitix.snap.network.LogItem
import com.norvitix.snap.network.LoggerUtil
import com.norvitix.snap.network.ServiceBase
import com.norvitix.snap.network.manager.HomeManager

import java.nio.charset.Charset

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import okio.Buffer
import okio.BufferedSource

class ORLoggingInterceptor : Interceptor{

    override fun intercept(chain: Interceptor.Chain): Response {

        val logItem = LogItem()
        logItem.requestTime = System.currentTimeMillis()

        val response = chain.proceed(chain.request())

        logEntries(logItem, response)

        return response
    }


    private fun getLogItem(request: Request, response: Response): LogItem? {
        val logItem = LogItem()

        // Headers, body, method and URL are filled in only when the request has a body. Methods
        // outside the four listed, such as PATCH, are logged as GET.
        request.body?.let {
            val buffer = Buffer()
            it.writeTo(buffer)

            val bodyText: String = buffer.readString(Charset.forName("UTF-8"))

            logItem.headers = request.headers.toMap()
            logItem.jsonBody = bodyText
            logItem.method = when (request.method) {
                "GET" -> ServiceBase.GET
                "POST" -> ServiceBase.POST
                "PUT" -> ServiceBase.PUT
                "DELETE" -> ServiceBase.DELETE
                else -> ServiceBase.GET
            }
            logItem.url = request.url.toString()
        }

        response.body?.let {
            val source: BufferedSource = it.source()
            // request(Long.MAX_VALUE) loads the whole body into the source buffer. Reading from a
            // clone leaves the original bytes unread for later consumers.
            source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
            val buffer: Buffer = source.buffer.clone()
            val result: String = buffer.readString(Charset.forName("UTF-8"))

            logItem.duration = System.currentTimeMillis() - logItem.requestTime

            // Only a non-2xx POST produces an item. The status code, body bytes and headers are
            // wrapped in a Volley NetworkResponse.
            if(!response.isSuccessful && request.method == "POST"){
                logItem.error = VolleyError(NetworkResponse(response.code, result.toByteArray(), response.headers.toMap(), false))
                logItem.errorText = response.message
                return logItem
            }
        }

        return null
    }

    private fun logEntries(logItem: LogItem, response: Response) {
        // response.request is the request as actually sent, which can differ from chain.request()
        // if later interceptors changed it.
        val item = getLogItem(response.request, response)

        if (item?.method == ServiceBase.POST) {
            if (LoggerUtil.isLogEnabled(item.url)) {
                // The flag is true when the URL contains the RetrieveRegistration path.
                LoggerUtil.log(item.getRequestLog(item.url.contains(HomeManager.HomePageApiMethod.RetrieveRegistration.getPath())))
            }
        }
    }
}
