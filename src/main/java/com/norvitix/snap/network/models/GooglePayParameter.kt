/*
 * Holds six nullable payment settings and moves them between Android components as a Parcel. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR
 * hands each parcel to that constructor, so adding or reordering a field means changing both in
 * step.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class GooglePayParameter(
    val merchantName: String?,
    val merchantIdentifier: String?,
    val allowedCardAuthMethods: ArrayList<String>?,
    val allowedCardNetworks: ArrayList<String>?,
    val currency: String?,
    val countryCode: String?
) : Parcelable {
    /**
     * createStringArrayList gives back null when a null list was written, so null lists survive
     * the round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(merchantName)
        parcel.writeString(merchantIdentifier)
        parcel.writeStringList(allowedCardAuthMethods)
        parcel.writeStringList(allowedCardNetworks)
        parcel.writeString(currency)
        parcel.writeString(countryCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GooglePayParameter> {
        override fun createFromParcel(parcel: Parcel): GooglePayParameter {
            return GooglePayParameter(parcel)
        }

        override fun newArray(size: Int): Array<GooglePayParameter?> {
            return arrayOfNulls(size)
        }
    }
}
