/*
 * Describes a badge's border and text colors, text, icon and size, and can be written to a Parcel.
 * Only the six constructor properties are parcelled. The body properties regionId, moreItem, hash,
 * bookingMenuId and indexInResponse are neither written nor read, so a restored copy holds their
 * defaults. Because they sit outside the primary constructor, they are also left out of equals,
 * hashCode, copy and toString.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class OfferBadgeModel(
        val borderColor: String? = null,
        val text: String = "",
        val textColor: String? = null,
        val icon: String? = null,
        val width: Int? = null,
        val height: Int? = null
) : Parcelable {
    var regionId: Int = 0
    var moreItem: String? = null

    var hash: String = ""
    var bookingMenuId: Int = 0
    var indexInResponse: Int = -1


    /**
     * text is non-null, so a null string read from the parcel falls back to "".
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()?: "",
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(borderColor)
        parcel.writeString(text)
        parcel.writeString(textColor)
        parcel.writeString(icon)
        parcel.writeValue(width)
        parcel.writeValue(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OfferBadgeModel> {
        override fun createFromParcel(parcel: Parcel): OfferBadgeModel {
            return OfferBadgeModel(parcel)
        }

        override fun newArray(size: Int): Array<OfferBadgeModel?> {
            return arrayOfNulls(size)
        }
    }
}
