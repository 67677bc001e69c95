/*
 * Nothing is sent when this function is called: it returns a suspend lambda, and the POST through
 * the shared ApiManager instance runs only when a caller invokes that lambda inside a coroutine
 * scope, with a new header map each time.
 */
package com.norvitix.mpsdk.network.manager

import android.content.Context
import com.norvitix.mpsdk.reactmodule.APIMethod
import kotlinx.coroutines.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Response

// Posts the form-encoded OAuth re-grant request and returns the raw response.
internal fun reGrantOAuth2AuthorizeResult(
    context: Context,
    requestUrl: String,
    body: HashMap<String, Any?>
): suspend CoroutineScope.() -> Response<ResponseBody> = {
    ApiManager.getInstance().request(
        context,
        requestUrl,
        APIMethod.APIMethodPost.code,
        body,
        HashMap<String, Any?>().also { headerMap ->
            headerMap["content-type"] = "application/x-www-form-urlencoded"
            // The flag is stored as a Boolean rather than a string, which is why the header map is
            // typed Any?.
            headerMap["isOAuth"] = true
        }
    )
}
