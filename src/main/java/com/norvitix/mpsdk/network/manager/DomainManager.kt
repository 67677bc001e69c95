package com.norvitix.mpsdk.network.manager

import com.norvitix.mpsdk.MPSDK
import com.norvitix.mpsdk.network.ApiConstants
import com.norvitix.mpsdk.utils.DeviceUtil

class DomainManager {

    companion object {
        private var mInstance: DomainManager? = null

        /** Default headers (Authorization, User-Agent) for the HTTP stacks the mini-apps use. */
        @JvmStatic
        val defaultHeaders: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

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
            defaultHeaders["Authorization"] = "Bearer $it"
        }
        // User-Agent is always written.
        val userAgent = DeviceUtil.getUserAgentHeader(ApiConstants.APP_TYPE, ApiConstants.APP_VERSION)
        defaultHeaders["User-Agent"] = userAgent
    }

}
