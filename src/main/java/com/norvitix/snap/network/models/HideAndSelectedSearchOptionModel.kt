/*
 * Holds one search option's type, id, hide and selected flags and filter text, plus two mutable
 * fields set after construction, and sends all nine through a Parcel. The parcel constructor fills
 * the seven constructor values first, then regionId and hash in its body, matching writeToParcel's
 * order.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class HideAndSelectedSearchOptionModel(
    val type: Int = 0,
    val id: Int = 0,
    val hide: Boolean = false,
    val selected: Boolean = false,
    val searchKey: String = "",
    val filterId: String? = "",
    val name: String? = ""
) : Parcelable {
    /**
     * Declared outside the primary constructor, regionId and hash are left out of equals,
     * hashCode, copy and toString.
     */
    var regionId: Int = 0

    var hash: String = ""

    /**
     * A null read for searchKey or hash becomes an empty string, but filterId and name may come
     * back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString()
    ) {
        regionId = parcel.readInt()
        hash = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(id)
        parcel.writeByte(if (hide) 1 else 0)
        parcel.writeByte(if (selected) 1 else 0)
        parcel.writeString(searchKey)
        parcel.writeString(filterId)
        parcel.writeString(name)
        parcel.writeInt(regionId)
        parcel.writeString(hash)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HideAndSelectedSearchOptionModel> {
        override fun createFromParcel(parcel: Parcel): HideAndSelectedSearchOptionModel {
            return HideAndSelectedSearchOptionModel(parcel)
        }

        override fun newArray(size: Int): Array<HideAndSelectedSearchOptionModel?> {
            return arrayOfNulls(size)
        }
    }
}
