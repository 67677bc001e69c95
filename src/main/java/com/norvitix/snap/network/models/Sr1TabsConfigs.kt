/*
 * Groups three optional TabConfigModel values and passes them through a Parcel, writing and
 * reading them in one fixed order.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class Sr1TabsConfigs(
    val sr1OfferTabConfig: TabConfigModel?,
    val sr1PhotoTabConfig: TabConfigModel?,
    val sr1NewsTabConfig: TabConfigModel?
) : Parcelable {
    /**
     * The order must match writeToParcel: offer, then photo, then news. TabConfigModel's class
     * loader lets each nested Parcelable be rebuilt. A value written as null reads back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(TabConfigModel::class.java.classLoader),
        parcel.readParcelable(TabConfigModel::class.java.classLoader),
        parcel.readParcelable(TabConfigModel::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(sr1OfferTabConfig, flags)
        parcel.writeParcelable(sr1PhotoTabConfig, flags)
        parcel.writeParcelable(sr1NewsTabConfig, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Sr1TabsConfigs> {
        override fun createFromParcel(parcel: Parcel): Sr1TabsConfigs {
            return Sr1TabsConfigs(parcel)
        }

        override fun newArray(size: Int): Array<Sr1TabsConfigs?> {
            return arrayOfNulls(size)
        }
    }
}
