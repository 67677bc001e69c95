/*
 * Lists payment gateways with fixed numeric codes, which Gson reads from JSON and callers look up
 * by code. Each constant registers itself in CODE_MAP during enum initialization, and both
 * fromCode overloads read from that map. The companion set lists four gateways, and
 * isSupportedPayByUrl is true only for those.
 */
package com.norvitix.snap.network.models

import com.google.gson.annotations.SerializedName
import com.sotwtm.util.Log
import java.util.HashMap

private val CODE_MAP = HashMap<Int, PaymentGateway>()

enum class PaymentGateway constructor(public val code: Int) {
    // Gson writes the value string, for example "13" for Amex. When reading, it also accepts each
    // alternate, so "AMEX", "Amex" and "13" all give Amex. The codes skip 16 to 18, 20 and 23.
    @SerializedName(value = "1", alternate = ["PayPal"])
    PayPal(1),
    @SerializedName(value = "2", alternate = ["Alipay"])
    Alipay(2),
    @SerializedName(value = "3", alternate = ["Virtual"])
    Virtual(3),
    @SerializedName(value = "4", alternate = ["WeChat"])
    WeChat(4),
    @SerializedName(value = "5", alternate = ["CreditCard"])
    CreditCard(5),
    @SerializedName(value = "6", alternate = ["ePay"])
    ePay(6),
    @SerializedName(value = "7", alternate = ["MPGS"])
    MPGS(7),
    @SerializedName(value = "8", alternate = ["JETCO"])
    JETCO(8),
    @SerializedName(value = "9", alternate = ["Offline"])
    Offline(9),
    @SerializedName(value = "10", alternate = ["Octopus"])
    Octopus(10),
    @SerializedName(value = "11", alternate = ["JETCO10"])
    JETCO10(11),
    @SerializedName(value = "12", alternate = ["JETCO11"])
    JETCO11(12),
    @SerializedName(value = "13", alternate = ["AMEX", "Amex"])
    Amex(13),
    @SerializedName(value = "14", alternate = ["ApplePay", "ApplePay"])
    ApplePay(14),
    @SerializedName(value = "15", alternate = ["GooglePay", "GooglePay"])
    GooglePay(15),
    @SerializedName(value = "19", alternate = ["BOCPay", "BoCPay"])
    BoCPay(19),
    @SerializedName(value = "21", alternate = ["PayMe"])
    PayMe(21),
    @SerializedName(value = "22", alternate = ["UnionPay", "UnionPay"])
    UnionPay(22),
    @SerializedName(value = "24", alternate = ["UnionPayApp", "UnionPay App"])
    UnionPayApp(24),
    @SerializedName(value = "25", alternate = ["OctopusApp", "Octopus App"])
    OctopusApp(25);

    init {
        // A repeated code is logged, and the later constant overwrites the earlier one in
        // CODE_MAP.
        if (CODE_MAP.put(code, this) != null) {
            Log.wtf("Duplicated payment gateway code: $code - $name")
        }
    }

    companion object {
        @JvmStatic
        val CHECK_INSTALLED_PAYMENT_GATEWAY_APP = setOf(
                BoCPay,
                PayMe,
                UnionPayApp,
                OctopusApp
        )

        @JvmStatic
        fun fromCode(code: Int): PaymentGateway {
            // Any code not in the map yields MPGS. For example, fromCode(16) returns MPGS, while
            // fromCode(19) returns BoCPay.
            return fromCode(code, MPGS) ?: MPGS
        }

        @JvmStatic
        fun fromCode(
                code: Int,
                defaultValue: PaymentGateway?): PaymentGateway? {
            // Returns defaultValue, which may be null, when the code is not registered.
            return CODE_MAP.get(code) ?: defaultValue
        }
    }

    fun value(): Int {
        return code
    }

    // True only for BoCPay, PayMe, UnionPayApp and OctopusApp.
    val isSupportedPayByUrl: Boolean
        get() = PaymentGateway.CHECK_INSTALLED_PAYMENT_GATEWAY_APP.contains(this)

}
