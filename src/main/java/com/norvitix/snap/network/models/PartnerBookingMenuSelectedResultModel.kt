/*
 * Data class holding a booking selection: date, time, adult and child counts, totals and a menu
 * list. Every field has a default, so any of them may be omitted.
 */
package com.norvitix.snap.network.models

import java.util.ArrayList

data class PartnerBookingMenuSelectedResultModel(
    val date: String? = null,
    val time: String? = null,
    val adult: Int = 0,
    val child: Int = 0,
    var partner: String? = null,
    var r: String? = null,
    val ccy: String? = null,
    val paynow: Int? = null,
    val totalprice: Double = 0.0,
    val totalpricehk: Double = 0.0,
    var menus: ArrayList<PartnerBookingMenuModel> = ArrayList()
)
