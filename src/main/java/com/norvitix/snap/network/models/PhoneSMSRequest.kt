/*
 * Carries a country id, phone number and action string across Android parcels. The parcel
 * constructor reads the fields in the same order writeToParcel writes them, so both must change
 * together.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class PhoneSMSRequest(val countryId: Int, val phone: String, val action: String): Parcelable {
    companion object CREATOR : Parcelable.Creator<PhoneSMSRequest> {
        override fun createFromParcel(parcel: Parcel): PhoneSMSRequest {
            return PhoneSMSRequest(parcel)
        }

        override fun newArray(size: Int): Array<PhoneSMSRequest?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Named action values exposed through value; nothing here checks that action holds one of
     * them.
     */
    sealed class PhoneSpecialActionType(val value: String) {
        object OverridePhone: PhoneSpecialActionType("OverridePhone")
        object SetStrongPassword: PhoneSpecialActionType("SetStrongPassword")
    }

    /**
     * Null strings from the parcel become empty strings, so a request read back never has a null
     * phone or action.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "") {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(countryId)
        parcel.writeString(phone)
        parcel.writeString(action)
    }

    override fun describeContents(): Int {
        return 0
    }
}
