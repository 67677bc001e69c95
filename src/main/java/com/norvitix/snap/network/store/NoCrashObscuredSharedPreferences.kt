/*
 * Forwards every SharedPreferences call to the wrapped instance through Kotlin delegation and
 * overrides the read methods, edit() and listener registration. The read and listener overrides
 * catch any Throwable from the delegate, log it, and give back the caller's default, false, an
 * empty map or nothing. Each override first moves one of two shared counters in the companion
 * object, keeping it in 0..127 and sometimes branching on its parity, then moves the other one.
 * Log messages are built at run time by two private decoders that turn stored char arrays into
 * text, sometimes with the key spliced in. All state sits in the companion object, so every
 * instance shares the same counters and keys.
 */
package com.norvitix.snap.network.store

import android.content.SharedPreferences
import android.text.TextUtils
import android.view.View

import com.cpiz.android.bubbleview.R
import com.google.android.gms.internal.consent_sdk.zzw
import com.google.android.gms.internal.location.zzap
import com.google.android.gms.location.GeofencingRequest
import com.sotwtm.util.Log

import unnamed.PairDecodeCursor
import unnamed.SliceDecodeCursor

import vpadn.p0

/**
 * Wraps [SharedPreferences] so that read and listener calls never crash: failures are logged
 * and the default value is returned instead.
 */
class NoCrashObscuredSharedPreferences(private val delegate: SharedPreferences) :
    SharedPreferences by delegate {

    /**
     * On a throw this returns false without rethrowing, logging a decoded prefix, the key and a
     * decoded suffix. With counterB at its start value of 1, step is 68 and counterA becomes 68.
     */
    override fun contains(key: String?): Boolean {
        val i = 2 % 2
        val step = counterB + 67
        counterA = step % 128
        val parity = step % 2
        val contains: Boolean
        try {
            contains = delegate.contains(key)
        } catch (e: Throwable) {
            val builder = StringBuilder(decode(intArrayOf(), byteArrayOf(), false).intern()).append(key)
            val length = 7 - View.resolveSizeAndState(0, 0, 0)
            Log.e(builder.append(decodeChars(charArrayOf(), length).intern()).toString(), e)
            return false
        }
        // Each override reads one counter and writes the other, so skipping this update would
        // change the branches that later calls take.
        val next = counterA + 19
        counterB = next % 128
        val nextParity = next % 2
        return contains
    }

    /**
     * Unlike the readers, edit() has no try block, so a failure in delegate.edit() reaches the
     * caller. Both branches hand back the delegate's own editor, so writes go straight to the
     * wrapped preferences and are not wrapped here.
     */
    override fun edit(): SharedPreferences.Editor {
        val i = 2 % 2
        val step = counterA + 75
        counterB = step % 128
        val editor: SharedPreferences.Editor
        if (step % 2 == 0) {
            editor = delegate.edit()
            val crash = 29 / 0
        } else {
            editor = delegate.edit()
        }
        val next = counterB + 39
        counterA = next % 128
        if (next % 2 != 0) {
            val crash = 23 / 0
        }
        return editor
    }

    override fun getAll(): Map<String, *> {
        val i = 2 % 2
        // If the delegate throws, an empty map takes the place of its entries, and the log message
        // is decoded with reversal turned on.
        val all: Map<String, *> =
            try {
                val loaded: Map<String, *> = delegate.all
                val step = counterB + 31
                counterA = step % 128
                val parity = step % 2
                loaded
            } catch (e: Throwable) {
                Log.e(decode(intArrayOf(), byteArrayOf(), true).intern(), e)
                emptyMap<String, Any?>()
            }
        val next = counterA + 17
        counterB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return all
    }

    override fun getString(key: String?, defaultValue: String?): String? {
        val i = 2 % 2
        val step = counterA + 81
        counterB = step % 128
        val parity = step % 2
        // count starts as the default, so a throwing delegate leaves that value to be returned;
        // the catch only logs and falls through.
        var count = defaultValue
        try {
            count = delegate.getString(key, defaultValue)
        } catch (th: Throwable) {
            Log.e(decode(intArrayOf(), byteArrayOf(), true).intern(), th)
        }
        val next = counterA + 49
        counterB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return count
    }

    override fun getStringSet(key: String?, defaultValue: MutableSet<String>?): MutableSet<String>? {
        val i = 2 % 2
        val step = counterB + 7
        counterA = step % 128
        val parity = step % 2
        // Only the even-parity branch stores the delegate's set in count, and a throw leaves count
        // at defaultValue.
        var count = defaultValue
        run block@{
            try {
                if (parity == 0) {
                    count = delegate.getStringSet(key, defaultValue)
                    return@block
                }
                delegate.getStringSet(key, defaultValue)
            } catch (th: Throwable) {
                val length = TextUtils.indexOf("", "", 0, 0) + 41
                Log.e(decodeChars(charArrayOf(), length).intern(), th)
                return@block
            }
            throw NullPointerException()
        }
        val next = counterA + 19
        counterB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return count
    }

    override fun getInt(key: String?, defaultValue: Int): Int {
        val i = 2 % 2
        val step = counterA + 1
        counterB = step % 128
        val parity = step % 2
        // Both parity branches make the same read. On a throw the catch returns defaultValue
        // directly and logs the key between two decoded fragments.
        var count = defaultValue
        run block@{
            try {
                if (parity != 0) {
                    count = delegate.getInt(key, defaultValue)
                    return@block
                }
                count = delegate.getInt(key, defaultValue)
            } catch (th: Throwable) {
                val builder = StringBuilder(decode(intArrayOf(), byteArrayOf(), true).intern()).append(key)
                Log.e(builder.append(decode(intArrayOf(), byteArrayOf(), false).intern()).toString(), th)
                return defaultValue
            }
            val crash = 37 / 0
        }
        val next = counterA + 45
        counterB = next % 128
        val nextParity = next % 2
        return count
    }

    override fun getLong(key: String?, defaultValue: Long): Long {
        val i = 2 % 2
        val step = counterB + 35
        counterA = step % 128
        val parity = step % 2
        // As in getString, the catch only logs, so a throw leaves count at defaultValue.
        var count = defaultValue
        try {
            count = delegate.getLong(key, defaultValue)
        } catch (th: Throwable) {
            Log.e(decode(intArrayOf(), byteArrayOf(), false).intern(), th)
        }
        val next = counterB + 117
        counterA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return count
    }

    override fun getFloat(key: String?, defaultValue: Float): Float {
        val i = 2 % 2
        val step = counterB + 61
        counterA = step % 128
        val parity = step % 2
        val count: Float
        try {
            // Even parity returns the delegate's value from inside the try, so a throw in that
            // read still lands in the catch and gives defaultValue.
            if (parity == 0) {
                return delegate.getFloat(key, defaultValue)
            }
            count = delegate.getFloat(key, defaultValue)
        } catch (th: Throwable) {
            // This is the only call that passes null flags, so decode skips its chaining stage for
            // this message.
            Log.e(decode(intArrayOf(), null, true).intern(), th)
            return defaultValue
        }
        val crash = 80 / 0
        return count
    }

    override fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        val i = 2 % 2
        val step = counterA + 59
        counterB = step % 128
        val parity = step % 2
        var count = defaultValue
        try {
            count = delegate.getBoolean(key, defaultValue)
        } catch (th: Throwable) {
            val length = TextUtils.indexOf("", '0', 0) + 13
            // The log message is a decodeChars prefix, then the key, then a decode suffix.
            val builder = StringBuilder(decodeChars(charArrayOf(), length).intern()).append(key)
            Log.e(builder.append(decode(intArrayOf(), byteArrayOf(), false).intern()).toString(), th)
        }
        val next = counterA + 13
        counterB = next % 128
        if (next % 2 == 0) {
            val crash = 77 / 0
        }
        return count
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        val i = 2 % 2
        val step = counterB + 25
        counterA = step % 128
        val parity = step % 2
        try {
            delegate.registerOnSharedPreferenceChangeListener(listener)
        } catch (th: Throwable) {
            val flags = byteArrayOf(
                1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 0, 0,
                0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0
            )
            // The catch returns before counterB is moved, so a failed registration leaves the
            // counter pair unchanged.
            Log.e(decode(intArrayOf(), flags, false).intern(), th)
            return
        }
        val next = counterA + 51
        counterB = next % 128
        val nextParity = next % 2
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        val i = 2 % 2
        val step = counterB + 17
        counterA = step % 128
        val parity = step % 2
        try {
            delegate.unregisterOnSharedPreferenceChangeListener(listener)
        } catch (th: Throwable) {
            val flags = byteArrayOf(
                0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 1, 0, 1, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 0, 1, 1, 0,
                1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1
            )
            // This catch does not return, so unlike registration, counterB moves on both the
            // success path and the failure path.
            Log.e(decode(intArrayOf(), flags, true).intern(), th)
        }
        val next = counterA + 7
        counterB = next % 128
        val nextParity = next % 2
    }

    companion object {

        // Rolling counters used by the obscured call paths and the string decoders.
        private var decodeCounterA = 0
        /**
         * The overrides touch only counterA and counterB, and the decoders touch only
         * decodeCounterA and decodeCounterB. Each update sets one counter of a pair to the other
         * plus a constant, modulo 128.
         */
        private var decodeCounterB = 1
        private var counterA = 0
        private var counterB = 1

        /**
         * This is the shared source for decode. Every call passes each char through zzw.c into a
         * new array before slicing, so the stored array is never written.
         */
        private var encodedChars: CharArray? = charArrayOf()
        /**
         * These are the round keys for decodeChars. Keys 1 and 3 are XORed with ROUND_MASK and
         * masked to 16 bits before mixing; keys 2 and 4 go to R.id.t unchanged.
         */
        private var roundKey3 = '\u16f8'
        private var roundKey4 = '\u810b'
        private var roundKey1 = '\u98a0'
        private var roundKey2 = '\uf8f0'

        /**
         * The unsigned literal is reinterpreted as a signed Long. After the XOR and the 0xffff
         * mask, only its low 16 bits affect a round.
         */
        private val ROUND_MASK = 0xc3404e66203d4bb5uL.toLong()

        /**
         * Deciphers pairs of chars with 16 Feistel-style rounds and keeps the first [length] chars.
         */
        private fun decodeChars(encoded: CharArray, length: Int): String {
            val i = 2 % 2
            val cursor = PairDecodeCursor()
            val decoded = CharArray(encoded.size)
            cursor.index = 0
            // The input is handled two chars at a time, reading index and index+1, so it must have
            // an even length. The output array matches the input size and is cut to length at the
            // end.
            val block = CharArray(2)
            while (cursor.index < encoded.size) {
                val step = decodeCounterA + 55
                decodeCounterB = step % 128
                val parity = step % 2
                block[0] = encoded[cursor.index]
                block[1] = encoded[cursor.index + 1]
                // sum starts at 58224 and drops by 40503 after each round, so round 0 uses 58224,
                // round 1 uses 17721 and round 2 uses -22782. After 16 rounds it stays well within
                // Int range.
                var sum = 58224
                for (round in 0 until 16) {
                    val roundStep = decodeCounterB + 99
                    decodeCounterA = roundStep % 128
                    val roundParity = roundStep % 2
                    val high = block[1]
                    val low = block[0]
                    // Each round first replaces block[1] using block[0], then replaces block[0]
                    // using the new block[1], so this order must be kept. The mixed term is (x +
                    // sum) xor ((x shl 4) + key), with x ushr 5 passed separately.
                    val mixed = R.id.t(
                        high,
                        (low.code + sum) xor ((low.code shl 4) + ((roundKey1.code.toLong() xor ROUND_MASK).toInt() and 0xffff)),
                        low.code ushr 5,
                        roundKey2
                    )
                    block[1] = mixed
                    block[0] = R.id.t(
                        block[0],
                        (mixed.code + sum) xor ((mixed.code shl 4) + ((roundKey3.code.toLong() xor ROUND_MASK).toInt() and 0xffff)),
                        mixed.code ushr 5,
                        roundKey4
                    )
                    sum -= 40503
                }
                // The deciphered pair is written back at the positions it was read from.
                decoded[cursor.index] = block[0]
                decoded[cursor.index + 1] = block[1]
                p0.p(cursor, cursor)
            }
            // length may be shorter than the input, which drops trailing chars. It must not exceed
            // encoded.size.
            return String(decoded, 0, length)
        }

        /**
         * Decodes a slice of [encodedChars] described by [spec] (offset, length, shift, rotation),
         * optionally chaining with [flags] and reversing the result.
         */
        private fun decode(spec: IntArray, flags: ByteArray?, reverse: Boolean): String {
            val i = 2 % 2
            val cursor = SliceDecodeCursor()
            // spec must hold at least four ints (offset, length, shift, rotation), or indexing it
            // throws ArrayIndexOutOfBoundsException.
            val offset = spec[0]
            val length = spec[1]
            val shift = spec[2]
            val rotation = spec[3]
            var source = encodedChars
            if (source != null) {
                val step = decodeCounterA + 7
                decodeCounterB = step % 128
                val size = source.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val mapStep = decodeCounterB + 3
                    decodeCounterA = mapStep % 128
                    val mapParity = mapStep % 2
                    mapped[index] = zzw.c(source[index])
                }
                source = mapped
            }
            var chars = CharArray(length)
            // offset + length must fall inside the mapped array, or System.arraycopy throws an
            // IndexOutOfBoundsException.
            System.arraycopy(source, offset, chars, 0, length)
            if (flags != null) {
                val chained = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (cursor.index < length) {
                    val step = decodeCounterB + 33
                    decodeCounterA = step % 128
                    val parity = step % 2
                    if (flags[cursor.index].toInt() == 1) {
                        chained[cursor.index] =
                            GeofencingRequest.Builder.e(chars[cursor.index], previous)
                    } else {
                        chained[cursor.index] =
                            com.facebook.drawee.R.id.a(chars[cursor.index], previous)
                    }
                    previous = chained[cursor.index]
                    zzap.d(cursor, cursor)
                }
                chars = chained
            }
            // This rotates left by rotation. With length 5 and rotation 2, split is 3: copy[0..1]
            // moves to positions 3..4 and copy[2..4] to 0..2, so "abcde" becomes "cdeab". rotation
            // must not exceed length.
            if (rotation > 0) {
                val step = decodeCounterA + 87
                decodeCounterB = step % 128
                val parity = step % 2
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, and the two steps do not commute, so their order
            // matters.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                }
                val step = decodeCounterB + 63
                decodeCounterA = step % 128
                val parity = step % 2
                chars = reversed
            }
            // Subtracting shift from every char code is the last step. With shift 3, 'd' becomes
            // 'a'.
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    chars[cursor.index] = chars[cursor.index] - spec[2]
                    cursor.index++
                }
            }
            return String(chars)
        }
    }
}
