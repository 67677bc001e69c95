/*
 * Callback that gets an optional result Bundle and an optional Error, both nullable.
 */
package com.norvitix.mpsdk.models.react

import android.os.Bundle

interface MpSdkManagerOpenAppModuleHandler {

    fun onResult(result: Bundle?, error: Error?)
}
