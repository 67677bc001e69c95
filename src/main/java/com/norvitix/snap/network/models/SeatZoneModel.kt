/*
 * Holds a seat zone's id, name, availability and selection state, and moves them through an
 * Android Parcel.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class SeatZoneModel(
    val id: String? = null,
    val name: String? = null,
    val isAvailable: Boolean = true,
    val isSelected: Boolean = false,
): Parcelable {
    /**
     * Reads the fields in the same order that writeToParcel writes them. Each boolean is rebuilt
     * from one byte, where any nonzero byte gives true, so 1 reads as true and 0 as false.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeByte(if (isAvailable) 1 else 0)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable framework calls this creator to rebuild single instances and to size typed
     * arrays.
     */
    companion object CREATOR : Parcelable.Creator<SeatZoneModel> {
        override fun createFromParcel(parcel: Parcel): SeatZoneModel {
            return SeatZoneModel(parcel)
        }

        override fun newArray(size: Int): Array<SeatZoneModel?> {
            return arrayOfNulls(size)
        }
    }
}
