/*
 * Holds an error response body with a cooldown time (read from the JSON field "cooldownTime"), a
 * message and extra info, and makes it Parcelable so it can be passed between Android components.
 * The Parcel constructor reads the fields in the same order that writeToParcel writes them, so any
 * change to one must be made to the other.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.norvitix.snap.network.models.APIControlledModel.AdditionalInfoModel

data class Http499ErrorResponse(@SerializedName("cooldownTime") val coolDownTime: Long? = null, var message : String? = null, var additionalInfo: AdditionalInfoModel? = null): Parcelable {
    /**
     * Reads cooldown, message and extra info in write order; readValue returns the boxed Long, or
     * null when null was written.
     */
    constructor(source: Parcel) : this(
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readParcelable<AdditionalInfoModel>(AdditionalInfoModel::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue stores a type tag with the value, so a null cooldown survives the round trip.
        dest.writeValue(coolDownTime)
        dest.writeString(message)
        dest.writeParcelable(additionalInfo, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Http499ErrorResponse> = object : Parcelable.Creator<Http499ErrorResponse> {
            override fun createFromParcel(source: Parcel): Http499ErrorResponse {
                return Http499ErrorResponse(source)
            }

            override fun newArray(size: Int): Array<Http499ErrorResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
