/*
 * Receives the new window focus state as a boolean.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerWindowFocusedHandler {
    fun onWindowFocusChanged(hasFocus: Boolean)
}
