/*
 * Holds an access token, a refresh token, a user id and a new-user flag. Gson maps the fields by
 * their serialized names, and Parcelable support lets the object be written to and rebuilt from a
 * Parcel.
 */
package com.norvitix.mpsdk.models.internal

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OAuthLightModel(
    @SerializedName("access_token")
    var access_token: String? = null,
    @SerializedName("refresh_token")
    var refresh_token: String? = null,
    @SerializedName("ssouserid")
    var ssouserid: String? = null,
    @SerializedName("isNewUser")
    var isNewUser: Boolean = true
) : Parcelable {
    /**
     * Reads in the write order, three nullable strings and then one byte, where any nonzero byte
     * means true.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readByte().toInt() != 0
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(access_token)
        writeString(refresh_token)
        writeString(ssouserid)
        // Parcel has no boolean write here, so the flag travels as byte 1 or 0.
        writeByte((if (isNewUser) 1 else 0).toByte())
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OAuthLightModel> = object : Parcelable.Creator<OAuthLightModel> {
            override fun createFromParcel(source: Parcel): OAuthLightModel = OAuthLightModel(source)
            override fun newArray(size: Int): Array<OAuthLightModel?> = arrayOfNulls(size)
        }
    }
}
