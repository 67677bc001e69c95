/*
 * Carries one loyalty-point option between Android components in a Parcel. writeToParcel writes
 * five strings, two flags as ints and a last string, and the Parcel constructor reads them back in
 * that same order through CREATOR.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class LoyaltyPoint(
        val membershipPointType: String?,
        val remark: String?,
        val pointRemark: String?,
        val points: String?,
        val title: String?,
        val isDisable: Boolean = false,
        val isSelected: Boolean,
        val popUpMessage: String?

) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Any stored int other than 1
     * reads back as false.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(membershipPointType)
        parcel.writeString(remark)
        parcel.writeString(pointRemark)
        parcel.writeString(points)
        parcel.writeString(title)
        // Booleans travel as 1 or 0, so isDisable is always present in the parcel even though the
        // constructor gives it a default.
        parcel.writeInt(if (isDisable) 1 else 0)
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeString(popUpMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoyaltyPoint> {
        override fun createFromParcel(parcel: Parcel): LoyaltyPoint {
            return LoyaltyPoint(parcel)
        }

        override fun newArray(size: Int): Array<LoyaltyPoint?> {
            return arrayOfNulls(size)
        }
    }
}
