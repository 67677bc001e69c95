/*
 * Single no-argument callback fired for an open-push event.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerOpenPushHandler {
    fun onOpen()
}
