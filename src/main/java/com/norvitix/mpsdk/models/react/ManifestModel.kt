/*
 * Holds a bundle path, a script URL and an int environment code, filled by Gson from JSON keys and
 * parcelable.
 */
package com.norvitix.mpsdk.models.react

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ManifestModel(
        @SerializedName("mainJsBundlePath") var mainJsBundlePath: String? = null,
        @SerializedName("appScriptUrl") var appScriptUrl: String? = null,
        @SerializedName("containerEnv") var containerEnv: Int? = null
) : Parcelable {
    /**
     * Reads a plain int, so a containerEnv that was null before writing comes back as 0.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mainJsBundlePath)
        parcel.writeString(appScriptUrl)
        // Parcel ints cannot be null, so null is stored as 0.
        parcel.writeInt(containerEnv ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<ManifestModel> {
        override fun createFromParcel(parcel: Parcel): ManifestModel {
            return ManifestModel(parcel)
        }

        override fun newArray(size: Int): Array<ManifestModel?> {
            return arrayOfNulls(size)
        }
    }
}
