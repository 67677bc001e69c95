/*
 * Holds a description, a popup message and a list of earnable point entries, and passes them
 * through a Parcel. The outer writeToParcel hands each list element to the nested class's own
 * writeToParcel. Reading rebuilds the list through the nested CREATOR, so both classes must keep
 * their read and write orders matched.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class LoyaltyPointEarn(var description: String?, var popUpMessage: String?, var availableLoyaltyPointEarn: List<AvailableLoyaltyPointEarn>?) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.createTypedArrayList(AvailableLoyaltyPointEarn)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(popUpMessage)
        // Writes the list so that the typed read in the constructor can rebuild it element by
        // element.
        parcel.writeTypedList(availableLoyaltyPointEarn)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoyaltyPointEarn> {
        override fun createFromParcel(parcel: Parcel): LoyaltyPointEarn {
            return LoyaltyPointEarn(parcel)
        }

        override fun newArray(size: Int): Array<LoyaltyPointEarn?> {
            return arrayOfNulls(size)
        }
    }

    data class AvailableLoyaltyPointEarn(var membershipPointType: String?, var point: String?, var description: String?, var popUpMessage: String?) : Parcelable {
        /**
         * Reads four strings in the same order as the writeToParcel below writes them.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(membershipPointType)
            parcel.writeString(point)
            parcel.writeString(description)
            parcel.writeString(popUpMessage)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<AvailableLoyaltyPointEarn> {
            override fun createFromParcel(parcel: Parcel): AvailableLoyaltyPointEarn {
                return AvailableLoyaltyPointEarn(parcel)
            }

            override fun newArray(size: Int): Array<AvailableLoyaltyPointEarn?> {
                return arrayOfNulls(size)
            }
        }
    }
}
