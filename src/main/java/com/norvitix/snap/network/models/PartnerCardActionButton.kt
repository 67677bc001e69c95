/*
 * Four nullable strings for a card button, made Parcelable by hand. writeToParcel writes them in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class PartnerCardActionButton(
    val icon: String?,
    val text: String?,
    val textColor: String?,
    val url: String?
) : Parcelable {

    /**
     * These reads must follow the order of writeToParcel; swapping two of them would quietly put,
     * for example, text into icon.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(text)
        parcel.writeString(textColor)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PartnerCardActionButton> {
        override fun createFromParcel(parcel: Parcel): PartnerCardActionButton {
            return PartnerCardActionButton(parcel)
        }

        override fun newArray(size: Int): Array<PartnerCardActionButton?> {
            return arrayOfNulls(size)
        }
    }
}
