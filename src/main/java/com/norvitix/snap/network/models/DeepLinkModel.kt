/*
 * Holds the parameters of a deep link so that it can be sorted and passed between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel handle the fields one by
 * one in the same order, so adding or moving a field means changing both at the same position. If
 * they get out of step, later values are read into the wrong fields. compareTo orders models by a
 * fixed chain of fields, and the CREATOR companion lets Android rebuild instances from a Parcel.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class DeepLinkModel(

    var url : String? = null,

    var id: Int = 0,
    val regionId: Int = 0,
    val requestTypeId: Int = 0,
    val couponId: String? = null,
    val extraData: String? = null,
    val poiSr1Criteria: ArrayList<DeepLinkSearchTag>? = null,
    val shortenUrl: String? = null,
    val isMMS: Boolean = false,
    val lang: String? = null,
    val client: ClientModel? = null,
    val source: String? = null,
    val sourceExpireInMinute: Int? = null,
    val options: DeepLinkOptionsModel? = null,
    val tracking: String? = null,
    val nextDestination: String? = null,
    val paymentSessionId: String? = null,
    val totalPrice: Double? = null,
    val finalPrice: Double? = null,
    val linkedOrders: List<LinkedOrderModel>? = null,
    val checkUpcomingService: Boolean = false,
    val isStandalone: Boolean = false,
    val createSource: Int = 0,
    var extraDataModel: DeepLinkExtraDataModel? = null,
    val webPath: String? = null

): I499Model(), Comparable<DeepLinkModel?>, Parcelable {
    /**
     * Reads values in the order writeToParcel wrote them. Nullable Int and Double values use
     * readValue, which keeps a type tag, so null comes back as null; a true Boolean is any nonzero
     * byte.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(DeepLinkSearchTag.CREATOR),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readParcelable(ClientModel::class.java.classLoader),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readParcelable(DeepLinkOptionsModel::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.createTypedArrayList(LinkedOrderModel.CREATOR),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readParcelable(DeepLinkExtraDataModel::class.java.classLoader),
        parcel.readString()
    ) {

    }



    /**
     * Compares requestTypeId, then id, then options, then five strings, then checkUpcomingService,
     * and returns at the first difference. Fields such as url, regionId, couponId and the prices
     * are never checked, so two models that differ only there compare as 0. For example,
     * requestTypeId 2 against 5 gives a negative result whatever the ids are.
     */
    override fun compareTo(other: DeepLinkModel?): Int {
        if (other == null) {
            // A null other sorts before any model.
            return 1
        } else {
            if (this.requestTypeId.compareTo(other.requestTypeId) != 0) {
                return this.requestTypeId.compareTo(other.requestTypeId)
            } else if (this.id.compareTo(other.id) != 0) {
                return this.id.compareTo(other.id)
            } else if (this.options != null && this.options.compareTo(other.options) != 0) {
                return this.options.compareTo(other.options)
            } else if (this.options == null && other.options != null && other.options.compareTo(null) != 0) {
                return -other.options.compareTo(null)
            } else if ((this.extraData?:"").compareTo(other.extraData?:"") != 0) {
                return (this.extraData?:"").compareTo(other.extraData?:"")
            } else if((this.source?:"").compareTo(other.source?:"") != 0) {
                return (this.source?:"").compareTo(other.source?:"")
            } else if((this.tracking?:"").compareTo(other.tracking?:"")!= 0) {
                return (this.tracking?:"").compareTo(other.tracking?:"")
            } else if((this.nextDestination?:"").compareTo(other.nextDestination?:"")!= 0) {
                return (this.nextDestination?:"").compareTo(other.nextDestination?:"")
            } else if((this.paymentSessionId?:"").compareTo(other.paymentSessionId?:"") != 0) {
                return (this.paymentSessionId?:"").compareTo(other.paymentSessionId?:"")
            } else {
                // Boolean ordering puts false before true.
                return this.checkUpcomingService.compareTo(other.checkUpcomingService)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(id)
        parcel.writeInt(regionId)
        parcel.writeInt(requestTypeId)
        parcel.writeString(couponId)
        parcel.writeString(extraData)
        // writeTypedList marks a null list so that createTypedArrayList reads it back as null.
        parcel.writeTypedList(poiSr1Criteria)
        parcel.writeString(shortenUrl)
        parcel.writeByte(if (isMMS) 1 else 0)
        parcel.writeString(lang)
        parcel.writeParcelable(client, flags)
        parcel.writeString(source)
        // writeValue keeps a null Int as null, where writeInt could not.
        parcel.writeValue(sourceExpireInMinute)
        parcel.writeParcelable(options, flags)
        parcel.writeString(tracking)
        parcel.writeString(nextDestination)
        parcel.writeString(paymentSessionId)
        parcel.writeValue(totalPrice)
        parcel.writeValue(finalPrice)
        parcel.writeTypedList(linkedOrders)
        parcel.writeByte(if (checkUpcomingService) 1 else 0)
        parcel.writeByte(if (isStandalone) 1 else 0)
        parcel.writeInt(createSource)
        parcel.writeParcelable(extraDataModel, flags)
        parcel.writeString(webPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<DeepLinkModel> {
        override fun createFromParcel(parcel: Parcel): DeepLinkModel {
            return DeepLinkModel(parcel)
        }

        /**
         * The array starts with all elements null, and the caller fills it.
         */
        override fun newArray(size: Int): Array<DeepLinkModel?> {
            return arrayOfNulls(size)
        }
    }
}
