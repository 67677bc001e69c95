/*
 * Holds one source string in memory behind a class-level lock, along with an expiry instant on the
 * elapsed-realtime clock that getSource checks on every read. setSource records the value and its
 * expiry, then writes debug log lines whose fixed text comes from decode. decode builds characters
 * from the key tables that initKeys fills once, in the object's initializer. Reads and writes lock
 * the same class object, so a reader sees either the old value and expiry together or the new
 * pair.
 */
package com.norvitix.snap.network.store

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.sotwtm.util.Log

import kotlin.jvm.JvmStatic

import unnamed.StringDecodeCursor
import unnamed.StringDecoderHelpers


/**
 * Singleton store for source, kept in memory; expiry is checked on request.
 */
object SourceStore {
    // region static
    private var writeSlot = 0;
    private var shortKey: ShortArray? = null;
    private var toggleB = 1;
    private var initSeed = 1;
    private var byteKey: ByteArray? = null;
    private var toggleA = 0;
    private var keyIndex = 0;
    private var source: String? = null;
    /**
     * Starts at 0, and elapsedRealtime is already past 0, so getSource returns null until
     * setSource has stored a value.
     */
    private var expiryAtCpuClock = 0L
    private var keyOffset = 0;
    private var readKey = 0;

    /**
     * initKeys must fill the tables before any decode call; writeSlot then becomes (1 + 39) % 128
     * = 40.
     */
    init {
        initKeys()
        writeSlot = (initSeed + 39) % 128;
    }

    // endregion

    // region public methods
    /**
     * Set source
     * @param source String source in plain-text; ignored when null
     * @param expiryInMin optional; valid in minute, never expires when null
     */
    @JvmStatic
    fun setSource(
        source: String?,
        expiryInMin: Long?,
    ) {
        synchronized(SourceStore::class.java) {
            // A null source leaves both the stored value and its expiry untouched, so an earlier
            // value keeps its old deadline.
            if (source != null) {
                this.source = source;
                if (expiryInMin == null) {
                    // elapsedRealtime can never exceed Long.MAX_VALUE, so a value stored without a
                    // duration never expires.
                    expiryAtCpuClock = Long.MAX_VALUE;
                    val output = arrayOfNulls<Any>(1)
                    decode(
                        ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 8,
                        -1328109668 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                        (TextUtils.lastIndexOf("", '0', 0, 0) - 93).toShort(),
                        (40 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toByte(),
                        (ViewConfiguration.getTapTimeout() shr 16) - 1282999591,
                        output
                    )
                    // decode always puts a String in slot 0, which is what makes this cast hold.
                    val msg = (output[0] as String).intern()
                    Log.d("$msg$source");
                }
                else {
                    // Minutes become milliseconds on the boot-based clock, which keeps counting
                    // through deep sleep; for example, 5 minutes gives now + 300000.
                    expiryAtCpuClock = SystemClock.elapsedRealtime() + (expiryInMin * 60L * 1000);
                    val output = arrayOfNulls<Any>(1)
                    decode(
                        8 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        -1328109666 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                        (View.MeasureSpec.getMode(0) - 76).toShort(),
                        (-128 - TextUtils.indexOf("", "", 0, 0)).toByte(),
                        TextUtils.getOffsetBefore("", 0) - 1282999566,
                        output
                    )
                    val msg = (output[0] as String).intern()
                    val minVolume = AudioTrack.getMinVolume()
                    // Reduces the platform's minimum volume to its sign, -1, 0 or 1, which shifts
                    // the second decode argument.
                    val volumeSign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
                    val suffixOutput = arrayOfNulls<Any>(1)
                    decode(
                        -11 - KeyEvent.getModifierMetaStateMask().toByte(),
                        -1328109718 - volumeSign,
                        (View.combineMeasuredStates(0, 0) - 92).toShort(),
                        (-65 - TextUtils.indexOf("", '0', 0)).toByte(),
                        -1282999541 - SystemClock.uptimeMillis().compareTo(0L),
                        suffixOutput
                    )
                    // The logged line joins the first decoded text, the minute count, the second
                    // decoded text and the source itself.
                    Log.d("$msg$expiryInMin${(suffixOutput[0] as String).intern()}$source");
                }
            }
        }
    }

    /**
     * get source if not expired
     */
    @JvmStatic
    fun getSource(): String? {
        synchronized(SourceStore::class.java) {
            val cpuCycle = SystemClock.elapsedRealtime()
            // The comparison is strict, so a read at exactly the expiry instant still returns the
            // value; an empty string is reported as null, just like a missing one.
            return if (cpuCycle > expiryAtCpuClock || source.isNullOrEmpty()) null else source
        }
    }

    /**
     * Decodes an obfuscated string from the key tables and stores it in inputArray[0].
     */
    private fun decode(keyA: Int, keyB: Int, offset: Short, shiftA: Byte, shiftB: Int, inputArray: Array<Any?>) {
        val result = StringDecodeCursor()
        val stringBuilder = StringBuilder()
        // newKey is the number of characters to build; -1 sends it through the table lookup below,
        // and any value of 0 or less leaves the result empty.
        var newKey = StringDecoderHelpers.B(keyA, keyOffset)
        val check: Boolean
        if (newKey == -1) {
            toggleB = (toggleA + 31) % 128
            check = true
        } else {
            check = false
        }
        if (check) {
            var table = byteKey
            if (table != null) {
                toggleB = (toggleA + 49) % 128
                // Only whether the table is null decides the branch here; the element reads below
                // index byteKey itself.
                table = table.map { elem -> StringDecoderHelpers.z(elem) }.toByteArray()
            }
            newKey = if (table != null) {
                // The length is rebuilt from one table byte plus the masked keyOffset, then
                // truncated to a byte, so it falls in -128..127.
                val key = (keyOffset.toLong() xor 0x51816a367b6872c5).toInt()
                val keyDec: Byte = (byteKey!![StringDecoderHelpers.B(shiftB, readKey)].toLong() xor 0x51816a367b6872c5).toInt().toByte()
                (keyDec + key).toByte().toInt()
            } else {
                val key = (keyOffset.toLong() xor 0x51816a367b6872c5).toInt()
                val keyDec: Short = (shortKey!![shiftB + (readKey.toLong() xor 0x51816a367b6872c5).toInt()].toLong()
                        xor 0x51816a367b6872c5).toInt().toShort()
                (keyDec + key).toShort().toInt()
            }
        }
        if (newKey > 0) {
            // The walk starts high and moves downward, because each later read uses index-- on the
            // table.
            val start = shiftB + newKey - 2 + (readKey.toLong() xor 0x51816a367b6872c5).toInt()
            val adjust: Int
            if (check) {
                toggleA = (toggleB + 105) % 128
                adjust = 1
            } else {
                toggleA = (toggleB + 99) % 128
                adjust = 0
            }
            result.index = start + adjust
            (StringDecoderHelpers.F(result, keyB, keyIndex, stringBuilder) as StringBuilder).append(result.current)
            // previous holds the last character's code; each next character is previous plus a
            // masked table element, so every character depends on the whole chain before it.
            result.previous = result.current.code
            var table = byteKey
            if (table != null) {
                toggleA = (toggleB + 15) % 128
                val decoded = ByteArray(table.size)
                var index = 0
                while (index < table.size) {
                    decoded[index] = (table[index].toLong() xor 0x51816a367b6872c5).toInt().toByte()
                    index++
                    toggleA = (toggleB + 37) % 128
                }
                table = decoded
            }
            // initKeys assigns byteKey, so the byte path is the one taken here.
            val useBytes = table != null
            result.count = 1
            // count starts at 1 because the first character was already appended, so exactly
            // newKey characters are built.
            while (result.count < newKey) {
                if (useBytes) {
                    val elem = (byteKey!![result.index--].toLong() xor 0x51816a367b6872c5).toInt().toByte()
                    // The sum is truncated to a byte before the xor with shiftA, then added to the
                    // previous code and narrowed to a Char.
                    result.current = (result.previous + ((elem + offset).toByte().toInt() xor shiftA.toInt())).toChar()
                } else {
                    val dec = (shortKey!![result.index--].toLong() xor 0x51816a367b6872c5).toInt().toShort()
                    result.current = (result.previous + ((dec + offset).toShort().toInt() xor shiftA.toInt())).toChar()
                }
                stringBuilder.append(result.current)
                result.previous = result.current.code
                result.count++
            }
        }
        // Slot 0 is always written, possibly with an empty string, so callers can cast it without
        // a null check.
        inputArray[0] = stringBuilder.toString()
    }

    /**
     * Runs once from init, before decode can be called; these integers and the byte table feed
     * every decode call.
     */
    private fun initKeys() {
        readKey = 923891682;
        keyOffset = 2070442708;
        keyIndex = 876685939;
        byteKey = byteArrayOf(-23, -98, 77, -14, -10, 73, -9, 28, 55, -16, -4, -70, -22, -21, 92, 14, 33, 70, -32, 82, -8, 1, 39, 64, 93, -65, 28, 120, 31, 20, -56, 77, 14, 122, 16, 0, 1, 26, -44, 66, 11, 120, 12, 23, 13, -38, -67, 30, 27, 71, -13, 11, -28, 93, 44, -59, -59, -59);
    }
    // endregion
}
