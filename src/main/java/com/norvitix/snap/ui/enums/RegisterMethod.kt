/*
 * Registration methods with ids 1 to 14; name and id are plain constructor parameters, not
 * properties, so neither can be read back from a constant.
 */
package com.norvitix.snap.ui.enums

enum class RegisterMethod (name: String, id: Int) {
    Email("Email", 1),
    Phone("Phone", 2),
    Facebook("Facebook", 3),
    Google("Google", 4),
    TableBooking("TableBooking", 5),
    Job("Job", 6),
    TakeAway("TakeAway", 7),
    Dinein("Dinein", 8),
    Voucher("Voucher", 9),
    APHKMiniProgram("APHKMiniProgram", 10),
    Apple("Apple", 11),
    Huawei("Huawei", 12),
    Delivery("Delivery", 13),
    NorviTixPay("NorviTixPay", 14)
}
