/*
 * Parcels one enable flag so tab settings can travel in Intents or Bundles.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class TabConfigModel(
    val enable: Boolean = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (enable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives Android the static field it looks up.
     */
    companion object CREATOR : Parcelable.Creator<TabConfigModel> {
        override fun createFromParcel(parcel: Parcel): TabConfigModel {
            return TabConfigModel(parcel)
        }

        override fun newArray(size: Int): Array<TabConfigModel?> {
            return arrayOfNulls(size)
        }
    }
}
