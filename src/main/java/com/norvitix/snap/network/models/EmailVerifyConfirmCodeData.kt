/*
 * Carries a confirmation code and a workflow id through a Parcel, writing the code first and then
 * the id.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class EmailVerifyConfirmCodeData(
        val confirmCode: String? = null,
        val workFlowId: Int? = null) : Parcelable {
    /**
     * Reads in the same order as writeToParcel. The id is read with readValue, so a null comes
     * back as null, and the as? cast turns any non-Int value into null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(confirmCode)
        parcel.writeValue(workFlowId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EmailVerifyConfirmCodeData> {
        override fun createFromParcel(parcel: Parcel): EmailVerifyConfirmCodeData {
            return EmailVerifyConfirmCodeData(parcel)
        }

        override fun newArray(size: Int): Array<EmailVerifyConfirmCodeData?> {
            return arrayOfNulls(size)
        }
    }
}
