/*
 * Maps numeric card type codes to enum constants, and card types to payment gateways. Each
 * constant adds itself to CODE_MAP as it is created, so code lookups work once the enum is loaded.
 */
package com.norvitix.snap.network.models

import com.sotwtm.util.Log
import java.util.HashMap

private val CODE_MAP = HashMap<Int, PaymentCardType>()

enum class PaymentCardType(val id: Int, val googlePayName: String? = null) {
    /**
     * Don't use ordinal(), always specify the card type explicitly
     */
    Visa(1, "VISA"),
    Mastercard(2, "MASTERCARD"),
    UnionPay(3),
    AmericanExpress(4, "AMEX"),
    JCB(5, "JCB"),
    Null(0);

    init {
        // put returns the previous entry, so a second constant with the same id is logged and then
        // replaces the first in the map.
        if (CODE_MAP.put(id, this) != null) {
            Log.wtf("Duplicated card type: $id - $name")
        }
    }

    fun toPaymentGateway(): PaymentGateway? {
        return when (this) {
            Visa,
            Mastercard -> {
                PaymentGateway.MPGS
            }
            AmericanExpress -> {
                PaymentGateway.Amex
            }
            UnionPay -> {
                PaymentGateway.UnionPay
            }
            else -> {
                // JCB and Null have no gateway.
                null
            }
        }
    }

    companion object {
        @JvmStatic
        fun fromCode(code: Int?): PaymentCardType {
            // Unknown or null codes fall back to Null; for example, fromCode(7) gives Null.
            return CODE_MAP[code] ?: Null
        }

        @JvmStatic
        fun fromString(id: String?): PaymentCardType {
            // A null id gives Null, but a non-numeric string makes toInt throw
            // NumberFormatException.
            return CODE_MAP[id?.toInt()] ?: Null
        }
    }
}
