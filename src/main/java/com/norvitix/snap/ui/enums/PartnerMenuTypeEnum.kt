/*
 * Partner menu types, each pairing an integer menu type with a hex colour string; bulletColorFor
 * looks up that colour from a bare integer.
 */
package com.norvitix.snap.ui.enums

enum class PartnerMenuTypeEnum (val menuType: Int, val bulletColor: String) {
    ALL_YOU_CAN_EAT(1, "#DF252A"),
    PARTY_PACK(2, "#00D3C2"),
    X_PERIENCE(3, "#79C3FF"),
    HUNGRY_HOME(4, "#BC64FF");

    companion object {
        fun bulletColorFor(type: Int): String {
            return when (type) {
                ALL_YOU_CAN_EAT.menuType -> ALL_YOU_CAN_EAT.bulletColor
                PARTY_PACK.menuType -> PARTY_PACK.bulletColor
                X_PERIENCE.menuType -> X_PERIENCE.bulletColor
                HUNGRY_HOME.menuType -> HUNGRY_HOME.bulletColor
                else -> {
                    // Unknown types, such as 0 or 5, get the ALL_YOU_CAN_EAT colour rather than an
                    // error.
                    ALL_YOU_CAN_EAT.bulletColor
                }
            }
        }
    }
}
