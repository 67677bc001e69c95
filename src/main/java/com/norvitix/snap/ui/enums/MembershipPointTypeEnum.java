/*
 * Names the membership point types as plain constants, with no attached codes.
 */
package com.norvitix.snap.ui.enums;

public enum MembershipPointTypeEnum {
    RICE_DOLLAR,
    ASIA_MILES,
    HSB_CASH_DOLLAR,
    FOOD_STORY,
    LUBUDS,
    LEE_GARDEN,
    OR_POINT,
    AIA
}
