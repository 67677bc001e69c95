package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class ChangePasswordRequestModel(
    val confirmCode: String,
    val password: String,
    val workFlowId: Int
): Parcelable {
    companion object {
        @JvmField val CREATOR = Creator()
    }

    /**
     * The write order must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(confirmCode)
        parcel.writeString(password)
        parcel.writeInt(workFlowId)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator: Parcelable.Creator<ChangePasswordRequestModel> {
        override fun newArray(i: Int): Array<ChangePasswordRequestModel?> {
            /*
             * Allocates and returns a new array of this type
             * that can hold the given number of items.
             */
            return arrayOfNulls(i)
        }

        /**
         * Both strings are non-null when written, so the !! assertions hold for parcels written by
         * writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): ChangePasswordRequestModel {
            /*
             * This method is used internally by CREATOR to unmarshall object instances from Parcel.
             */
            return ChangePasswordRequestModel(
                confirmCode = parcel.readString()!!,
                password = parcel.readString()!!,
                workFlowId = parcel.readInt()
            )
        }
    }
}
