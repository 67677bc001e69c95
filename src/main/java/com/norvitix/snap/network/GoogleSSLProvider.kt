/*
 * Implements SSLProvider with a checkAndInstallSSL that does no work.
 */
package com.norvitix.snap.network

import android.content.Context

class GoogleSSLProvider : SSLProvider() {

    override fun checkAndInstallSSL(context: Context) {
        // do nothing
    }
}
