/*
 * A Parcelable pair of a matched rule id and an optional encrypted card number. Fields are written
 * as ruleId then encryptedCardNumber, and CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class CardBinRangeMatchResult(
    val ruleId: String,
    val encryptedCardNumber: String?
) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes; a null ruleId becomes an empty string.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ruleId)
        dest.writeString(encryptedCardNumber)
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardBinRangeMatchResult> = object : Parcelable.Creator<CardBinRangeMatchResult> {
            override fun createFromParcel(source: Parcel): CardBinRangeMatchResult = CardBinRangeMatchResult(source)

            override fun newArray(size: Int): Array<CardBinRangeMatchResult?> = arrayOfNulls(size)
        }
    }
}
