/*
 * Holds the region id and address id for a delivery-address deletion and passes them between
 * components as a Parcelable of two ints. Neither id has a default, so both must be supplied.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class DeleteUserDeliveryAddressRequest(
    val regionId: Int,
    val addressId: Int
) : Parcelable {
    /**
     * Reads regionId and then addressId, the order writeToParcel writes them. Swapping the reads
     * would silently exchange the two ids.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(regionId)
        writeInt(addressId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeleteUserDeliveryAddressRequest> = object : Parcelable.Creator<DeleteUserDeliveryAddressRequest> {
            override fun createFromParcel(source: Parcel): DeleteUserDeliveryAddressRequest = DeleteUserDeliveryAddressRequest(source)
            override fun newArray(size: Int): Array<DeleteUserDeliveryAddressRequest?> = arrayOfNulls(size)
        }
    }
}
