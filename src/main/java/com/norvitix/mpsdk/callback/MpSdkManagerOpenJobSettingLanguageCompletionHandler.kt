/*
 * Two-outcome callback: onComplete when the flow finishes, onCancel when it is dismissed.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerOpenJobSettingLanguageCompletionHandler {
    fun onComplete()
    fun onCancel()
}
