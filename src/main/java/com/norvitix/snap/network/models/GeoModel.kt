/*
 * Holds a latitude and longitude pair and parcels the two doubles in that order.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class GeoModel (val latitude : Double, val longitude : Double ): Parcelable {

    constructor(source: Parcel) : this (
            source.readDouble(),
            source.readDouble()
    )

    /**
     * Joins the two values with a comma, so GeoModel(12.5, -3.0) gives "12.5,-3.0".
     */
    override fun toString() : String {
        return "$latitude,$longitude"
    }

    /**
     * This write order must match the read order in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeoModel> = object : Parcelable.Creator<GeoModel> {
            override fun createFromParcel(source: Parcel): GeoModel = GeoModel(source)
            override fun newArray(size: Int): Array<GeoModel?> = arrayOfNulls(size)
        }
    }
}
