/*
 * Adds client headers to each request passing through this OkHttp interceptor, and retries once
 * after a token refresh when the server answers 401. intercept copies the request into a builder
 * and adds User-Agent, send date, device id, language and a random trace id headers, plus a Bearer
 * Authorization header when AuthStore holds a token. A 401 on a request marked isOAuth: true is
 * returned as is. Otherwise AccountManager refreshes the token while this call blocks, and on
 * status 200 or 304 the same builder is sent again with the new token. The companion decode turns
 * character arrays into a string under a shared lock.
 */
package com.norvitix.mpsdk.network.manager

import android.content.Context
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.norvitix.mpsdk.MPSDK
import com.norvitix.mpsdk.common.MPSDKImpl
import com.norvitix.mpsdk.network.ApiConstants
import com.norvitix.mpsdk.network.AuthStore
import com.norvitix.mpsdk.utils.DeviceUtil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import okhttp3.Interceptor
import okhttp3.Response

import unnamed.DecoderState

class AuthInterceptor(private val context: Context) : Interceptor {

	companion object
	{
		private val decodeMaskLong = 561110503699303551L
		private val decodeMaskInt = 0
		private val decodeMaskChar = '\u0000'

		// Decodes an encoded string literal, guarded by the shared decoder state
		private fun decode(key: CharArray, data: CharArray, state: CharArray, offset: Int, seed: Char): String {
			// The loop index and current value live in the shared DecoderState, so the lock keeps
			// two concurrent decodes from overwriting each other's loop variables.
			synchronized(DecoderState.lock) {
				// The encoded text is emptied in this tree: nothing to decode.
				if (data.isEmpty()) return ""
				// Working on copies leaves the caller's key and state arrays unchanged, so the
				// same inputs decode alike on every call.
				val keyCopy = key.clone()
				val stateCopy = state.clone()
				keyCopy[0] = (seed.code xor keyCopy[0].code).toChar()
				stateCopy[2] = stateCopy[2] + offset.toChar().code
				val length = data.size
				val result = CharArray(length)
				DecoderState.index = 0
				while (DecoderState.index < length) {
					val next = (DecoderState.index + 2) % 4
					val prev = (DecoderState.index + 3) % 4
					DecoderState.current = ((keyCopy[DecoderState.index % 4].code * 32718 + stateCopy[next].code) % 65535).toChar()
					stateCopy[prev] = ((keyCopy[prev].code * 32718 + stateCopy[next].code) / 65535).toChar()
					keyCopy[prev] = DecoderState.current
					val position = DecoderState.index
					val encoded = data[DecoderState.index]
					result[position] = (keyCopy[prev].code.toLong() xor encoded.code.toLong() xor decodeMaskLong xor decodeMaskInt.toLong() xor decodeMaskChar.code.toLong()).toInt().toChar()
					DecoderState.index++
				}
				return String(result)
			}
		}
	}
	override fun intercept(chain: Interceptor.Chain): Response {
		// The token requests themselves (sent with the header isOAuth: true) are never refreshed.
		val noRefresh = chain.request().header("isOAuth") == "true"


		val requestBuild = chain.request().newBuilder()
			.addHeader(
				"User-Agent",
				DeviceUtil.getUserAgentHeader(ApiConstants.APP_TYPE, ApiConstants.APP_VERSION)
			)
			.addHeader(
				"X-SendDate",
				SimpleDateFormat(decode(charArrayOf(), charArrayOf(), charArrayOf(), ExpandableListView.getPackedPositionGroup(0L), (46263 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()).intern(), Locale.getDefault()).format(Date())
			)
			.addHeader(
				"X-deviceId",
				DeviceUtil.getDeviceUUID(context)

			)
			.addHeader(
                "accept-language",
                (MPSDK.getInstance() as MPSDKImpl).getLanguageNonNull()
			)
			.addHeader("X-OR-Client-TraceId", UUID.randomUUID().toString())

		val oAuthToken = AuthStore.getOAuthAccessToken(context)
		if (oAuthToken != null) {
			requestBuild.addHeader("Authorization", "Bearer " + oAuthToken)
		}
		var response = chain.proceed(requestBuild.build())
        // Only a 401 starts a refresh; every other status passes straight back to the caller.
        if (response.code == 401)
        {
			if(noRefresh)
			{
				return response
			}
			

			AccountManager.getInstance(context).runRefreshTokenBlocking(0) { statusCode, token ->

				if (statusCode == 200 || statusCode == 304)
				{
					// OkHttp requires the earlier response to be closed before proceed is called
					// again from this interceptor.
					response.close()


					val oAuthToken = AuthStore.getOAuthAccessToken(context)
					if (oAuthToken != null)
					{
						 // addHeader appends, so the old token header is removed first to avoid
						 // sending two Authorization values.
						 requestBuild.removeHeader("Authorization")
						 requestBuild.addHeader("Authorization", "Bearer " + oAuthToken)
					}
					// The retry keeps the date and trace id headers fixed when the builder was
					// made. If the refresh reports any status other than 200 or 304, the first 401
					// response is returned.
					response = chain.proceed(requestBuild.build())
				}
			}
		}
		return  response
	}

}
