/*
 * Parcelable model carrying a nullable connection token on top of the fields inherited from
 * I499Model.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class AiaToken(val connectionToken: String?) : I499Model(), Parcelable {
    /**
     * After reading the token, the constructor passes the same parcel to readParcelable, so the
     * inherited fields are read in the order super.writeToParcel wrote them.
     */
    constructor(parcel: Parcel) : this(parcel.readString()) {
        readParcelable(parcel)
    }


    // The token goes first: the parcel constructor reads it before the parent's fields.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(connectionToken)
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AiaToken> {
        override fun createFromParcel(parcel: Parcel): AiaToken {
            return AiaToken(parcel)
        }

        override fun newArray(size: Int): Array<AiaToken?> {
            return arrayOfNulls(size)
        }
    }
}
