/*
 * Holds a count, a row count and an optional next string, and makes them Parcelable so they can
 * pass between Android components.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class PagingModel(
        val count: Long = 0L,
        val rows: Int = 0,
        val next: String? = null
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other misreads every later field.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readInt(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(count)
        writeInt(rows)
        writeString(next)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PagingModel> = object : Parcelable.Creator<PagingModel> {
            override fun createFromParcel(source: Parcel): PagingModel = PagingModel(source)
            override fun newArray(size: Int): Array<PagingModel?> = arrayOfNulls(size)
        }
    }
}
