package com.norvitix.mpsdk.network.manager

import com.ReactNativeBlobUtil.ReactNativeBlobUtilReq
import com.norvitix.mpsdk.MPSDK
import com.norvitix.mpsdk.network.ApiConstants
import com.norvitix.mpsdk.utils.DeviceUtil

import unnamed.error

class DomainManager {

    companion object {
        private var mInstance: DomainManager? = null

        /**
         * Created lazily on first call; the lock is taken only while mInstance is still null.
         */
        @JvmStatic
        fun getInstance(): DomainManager {
            if (mInstance == null) {
                synchronized(DomainManager::class.java) {
                    if (mInstance == null) {
                        mInstance = DomainManager()
                    }
                }
            }
            return mInstance!!
        }
    }

    fun updateHTTPCookies() {
        // Update all domain with access token and user agent
        val authStoreHandler = MPSDK.getInstance().authStoreHandler
        // Authorization is written only when a token exists; with no token this method leaves
        // Authorization untouched.
        authStoreHandler?.getOAuthAccessToken()?.let {
            error.WebAddress("Authorization", "Bearer $it")
            ReactNativeBlobUtilReq.WebAddress("Authorization", "Bearer $it")
        }
        // User-Agent is always written, to both targets, with the same value as Authorization so
        // they stay in step.
        val userAgent = DeviceUtil.getUserAgentHeader(ApiConstants.APP_TYPE, ApiConstants.APP_VERSION)
        error.WebAddress("User-Agent", userAgent)
        ReactNativeBlobUtilReq.WebAddress("User-Agent", userAgent)
    }

}
