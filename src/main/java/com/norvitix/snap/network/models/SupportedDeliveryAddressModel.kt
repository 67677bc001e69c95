/*
 * Carries one delivery location that Gson fills from the exposed fields, and lets it move between
 * Android components as a Parcel. A Parcel stores no field names, so the secondary constructor
 * must read fields in the same order and with the same types that writeToParcel writes them.
 * Android rebuilds instances through CREATOR, and instances sort by deliveryLocationId only.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

data class SupportedDeliveryAddressModel(
    @Expose val deliveryLocationId: Int = 0,
    @Expose val addressId: Int? = null,
    @Expose val line1: String? = null,
    @Expose val line2: String? = null,
    @Expose val line3: String = "",
    @Expose val mapLatitude: Double = 0.0,
    @Expose val mapLongitude: Double = 0.0,
    @Expose val remarks: String? = null,
) : Parcelable, Comparable<SupportedDeliveryAddressModel?> {
    /**
     * A null line3 read from the Parcel becomes an empty string, so the non-null field always gets
     * a value.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readString() ?: "",
        source.readDouble(),
        source.readDouble(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(deliveryLocationId)
        // writeValue records a null addressId separately from zero, and readValue in the
        // constructor depends on that.
        writeValue(addressId)
        writeString(line1)
        writeString(line2)
        writeString(line3)
        writeDouble(mapLatitude)
        writeDouble(mapLongitude)
        writeString(remarks)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SupportedDeliveryAddressModel> =
            object : Parcelable.Creator<SupportedDeliveryAddressModel> {
                override fun createFromParcel(source: Parcel): SupportedDeliveryAddressModel =
                    SupportedDeliveryAddressModel(source)

                override fun newArray(size: Int): Array<SupportedDeliveryAddressModel?> =
                    arrayOfNulls(size)
            }
    }

    // A null model sorts before any non-null one.
    override fun compareTo(other: SupportedDeliveryAddressModel?): Int {
        // Only ids are compared, so two models with the same deliveryLocationId and different
        // addresses compare as 0; ids 3 and 7 give a negative result.
        return other?.let { this.deliveryLocationId.compareTo(it.deliveryLocationId) } ?: 1
    }
}
