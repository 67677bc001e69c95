/*
 * Supplies a client secret as a zero-argument function: invoke returns clientSecret, which in the
 * OJ environment builds the string from a byte array through decode and otherwise returns a
 * literal. decode reads table, key and the two input flags, so initTable, called from init, must
 * run first. The counter and seed fields change by modulo-128 steps on each call, and in the byte
 * path they choose which formula the loop uses.
 */
package com.norvitix.mpsdk.network

import android.view.View
import com.google.android.datatransport.runtime.TransportRuntime
import com.google.firebase.crashlytics.internal.common.BackgroundPriorityRunnable
import com.norvitix.mpsdk.MPSDK
import com.norvitix.mpsdk.enums.ContainerEnvEnum
import unnamed.insertIconView
import unnamed.ArrayDecodeCursor

// Lazy initializer of the production client secret; the counters only drive control-flow obfuscation
internal object ClientSecretForProduction : () -> String {
    private var decodeCounter = 0
    /**
     * Null until initTable runs, and decode dereferences it with !!.
     */
    private var table: CharArray? = null
    private var lambdaCounter = 0
    private var useCharInput = false
    private var decodeSeed = 1
    private var lambdaSeed = 1
    private var useByteInput = false
    /**
     * Passed to insertIconView.RemoteActionCompatParcelizer.v in decode to get the mask applied to
     * each character.
     */
    private var key = 0

    /**
     * After init sets lambdaCounter to 122, the first call gives entry 175 and lambdaSeed 47.
     */
    override fun invoke(): String {
        val zero = 2 % 2
        val entry = lambdaCounter + 53
        lambdaSeed = entry % 128
        val entryParity = entry % 2
        val secret = clientSecret
        val exit = lambdaCounter + 111
        lambdaSeed = exit % 128
        val exitParity = exit % 2
        return secret
    }

    val clientSecret: String
        get() {
            val zero = 2 % 2
            val secret: String

            // Read from the MPSDK singleton on every access, so the environment can differ between
            // calls.
            if (MPSDK.getInstance().containerEnv == ContainerEnvEnum.OJ) {
                // With size, spec and child state all 0, the spec mode is unspecified, so
                // resolveSizeAndState returns 0 and offset is 127.
                val offset = 127 - View.resolveSizeAndState(0, 0, 0)
                val arrByte = byteArrayOf(147.toByte(), 146.toByte(), 136.toByte(), 145.toByte(), 144.toByte(), 143.toByte(), 142.toByte(), 141.toByte(), 140.toByte(), 139.toByte(), 138.toByte(), 137.toByte(), 136.toByte(), 135.toByte(), 134.toByte(), 133.toByte(), 132.toByte(), 131.toByte(), 130.toByte(), 129.toByte())
                // decode hands its result back through this one-slot array.
                val result = arrayOfNulls<Any>(1)
                decode(null, offset, null, arrByte, result)
                // intern returns the pooled instance, so repeated reads share one String object.
                secret = (result[0] as String).intern()

                val step = lambdaSeed + 79
                lambdaCounter = step % 128
                val parity = step % 2
            } else {
                val step = lambdaCounter + 93
                lambdaSeed = step % 128
                val parity = step % 2

                // Any other environment gets this literal back unchanged, with no call to decode.
                secret = "YOUR_CLIENT_SECRET"
            }

            return secret
        }

    // Decodes an obfuscated string through the lookup table and stores it in out[0]
    private fun decode(chars: CharArray?, offset: Int, ints: IntArray?, bytes: ByteArray, out: Array<Any?>) {
        val zero = 2 % 2
        val cursor = ArrayDecodeCursor()
        // A mapped copy is built on each call, so table itself is not altered.
        var source = table
        if (source != null) {
            val length = source.size
            val mapped = CharArray(length)
            for (index in 0 until length) {
                mapped[index] = TransportRuntime.y(source[index])
            }
            source = mapped
        }

        val mask = insertIconView.RemoteActionCompatParcelizer.v(key)
        // initTable sets both flags to true, and this flag is tested first, so this branch handles
        // the call from clientSecret.
        if (useByteInput) {
            cursor.length = bytes.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            val step = decodeCounter + 43
            decodeSeed = step % 128
            val parity = step % 2

            // decodeSeed does not change inside the loop, so the parity of loopStep is fixed for
            // the whole call. On the first call decodeCounter is 0, so decodeSeed is 43 and
            // loopStep is 154, which is even and selects the else branch.
            while (cursor.index < cursor.length) {
                val loopStep = decodeSeed + 111
                decodeCounter = loopStep % 128

                if (loopStep % 2 != 0) {
                    val y = source!![bytes[(cursor.length shr 1) / cursor.index] / offset]
                    decoded[cursor.index] = (y.code shl mask).toChar()
                } else {
                    // Walks bytes from last to first: each signed byte plus offset gives the table
                    // index, and mask is subtracted from the char found there.
                    val y = source!![bytes[cursor.length - 1 - cursor.index] + offset]
                    decoded[cursor.index] = (y.code - mask).toChar()
                }
                BackgroundPriorityRunnable.u(cursor, cursor)
            }
            out[0] = String(decoded)
            return
        }
        if (useCharInput) {
            val step = decodeCounter + 21
            decodeSeed = step % 128
            val parity = step % 2

            cursor.length = chars!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                val loopStep = decodeSeed + 79
                decodeCounter = loopStep % 128
                val loopParity = loopStep % 2

                decoded[cursor.index] = (source!![chars[cursor.length - 1 - cursor.index].code - offset].code - mask).toChar()
                BackgroundPriorityRunnable.u(cursor, cursor)
            }
            out[0] = String(decoded)
            return
        }
        cursor.length = ints!!.size
        val decoded = CharArray(cursor.length)
        cursor.index = 0
        while (cursor.index < cursor.length) {
            decoded[cursor.index] = (source!![ints[cursor.length - 1 - cursor.index] - offset].code - mask).toChar()
            cursor.index += 1
        }
        out[0] = String(decoded)
    }

    private fun initTable() {
        table = charArrayOf('\ua5a7', '\ua594', '\ua57e', '\ua5bf', '\ua566', '\ua574', '\ua587', '\ua568', '\ua5a1', '\ua571', '\ua5b8', '\ua56d', '\ua586', '\ua576', '\ua592', '\ua5ba', '\ua581', '\ua582', '\ua572')
        key = -2082363958
        useCharInput = true
        useByteInput = true
    }

    init {
        initTable()
        // lambdaSeed starts at 1, so step is 122 and lambdaCounter becomes 122. Because 122 is
        // even, the throw is not reached when the object first loads.
        val step = lambdaSeed + 121
        lambdaCounter = step % 128
        if (step % 2 != 0) throw NullPointerException()
    }
}
