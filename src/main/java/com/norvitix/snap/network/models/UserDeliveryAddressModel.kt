/*
 * Holds one delivery address with its user, region and address ids, map coordinates and three text
 * lines, and makes it Parcelable so it can pass between Android components. The Parcel constructor
 * and writeToParcel must keep the same field order, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class UserDeliveryAddressModel(
    val userId: Int = 0,
    val regionId: Int = 0,
    val addressId: Int = 0,
    val mapLatitude: Double = 0.0,
    val mapLongitude: Double = 0.0,
    val line3: String = "",
    val line1: String? = null,
    val line2: String? = null
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; a null line3 comes back as an
     * empty string, while line1 and line2 stay nullable.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readDouble(),
        source.readDouble(),
        source.readString() ?: "",
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(userId)
        writeInt(regionId)
        writeInt(addressId)
        writeDouble(mapLatitude)
        writeDouble(mapLongitude)
        writeString(line3)
        writeString(line1)
        writeString(line2)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserDeliveryAddressModel> =
            object : Parcelable.Creator<UserDeliveryAddressModel> {
                override fun createFromParcel(source: Parcel): UserDeliveryAddressModel =
                    UserDeliveryAddressModel(
                        source
                    )

                override fun newArray(size: Int): Array<UserDeliveryAddressModel?> =
                    arrayOfNulls(size)
            }
    }
}
