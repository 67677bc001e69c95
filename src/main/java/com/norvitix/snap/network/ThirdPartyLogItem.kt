package com.norvitix.snap.network

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.norvitix.snap.network.models.PaymentGateway

/**
 * A Parcelable record of a payment gateway code, a business service name and a reference id. It
 * formats a multi-line log block from a payment deep link. The parcel constructor and
 * writeToParcel must keep the same field order. The idLabel property picks the name printed beside
 * refId.
 */
class ThirdPartyLogItem(
    val gateway: Int,
    val bizService: String?,
    val refId: String?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ThirdPartyLogItem> {
        const val TYPE_BOOKING_MENU = "BookingMenu"
        const val TYPE_OR_PAY = "OrPay"
        const val TYPE_VOUCHER = "Voucher"
        const val TYPE_TAKEAWAY = "Takeaway"
        const val TYPE_UNKNOWN = "unknown"


        override fun createFromParcel(parcel: Parcel): ThirdPartyLogItem {
            return ThirdPartyLogItem(parcel)
        }

        override fun newArray(size: Int): Array<ThirdPartyLogItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the int gateway, then bizService,
     * then refId. Changing one order without the other corrupts unparceled items.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Returns null when deepLinkUri is null. Otherwise each line is added only when its value is
     * non-empty, and TextUtils.isEmpty treats a null as empty.
     */
    fun getLog(deepLinkUri: Uri?): String? {

        return deepLinkUri?.let {
            // A gateway code that matches neither PaymentGateway value is labelled Unknown.
            val channel = when (gateway) {
                PaymentGateway.BoCPay.value() -> "BocPay"
                PaymentGateway.PayMe.value() -> "PayMe"
                else -> "Unknown"
            }

            val content = deepLinkUri.getQueryParameter("content")
            val signature = deepLinkUri.getQueryParameter("signature")
            val nonceStr = deepLinkUri.getQueryParameter("nonce_str")
            val timestamp = deepLinkUri.getQueryParameter("timestamp")

            var contentLog = "\n[$channel] {\n"

            if (!TextUtils.isEmpty(bizService))
                contentLog += "bizService = $bizService\n"

            if (!TextUtils.isEmpty(refId))
                contentLog += "$idLabel = $refId\n"

            if (!TextUtils.isEmpty(content))
                contentLog += "content = $content\n"

            if (!TextUtils.isEmpty(deepLinkUri.toString()))
                contentLog += "deeplinkPath = ${deepLinkUri.toString().replace("(.*?)://(.*?)/".toRegex(), "")}\n"

            if (!TextUtils.isEmpty(nonceStr))
                contentLog += "nonce_str = $nonceStr\n"

            if (!TextUtils.isEmpty(signature))
                contentLog += "signature = $signature\n"

            if (!TextUtils.isEmpty(timestamp))
                contentLog += "timestamp = $timestamp\n"

            contentLog += "}"


            contentLog
        }

    }

    /**
     * TYPE_UNKNOWN and any unmatched bizService, null included, both give "id".
     */
    @Suppress("SpellCheckingInspection")
    private val idLabel
        get() = when (bizService) {
            TYPE_BOOKING_MENU -> "bookingId"
            TYPE_OR_PAY -> "paymentTransactionId"
            TYPE_VOUCHER -> "internalRefId"
            TYPE_TAKEAWAY -> "orderSearchId"
            TYPE_UNKNOWN -> "id"
            else -> "id"
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(gateway)
        parcel.writeString(bizService)
        parcel.writeString(refId)
    }

    override fun describeContents(): Int {
        return 0
    }
}
