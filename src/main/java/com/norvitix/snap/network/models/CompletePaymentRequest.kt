/*
 * Parcels three nullable values (a session id, a point flag and a point type) and reads them back
 * in the order they are written.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class CompletePaymentRequest(
    val sessionId: String?,
    val useMembershipPoint: Boolean?,
    val membershipPointType: String?
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly, or each value lands in the wrong field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sessionId)
        // writeValue records null as its own type, so readValue returns null and the as? cast
        // keeps it null rather than false.
        parcel.writeValue(useMembershipPoint)
        parcel.writeString(membershipPointType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CompletePaymentRequest> {
        override fun createFromParcel(parcel: Parcel): CompletePaymentRequest {
            return CompletePaymentRequest(parcel)
        }

        override fun newArray(size: Int): Array<CompletePaymentRequest?> {
            return arrayOfNulls(size)
        }
    }
}
