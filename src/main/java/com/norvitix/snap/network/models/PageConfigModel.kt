/*
 * Holds the list of partner page configs and parcels it as a typed list that is read back through
 * PageConfigPartnerModel's CREATOR.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class PageConfigModel(
        val partners: List<PageConfigPartnerModel>? = null
) : Parcelable {
    /**
     * A null list written by writeTypedList reads back as null, not empty.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(PageConfigPartnerModel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(partners)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PageConfigModel> {
        override fun createFromParcel(parcel: Parcel): PageConfigModel {
            return PageConfigModel(parcel)
        }

        override fun newArray(size: Int): Array<PageConfigModel?> {
            return arrayOfNulls(size)
        }
    }
}
