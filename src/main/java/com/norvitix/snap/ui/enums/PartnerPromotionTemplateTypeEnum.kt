/*
 * Two promotion template types, mapped to integer values 3 and 4.
 */
package com.norvitix.snap.ui.enums

enum class PartnerPromotionTemplateTypeEnum(val value: Int) {
    DBS(3),
    AIA(4)
}
