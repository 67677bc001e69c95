/*
 * Holds a client id, a client name and a supplement-required flag, and writes them to a Parcel and
 * reads them back in that fixed order.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class ORConnectCheckModel(
    val clientId: String? = null,
    val clientName: String? = null,
    val userInfoSupplementRequired: Boolean = false
) : Parcelable {
    /**
     * The Boolean is stored as an Int, 1 for true and 0 for false, so any other value read back
     * becomes false.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
            1 == source.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(clientId)
        dest.writeString(clientName)
        dest.writeInt((if(userInfoSupplementRequired) 1 else 0))
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ORConnectCheckModel> = object : Parcelable.Creator<ORConnectCheckModel> {
            override fun createFromParcel(source: Parcel): ORConnectCheckModel {
                return ORConnectCheckModel(source)
            }

            override fun newArray(size: Int): Array<ORConnectCheckModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
