/*
 * Holds a nullable rate and two nullable statement strings, and parcels them in a fixed order.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class UserPointRateModel(
    val standardRate: Double?,
    val standardStatement: String?,
    val extraStatement: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(standardRate)
        parcel.writeString(standardStatement)
        parcel.writeString(extraStatement)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static field that Parcelable lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<UserPointRateModel> {
        override fun createFromParcel(parcel: Parcel): UserPointRateModel {
            return UserPointRateModel(parcel)
        }

        override fun newArray(size: Int): Array<UserPointRateModel?> {
            return arrayOfNulls(size)
        }
    }
}
