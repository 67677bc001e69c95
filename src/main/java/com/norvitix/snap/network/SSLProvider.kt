/*
 * Holds one process-wide SSLProvider. init must run before getInstance, or getInstance throws. A
 * later init replaces the earlier provider. Subclasses implement checkAndInstallSSL.
 */
package com.norvitix.snap.network

import android.content.Context

abstract class SSLProvider {
    companion object {
        private var instance: SSLProvider? = null

        @Synchronized
        @JvmStatic
        fun init(provider: SSLProvider): SSLProvider {
            instance = provider
            return instance!!
        }

        @Synchronized
        @JvmStatic
        fun getInstance(): SSLProvider {
            return instance ?: throw NullPointerException("SSLProvider not init!")
        }
    }

    abstract fun checkAndInstallSSL(context: Context)
}
