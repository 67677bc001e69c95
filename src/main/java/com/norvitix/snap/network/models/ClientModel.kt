/*
 * Describes a client as six optional values. They are read from a Parcel in the same order
 * writeToParcel writes them, so both must change together.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class ClientModel(
    val clientId: String? = null,
    val clientName: String? = null,
    val clientUrlScheme: String? = null,
    val userInfoSupplementRequired: Boolean? = null,
    val clientUserId: String? = null,
    val tncUrl: String? = null
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(clientId)
        writeString(clientName)
        writeString(clientUrlScheme)
        // writeValue tags the value's type, so a null flag survives the trip; the Parcel
        // constructor's readValue depends on that tag.
        writeValue(userInfoSupplementRequired)
        writeString(clientUserId)
        writeString(tncUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which is where the Android Parcelable machinery
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ClientModel> = object : Parcelable.Creator<ClientModel> {
            override fun createFromParcel(source: Parcel): ClientModel = ClientModel(source)
            override fun newArray(size: Int): Array<ClientModel?> = arrayOfNulls(size)
        }
    }
}
