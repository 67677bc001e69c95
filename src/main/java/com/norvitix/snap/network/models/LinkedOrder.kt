/*
 * Links an order id to an order type and makes the pair Parcelable. The type is sent as its
 * ordinal and turned back into an enum by its index.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class LinkedOrder(
    val linkedOrderId: String? = null,
    val linkedOrderType: OrderType? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader)?.let { OrderType.values()[it as Int] }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(linkedOrderId)
        // Writes a null ordinal when the type is null, so readValue can tell "no type" apart from
        // ordinal 0.
        parcel.writeValue(linkedOrderType?.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LinkedOrder> {
        override fun createFromParcel(parcel: Parcel): LinkedOrder {
            return LinkedOrder(parcel)
        }

        override fun newArray(size: Int): Array<LinkedOrder?> {
            return arrayOfNulls(size)
        }
    }
}
