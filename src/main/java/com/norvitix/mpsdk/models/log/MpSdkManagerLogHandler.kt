/*
 * Callback that receives each log message as a plain string.
 */
package com.norvitix.mpsdk.models.log

interface MpSdkManagerLogHandler {

    fun onLog(message: String)

}
