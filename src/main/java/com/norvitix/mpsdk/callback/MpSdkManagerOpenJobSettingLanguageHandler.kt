/*
 * Open request paired with the completion callback that reports finish or cancel.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerOpenJobSettingLanguageHandler {
    fun onOpen(completionHandler: MpSdkManagerOpenJobSettingLanguageCompletionHandler)
}
