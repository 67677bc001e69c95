/*
 * Declares a callback that receives a screen name for page tracking.
 */
package com.norvitix.mpsdk.models.track

interface MpSdkManagerScreenHandler {

    fun onPage(screenName: String)

}
