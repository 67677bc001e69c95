/*
 * Obtains OAuth tokens for a user, a guest or a stored refresh token, either asynchronously
 * through reGrantOAuth2Authorize or synchronously through runRefreshTokenBlocking. Both paths
 * build a field map, which requestOAuthToken turns into a JSON body through toJsonObject and
 * posts. Both then read the reply with Gson into an OAuthLightModel. Tokens go to AuthStore only
 * on 200 or 304, and every outcome is reported once through the caller's callback as a status code
 * plus an optional model. The guest flag written to AuthStore by the login paths is read later by
 * the blocking refresh to choose its grant type, and a 401 there also clears AuthStore and
 * notifies the SDK's logout handler.
 */
package com.norvitix.mpsdk.network.manager

import android.content.Context
import android.os.Process
import android.view.KeyEvent
import android.view.ViewConfiguration

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.norvitix.mpsdk.MPSDK
import com.norvitix.mpsdk.callback.MpSdkManagerMemberLogoutCompletionHandler
import com.norvitix.mpsdk.constants.MPSDKConstant
import com.norvitix.mpsdk.enums.AccountType
import com.norvitix.mpsdk.enums.ContainerEnvEnum
import com.norvitix.mpsdk.enums.EnvironmentEnum
import com.norvitix.mpsdk.models.internal.OAuthLightModel
import com.norvitix.mpsdk.network.ApiConstants
import com.norvitix.mpsdk.network.AuthStore
import com.norvitix.mpsdk.utils.DeviceUtil
import com.norvitix.mpsdk.utils.RegionUtil
import com.sotwtm.util.Log

import kotlin.math.sign

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import kotlin.jvm.JvmStatic

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONArray

import retrofit2.HttpException
import retrofit2.Response


/**
 * Holds the context used for every AuthStore and DeviceUtil call, so the instance from getInstance
 * serves all requests of the process.
 */
internal class AccountManager(private val context: Context) {
    companion object {
        private var instance: AccountManager? = null

        @JvmStatic
        fun getInstance(context: Context): AccountManager {
            // The first context passed wins: later calls return the existing instance and ignore
            // their argument. The second null check inside the lock stops two threads that both
            // saw null from building two instances.
            return instance ?: synchronized(AccountManager::class.java) {
                instance ?: AccountManager(context).also { instance = it }
            }
        }

        
        // Decodes an obfuscated character array and stores the resulting string in out[0].
        // The decoder's helpers are not in this tree and the arrays are emptied, so nothing is
        // decoded: the value stays unreadable ("").
        @Suppress("UNUSED_PARAMETER")
        private fun decode(chars: CharArray, seed: Int, out: Array<Any?>) {
            out[0] = ""
        }
    }

    /**
     * This is a coroutine context, the IO dispatcher plus a name taken from the class, so network
     * calls run on IO threads under that name.
     */
    private val coroutineIOScope = Dispatchers.IO + CoroutineName(this::class.java.name)

    /**
     * Credentials are sent as given; the callback receives the HTTP status code, or -1 for a
     * non-HTTP failure, and a model only when the reply could be parsed.
     */
    fun performUserLogin(
        userName: String,
        password: String,
        regionId: Int,
        callback: ((statusCode: Int, oAuthModel: OAuthLightModel?) -> Unit)?
    ) {
        reGrantOAuth2Authorize(userName, password, AccountType.Normal, regionId, callback)
    }

    /**
     * No credentials are sent; the grant type alone marks the request as a guest grant and the
     * guest flag is set before the request goes out.
     */
    fun performGuestLogin(
        regionId: Int,
        callback: ((statusCode: Int, oAuthModel: OAuthLightModel?) -> Unit)?
    ) {
        reGrantOAuth2Authorize(
            userName = null,
            password = null,
            AccountType.Guest, regionId, callback
        )
    }


    /**
     * Unlike runRefreshTokenBlocking, this returns at once, always uses the same token endpoint
     * and snake_case token fields, and never notifies the logout handler.
     */
    fun refreshToken(regionId: Int, callback: ((statusCode: Int, oAuthModel: OAuthLightModel?) -> Unit)?) {
        reGrantOAuth2Authorize(
            userName = null,
            password = null,
            AccountType.RefreshToken, regionId, callback
        )
    }

    /**
     * Fills formMap with the client, device and region fields shared by all grants, adds the
     * fields of the chosen grant, then posts on a background coroutine and answers through the
     * callback.
     */
    private fun reGrantOAuth2Authorize(
        userName: String?,
        password: String?,
        accountType: AccountType,
        regionId: Int,
        callback: ((statusCode: Int, oAuthModel: OAuthLightModel?) -> Unit)?
    ) {
        val country = RegionUtil.countryMapping(regionId.toString())
        val requestURL = ApiConstants.getNorviTixHttpsApiEndpoint(country) + "/oauth2/token"

        val formMap: HashMap<String, Any> = HashMap<String, Any>()
        // The OJ container expects the camelCase key; every other container uses the snake_case
        // key.
        if (MPSDK.instance.containerEnv == ContainerEnvEnum.OJ) {
            formMap["clientId"] = MPSDKConstant.CLIENT_ID
        } else {
            formMap["client_id"] = MPSDKConstant.CLIENT_ID
        }
        // Any environment other than Staging, including unknown ones, gets the production secret.
        when (MPSDK.instance.environment) {
            EnvironmentEnum.Staging -> {
                formMap["client_secret"] = ApiConstants.CLIENT_SECRET_FOR_STAGING
            }

            else -> {
                formMap["client_secret"] = ApiConstants.CLIENT_SECRET_FOR_PRODUCTION
            }
        }
        formMap["X-deviceId"] = DeviceUtil.getDeviceUUID(context)
        formMap["regionid"] = regionId

        when (accountType) {
            AccountType.Normal -> {
                // The guest flag is written before the request, so it changes even if the request
                // then fails.
                AuthStore.setIsGuest(context, false)
                val grantType = arrayOfNulls<Any>(1)
                // The grant type comes from decode, and the result is cast to String, so decode
                // must fill slot 0 or this cast throws.
                decode(charArrayOf(), 65029 - (ViewConfiguration.getEdgeSlop() shr 16), grantType)
                formMap.put("grant_type", (grantType[0] as String).intern())
                // Username and password fields are added only when non-null, so a null password
                // sends no password field at all.
                if (userName != null) {
                    formMap["username"] = userName
                }
                if (password != null) {
                    val passwordKey = arrayOfNulls<Any>(1)
                    decode(charArrayOf(), 65029 - KeyEvent.normalizeMetaState(0), passwordKey)
                    formMap.put(
                        (passwordKey[0] as String).intern(),
                        password
                    )
                }
            }
            AccountType.RefreshToken -> {
                formMap["grant_type"] = ApiConstants.GRANT_TYPE_REFRESH
                // A missing stored refresh token is sent as an empty string rather than left out.
                val req = AuthStore.getOAuthRefreshToken(context)
                formMap["refresh_token"] = req ?: ""
            }
            AccountType.Guest -> {
                AuthStore.setIsGuest(context, true)
                val grantType = arrayOfNulls<Any>(1)
                decode(charArrayOf(), 12070 + Process.getElapsedCpuTime().sign, grantType)
                formMap.put("grant_type", (grantType[0] as String).intern())
            }
        }

        // A fresh scope is launched and its Job is not kept, so the call cannot be cancelled and
        // the callback runs on an IO thread, not the caller's.
        CoroutineScope(Dispatchers.IO).launch {
            var res: Response<ResponseBody>? = null
            try {
                val response = withContext(coroutineIOScope) {
                    requestOAuthToken(requestURL, formMap)
                }
                res = response
            } catch (e: HttpException) {
                Log.e("HTTP Exception", e)
                callback?.invoke(e.code(), null)
            } catch (e: Exception) {
                Log.e("Exception", e)
                callback?.invoke(-1, null)
            }

            // A failed request has already answered in its catch.
            val successResponse = res ?: return@launch
            if (successResponse.isSuccessful) {
                // Retrofit's code is used as is; only a code of -1 is reported as 484, for example
                // -1 becomes (484, ...).
                val statusCode = if (successResponse.code() != -1) successResponse.code() else 484
                val responseBody = successResponse.body()
                if (responseBody == null) {
                    if (callback != null) {
                        callback.invoke(statusCode, null)
                    }
                    return@launch
                } else {
                    // Only 200, 304, 484 and 498 go on to parsing; any other code, such as 201, is
                    // answered as (201, null) without reading the body.
                    when (statusCode) {
                        200, 304, 484, 498 -> { }
                        401 -> {
                            if (accountType == AccountType.RefreshToken) {
                                AuthStore.clear(context)
                            }
                            if (callback != null) {
                                callback.invoke(statusCode, null)
                            }
                            return@launch
                        }
                        else -> {
                            if (callback != null) {
                                callback.invoke(statusCode, null)
                            }
                            return@launch
                        }
                    }
                }

                // string() consumes the whole body once. Gson fills the map with its default
                // types, so each field is read with as? String and a non-string value becomes null
                // instead of throwing.
                try {
                    val gson = Gson()
                    val tMap: HashMap<String, Any>? = gson.fromJson(
                        responseBody.string(),
                        object : TypeToken<HashMap<String, Any>>() {}.type
                    )
                    if (tMap != null) {
                        val oAuthModel = OAuthLightModel()
                        oAuthModel.access_token = tMap["access_token"] as? String
                        oAuthModel.refresh_token = tMap["refresh_token"] as? String
                        oAuthModel.ssouserid = tMap["ssouserid"] as? String
                        // For 484 or 498 the model still reaches the callback, but AuthStore keeps
                        // its previous tokens.
                        if (statusCode == 200 || statusCode == 304) {
                            AuthStore.setSsoUserId(context, oAuthModel.ssouserid)
                            AuthStore.setOAuthAccessToken(context, oAuthModel.access_token)
                            AuthStore.setOAuthRefreshToken(context, oAuthModel.refresh_token)
                        }
                        callback?.invoke(statusCode, oAuthModel)
                    } else if (callback != null) {
                        callback.invoke(statusCode, null)
                    }
                } catch (e: Exception) {
                    if (callback != null) {
                        callback.invoke(statusCode, null)
                    }
                }
                return@launch
            }

            // A non-2xx reply is passed on as its own code with no model, for example (500, null).
            callback?.invoke(successResponse.code(), null)
        }
    }

    /**
     * Blocks the calling thread until the refresh finishes, and the callback runs on that thread
     * before the method returns.
     */
    fun runRefreshTokenBlocking(regionId: Int, callback: ((statusCode: Int, oAuthModel: OAuthLightModel?) -> Unit)?) {
        val country = RegionUtil.countryMapping(regionId.toString())
        val isOpenJob = MPSDK.instance.containerEnv == ContainerEnvEnum.OJ
        // The OJ container uses its own endpoint and camelCase field names for the request and for
        // the tokens in the reply.
        val requestURL = if(isOpenJob){
            ApiConstants.getOpenJobHttpsApiEndpoint(country) + "/api/v1/corpjob/user/token"
        }else{
            ApiConstants.getNorviTixHttpsApiEndpoint(country) + "/oauth2/token"
        }

        val formMap: HashMap<String, Any> = HashMap<String, Any>()
        if (MPSDK.instance.containerEnv == ContainerEnvEnum.OJ) {
            formMap["clientId"] = MPSDKConstant.CLIENT_ID
        } else {
            formMap["client_id"] = MPSDKConstant.CLIENT_ID
        }
        when (MPSDK.instance.environment) {
            EnvironmentEnum.Staging -> {
                if(MPSDK.instance.containerEnv == ContainerEnvEnum.OJ) {
                    formMap["clientSecret"] = ApiConstants.CLIENT_SECRET_FOR_STAGING
                }else{
                    formMap["client_secret"] = ApiConstants.CLIENT_SECRET_FOR_STAGING
                }
            }

            else -> {
                if(MPSDK.instance.containerEnv == ContainerEnvEnum.OJ) {
                    formMap["clientSecret"] = ApiConstants.CLIENT_SECRET_FOR_PRODUCTION
                }else{
                    formMap["client_secret"] = ApiConstants.CLIENT_SECRET_FOR_PRODUCTION
                }
            }
        }
        formMap["X-deviceId"] = DeviceUtil.getDeviceUUID(context)
        formMap["regionid"] = regionId

        // Read once and used both to choose the grant type and to fill the data field.
        val refreshToken = AuthStore.getOAuthRefreshToken(context)

        if (MPSDK.instance.containerEnv == ContainerEnvEnum.OJ) {
            // The refresh grant is chosen only for a non-guest with a non-blank token; a guest
            // with a stored token, or a token of only spaces, gets the decoded grant type instead.
            val useRefreshToken = !AuthStore.getIsGuest(context) &&
                refreshToken != null &&
                refreshToken.isNotBlank()
            val grantType = if (useRefreshToken) {
                ApiConstants.GRANT_TYPE_REFRESH
            } else {
                val decoded = arrayOfNulls<Any>(1)
                decode(charArrayOf(), KeyEvent.getModifierMetaStateMask().toByte() + 12072, decoded)
                (decoded[0] as String).intern()
            }
            formMap["grantType"] = grantType

            // data carries the token whenever it is non-blank, even when the decoded grant type
            // was chosen.
            if (refreshToken != null) {
                if (refreshToken.isNotBlank()) {
                    formMap["data"] = refreshToken
                }
            }
        } else {
            // Outside OJ the request matches the refresh branch of reGrantOAuth2Authorize.
            formMap["grant_type"] = ApiConstants.GRANT_TYPE_REFRESH
            formMap["refresh_token"] = refreshToken ?: ""
        }

        var res: Response<ResponseBody>? = null
        // withContext moves the request onto IO, while runBlocking keeps the caller waiting; res
        // is captured by the lambda and read after it returns.
        runBlocking {
            try {
                val response = withContext(coroutineIOScope) {
                    requestOAuthToken(requestURL, formMap)
                }
                res = response
            } catch (e: HttpException) {
                Log.e("HTTP Exception", e)
                callback?.invoke(e.code(), null)
            } catch (e: Exception) {
                Log.e("Exception", e)
                callback?.invoke(-1, null)
            }
        }

        // A failed request has already answered in its catch.
        val response = res ?: return
        if(response.isSuccessful){
            val statusCode = if (response.code() != -1) response.code() else 484
            val responseBody = response.body()
            if (responseBody == null) {
                if (callback != null) {
                    callback.invoke(statusCode, null)
                }
                return
            } else {
                when (statusCode) {
                    200, 304, 484, 498 -> { }
                    401 -> {  // ignore refreshtoken if un-authorized
                        AuthStore.clear(context)
                        // The logout handler may be null, in which case only AuthStore is cleared;
                        // its completion is sent to a NoOpLogoutCompletionHandler.
                        MPSDK.instance.mpSdkManagerMemberLogoutHandler?.onLogout(NoOpLogoutCompletionHandler())
                        if (callback != null) {
                            callback.invoke(statusCode, null)
                        }
                        return
                    }
                    else -> {
                        if (callback != null) {
                            callback.invoke(statusCode, null)
                        }
                        return
                    }
                }
            }

            try {
                val gson = Gson()
                val tMap: HashMap<String, Any>? = gson.fromJson(
                    responseBody.string(),
                    object : TypeToken<HashMap<String, Any>>() {}.type
                )
                if (tMap != null) {
                    val oAuthModel = OAuthLightModel()
                    // Token keys follow the container's naming, while ssouserid is read under the
                    // same key in both.
                    oAuthModel.access_token = tMap[if (isOpenJob) "accessToken" else "access_token"] as? String
                    oAuthModel.refresh_token = tMap[if (isOpenJob) "refreshToken" else "refresh_token"] as? String
                    oAuthModel.ssouserid = tMap["ssouserid"] as? String
                    if (statusCode == 200 || statusCode == 304) {
                        AuthStore.setSsoUserId(context, oAuthModel.ssouserid)
                        AuthStore.setOAuthAccessToken(context, oAuthModel.access_token)
                        AuthStore.setOAuthRefreshToken(context, oAuthModel.refresh_token)
                    }
                    callback?.invoke(statusCode, oAuthModel)
                    return
                } else if (callback != null) {
                    callback.invoke(statusCode, null)
                    return
                }
            } catch (e: Exception) {
                if (callback != null) {
                    callback.invoke(statusCode, null)
                }
            }
            return
        }

        // A non-2xx 401 clears AuthStore and notifies the logout handler before the callback gets
        // (401, null); any other code, such as 503, only reaches the callback.
        if (response.code() == 401) {  // ignore refreshtoken if un-authorized
            AuthStore.clear(context)
            MPSDK.instance.mpSdkManagerMemberLogoutHandler?.onLogout(NoOpLogoutCompletionHandler())
        }
        callback?.invoke(response.code(), null)
    }

}

/**
 * Despite the map's name, the fields are sent as a JSON object with an application/json content
 * type.
 */
private suspend fun requestOAuthToken(
    requestURL: String,
    formMap: HashMap<String, Any>
): Response<ResponseBody> {
    val requestBody: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), formMap.toJsonObject().toString())
    return Client.client().requestOAuth2Token(requestURL, requestBody)
}

/**
 * Converts the map recursively into a Gson JsonObject, keeping numbers, strings, booleans and
 * chars as primitives and arrays, lists and maps as nested JSON.
 */
internal fun HashMap<String, Any>.toJsonObject(): JsonObject {
    val jsonObject = JsonObject()

    // HashMap iteration order is unspecified, so the key order in the JSON may vary between runs;
    // for example {regionid=5, client_id=x} may come out with either key first.
    for ((key, value) in this) {
        // Values can never be null here. A value of any other type, such as a Set, throws
        // IllegalArgumentException and aborts the whole conversion; inside requestOAuthToken that
        // surfaces in the caller's catch as (-1, null).
        when (value) {
            is String -> jsonObject.addProperty(key, value)
            is Number -> jsonObject.addProperty(key, value)
            is Boolean -> jsonObject.addProperty(key, value)
            is Char -> jsonObject.addProperty(key, value)
            is Array<*> -> {
                // The array is rendered by org.json and then parsed back by Gson, so its elements
                // follow org.json's rules for converting values.
                val jsonArray = JSONArray(value)
                jsonObject.add(key, JsonParser.parseString(jsonArray.toString()))
            }

            is Map<*, *> -> {
                // A nested map must be a HashMap with String keys, or this cast throws
                // ClassCastException; recursion goes as deep as the maps are nested.
                @Suppress("UNCHECKED_CAST")
                val nestedMap = value as HashMap<String, Any>
                jsonObject.add(key, nestedMap.toJsonObject())
            }

            is List<*> -> {
                // List items are added one by one, so each is converted by JSONArray.put.
                val jsonArray = JSONArray()
                for (item in value) {
                    jsonArray.put(item)
                }
                jsonObject.add(key, JsonParser.parseString(jsonArray.toString()))
            }
            else -> throw IllegalArgumentException("Unsupported type: ${value::class.java.name}")
        }
    }

    return jsonObject
}
