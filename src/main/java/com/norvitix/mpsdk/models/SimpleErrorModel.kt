/*
 * Immutable error of a reason code and an optional message that can be written to and rebuilt from
 * an Android Parcel.
 */
package com.norvitix.mpsdk.models

import android.os.Parcel
import android.os.Parcelable

data class SimpleErrorModel(val reasonCode: Int, val message: String?) : Parcelable {

    constructor(source: Parcel) : this(
        reasonCode = source.readInt(),
        message = source.readString()
    )

    /**
     * The int goes first, then the string, the same order the Parcel constructor reads them;
     * changing one side alone scrambles the fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(reasonCode)
        writeString(message)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleErrorModel> = object : Parcelable.Creator<SimpleErrorModel> {
            override fun createFromParcel(source: Parcel): SimpleErrorModel = SimpleErrorModel(source)
            override fun newArray(size: Int): Array<SimpleErrorModel?> = arrayOfNulls(size)
        }
    }
}
