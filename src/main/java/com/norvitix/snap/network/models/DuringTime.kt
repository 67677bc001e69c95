/*
 * Holds one start and end time pair plus their display strings, and passes it through a Parcel as
 * four strings in declaration order.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class DuringTime (val startTime: String? = "",
                       val endTime: String? = "",
                       val readable_StartTime: String? = "",
                       val readable_EndTime: String? = "") :Parcelable {
    /**
     * Must read the four strings in the same order writeToParcel writes them. A null written for
     * any field comes back as null rather than the "" default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(readable_StartTime)
        parcel.writeString(readable_EndTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DuringTime> {
        override fun createFromParcel(parcel: Parcel): DuringTime {
            return DuringTime(parcel)
        }

        override fun newArray(size: Int): Array<DuringTime?> {
            return arrayOfNulls(size)
        }
    }
}
