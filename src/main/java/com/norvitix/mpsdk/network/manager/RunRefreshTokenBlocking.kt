/*
 * Sends a form-encoded POST through the ApiManager singleton and writes the response into a
 * caller-supplied Ref holder. On failure, the holder gets null and the optional callback receives
 * a status code. Callers read the holder after this suspend call returns.
 */
package com.norvitix.mpsdk.network.manager

import android.content.Context
import com.norvitix.mpsdk.models.internal.OAuthLightModel
import com.norvitix.mpsdk.reactmodule.APIMethod
import com.sotwtm.util.Log
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response

// Stores the refresh response in resultHolder, or null when the request failed
internal suspend fun runRefreshTokenBlocking(
        resultHolder: Ref.ObjectRef<Response<ResponseBody>?>,
        context: Context,
        requestUrl: String,
        body: HashMap<String, Any?>,
        callback: ((code: Int, newTokenModel: OAuthLightModel?) -> Unit)?) {

    resultHolder.element = try {
        // On success the callback is not invoked; only the two catch branches call it, always with
        // a null token model.
        val result = ApiManager.getInstance().request(
                context,
                requestUrl,
                APIMethod.APIMethodPost.code,
                body,
                hashMapOf(
                        "content-type" to "application/x-www-form-urlencoded",
                        "isOAuth" to true
                ))
        result
    } catch (exception: HttpException) {
        Log.e("HTTP Exception", exception)
        // HttpException is caught before the generic Exception, so the server's HTTP status
        // reaches the callback.
        callback?.invoke(exception.code(), null)
        null
    } catch (exception: Exception) {
        Log.e("Exception", exception)
        // -1 stands for any failure that did not produce an HTTP status.
        callback?.invoke(-1, null)
        null
    }
}
