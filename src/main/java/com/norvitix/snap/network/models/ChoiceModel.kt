/*
 * Holds a search choice that passes through a Parcel as its key and bookmark flag only; the
 * mutable fields below are left out of it.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class ChoiceModel(val searchKey: String, val isBookmarked: Boolean) : Parcelable {
    /**
     * A null string reads back as empty, and any nonzero byte counts as bookmarked.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte()
    ) {
    }

    /**
     * These fields are not parceled and not part of data-class equality, so an unparceled copy
     * holds null, 0, 0 and -1.
     */
    var nameLangDict: MutableMap<String, String>? = null
    var regionId = 0
    var type = 0
    var indexInResponse = -1

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(searchKey)
        parcel.writeByte(if (isBookmarked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChoiceModel> {
        override fun createFromParcel(parcel: Parcel): ChoiceModel {
            return ChoiceModel(parcel)
        }

        override fun newArray(size: Int): Array<ChoiceModel?> {
            return arrayOfNulls(size)
        }
    }
}
