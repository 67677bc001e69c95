/*
 * Same fields as SeatZoneModel, but held as plain immutable values without parcel support.
 */
package com.norvitix.snap.network.models

data class SeatZoneUIModel(
    val id: String? = null,
    val name: String? = null,
    val isAvailable: Boolean = true,
    val isSelected: Boolean = false
)
