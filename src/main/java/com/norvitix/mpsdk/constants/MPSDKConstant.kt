/*
 * Supplies the SDK's constants: two minimum app version numbers and a set of names, keys and date
 * format strings that are decoded once, when the object initializes, by one of three private
 * decoders. Each decoder reads the private state fields declared above the strings, and Kotlin
 * runs object initializers in declaration order. The client id depends on the SDK's container
 * environment and is appended to the redirect key. Each decoded string is interned.
 */
package com.norvitix.mpsdk.constants

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.norvitix.mpsdk.MPSDK
import com.norvitix.mpsdk.enums.ContainerEnvEnum
import unnamed.TableDecodeState
import unnamed.TeaDecodeState
import unnamed.XorDecodeState

object MPSDKConstant {
    /**
     * These are const vals, so their values are copied into callers at compile time, and changing
     * one means recompiling those callers.
     */
    const val OR_APP_MIN_VERSION_CONNECT = 4501L
    const val OR_APP_MIN_VERSION_FOOD_COURT = 4392L

    // Decoder state; declared first so it is set before the strings below are decoded.
    private var charArrayMode =
        true
    /**
     * decryptFromArrays checks this flag first, so while it is true the byte-array path runs and
     * charArrayMode is never consulted.
     */
    private var byteArrayMode =
        true
    /**
     * This is subtracted from every character looked up in charTable; for example, a table
     * character with code 150 yields code 71.
     */
    private var offsetKey =
        79
    /**
     * Indexed by a source value plus or minus the shift, so every computed index must fall inside
     * this table.
     */
    private var charTable: CharArray =
        charArrayOf()
    /**
     * Multiplied by the character position in Long arithmetic, so position 0 contributes nothing
     * to the XOR.
     */
    private var xorMultiplier =
        7115344270361367729L
    private var xorKeyChars: CharArray =
        charArrayOf()
    /**
     * The TEA-style rounds use these keys in pairs: C and D update the second block half, and A
     * and E update the first.
     */
    private var teaKeyA =
        '\u20aa'
    private var teaKeyC =
        '\u2dcc'
    private var teaKeyD =
        '\ua3ea'
    private var teaKeyE =
        '\ucdce'

    @JvmField
    val OR_APP_NAME: String = decryptFromArrays(null, null, (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 127, byteArrayOf()).intern()
    @JvmField
    val INITIAL_ROUTE_NAME: String = decryptFromArrays(null, null, (ViewConfiguration.getEdgeSlop() shr 16) + 127, byteArrayOf()).intern()
    @JvmField
    val INITIAL_PARAMS: String = decryptXor(ViewConfiguration.getKeyRepeatDelay() shr 16, (ViewConfiguration.getLongPressTimeout() shr 16).toChar(), Drawable.resolveOpacity(0, 0) + 13).intern()
    @JvmField
    val DATE_MONTH_DAY_DISPLAY_FORMAT_CN: String = decryptXor(ImageFormat.getBitsPerPixel(0) + 14, (View.combineMeasuredStates(0, 0) + 46814).toChar(), 4 - TextUtils.lastIndexOf("", '0')).intern()
    @JvmField
    val DATE_MONTH_DAY_DISPLAY_FORMAT: String = decryptXor(18 - (ViewConfiguration.getEdgeSlop() shr 16), (9667 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(), 4 - TextUtils.lastIndexOf("", '0', 0, 0)).intern()
    @JvmField
    val DATE_HOUR_DISPLAY_FORMAT: String = decryptXor(KeyEvent.normalizeMetaState(0) + 23, (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 25378).toChar(), TextUtils.lastIndexOf("", '0', 0, 0) + 6).intern()
    @JvmField
    val DATE_DEFAULT_DISPLAY_FORMAT: String = decryptFromArrays(null, null, 128 - SystemClock.uptimeMillis().compareTo(0L), byteArrayOf()).intern()
    @JvmField
    val CONTAINER_ENV_KEY: String = decryptXor(
        28 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
        ExpandableListView.getPackedPositionType(0L).toChar(),
        MotionEvent.axisFromString("") + 13
    ).intern()
    @JvmField
    val BUNDLE_ID_KEY: String = decryptFromArrays(null, null, TextUtils.lastIndexOf("", '0') + 128, byteArrayOf()).intern()
    @JvmField
    val API_RESPONSE_DATE_FORMAT_OLD: String = decryptXor(40 - (android.os.Process.myTid() shr 22), ExpandableListView.getPackedPositionGroup(0L).toChar(), 23 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).intern()
    @JvmField
    val API_RESPONSE_DATE_FORMAT: String = decryptFromArrays(null, null, ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 127, byteArrayOf()).intern()

    /**
     * Lazy on its own, but OR_REDIRECT_KEY reads it during object initialization, so in practice
     * it resolves as soon as MPSDKConstant is first touched.
     */
    val CLIENT_ID: String by lazy {
        resolveClientId()
    }

    /**
     * Reading CLIENT_ID here reads MPSDK.getInstance().containerEnv at initialization time, so
     * later changes to the environment are not reflected, and the concatenated result is not
     * interned.
     */
    val OR_REDIRECT_KEY: String = decryptXor(
        android.os.Process.getGidForName("") + 63,
        (12821 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
        android.os.Process.getGidForName("") + 10
    ).intern() + CLIENT_ID

    private fun resolveClientId(): String {
        val containerEnv = MPSDK.getInstance().containerEnv
        // Only the OJ environment gets the decoded id, and any other value returns the fixed
        // literal.
        if (containerEnv != ContainerEnvEnum.OJ) return "NorviTix_Android"
        return decryptTea(charArrayOf(), (ViewConfiguration.getJumpTapTimeout() shr 16) + 8).intern()
    }

    private fun decryptTea(encryptedChars: CharArray, length: Int): String {
        // Each decoder synchronizes on its own state lock, so the three decoders never block one
        // another.
        synchronized(TeaDecodeState.lock) {
            // The encrypted text is emptied in this tree: nothing to decode.
            if (encryptedChars.isEmpty()) return ""
            val result = CharArray(encryptedChars.size)
            var index = 0
            while (index < encryptedChars.size) {
                val block = charArrayOf(encryptedChars[index], encryptedChars[index + 1])
                // The sum starts at 58224 and drops by 40503 on each of 16 rounds, working in Int
                // arithmetic, and toChar keeps only the low 16 bits.
                var sum = 58224
                for (round in 0 until 16) {
                    // The second half is undone first using the first half, and then the first
                    // half is undone using the updated second half.
                    block[1] = (block[1].code
                            - ((block[0].code + sum) xor ((block[0].code shl 4) + teaKeyC.code) xor ((block[0].code ushr 5) + teaKeyD.code))).toChar()
                    block[0] = (block[0].code
                            - ((block[1].code + sum) xor ((block[1].code shl 4) + teaKeyA.code) xor ((block[1].code ushr 5) + teaKeyE.code))).toChar()
                    sum -= 40503
                }
                result[index] = block[0]
                result[index + 1] = block[1]
                index += 2
            }
            // The length argument trims the decoded block output, so it must not exceed the number
            // of decoded characters.
            return String(result, 0, length)
        }
    }

    // Reads the source backwards through the table: byte input adds the shift, char and int input subtract it.
    private fun decryptFromArrays(
        src1: CharArray?,
        src2: IntArray?,
        shift: Int,
        src4: ByteArray?
    ): String {
        synchronized(TableDecodeState.lock) {
            val table = charTable
            val xorKey = offsetKey
            return if (byteArrayMode) {
                val encryptedLength = src4!!.size
                val result = CharArray(encryptedLength)
                for (i in 0 until encryptedLength) {
                    // Reads the source from its end: with size 3, i=0 reads src4[2]. Because bytes
                    // are signed, the shift moves the value into range; for example, -5 + 127 =
                    // 122.
                    result[i] = (table[src4[encryptedLength - 1 - i] + shift].code - xorKey).toChar()
                }
                String(result)
            } else if (charArrayMode) {
                val encryptedLength = src1!!.size
                val result = CharArray(encryptedLength)
                for (i in 0 until encryptedLength) {
                    // On the char and int paths, the shift is subtracted from the source value
                    // instead of added.
                    result[i] = (table[src1[encryptedLength - 1 - i].code - shift].code - xorKey).toChar()
                }
                String(result)
            } else {
                val encryptedLength = src2!!.size
                val result = CharArray(encryptedLength)
                for (i in 0 until encryptedLength) {
                    result[i] = (table[src2[encryptedLength - 1 - i] - shift].code - xorKey).toChar()
                }
                String(result)
            }
        }
    }

    private fun decryptXor(offset: Int, key: Char, length: Int): String {
        synchronized(XorDecodeState.lock) {
            // The key table is emptied in this tree: nothing to decode.
            if (xorKeyChars.isEmpty()) return ""
            val result = CharArray(length)
            var i = 0
            while (i < length) {
                // The XOR runs in Long arithmetic, then toInt().toChar() keeps the low 16 bits. At
                // i=0 the result is just xorKeyChars[offset] XOR key, and offset + length must
                // stay within xorKeyChars.
                result[i] = (xorKeyChars[offset + i].code.toLong() xor (i.toLong() * xorMultiplier) xor key.code.toLong()).toInt().toChar()
                i++
            }
            return String(result)
        }
    }
}
