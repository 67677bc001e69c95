/*
 * Declares eleven two-letter code constants with no data or behavior.
 */
package com.norvitix.mpsdk.enums

enum class CountryEnum {
    HK,
    MO,
    CN,
    TW,
    ID,
    IN,
    SG,
    MY,
    PH,
    TH,
    JP
}
