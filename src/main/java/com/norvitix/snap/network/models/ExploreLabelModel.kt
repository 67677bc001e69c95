/*
 * Parcels an explore label's type id and nullable description, and the creator rebuilds it by
 * reading both values back in the order they were written.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class ExploreLabelModel(
        val typeId: Int,
        val desc: String?) : Parcelable {

    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()
    )

    /**
     * These body properties are left out of equals, hashCode and the parcel, so an unparceled copy
     * has 0, 0, an empty hash and -1.
     */
    var parentId: Int = 0
    var requestRegionId: Int = 0
    var hash = ""
    var indexInResponse = -1

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(typeId)
        writeString(desc)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ExploreLabelModel> {
        override fun createFromParcel(source: Parcel): ExploreLabelModel = ExploreLabelModel(source)

        override fun newArray(size: Int): Array<ExploreLabelModel?> = arrayOfNulls(size)
    }
}
