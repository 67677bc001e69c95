/*
 * Storage contract for guest mode and user auth values: each setter pairs with a getter, and every
 * string value may be null, so callers must handle absence.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerAuthStoreHandler {
    // Guest Access Mode
    fun setIsGuest(isGuest: Boolean)
    fun isGuest(): Boolean
    
    // Store/Get User Auth Info
    fun setSsoUserId(ssoUserId: String?)
    fun getSsoUserId(): String?
    fun setOAuthAccessToken(oAuthAccessToken: String?)
    fun getOAuthAccessToken(): String?
    fun setOAuthRefreshToken(oAuthRefreshToken: String?)
    fun getOAuthRefreshToken(): String?
}
