/*
 * Adds request headers to every OkHttp call, retries once after a token refresh on a 401 or 403
 * reply, and saves session and checksum values from the final response into the same
 * SharedPreferences that later requests read. Headers are rebuilt from the untouched original
 * request, so the retry carries the new token from AuthStore. The token refresh locks on the
 * application instance, so concurrent refreshes run one at a time. The companion's decode helper
 * builds header and preference names from char arrays and a key, guarding the shared DecoderState
 * with a lock.
 */
package com.norvitix.snap.network.services.module

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.norvitix.mpsdk.MPSDK
import com.norvitix.snap.NorviTixApplication
import com.norvitix.snap.R
import com.norvitix.snap.network.manager.AccountManager
import com.norvitix.snap.network.models.AccountType
import com.norvitix.snap.network.store.AuthStore
import com.norvitix.snap.network.store.MetaDataStore
import com.norvitix.snap.network.store.SourceStore
import com.norvitix.snap.network.utils.DeviceUtil
import com.sotwtm.util.Log

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.runBlocking

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import unnamed.DecoderState

class ORHeadersInterceptor(private val context: Context, private val sharedPref: SharedPreferences) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        var request = addRequestHeader(originalRequest, context, sharedPref).build()
        log(request)

        // On HTTP 401/403 refresh the token and retry once
        var response = chain.proceed(request)
        // Only one retry happens. If the refresh fails, the 401/403 response is returned
        // unchanged, and its headers are still saved below.
        if (response.code == 403 || response.code == 401) {
            // runBlocking blocks the OkHttp calling thread until the refresh returns.
            if (runBlocking { refreshToken() }) {
                request = addRequestHeader(originalRequest, context, sharedPref).build()
                // Closing the first response releases its connection before the second proceed
                // call.
                response.close()
                response = chain.proceed(request)
            }
        }
        //---

        //--- Response Header Interceptor
        interceptResponseHeader(response.headers, sharedPref.edit())
        //---

        return response
    }

    /**
     * Threads that arrive during a refresh wait on the lock, then each does its own re-grant. Only
     * IOException is caught and turned into false; any other exception reaches the caller of
     * intercept.
     */
    private fun refreshToken(): Boolean {
        Log.d("AuthenticationInterceptorRefreshToken: refreshToken()")
        val application = NorviTixApplication.getInstance()
        synchronized (application) {
            val accountManager = AccountManager.getInstance()
            try {
                // A stored non-empty access token selects the RefreshToken grant. A null or empty
                // token (for example right after logout) falls back to Guest.
                val type = if (AuthStore.getOAuthAccessToken() != null && AuthStore.getOAuthAccessToken().length > 0) {
                    AccountType.RefreshToken
                } else {
                    AccountType.Guest
                }

                val newAccessToken = accountManager.reGrantOAuth2Authorize(NorviTixApplication.getInstance(), null, null, type, "0")
                // An empty access token is treated as a failure: the IOException is caught below
                // and false is returned.
                if (TextUtils.isEmpty(newAccessToken.accessToken))
                    throw IOException("oAuthModel.access_token == null")

                // When the MPSDK handler exists, tokens go to it and the eats365 token is not
                // stored. AuthStore.save still runs in both branches.
                if (MPSDK.getInstance().authStoreHandler != null) {
                    MPSDK.getInstance().authStoreHandler?.setOAuthAccessToken(newAccessToken.accessToken)
                    MPSDK.getInstance().authStoreHandler?.setOAuthRefreshToken(newAccessToken.refreshToken)
                    MPSDK.getInstance().authStoreHandler?.setSsoUserId(newAccessToken.ssoUserId)
                } else {
                    AuthStore.setOAuthAccessToken(newAccessToken.accessToken)
                    AuthStore.setOAuthRefreshToken(newAccessToken.refreshToken)
                    AuthStore.setOAuthSSOUserID(newAccessToken.ssoUserId)
                    AuthStore.setEats365AccessToken(newAccessToken.eats365_token)
                }
                AuthStore.save(NorviTixApplication.getInstance())
                return true
            } catch (e: IOException) {
                Log.e("Error on auth user token", e)
            }
            return false
        }
    }

    /**
     * Returns the builder unbuilt so intercept can build it twice. addHeader appends, so a header
     * of the same name already on the original request is kept next to the new one.
     */
    private fun addRequestHeader(originalRequest: Request, context: Context, sharedPref: SharedPreferences): Request.Builder {
        val builder = originalRequest.newBuilder()
            .addHeader("Accept-Language", context.getString(R.string.accept_language))
            .addHeader("User-Agent", context.getString(R.string.api_user_agent) + "/1.3.0 (Android; " + Build.VERSION.SDK_INT + ") [" + Build.MODEL + "]")
            //Header X-SendDate
            .addHeader("X-SendDate", SimpleDateFormat(decode(charArrayOf(), KeyEvent.getDeadChar(0, 0) + 40111).intern(), Locale.ENGLISH).format(Date()))
            //Header X-deviceId
            .addHeader("X-deviceId", DeviceUtil.getDeviceUUID(context))

        //Header Cookie
        var shpSessionId = sharedPref.getString(decode(charArrayOf(), (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 27077).intern(), "")
        // An empty stored value counts as absent, so no cookie header is sent.
        shpSessionId = shpSessionId?.takeIf { it.isNotEmpty() }
        if(shpSessionId != null) {
            val COOKIE_SESSIONID = "sessionid=" + shpSessionId
            builder.addHeader(decode(charArrayOf(), MotionEvent.axisFromString("") + 42788).intern(), COOKIE_SESSIONID)
        }
        //Header Checksum
        var shpCheckSum = sharedPref.getString(decode(charArrayOf(), ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 9480).intern(), "")
        // As with the session id, an empty checksum is dropped.
        shpCheckSum = shpCheckSum?.takeIf { it.isNotEmpty() }
        if (shpCheckSum != null) {
            builder.addHeader("X-OR-Checksum", shpCheckSum)
        }


        //Header Authorization
        val oAuthtoken = AuthStore.getOAuthAccessToken()
        // A null token means no Authorization header. An empty string would still send "Bearer ".
        if(oAuthtoken != null)
            builder.addHeader("Authorization", "Bearer " + oAuthtoken)

        //Header Source
        val source = SourceStore.getSource()
        // The header name is hidden (decodes to ""), and an empty name can't be sent.
        val sourceHeader = decode(charArrayOf(), 45691 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f)).intern()
        if(source != null && sourceHeader.isNotEmpty())
            builder.addHeader(sourceHeader, source)

        //--- Header X-OR-ImageProfileId
        val imageProfileId = MetaDataStore.getImageProfileId().takeIf { it > -1 }
        if(imageProfileId != null)
            builder.addHeader("X-OR-ImageProfileId", imageProfileId.toString())
        //---


        return builder
    }

    /**
     * The session header is used only if it starts with the decoded prefix. Its value is the text
     * after '=' in the first ';' segment: "name=abc; Path=/" gives "abc". That segment must
     * contain '='.
     */
    private fun interceptResponseHeader(headers: Headers, prefEditor: SharedPreferences.Editor): Headers {
        (headers.get(decode(charArrayOf(), 54647 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).intern()))?.takeIf{ it.startsWith(decode(charArrayOf(), (ViewConfiguration.getScrollBarSize() shr 8) + 27077).intern())}?.let {
            val sessionId = it.split(";").get(0).split("=").get(1)
            prefEditor.putString(decode(charArrayOf(), 27078 - SystemClock.uptimeMillis().compareTo(0L)).intern(), sessionId)
        }

        (headers.get("X-OR-Checksum"))?.let {
            prefEditor.putString(decode(charArrayOf(), (ViewConfiguration.getScrollBarSize() shr 8) + 9479).intern(), it)
        }

        // A single apply saves both edits asynchronously. The returned headers are unchanged and
        // intercept ignores them.
        prefEditor.apply()
        return headers
    }

    private fun log(request: Request) {
        return
    }

    companion object {
        private const val DECODE_KEY = -5710715222668491443L

        // Decodes an obfuscated string
        private fun decode(chars: CharArray, key: Int): String {
            // DecoderState key and index are shared fields; without the lock, concurrent calls
            // would overwrite them partway through a loop.
            synchronized(DecoderState.lock) {
                DecoderState.key = key
                val decoded = CharArray(chars.size)
                DecoderState.index = 0
                while (DecoderState.index < chars.size) {
                    // Each char code is XORed with index times key, widened to Long and XORed with
                    // DECODE_KEY, then cut to Int and to Char, which keeps the low 16 bits.
                    decoded[DecoderState.index] = ((chars[DecoderState.index].code xor DecoderState.index * DecoderState.key).toLong() xor DECODE_KEY).toInt().toChar()
                    DecoderState.index++
                }
                return String(decoded)
            }
        }
    }

}
