/*
 * Wraps an optional explore-enabled model so that feature configs can be parceled; the nested
 * model is written as a parcelable, or as null when absent, and is restored using that model's
 * class loader.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class FeatureConfigsConfig(val isExploreEnabled: ExploreEnabledModel? = null): Parcelable {

    constructor(source: Parcel) : this(
            source.readParcelable<ExploreEnabledModel>(ExploreEnabledModel::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(isExploreEnabled, 0)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * Exposes CREATOR as a static field, which Android's Parcel looks up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FeatureConfigsConfig> = object : Parcelable.Creator<FeatureConfigsConfig> {
            override fun createFromParcel(source: Parcel): FeatureConfigsConfig = FeatureConfigsConfig(source)

            override fun newArray(size: Int): Array<FeatureConfigsConfig?> = arrayOfNulls(size)
        }
    }
}
