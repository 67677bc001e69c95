/*
 * Moves a QR scan request through a parcel and back: a region, the scanned data, two install
 * flags, and an optional linked order and offer. The parcel carries no field names, so the field
 * order in writeToParcel and in the parcel constructor must match exactly.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class QRCodeRequestModel (
    val regionId: Int,
    val data: String,
    val installedAlipayHK: Boolean = false,
    val installedAlipayCN: Boolean = false,
    val linkedOrderType: OrderType? = null,
    val linkedOrderId: String? = null,
    val offerId: String? = null) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QRCodeRequestModel> = object : Parcelable.Creator<QRCodeRequestModel> {
            override fun createFromParcel(source: Parcel): QRCodeRequestModel {
                return QRCodeRequestModel(source)
            }

            override fun newArray(size: Int): Array<QRCodeRequestModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Booleans come back as ints and are true only when the int is exactly 1. A null order type
     * stays null; any other value is an ordinal used to index OrderType.values(), so reordering
     * those constants changes what earlier parcels decode to.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString() ?: "",
        1 == source.readInt(),
        1 == source.readInt(),
        source.readValue(Int::class.java.classLoader)?.let { OrderType.values()[it as Int] },
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(regionId)
        dest.writeString(data)
        dest.writeInt((if (installedAlipayHK) 1 else 0))
        dest.writeInt((if (installedAlipayCN) 1 else 0))
        // writeValue records a null ordinal as null, so the reader can tell an absent order type
        // from ordinal 0.
        dest.writeValue(linkedOrderType?.ordinal)
        dest.writeString(linkedOrderId)
        dest.writeString(offerId)
    }
}
