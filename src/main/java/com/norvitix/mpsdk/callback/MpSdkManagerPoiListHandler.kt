/*
 * Receives an array of MpSdkPoiModel items in a single callback.
 */
package com.norvitix.mpsdk.callback

import com.norvitix.mpsdk.models.MpSdkPoiModel

interface MpSdkManagerPoiListHandler {
    fun onPoiList(pois: Array<MpSdkPoiModel>)
}
