/*
 * Defines order kinds, each with a numeric code, for Gson to read and write. During enum setup
 * every constant registers itself in the top-level ORDER_TYPE_MAP, so fromCode is a map lookup,
 * and a repeated code fails when the enum is first loaded. toCode maps a name or numeric string
 * straight to a code without building an enum value. One of its labels is built at call time by
 * decode, which reads shared counters under a common lock.
 */
package com.norvitix.snap.network.models

import android.util.TypedValue

import com.google.gson.annotations.SerializedName

import java.util.HashMap

import unnamed.StringDecoderState

/**
 * Model class [OrderType]
 */
enum class OrderType(val code: Int) {
    /**
     * Gson writes the value ("1") and also accepts the alternate when reading, so both "1" and
     * "Booking" parse to this constant.
     */
    @SerializedName(value = "1", alternate = [ "Booking" ]) Booking(1),
    @SerializedName(value = "2", alternate = [ "TakeAway" ])TakeAway(2),
    @SerializedName(value = "3", alternate = [ "Voucher" ])Voucher(3),
    @SerializedName(value = "4", alternate = [ "DineIn" ])DineIn(4),
    /**
     * The alternate here is "BookingMenu", not the constant's own name, matching the label that
     * toCode accepts.
     */
    @SerializedName(value = "5", alternate = [ "BookingMenu" ])BookingWithMenu(5),
    @SerializedName(value = "6", alternate = [ "Delivery" ])Delivery(6);

    init {
        // put returns the earlier entry for this code, so a non-null result means two constants
        // share a code and enum initialization fails.
        ORDER_TYPE_MAP.put(code, this)?.let { throw IllegalArgumentException("Repeated code: $code - $this") }
    }

    companion object {
        /**
         * These flags pick the key array decode reads; with useByteKeys set, only the byte branch
         * runs.
         */
        private var useByteKeys = true
        private var stringShift = 178
        private var useCharKeys = true
        private var stringTable = charArrayOf('\u00e4')

        /**
         * Returns null for any code no constant holds, such as 0 or 7.
         */
        @JvmStatic
        fun fromCode(code: Int): OrderType? = ORDER_TYPE_MAP[code]

        @JvmStatic
        fun toCode(name: String): Int? {
            // Matching is exact and case-sensitive; anything unlisted gives null. For the second
            // TakeAway label, the sign of complexToFraction(0, 0f, 0f) (-1, 0 or 1) is subtracted
            // from 127 to form the decode offset.
            return when (name) {
                "Booking", "1" -> 1
                "TakeAway", decode(null, 127 - TypedValue.complexToFraction(0, 0.0f, 0.0f).let { fraction ->
                    if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
                }, null, byteArrayOf(-127)).intern() -> 2
                "Voucher", "3" -> 3
                "DineIn", "4" -> 4
                "BookingMenu", "5" -> 5
                "Delivery", "6" -> 6
                else -> null
            }
        }

        // Decodes an encoded string: keys are read back to front, offset, looked up in the table and shifted down
        private fun decode(ints: IntArray?, offset: Int, chars: CharArray?, bytes: ByteArray?): String {
            // The lock is needed because length and index live in StringDecoderState and are
            // shared between calls.
            synchronized(StringDecoderState.lock) {
                val table = stringTable
                val shift = stringShift
                if (useByteKeys) {
                    // bytes!! throws if the caller passed no byte array while this branch is
                    // active.
                    StringDecoderState.length = bytes!!.size
                    val result = CharArray(StringDecoderState.length)
                    StringDecoderState.index = 0
                    while (StringDecoderState.index < StringDecoderState.length) {
                        // Keys are read last to first; each signed byte plus offset indexes the
                        // table, so an index out of range throws.
                        result[StringDecoderState.index] =
                                (table[bytes[StringDecoderState.length - 1 - StringDecoderState.index] + offset].code - shift).toChar()
                        StringDecoderState.index++
                    }
                    return String(result)
                }
                if (useCharKeys) {
                    StringDecoderState.length = chars!!.size
                    val result = CharArray(StringDecoderState.length)
                    StringDecoderState.index = 0
                    while (StringDecoderState.index < StringDecoderState.length) {
                        result[StringDecoderState.index] =
                                (table[chars[StringDecoderState.length - 1 - StringDecoderState.index].code - offset].code - shift).toChar()
                        StringDecoderState.index++
                    }
                    return String(result)
                }
                // Reached only when both flags are false, and then it needs a non-null ints array.
                StringDecoderState.length = ints!!.size
                val result = CharArray(StringDecoderState.length)
                StringDecoderState.index = 0
                while (StringDecoderState.index < StringDecoderState.length) {
                    result[StringDecoderState.index] =
                            (table[ints[StringDecoderState.length - 1 - StringDecoderState.index] - offset].code - shift).toChar()
                    StringDecoderState.index++
                }
                return String(result)
            }
        }
    }
}

/**
 * Filled only by OrderType's init block, keyed by code.
 */
internal val ORDER_TYPE_MAP = HashMap<Int, OrderType>()
