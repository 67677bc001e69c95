/*
 * Wraps a single enabled flag and sends it through a Parcel as an int.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class ExploreEnabledModel(val enable: Boolean = false) : Parcelable {

    /**
     * Only exactly 1 maps to true; 0 or any other int reads as false.
     */
    constructor(source: Parcel) : this(
            1 == source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (enable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ExploreEnabledModel> = object : Parcelable.Creator<ExploreEnabledModel> {
            override fun createFromParcel(source: Parcel): ExploreEnabledModel {
                return ExploreEnabledModel(source)
            }

            override fun newArray(size: Int): Array<ExploreEnabledModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
