/*
 * Carries a type code and two optional strings between components as a Parcelable. Parcel fields
 * are read by position, so the write order (type, searchKey, displayName) must match the
 * constructor's read order.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class DeepLinkSearchTag(
    val type: Int = 0,
    val searchKey: String? = null,
    val displayName: String? = null
) : Parcelable {

    /**
     * A null string written by writeString comes back as null from readString, so the nullable
     * fields survive the round trip.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeString(searchKey)
        dest.writeString(displayName)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeepLinkSearchTag> = object : Parcelable.Creator<DeepLinkSearchTag> {
            override fun createFromParcel(source: Parcel): DeepLinkSearchTag = DeepLinkSearchTag(source)
            override fun newArray(size: Int): Array<DeepLinkSearchTag?> = arrayOfNulls(size)
        }
    }

}
