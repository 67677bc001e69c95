/*
 * Two-outcome callback: onComplete when the flow finishes, onCancel when it is abandoned.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerAccountSettingCompletionHandler {
    fun onComplete()
    fun onCancel()
}
