/*
 * Wraps a page of delivery addresses with a count and a total return count, and parcels them. The
 * list is written as a typed list and read back through UserDeliveryAddressModel's CREATOR,
 * between the two Int fields.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class UserDeliveryAddressResponse(
    val count: Int = 0,
    val results: List<UserDeliveryAddressModel> = listOf(),
    val totalReturnCount: Int = 0
) : Parcelable {
    /**
     * A null typed list from the parcel becomes an empty list, so results is never null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.createTypedArrayList(UserDeliveryAddressModel.CREATOR) ?: emptyList(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(count)
        writeTypedList(results)
        writeInt(totalReturnCount)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserDeliveryAddressResponse> =
            object : Parcelable.Creator<UserDeliveryAddressResponse> {
                override fun createFromParcel(source: Parcel): UserDeliveryAddressResponse =
                    UserDeliveryAddressResponse(
                        source
                    )

                override fun newArray(size: Int): Array<UserDeliveryAddressResponse?> = arrayOfNulls(size)
            }
    }
}
