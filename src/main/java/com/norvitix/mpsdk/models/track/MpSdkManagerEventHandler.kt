/*
 * Declares a callback that receives tracked events as category, action and label strings.
 */
package com.norvitix.mpsdk.models.track

interface MpSdkManagerEventHandler {

    fun onEvent(eventCategory: String, eventAction: String, eventLabel: String)

}
