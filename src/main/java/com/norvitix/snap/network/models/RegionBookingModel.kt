/*
 * Pairs a region id with a booking count, both nullable and defaulting to 0. The pair is parcelled
 * as boxed values so nulls survive, and it is compared by field value.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class RegionBookingModel(val regionId: Int? = 0, val bookingCount: Int? = 0) : Parcelable {
    companion object CREATOR : Parcelable.Creator<RegionBookingModel> {
        override fun createFromParcel(parcel: Parcel): RegionBookingModel {
            return RegionBookingModel(parcel)
        }

        override fun newArray(size: Int): Array<RegionBookingModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A value written as null reads back as null, and the safe cast also turns any non-Int value
     * into null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(regionId)
        parcel.writeValue(bookingCount)
    }

    // Exact class match, not instanceof
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other also fails here, because its javaClass is null.
        if (javaClass != other?.javaClass) return false

        other as RegionBookingModel

        if (regionId != other.regionId) return false
        if (bookingCount != other.bookingCount) return false

        return true
    }

    override fun hashCode(): Int {
        // Nulls count as 0, so (null, 5) and (0, 5) both hash to 31*0+5 = 5, even though equals
        // tells them apart.
        var result = regionId ?: 0
        result = 31 * result + (bookingCount ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }
}
