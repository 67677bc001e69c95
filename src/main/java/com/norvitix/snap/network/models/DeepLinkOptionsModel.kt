/*
 * Holds three Boolean order-mode flags that default to true, so a missing JSON key in Gson parsing
 * reads as enabled. The model passes between Android components as a Parcelable, writing each flag
 * as an int, 1 for true and 0 for false, in a fixed order. compareTo gives a flag-by-flag
 * ordering.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DeepLinkOptionsModel(
    @SerializedName("takeAway")
    val isTakeAway: Boolean = true,
    @SerializedName("dineIn")
    val isDineIn: Boolean = true,
    @SerializedName("delivery")
    val isDelivery: Boolean = true
) : Parcelable, Comparable<DeepLinkOptionsModel?> {

    /**
     * Reads the flags in the order writeToParcel writes them, and any int other than 1 becomes
     * false.
     */
    constructor(source: Parcel) : this(
            1 == source.readInt(),
            1 == source.readInt(),
            1 == source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt((if (isTakeAway) 1 else 0))
        dest.writeInt((if (isDineIn) 1 else 0))
        dest.writeInt((if (isDelivery) 1 else 0))
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares takeAway, then delivery, then dineIn, and returns the first nonzero result, with
     * false ranking below true. For example, (true, dineIn, false) against (true, dineIn, true)
     * returns -1 at the delivery step.
     */
    override fun compareTo(other: DeepLinkOptionsModel?): Int {
        return if (other != null) {
            (isTakeAway.compareTo(other.isTakeAway)).takeIf { it != 0 }
                ?: (isDelivery.compareTo(other.isDelivery)).takeIf { it != 0 }
                ?: isDineIn.compareTo(other.isDineIn)
        } else {
            // Every non-null instance ranks above null.
            1
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeepLinkOptionsModel> = object : Parcelable.Creator<DeepLinkOptionsModel> {
            override fun createFromParcel(source: Parcel): DeepLinkOptionsModel {
                return DeepLinkOptionsModel(source)
            }

            override fun newArray(size: Int): Array<DeepLinkOptionsModel?> {
                return arrayOfNulls(size)
            }
        }
    }

}
