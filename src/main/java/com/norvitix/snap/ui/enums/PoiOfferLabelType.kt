/*
 * Eleven offer label types keyed by integer codes 0x01 to 0x0B, with a linear lookup from code
 * back to type.
 */
package com.norvitix.snap.ui.enums

enum class PoiOfferLabelType(val type: Int) {
    BookingOfferPercent(0x01),
    BookingOfferTMPoints(0x02),
    BookingOfferAmount(0x03),
    BookingOfferAsiaMilesPoints(0x04),
    BookingOfferSpecial(0x05),
    BookNow(0x06),
    CashVoucher(0x07),
    ExtraOfferPercent(0x08),
    ExtraOfferAmount(0x09),
    ScanToPay(0x0A),
    RiceDollar(0x0B);


    companion object {
        @JvmStatic
        fun fromType(type: Int): PoiOfferLabelType? {
            // Scans the constants in declaration order and returns the first match, so each code
            // must stay unique.
            for (item in PoiOfferLabelType.values()) {
                if (item.type == type) {
                    return item
                }
            }
            // Codes outside 0x01..0x0B, such as 0 or 12, give null rather than a default type.
            return null
        }

        @JvmStatic
        fun toFilterBizServiceType(type: Int) = fromType(type)
    }
}
