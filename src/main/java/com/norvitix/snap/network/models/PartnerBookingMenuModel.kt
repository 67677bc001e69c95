/*
 * Holds one partner booking menu entry with its names, counts, several price and price-tag fields,
 * links and currency, and makes it Parcelable for passing between Android components. The
 * secondary constructor and writeToParcel list all eighteen fields in the same order and types,
 * because a Parcel stores only values, not names.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class PartnerBookingMenuModel(
        val id: Int = 0,
        val name: String? = null,
        val qty: Int = 0,
        val type: String? = null,
        val price: Double = 0.0,
        val pricehk: Double = 0.0,
        val childprice: Double = 0.0,
        val childpricehk: Double = 0.0,
        val url: String? = null,
        val quantity: Int = 0,
        val unitPrice: Double = 0.0,
        val currency: String? = null,
        val urlLinks: String? = null,
        val hkdPrice: Double = 0.0,
        val hkdPriceTag: String? = null,
        val partnerBookingMenuId: Int? = null,
        val priceTag: String? = null,
        val subName: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeString(name)
        writeInt(qty)
        writeString(type)
        writeDouble(price)
        writeDouble(pricehk)
        writeDouble(childprice)
        writeDouble(childpricehk)
        writeString(url)
        writeInt(quantity)
        writeDouble(unitPrice)
        writeString(currency)
        writeString(urlLinks)
        writeDouble(hkdPrice)
        writeString(hkdPriceTag)
        // writeValue stores a type tag ahead of the value, which lets null be written where
        // writeInt could not.
        writeValue(partnerBookingMenuId)
        writeString(priceTag)
        writeString(subName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PartnerBookingMenuModel> {
        override fun createFromParcel(parcel: Parcel): PartnerBookingMenuModel {
            return PartnerBookingMenuModel(parcel)
        }

        /**
         * Slots start null and are filled in by the caller.
         */
        override fun newArray(size: Int): Array<PartnerBookingMenuModel?> {
            return arrayOfNulls(size)
        }
    }
}
