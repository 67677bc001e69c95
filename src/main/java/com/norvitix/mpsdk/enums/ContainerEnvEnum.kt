/*
 * Converts an int to a constant by ordinal, so 0 gives OR, 1 gives OJ, and any other value throws
 * IllegalArgumentException.
 */
package com.norvitix.mpsdk.enums

enum class ContainerEnvEnum {
    OR,
    OJ;

    companion object {
        fun fromInt(value: Int) = ContainerEnvEnum.values().firstOrNull { it.ordinal == value } ?: throw IllegalArgumentException("Value not found for ContainerEnvEnum")
    }
}
