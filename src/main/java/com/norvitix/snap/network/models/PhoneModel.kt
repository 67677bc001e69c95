/*
 * Parcelable pair of phone strings, written and read in the order number, then displayNumber.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class PhoneModel(val number: String,
                      val displayNumber: String) :
        Parcelable {

    /**
     * A null read becomes an empty string, so both fields stay non-null even if the parcel held
     * null.
     */
    constructor(parcel: Parcel) : this(
            number = parcel.readString() ?: "",
            displayNumber = parcel.readString() ?: ""
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(number)
        writeString(displayNumber)
    }

    companion object CREATOR : Parcelable.Creator<PhoneModel> {
        override fun createFromParcel(parcel: Parcel): PhoneModel {
            return PhoneModel(parcel)
        }

        override fun newArray(size: Int): Array<PhoneModel?> {
            return arrayOfNulls(size)
        }
    }
}
