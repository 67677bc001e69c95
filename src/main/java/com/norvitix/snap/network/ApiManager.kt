/*
 * Handles HTTP 499 responses from Volley calls and the actions the server asks for with them.
 * handle499 waits out an optional cool-down given in the response body, then runs a follow-up on
 * the main thread. handle499Error picks one UI reaction by reason code: open a URL, show a dialog,
 * show a toast or request a captcha, with a generic network-error dialog as the fallback. The
 * top-level functions forward to the object, so Kotlin callers can use either form.
 */
@file:JvmName("ApiManagerExt")

package com.norvitix.snap.network

import android.widget.Toast
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.norvitix.snap.R
import com.norvitix.snap.network.models.APIControlledModel
import com.norvitix.snap.network.models.Http499ErrorResponse
import com.norvitix.snap.network.models.I499Model
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity
import com.sotwtm.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.CaptchaHelper
import unnamed.UrlMatcher

object ApiManagerKt {

    @JvmStatic
    fun handle499(error: VolleyError?, afterHandle: () -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val networkResponse = error?.networkResponse
            // Only a 499 that carries a network response is inspected; a null error or any other
            // status goes straight to afterHandle.
            if (networkResponse != null && networkResponse.statusCode == 499) {
                try {
                    val gsonResponse = Gson()
                    val data = networkResponse.data
                    // String(data) decodes with the platform default charset; a malformed body
                    // throws and is caught below.
                    val response =
                        gsonResponse.fromJson(String(data), Http499ErrorResponse::class.java)

                    // Wait for the server-given cool down time before continuing
                    response?.coolDownTime?.takeIf { it > 0 }?.let {
                        Log.i("499 delay: $it ms")
                        delay(it)
                    } ?: run {
                        Log.d("499 error but no delay")
                    }
                } catch (e: Exception) {
                    Log.e("Error on parse 499 response", e)
                }
            }

            // afterHandle runs in every case, including parse failures; only the delay depends on
            // the body.
            afterHandle()
        }
    }

    @JvmStatic
    fun handle499Error(
        activity: NorviTixSuperActivity,
        response: I499Model?,
        callback: CaptchaHelper.CaptchaCallback? = null
    ) {
        // Unpacks the model. A null response passes only nulls, which ends in the generic error
        // dialog.
        handle499Error(
            activity,
            response?.reasonCode,
            response?.message,
            response?.additionalInfo,
            callback
        )
    }

    @JvmStatic
    fun handle499Error(
        activity: NorviTixSuperActivity,
        reasonCode: Int?,
        message: String?,
        additionalInfo: APIControlledModel.AdditionalInfoModel?,
        callback: CaptchaHelper.CaptchaCallback? = null
    ) {
        // Branches are checked in order and the first match wins. A known reason code whose
        // required data is missing (url, message or callback) falls through to the else dialog.
        when {
            reasonCode == APIControlledModel.REASON_CODE_ERROR_TYPE_URL && additionalInfo != null && additionalInfo.url != null ->  // goto other page
                UrlMatcher.openUrl(activity, additionalInfo.url)
            message != null && reasonCode == APIControlledModel.REASON_CODE_ERROR_TYPE_DIALOG_MESSAGE ->  // pop dialog
                activity.showMessageDialog(-1, null, message, null, null, null, null, null, false)
            message != null &&  reasonCode == APIControlledModel.REASON_CODE_ERROR_TYPE_TOAST ->  // Show toast
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            // Only onReceived is forwarded. Cancelling the captcha is ignored here, so the
            // caller's callback hears nothing on cancel.
            callback != null && reasonCode == APIControlledModel.REASON_CODE_ERROR_TYPE_REQ_CAPTCHA -> { // require captcha
                CaptchaHelper.requestCaptcha(activity, activity, additionalInfo?.url, null,
                    object : CaptchaHelper.CaptchaCallback {
                        override fun onReceived(captchaRequestId: String) {
                            callback.onReceived(captchaRequestId)
                        }

                        override fun cancal() {
                            // do nothing
                        }
                    }
                )
            }

            else -> activity.showMessageDialog(-1, null, activity.getString(R.string.OJ_general_network_error_msg), null, null, null, null, null, false)
        }
    }
}

/** Top-level form of ApiManagerKt.handle499Error for Kotlin callers. */
fun handle499Error(
    activity: NorviTixSuperActivity,
    response: I499Model?,
    callback: CaptchaHelper.CaptchaCallback? = null
) = ApiManagerKt.handle499Error(activity, response, callback)

/** Extension form of ApiManagerKt.handle499Error, called on the screen's activity. */
@JvmName("handle499ErrorOn")
fun NorviTixSuperActivity.handle499Error(
    response: I499Model?,
    callback: CaptchaHelper.CaptchaCallback? = null
) = ApiManagerKt.handle499Error(this, response, callback)
