/*
 * Holds a date range with its time slots, weekday names and display strings, and passes it between
 * Android components as a Parcelable. The nested time list is written and rebuilt through
 * DuringTime's own creator.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class DuringDate (val startDate: String? = "",
                       val expireDate: String? = "",
                       val time:List<DuringTime>? = null,
                       var readable_StartDate: String? = "",
                       var readable_ExpireDate: String? = "",
                       val dayOfWeek: List<String>? = null): Parcelable {
    /**
     * Reads in the exact order writeToParcel writes, so reordering either side shifts every later
     * field. A null that was written comes back as null, not as the "" default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(DuringTime),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(startDate)
        parcel.writeString(expireDate)
        parcel.writeTypedList(time)
        parcel.writeString(readable_StartDate)
        parcel.writeString(readable_ExpireDate)
        parcel.writeStringList(dayOfWeek)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DuringDate> {
        override fun createFromParcel(parcel: Parcel): DuringDate {
            return DuringDate(parcel)
        }

        override fun newArray(size: Int): Array<DuringDate?> {
            return arrayOfNulls(size)
        }
    }
}
