package com.norvitix.mpsdk.models.log

internal interface MpSdkManagerLogHandler {

    fun onLog(message: String)

}
