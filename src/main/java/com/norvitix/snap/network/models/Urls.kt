/*
 * Groups four image-size URLs, any of which may be null, and makes them both Parcelable and Java
 * Serializable. The Parcel path writes and reads the strings in one fixed order: full, standard,
 * thumbnail, icon.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Urls(
        val full: String?,
        val standard: String?,
        val thumbnail: String?,
        val icon: String?
) : Parcelable, Serializable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    /**
     * Changing this order without changing the constructor the same way would put values into the
     * wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(full)
        parcel.writeString(standard)
        parcel.writeString(thumbnail)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable lookup finds it as a static field.
     */
    companion object CREATOR : Parcelable.Creator<Urls> {
        override fun createFromParcel(parcel: Parcel): Urls {
            return Urls(parcel)
        }

        override fun newArray(size: Int): Array<Urls?> {
            return arrayOfNulls(size)
        }
    }
}
