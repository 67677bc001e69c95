/*
 * Holds optional lists of valid dates and valid times for a limited offer. Both lists cross the
 * Parcel as typed lists.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class LimitOfferValidDateModel(
        val dates: List<DuringDate>? = null,
        val time: List<DuringTime>? = null
    ) :Parcelable{
    /**
     * DuringDate and DuringTime are passed as their companion objects, which serve as the
     * Parcelable.Creator for each element. A list written as null by writeTypedList is read back
     * as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(DuringDate),
        parcel.createTypedArrayList(DuringTime)
    ) {
    }

    /**
     * The write order, dates then times, must match the read order above.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(dates)
        parcel.writeTypedList(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LimitOfferValidDateModel> {
        override fun createFromParcel(parcel: Parcel): LimitOfferValidDateModel {
            return LimitOfferValidDateModel(parcel)
        }

        override fun newArray(size: Int): Array<LimitOfferValidDateModel?> {
            return arrayOfNulls(size)
        }
    }
}
