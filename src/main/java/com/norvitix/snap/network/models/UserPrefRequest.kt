/*
 * Carries a preference type id and an on/off flag, parcelled as an Int and then a byte.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class UserPrefRequest(
    val type: Int,
    val isEnabled: Boolean
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeByte(if (isEnabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserPrefRequest> {
        override fun createFromParcel(parcel: Parcel): UserPrefRequest {
            return UserPrefRequest(parcel)
        }

        override fun newArray(size: Int): Array<UserPrefRequest?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Pairs each named preference with an Int id; CollectUserInfo has id 50.
     */
    enum class Type(val id: Int) {
        CollectUserInfo(50)
    }
}
