/*
 * Receives a connect request with the callback that must report its outcome.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerConnectHandler {
    fun onConnect(completionHandler: MpSdkManagerConnectCompletionHandler)
}
