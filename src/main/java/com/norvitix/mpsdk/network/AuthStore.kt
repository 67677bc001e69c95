package com.norvitix.mpsdk.network

import android.content.Context
import android.content.SharedPreferences
import com.norvitix.mpsdk.MPSDK

/**
 * The SDK's sign-in state. Guest flag, tokens and SSO user id are the host's (read from and
 * written through to MPSDK's auth store handler when one is registered); the SDK's own
 * preferences keep them too, with the new-user flag the handler has no place for.
 */
object AuthStore {
    private const val PREF_NAME = "MPSDKAuthStore"
    private const val KEY_IS_GUEST = "isGuest"
    private const val KEY_IS_NEW_USER = "isNewUser"
    private const val KEY_ACCESS_TOKEN = "oAuthAccessToken"
    private const val KEY_REFRESH_TOKEN = "oAuthRefreshToken"
    private const val KEY_SSO_USER_ID = "ssoUserId"

    private fun prefs(context: Context): SharedPreferences =
        NoCrashObscuredSharedPreferences(context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE))

    private val handler get() = MPSDK.getInstance()?.authStoreHandler

    @JvmStatic
    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
        handler?.apply {
            setIsGuest(true)
            setSsoUserId(null)
            setOAuthAccessToken(null)
            setOAuthRefreshToken(null)
        }
    }

    @JvmStatic
    fun getIsGuest(context: Context): Boolean = handler?.isGuest() ?: prefs(context).getBoolean(KEY_IS_GUEST, true)

    @JvmStatic
    fun setIsGuest(context: Context, isGuest: Boolean) {
        prefs(context).edit().putBoolean(KEY_IS_GUEST, isGuest).apply()
        handler?.setIsGuest(isGuest)
    }

    @JvmStatic
    fun getIsNewUser(context: Context): Boolean = prefs(context).getBoolean(KEY_IS_NEW_USER, false)

    @JvmStatic
    fun setIsNewUser(context: Context, isNewUser: Boolean) {
        prefs(context).edit().putBoolean(KEY_IS_NEW_USER, isNewUser).apply()
    }

    @JvmStatic
    fun getOAuthAccessToken(context: Context): String? =
        handler?.getOAuthAccessToken() ?: prefs(context).getString(KEY_ACCESS_TOKEN, null)

    @JvmStatic
    fun setOAuthAccessToken(context: Context, token: String?) {
        prefs(context).edit().putString(KEY_ACCESS_TOKEN, token).apply()
        handler?.setOAuthAccessToken(token)
    }

    @JvmStatic
    fun getOAuthRefreshToken(context: Context): String? =
        handler?.getOAuthRefreshToken() ?: prefs(context).getString(KEY_REFRESH_TOKEN, null)

    @JvmStatic
    fun setOAuthRefreshToken(context: Context, token: String?) {
        prefs(context).edit().putString(KEY_REFRESH_TOKEN, token).apply()
        handler?.setOAuthRefreshToken(token)
    }

    @JvmStatic
    fun setSsoUserId(context: Context, ssoUserId: String?) {
        prefs(context).edit().putString(KEY_SSO_USER_ID, ssoUserId).apply()
        handler?.setSsoUserId(ssoUserId)
    }
}
