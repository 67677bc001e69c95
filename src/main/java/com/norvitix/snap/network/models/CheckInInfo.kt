/*
 * Parcelize generates the Parcel writing and reading for both properties.
 */
package com.norvitix.snap.network.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CheckInInfo(
    val qrCode: String? = null,
    val defaultExpand: Boolean = false
) : Parcelable
