/*
 * Mutable holder of a flag, two int ids and a name, each with a default.
 */
package com.norvitix.mpsdk.models

class MpSdkPoiModel {

    var isPaidAccount: Boolean = false
    var orPoiId: Int = 0
    var regionId: Int = 0
    var name: String = ""
}
