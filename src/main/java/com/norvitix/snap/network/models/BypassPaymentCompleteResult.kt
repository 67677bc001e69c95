/*
 * Carries a payment completion result across Android Parcels. The result holds an optional
 * transaction with an optional id, a reason code and a message. Each class writes its fields in a
 * fixed order in writeToParcel, and its Parcel constructor reads them back in that same order.
 * Each CREATOR companion builds instances through that constructor.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class BypassPaymentCompleteResult(
    val paymentTransaction: PaymentTransaction?,
    val reasonCode: Int? = 0,
    val message: String? = null
) : Parcelable {
    data class PaymentTransaction(
        val paymentTransactionId: Long?
    ) : Parcelable {
        /**
         * A null id written by writeValue reads back as null, so the absence of an id survives the
         * round trip.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Long::class.java.classLoader) as? Long
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(paymentTransactionId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PaymentTransaction> {
            override fun createFromParcel(parcel: Parcel): PaymentTransaction {
                return PaymentTransaction(parcel)
            }

            override fun newArray(size: Int): Array<PaymentTransaction?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Reads in the order writeToParcel writes: transaction, reason code, then message; changing
     * one side without the other would misread the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(PaymentTransaction::class.java.classLoader),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(paymentTransaction, flags)
        parcel.writeValue(reasonCode)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BypassPaymentCompleteResult> {
        override fun createFromParcel(parcel: Parcel): BypassPaymentCompleteResult {
            return BypassPaymentCompleteResult(parcel)
        }

        override fun newArray(size: Int): Array<BypassPaymentCompleteResult?> {
            return arrayOfNulls(size)
        }
    }
}
