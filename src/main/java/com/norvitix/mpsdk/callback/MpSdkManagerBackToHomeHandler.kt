/*
 * Single no-argument callback for a return-to-home event.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerBackToHomeHandler {
    fun onBackToHome()
}
