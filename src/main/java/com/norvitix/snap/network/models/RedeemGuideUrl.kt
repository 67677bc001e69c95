/*
 * Holds one optional guide URL per language key and parcels them as seven nullable strings in a
 * fixed order. Adding or moving a language means changing the parcel constructor and writeToParcel
 * in step, or the strings land in the wrong fields.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class RedeemGuideUrl (
    val en: String?,
    val id: String?,
    val ja: String?,
    val sc: String?,
    val tc: String?,
    val th: String?,
    val tw: String?,
) : Parcelable {
    /**
     * Reads the seven strings in writeToParcel order; a null written for a language reads back as
     * null rather than an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(en)
        parcel.writeString(id)
        parcel.writeString(ja)
        parcel.writeString(sc)
        parcel.writeString(tc)
        parcel.writeString(th)
        parcel.writeString(tw)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR so that Parcelable lookup finds it as the static
     * CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<RedeemGuideUrl> {
        override fun createFromParcel(parcel: Parcel): RedeemGuideUrl {
            return RedeemGuideUrl(parcel)
        }

        override fun newArray(size: Int): Array<RedeemGuideUrl?> {
            return arrayOfNulls(size)
        }
    }
}
