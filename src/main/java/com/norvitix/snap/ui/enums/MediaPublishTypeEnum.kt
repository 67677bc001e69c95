/*
 * Three publish types with integer codes 1 to 3; fromValue maps a code back to its type.
 */
package com.norvitix.snap.ui.enums

enum class MediaPublishTypeEnum private constructor(val value: Int) {
    Restaurant(1),
    HomeCooking(2),
    Other(3);

    companion object {
        fun fromValue(value: Int): MediaPublishTypeEnum {
            return when(value) {
                2 -> {
                    return HomeCooking
                }
                3 -> {
                    return Other
                }
                else -> {
                    // Any code other than 2 or 3 falls back to Restaurant, including 1, 0 and
                    // negative codes.
                    return Restaurant
                }
            }
        }
    }
}
