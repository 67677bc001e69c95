/*
 * Seven service order types, each tied to a fixed integer id running from 0x01 to 0x07 in
 * declaration order.
 */
package com.norvitix.snap.ui.enums

enum class OrBizServiceType private constructor(val id: Int) {
    ServiceOrderTypeBooking(0x01),
    ServiceOrderTypeTakeAway(0x02),
    ServiceOrderTypeVoucher(0x03),
    ServiceOrderTypeDineIn(0x04),
    ServiceOrderTypeBookingMenu(0x05),
    ServiceOrderTypeDelivery(0x06),
    ServiceOrderTypeNorviTixPay(0x07)
}
