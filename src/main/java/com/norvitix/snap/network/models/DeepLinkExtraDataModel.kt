/*
 * Holds five link values, parcels them in declaration order, and renders them as an
 * ampersand-joined key=value string.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

class DeepLinkExtraDataModel(
    val poiId: Int? = null,
    val mediaId: String? = null,
    val query: String?,
    val corpJobId: Int = 0,
    val corpJobInvitationId: Int = 0
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue keeps a missing poiId as null; the two job ids are plain ints whose absence
        // shows as the default 0.
        parcel.writeValue(poiId)
        parcel.writeString(mediaId)
        parcel.writeString(query)
        parcel.writeInt(corpJobId)
        parcel.writeInt(corpJobInvitationId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeepLinkExtraDataModel> {
        override fun createFromParcel(parcel: Parcel): DeepLinkExtraDataModel {
            return DeepLinkExtraDataModel(parcel)
        }

        override fun newArray(size: Int): Array<DeepLinkExtraDataModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Values are inserted unencoded and nulls print as the word null; poiId 3, query "a" and the
     * other values left out give poiId=3&mediaId=null&query=a&corpJobId=0&corpJobInvitationId=0.
     */
    override fun toString(): String {
        return "poiId=${poiId}&mediaId=${mediaId}&query=${query}&" +
                "corpJobId=${corpJobId}&corpJobInvitationId=${corpJobInvitationId}"
    }
}
