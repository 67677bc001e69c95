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
    private var expiryAtCpuClock = 0L
    private var keyOffset = 0;
    private var readKey = 0;

    /**
     * This runs after the property initializers above, so the tables exist before setSource can
     * call decode.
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
        // Locking on the class keeps source and expiry consistent as a pair against getSource.
        synchronized(SourceStore::class.java) {
            // A null source leaves both the previous source and its expiry untouched.
            if (source != null) {
                this.source = source;
                if (expiryInMin == null) {
                    // elapsedRealtime can never exceed Long.MAX_VALUE, so this source never
                    // expires.
                    expiryAtCpuClock = Long.MAX_VALUE;
                    // The log text was a hidden string (its decoder is not in this tree).
                    Log.d("$source");
                }
                else {
                    // elapsedRealtime is monotonic and keeps counting during sleep, so wall-clock
                    // changes don't shift expiry. For example, 5 minutes adds 300000 ms. A
                    // negative value is already expired, and a value large enough to overflow Long
                    // wraps and expires at once.
                    expiryAtCpuClock = SystemClock.elapsedRealtime() + (expiryInMin * 60L * 1000);
                    // The log text was a hidden string (its decoder is not in this tree).
                    Log.d("$expiryInMin $source");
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
            // Empty counts as absent. Expiry uses a strict "greater than", so the source is still
            // returned at exactly the expiry instant. An expired value is hidden but never
            // cleared.
            return if (cpuCycle > expiryAtCpuClock || source.isNullOrEmpty()) null else source
        }
    }

    private fun initKeys() {
        readKey = 923891682;
        keyOffset = 2070442708;
        keyIndex = 876685939;
        byteKey = byteArrayOf(-23, -98, 77, -14, -10, 73, -9, 28, 55, -16, -4, -70, -22, -21, 92, 14, 33, 70, -32, 82, -8, 1, 39, 64, 93, -65, 28, 120, 31, 20, -56, 77, 14, 122, 16, 0, 1, 26, -44, 66, 11, 120, 12, 23, 13, -38, -67, 30, 27, 71, -13, 11, -28, 93, 44, -59, -59, -59);
    }
    // endregion
}
