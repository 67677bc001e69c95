/*
 * Holds a required numeric id, an optional name and icon URL, and a selection flag.
 */
package com.norvitix.snap.network.models

data class SpecialOccasionUIModel(
    val id: Int,
    val name: String? = null,
    val iconUrl: String? = null,
    val isSelected: Boolean = false
)
