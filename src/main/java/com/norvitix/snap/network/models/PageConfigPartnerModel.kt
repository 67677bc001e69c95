/*
 * Pairs a partner name with optional page metadata, parcelling the name as a string and the
 * metadata as a nested Parcelable.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class PageConfigPartnerModel(
        val partner: String? = null,
        val metadata: PageConfigMetaDataModel? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readParcelable(PageConfigMetaDataModel::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(partner)
        // A null metadata value is written as null and comes back null.
        parcel.writeParcelable(metadata, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PageConfigPartnerModel> {
        override fun createFromParcel(parcel: Parcel): PageConfigPartnerModel {
            return PageConfigPartnerModel(parcel)
        }

        override fun newArray(size: Int): Array<PageConfigPartnerModel?> {
            return arrayOfNulls(size)
        }
    }
}
