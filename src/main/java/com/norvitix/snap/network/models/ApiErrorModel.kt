/*
 * Parcelable error payload pairing an integer reasonCode with an optional message; they default to
 * 0 and null.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class ApiErrorModel(val reasonCode: Int = 0, val message: String? = null) : Parcelable {

    /**
     * Reads the int and then the string, matching the write order below; a null message comes back
     * as null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(reasonCode)
        dest.writeString(message)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApiErrorModel> =
            object : Parcelable.Creator<ApiErrorModel> {
                override fun createFromParcel(source: Parcel): ApiErrorModel =
                    ApiErrorModel(source)

                override fun newArray(size: Int): Array<ApiErrorModel?> = arrayOfNulls(size)
            }
        /**
         * Constants kept next to the model; this class neither sets nor checks them.
         */
        const val ERROR_417_OR_CODE_ALREADY_USED = 40001
        const val ERROR_417_OR_CODE_EXPIRED = 40002
        const val ERROR_417_OR_CODE_POI_NOT_MATCH = 40003
    }
}
