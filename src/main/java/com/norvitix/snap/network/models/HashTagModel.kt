/*
 * Holds a hashtag's icon, name, count and sponsor flag and sends them through a Parcel, with the
 * parcel constructor reading fields in the same order writeToParcel writes them.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class HashTagModel(
    val icon: String? = null,
    val name: String? = null,
    val count: Int = 0,
    val isSponsor: Boolean = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(name)
        parcel.writeInt(count)
        // The flag travels as one byte, and the constructor treats any nonzero byte as true.
        parcel.writeByte(if (isSponsor) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HashTagModel> {
        override fun createFromParcel(parcel: Parcel): HashTagModel {
            return HashTagModel(parcel)
        }

        override fun newArray(size: Int): Array<HashTagModel?> {
            return arrayOfNulls(size)
        }
    }
}
