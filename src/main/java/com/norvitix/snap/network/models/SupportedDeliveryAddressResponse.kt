/*
 * Holds a page of supported delivery addresses with delivery remark and time text, and moves it
 * between Android components as a Parcel. The nested models are written with writeTypedList and
 * read back through their own CREATOR. Changing either class's parcel layout therefore affects
 * this one.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class SupportedDeliveryAddressResponse(
    val count: Int = 0,
    val results: List<SupportedDeliveryAddressModel> = emptyList(),
    val totalReturnCount: Int = 0,
    val deliveryRemark: String? = null,
    val deliveryTime: String? = null
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readInt(),
        source.createTypedArrayList(SupportedDeliveryAddressModel.CREATOR) ?: emptyList(),
        source.readInt(),
        source.readString(),
        source.readString()
    )

    /**
     * The write order here must match the read order in the secondary constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(count)
        writeTypedList(results)
        writeInt(totalReturnCount)
        writeString(deliveryRemark)
        writeString(deliveryTime)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SupportedDeliveryAddressResponse> =
            object : Parcelable.Creator<SupportedDeliveryAddressResponse> {
                override fun createFromParcel(source: Parcel): SupportedDeliveryAddressResponse =
                    SupportedDeliveryAddressResponse(source)

                override fun newArray(size: Int): Array<SupportedDeliveryAddressResponse?> =
                    arrayOfNulls(size)
            }
    }
}
