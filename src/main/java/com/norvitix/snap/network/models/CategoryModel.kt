/*
 * Holds a category record and carries it across Android Parcels. writeToParcel writes the nine
 * constructor properties and then id, landmarkId and indexInResponse, and the Parcel constructor
 * reads them back in that same order, so any added field must take the same slot on both sides.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class CategoryModel(
    val categoryId: Int = 0,
    val categoryTypeId: Int = 0,
    val regionId: Int = 0,
    val name: String? = "",
    val status: Int = 0,
    val searchStart: Int = 0,
    val searchEnd: Int = 0,
    val sortOrder: Int = 0,
    val bookmarkCategoryId: Int = 0
) : Parcelable {

    /**
     * Leaves regionId, status, searchStart, searchEnd and sortOrder at 0.
     */
    constructor(
        categoryId: Int,
        categoryTypeId: Int,
        bookmarkCategoryId: Int,
        name: String?
    ) : this(categoryId, categoryTypeId, 0, name, 0, 0, 0, 0, bookmarkCategoryId)

    /**
     * Declared outside the primary constructor, so the generated equals, hashCode and copy ignore
     * this field and the next two.
     */
    var id = 0
    var landmarkId = 0
    var indexInResponse: Int = -1

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
        // These three are read after the nine primary values, matching the write order.
        id = parcel.readInt()
        landmarkId = parcel.readInt()
        indexInResponse = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(categoryId)
            writeInt(categoryTypeId)
            writeInt(regionId)
            writeString(name)
            writeInt(status)
            writeInt(searchStart)
            writeInt(searchEnd)
            writeInt(sortOrder)
            writeInt(bookmarkCategoryId)
            writeInt(id)
            writeInt(landmarkId)
            writeInt(indexInResponse)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryModel> {

        override fun createFromParcel(parcel: Parcel): CategoryModel {
            return CategoryModel(parcel)
        }

        override fun newArray(size: Int): Array<CategoryModel?> {
            return arrayOfNulls(size)
        }
    }
}
