/*
 * Carries an email, a type, a phone and a country id through a Parcel, writing the three strings
 * first and then the id as a tagged value.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class EmailConfirmCodeData(
    val email: String? = null,
    val type: String? = null,
    val phone: String? = null,
    val countryId: Int? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(type)
        parcel.writeString(phone)
        // writeValue tags the value with its type, so a null countryId survives the round trip and
        // the constructor's readValue returns null; writeInt could not encode null.
        parcel.writeValue(countryId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EmailConfirmCodeData> {
        override fun createFromParcel(parcel: Parcel): EmailConfirmCodeData {
            return EmailConfirmCodeData(parcel)
        }

        override fun newArray(size: Int): Array<EmailConfirmCodeData?> {
            return arrayOfNulls(size)
        }
    }
}
