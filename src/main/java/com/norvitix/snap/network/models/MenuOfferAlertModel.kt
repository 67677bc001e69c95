/*
 * Carries a menu offer alert's six optional fields across Android Parcels. writeToParcel writes
 * them in declaration order and the Parcel constructor reads them back in that same order, so both
 * must change together whenever a field is added, removed or moved.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class MenuOfferAlertModel(
        val alertTag: String? = null,
        val redirectType: String? = null,
        val membershipPointType: String? = null,
        val alertString: String? = null,
        val alertTypeTag: String? = null,
        val partnerType: Int? = null
) : Parcelable {
    /**
     * partnerType uses readValue and writeValue rather than readInt so that a null survives the
     * round trip, and the safe cast turns any non-Int value into null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(alertTag)
        parcel.writeString(redirectType)
        parcel.writeString(membershipPointType)
        parcel.writeString(alertString)
        parcel.writeString(alertTypeTag)
        parcel.writeValue(partnerType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MenuOfferAlertModel> {
        override fun createFromParcel(parcel: Parcel): MenuOfferAlertModel {
            return MenuOfferAlertModel(parcel)
        }

        override fun newArray(size: Int): Array<MenuOfferAlertModel?> {
            return arrayOfNulls(size)
        }
    }
}
