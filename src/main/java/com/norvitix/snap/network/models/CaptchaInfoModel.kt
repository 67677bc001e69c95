/*
 * Sends an optional captcha URL through Android Parcels as a subclass of I499Model.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class CaptchaInfoModel(
    val captchaUrl: String?
) : I499Model() {
    constructor(parcel: Parcel) : this(parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Whatever I499Model.writeToParcel puts in the parcel comes first, with captchaUrl written
        // after it.
        super.writeToParcel(parcel, flags)
        parcel.writeString(captchaUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builds instances through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<CaptchaInfoModel> {
        override fun createFromParcel(parcel: Parcel): CaptchaInfoModel {
            return CaptchaInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<CaptchaInfoModel?> {
            return arrayOfNulls(size)
        }
    }

}
