/*
 * Base class for Parcelable models that share extra info, a message and a reason code, with one
 * parcel layout for all three.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable
import com.norvitix.snap.network.models.APIControlledModel.AdditionalInfoModel

abstract class I499Model : Parcelable{
    var additionalInfo: AdditionalInfoModel? = null
    var message : String? = null
    /**
     * Defaults to 0 and is written as a plain int, so it is never null.
     */
    var reasonCode : Int = 0
    /**
     * Subclasses should call this from their Parcel constructor, because it reads the fields in
     * the order writeToParcel writes them.
     */
    fun readParcelable(parcel: Parcel) {
        additionalInfo = parcel.readParcelable(AdditionalInfoModel::class.java.classLoader)
        message = parcel.readString()
        reasonCode = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(additionalInfo, flags)
        parcel.writeString(message)
        parcel.writeInt(reasonCode)
    }

    override fun describeContents(): Int {
        return 0
    }
}
