/*
 * Parcelable holder for a single cache timeout integer, which defaults to DEFAULT_API_CACHE_TIME
 * (5000) when none is given.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class APICacheConfig(
        val cacheTimeout: Int = DEFAULT_API_CACHE_TIME) : Parcelable {

    /**
     * Reads the one int written by writeToParcel; the two must stay in step if fields are added.
     */
    constructor(source: Parcel) : this(
            source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(cacheTimeout)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<APICacheConfig> = object : Parcelable.Creator<APICacheConfig> {
            override fun createFromParcel(source: Parcel): APICacheConfig = APICacheConfig(source)
            override fun newArray(size: Int): Array<APICacheConfig?> = arrayOfNulls(size)
        }
        const val DEFAULT_API_CACHE_TIME = 5000;
    }
}
