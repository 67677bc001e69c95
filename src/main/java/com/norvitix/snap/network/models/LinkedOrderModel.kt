/*
 * Has the same fields and the same parcel layout as LinkedOrder: an id string, then the order
 * type's ordinal as a nullable value. Its CREATOR is a field in a plain companion object, not a
 * named companion.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class LinkedOrderModel(
        val linkedOrderId: String? = null,
        val linkedOrderType: OrderType? = null
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readValue(Int::class.java.classLoader)?.let { OrderType.values()[it as Int] }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(linkedOrderId)
        dest.writeValue(linkedOrderType?.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LinkedOrderModel> = object : Parcelable.Creator<LinkedOrderModel> {
            override fun createFromParcel(source: Parcel): LinkedOrderModel {
                return LinkedOrderModel(source)
            }

            override fun newArray(size: Int): Array<LinkedOrderModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
