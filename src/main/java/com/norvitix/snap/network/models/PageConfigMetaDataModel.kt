/*
 * Carries theme and branding settings for a page between Android components as a Parcelable. The
 * parcel constructor reads the eight strings and then one byte in the same order that
 * writeToParcel writes them. CREATOR rebuilds instances through that constructor.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class PageConfigMetaDataModel(
        val pageBackgroundColor: String? = null,
        val itemTextColor: String? = null,
        val buttonColor: String? = null,
        val buttonTextColor: String? = null,
        val titleBarTitleContentColor: String? = null,
        val titleBarBackgroundColor: String? = null,
        val titleBarBackgroundImage: String? = null,
        val bookingWidgetImage: String? = null,
        val isDarkTheme: Boolean = true
) : Parcelable {
    /**
     * Field order must match writeToParcel exactly; a swap would silently move values between
     * same-typed string fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pageBackgroundColor)
        parcel.writeString(itemTextColor)
        parcel.writeString(buttonColor)
        parcel.writeString(buttonTextColor)
        parcel.writeString(titleBarTitleContentColor)
        parcel.writeString(titleBarBackgroundColor)
        parcel.writeString(titleBarBackgroundImage)
        parcel.writeString(bookingWidgetImage)
        // Any non-zero byte reads back as true, so 1 and 0 round-trip the flag.
        parcel.writeByte(if (isDarkTheme) 1 else 0)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PageConfigMetaDataModel> {
        override fun createFromParcel(parcel: Parcel): PageConfigMetaDataModel {
            return PageConfigMetaDataModel(parcel)
        }

        override fun newArray(size: Int): Array<PageConfigMetaDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
