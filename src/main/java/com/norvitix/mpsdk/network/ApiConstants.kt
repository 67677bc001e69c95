/*
 * Builds the SDK's network strings once, on first use, by calling decrypt with an offset, a key
 * character and a length worked out from platform API calls, and interning each result. Two
 * endpoint methods choose a domain segment from the SDK environment and a CountryEnum site, decode
 * it again on each call, and pass it through one regex replacement whose pattern and replacement
 * are decoded the same way. A map from decoded host strings to one-element arrays of decoded
 * strings is built the same way during initialization. Two counters, transactState and
 * interfaceState, are moved forward modulo 128 by the accessors. Several accessors throw depending
 * on the parity of a counter sum, so the order of calls decides which reads succeed.
 */
package com.norvitix.mpsdk.network

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.norvitix.mpsdk.MPSDK
import com.norvitix.mpsdk.enums.CountryEnum
import com.norvitix.mpsdk.enums.EnvironmentEnum

import java.nio.ByteBuffer


/**
 * As a Kotlin object, its single instance is built on first access to any member. Every property
 * initializer and init block below then runs once, top to bottom. An exception in any of them
 * fails that first access with an ExceptionInInitializerError.
 */
object ApiConstants {
    private var decryptCounterA: Int = 0
    private var decryptCounterB: Int = 1
    /**
     * A const val is copied into each caller at compile time, so a change here takes effect only
     * in callers that are recompiled.
     */
    const val HTTP_TIMEOUT = 30000
    /**
     * Assigned once, by initCipherTable, while the first init block runs.
     */
    private var cipherSeed: Long = 0L
    /**
     * With its starting value 1, the second init block sees 1 + 71 = 72, which is even, and does
     * not throw; an even start would make the object fail to initialize. Accessors that read
     * interfaceState write their results here, always reduced modulo 128, so the value stays
     * within 0 to 127.
     */
    private var transactState: Int = 1
    /**
     * Reading this before initCipherTable has run throws UninitializedPropertyAccessException. The
     * first init block assigns it before any initializer that calls decrypt.
     */
    private lateinit var cipherTable: CharArray
    /**
     * The second init block overwrites this with (transactState + 71) % 128, which is 72 with the
     * starting values. Accessors that read transactState store their results here, always modulo
     * 128.
     */
    private var interfaceState: Int = 0

    /**
     * Kotlin runs init blocks and property initializers in source order. Because this block comes
     * first, cipherTable and cipherSeed are set before the field initializers below call decrypt.
     */
    init {
        initCipherTable()
    }

    /**
     * Every field below follows one recipe: compute an offset into cipherTable, a key character
     * and a length from platform calls with fixed results, let decrypt write the string into
     * out[0], then intern it. Here normalizeMetaState(0) has no meta bits to keep and returns 0,
     * so the segment starts at offset 0.
     */
    private val OPEN_RICE_TW_HTTPS_DOMAIN_STAGING: String = run {
        val offset = KeyEvent.normalizeMetaState(0)
        val maxVolume = AudioTrack.getMaxVolume()
        // getMaxVolume returns a gain of at least 1.0, so the sign expression yields 1 and the key
        // is 1 - 1 = 0. A negative sign would give -2, which toChar wraps to the code unit 0xFFFE.
        val key = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
        // Thread priorities run from -20 to 19. Adding 20 gives 0 to 39, and shr 6 leaves 0, so
        // the length is 35.
        val length = ((Process.getThreadPriority(0) + 20) shr 6) + 35
        // A one-element array serves as an out parameter, because decrypt returns Unit and writes
        // its result into slot 0.
        val out = arrayOfNulls<Any>(1)
        // The cast that follows needs a non-null String in out[0]. A null there throws
        // NullPointerException, and another type throws ClassCastException, both during object
        // initialization.
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * toByte keeps only the low eight bits of the modifier mask, as a signed value, before 36 is
     * added.
     */
    private val OPEN_RICE_TW_HTTPS_DOMAIN_RELEASE: String = run {
        val offset = KeyEvent.getModifierMetaStateMask().toByte() + 36
        val key = (-1 - Process.getGidForName("")).toChar()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // convertQuartSecToDecDegrees(0) returns 0.0, so the sign term is 0 and the length is 27.
        val length = 27 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * The offset is 62 - 0 = 62. Shifting the fling velocity right by 16 and the touch slop right
     * by 8 gives 0 for values below 65536 and 256. In that case the key is 0 and the length is 35.
     */
    private val OPEN_RICE_TW_HTTPS_DOMAIN_PREPRO: String = run {
        val offset = 62 - KeyEvent.normalizeMetaState(0)
        val key = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
        val length = 35 - (ViewConfiguration.getTouchSlop() shr 8)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * getMaxVolume is at least 1.0, so the key is 617 + 1 = 618. The Staging TH case of the second
     * endpoint method reaches the same 618 through thread CPU time.
     */
    private val OPEN_RICE_TH_HTTPS_DOMAIN_STAGING: String = run {
        val offset = 97 - (ViewConfiguration.getTapTimeout() shr 16)
        val maxVolume = AudioTrack.getMaxVolume()
        val key = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 617).toChar()
        val length = (ViewConfiguration.getLongPressTimeout() shr 16) + 35
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * myPid shifted right by 22 is 0 for any pid below 4194304, so the key is 0. A positive
     * zoom-controls timeout compares to 0 as 1, so the length is 1 + 26 = 27.
     */
    private val OPEN_RICE_TH_HTTPS_DOMAIN_RELEASE: String = run {
        val offset = KeyEvent.normalizeMetaState(0) + 132
        val key = (Process.myPid() shr 22).toChar()
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val length = zoomControlsTimeout.compareTo(0L) + 26
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * With small repeat delay and thread priority terms, the offset is 159 and the key is 58490.
     * The same key 58490 returns in the TH case for the remaining environment of both endpoint
     * methods.
     */
    private val OPEN_RICE_TH_HTTPS_DOMAIN_PREPRO: String = run {
        val offset = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 159
        val key = (58490 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar()
        val length = (ViewConfiguration.getLongPressTimeout() shr 16) + 35
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * combineMeasuredStates(0, 0) is 0, so the key is 47382. '0' has no mirror character, so
     * getMirror returns it unchanged and the length is 83 - 48 = 35.
     */
    private val OPEN_RICE_SG_HTTPS_DOMAIN_STAGING: String = run {
        val offset = 193 - TextUtils.indexOf("", '0', 0)
        val key = (View.combineMeasuredStates(0, 0) + 47382).toChar()
        val length = 83 - AndroidCharacter.getMirror('0').code
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * With an edge slop below 65536 the offset is 229. makeMeasureSpec(0, 0) is 0, so the key
     * character is 0.
     */
    private val OPEN_RICE_SG_HTTPS_DOMAIN_RELEASE: String = run {
        val offset = (ViewConfiguration.getEdgeSlop() shr 16) + 229
        val key = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
        val length = TextUtils.lastIndexOf("", '0') + 28
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * Color.argb(0, 0, 0, 0) packs all four channels as 0, giving key 0. complexToFloat(0) is 0.0,
     * so the length is 35. The offset is 256 when the tap timeout is below 65536.
     */
    private val OPEN_RICE_SG_HTTPS_DOMAIN_PREPRO: String = run {
        val offset = 256 - (ViewConfiguration.getTapTimeout() shr 16)
        val key = Color.argb(0, 0, 0, 0).toChar()
        val complexToFloat = TypedValue.complexToFloat(0)
        val length = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 35
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * getBitsPerPixel(0) asks about the unknown image format and returns -1, so the length is 34 -
     * (-1) = 35. getDeadChar(0, 0) finds no combination and returns 0, so the offset is 291.
     */
    private val OPEN_RICE_PH_HTTPS_DOMAIN_STAGING: String = run {
        val offset = KeyEvent.getDeadChar(0, 0) + 291
        val key = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
        val length = 34 - ImageFormat.getBitsPerPixel(0)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * When the touch slop is below 256, this segment runs 27 characters.
     */
    private val OPEN_RICE_PH_HTTPS_DOMAIN_RELEASE: String = run {
        val offset = TextUtils.indexOf("", '0', 0, 0) + 327
        val key = (KeyEvent.getMaxKeyCode() shr 16).toChar()
        val length = 27 - (ViewConfiguration.getTouchSlop() shr 8)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * Color.alpha(0) is 0, so the key is 0. With a double-tap timeout below 65536 the length is
     * 35.
     */
    private val OPEN_RICE_PH_HTTPS_DOMAIN_PREPRO: String = run {
        val offset = 352 - TextUtils.lastIndexOf("", '0', 0)
        val key = Color.alpha(0).toChar()
        val length = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 35
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * getMinVolume returns 0.0, so the sign term is 0 and the length is 35. The key adds 57998 to
     * a scroll delay that shifts to 0.
     */
    private val OPEN_RICE_MY_HTTPS_DOMAIN_STAGING: String = run {
        val offset = 387 - Process.getGidForName("")
        val key = ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 57998).toChar()
        val minVolume = AudioTrack.getMinVolume()
        val length = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 35
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * The key is 32845 when the tap timeout is below 65536, and Color.alpha(0) adds nothing to the
     * length of 27. The Production MY case of the second endpoint method builds the same key.
     */
    private val OPEN_RICE_MY_HTTPS_DOMAIN_RELEASE: String = run {
        val offset = Process.getGidForName("") + 424
        val key = (32845 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
        val length = Color.alpha(0) + 27
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * Thread CPU time is never negative, so comparing it with -1 yields 1 and the offset is 450.
     * The MY case for the remaining environment of the second endpoint method reaches 450 through
     * uptime instead.
     */
    private val OPEN_RICE_MY_HTTPS_DOMAIN_PREPRO: String = run {
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val offset = currentThreadTimeMillis.compareTo(-1L) + 449
        val key = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
        val length = 35 - TextUtils.getOffsetBefore("", 0)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * The offset is 485 with a jump-tap timeout below 65536, and the key is 52173. The length is
     * 32, since getSize(0) is 0. The HK staging field starts at the same offset with the same
     * length.
     */
    private val OPEN_RICE_MO_HTTPS_DOMAIN_STAGING: String = run {
        val offset = (ViewConfiguration.getJumpTapTimeout() shr 16) + 485
        val key = (52173 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
        val length = 32 - View.MeasureSpec.getSize(0)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * The key is 30173 with a scroll bar size below 256, and the length is 24, since argb of zeros
     * is 0. The HK release field also works out to key 30173. The Production default of the second
     * endpoint method reads offset 517, key 30173 and length 24 as well.
     */
    private val OPEN_RICE_MO_HTTPS_DOMAIN_RELEASE: String = run {
        val offset = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 517
        val key = ((ViewConfiguration.getScrollBarSize() shr 8) + 30173).toChar()
        val length = 24 - Color.argb(0, 0, 0, 0)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * complexToFraction of zeros is 0.0, so the offset stays 541. Uptime is positive, so the
     * length is 1 + 31 = 32. The HK prepro field and the default domain for the remaining
     * environment of the second endpoint method also start at 541.
     */
    private val OPEN_RICE_MO_HTTPS_DOMAIN_PREPRO: String = run {
        val complexToFloat = TypedValue.complexToFloat(0)
        val offset = 541 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
        val key = (41650 - TextUtils.indexOf("", '0')).toChar()
        val uptimeMillis = SystemClock.uptimeMillis()
        val length = uptimeMillis.compareTo(0L) + 31
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * getPackedPositionType(0L) reports the group type, 0, so the key is 0. getDefaultSize(0, 0)
     * is 0, so the length is 35.
     */
    private val OPEN_RICE_JP_HTTPS_DOMAIN_STAGING: String = run {
        val offset = TextUtils.getTrimmedLength("") + 573
        val key = ExpandableListView.getPackedPositionType(0L).toChar()
        val length = View.getDefaultSize(0, 0) + 35
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * Color.rgb(0, 0, 0) is opaque black, 0xFF000000, which as an Int is -16777216. So the offset
     * is 16777824 - 16777216 = 608 and the key is 16793581 - 16777216 = 16365. The JP Production
     * cases of both endpoint methods use the same pair.
     */
    private val OPEN_RICE_JP_HTTPS_DOMAIN_RELEASE: String = run {
        val offset = Color.rgb(0, 0, 0) + 16777824
        val key = (Color.rgb(0, 0, 0) + 16793581).toChar()
        val length = 27 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * complexToFraction of zeros is 0.0, so the key is 5365. The JP case for the remaining
     * environment of both endpoint methods arrives at the same key.
     */
    private val OPEN_RICE_JP_HTTPS_DOMAIN_PREPRO: String = run {
        val offset = ExpandableListView.getPackedPositionChild(0L) + 636
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val key = ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 5365).toChar()
        val length = TextUtils.indexOf("", '0', 0) + 36
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * '0' is code 48, so the length is 48 - 13 = 35. makeMeasureSpec(0, 0) is 0, leaving offset
     * 670, and getDefaultSize(0, 0) gives key 0.
     */
    private val OPEN_RICE_IN_HTTPS_DOMAIN_STAGING: String = run {
        val offset = 670 - View.MeasureSpec.makeMeasureSpec(0, 0)
        val key = View.getDefaultSize(0, 0).toChar()
        val length = AndroidCharacter.getMirror('0').code - 13
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * Thread priority plus 20 is at most 39, so shr 6 is 0 and the length is 27. The key is 44986
     * when the max key code is below 65536, matching the IN Production case of the second endpoint
     * method.
     */
    private val OPEN_RICE_IN_HTTPS_DOMAIN_RELEASE: String = run {
        val offset = 704 - MotionEvent.axisFromString("")
        val key = (44986 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
        val length = 27 - ((Process.getThreadPriority(0) + 20) shr 6)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * Uptime is positive, so the offset is 732. Any drawing-cache size below 16777216 shifts right
     * by 24 to 0, giving key 0.
     */
    private val OPEN_RICE_IN_HTTPS_DOMAIN_PREPRO: String = run {
        val uptimeMillis = SystemClock.uptimeMillis()
        val offset = uptimeMillis.compareTo(0L) + 731
        val key = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
        val length = 35 - View.MeasureSpec.getSize(0)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * A positive zoom-controls timeout makes the key 1 - 1 = 0. getAbsoluteGravity(0, 0) is 0, so
     * the length is 35. The offset is 767 when the window touch slop is below 256.
     */
    private val OPEN_RICE_ID_HTTPS_DOMAIN_STAGING: String = run {
        val offset = 767 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val key = (1 - zoomControlsTimeout.compareTo(0L)).toChar()
        val length = Gravity.getAbsoluteGravity(0, 0) + 35
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * getAbsoluteGravity(0, 0) is 0, so the key is 13748. The length is 27 when the drawing-cache
     * size is below 16777216.
     */
    private val OPEN_RICE_ID_HTTPS_DOMAIN_RELEASE: String = run {
        val offset = 801 - KeyEvent.getModifierMetaStateMask().toByte()
        val key = (Gravity.getAbsoluteGravity(0, 0) + 13748).toChar()
        val length = 27 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * With a fading edge length and fade duration below 65536, this reads from offset 829 with key
     * 0.
     */
    private val OPEN_RICE_ID_HTTPS_DOMAIN_PREPRO: String = run {
        val offset = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 829
        val key = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
        val length = KeyEvent.keyCodeFromString("") + 35
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * With a key-repeat timeout below 65536 the offset is 485, the same start as the MO staging
     * field. The length is 32 - 0 = 32, because the degrees for 0 are 0.0.
     */
    private val OPEN_RICE_HK_HTTPS_DOMAIN_STAGING: String = run {
        val offset = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 485
        val key = (MotionEvent.axisFromString("") + 52174).toChar()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val length = 32 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * Color.rgb(0, 0, 0) is -16777216, so the key is 16807389 - 16777216 = 30173, the MO release
     * key. With a positive elapsed CPU time the length is 25 - 1 = 24, which also matches that
     * field.
     */
    private val OPEN_RICE_HK_HTTPS_DOMAIN_RELEASE: String = run {
        val offset = MotionEvent.axisFromString("") + 518
        val key = (Color.rgb(0, 0, 0) + 16807389).toChar()
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val length = 25 - elapsedCpuTime.compareTo(0L)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * Color.blue(0) is 0, so the offset is 541, as in the MO prepro field. The key adds 41651 to
     * the thread id shifted right by 22, which is 0 for ids below 4194304.
     */
    private val OPEN_RICE_HK_HTTPS_DOMAIN_PREPRO: String = run {
        val offset = 541 - Color.blue(0)
        val key = ((Process.myTid() shr 22) + 41651).toChar()
        val length = 32 - TextUtils.getCapsMode("", 0, 0)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * The length is 35 when the edge slop is below 65536.
     */
    private val OPEN_RICE_CN_HTTPS_DOMAIN_STAGING: String = run {
        val offset = ExpandableListView.getPackedPositionChild(0L) + 865
        val key = (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
        val length = 35 - (ViewConfiguration.getEdgeSlop() shr 16)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * Color.argb(0, 0, 0, 0) is 0, so the length is 27.
     */
    private val OPEN_RICE_CN_HTTPS_DOMAIN_RELEASE: String = run {
        val offset = 899 - TextUtils.getCapsMode("", 0, 0)
        val key = KeyEvent.keyCodeFromString("").toChar()
        val length = Color.argb(0, 0, 0, 0) + 27
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * With a window touch slop and a scroll bar size below 256, the offset is 926 and the length
     * is 35.
     */
    private val OPEN_RICE_CN_HTTPS_DOMAIN_PREPRO: String = run {
        val offset = 926 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val key = (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()
        val length = (ViewConfiguration.getScrollBarSize() shr 8) + 35
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * The length is 40 when the key-repeat timeout is below 65536. The HK Staging case of the
     * first endpoint method rebuilds this key, 53975, and this length.
     */
    private val OPEN_JOB_HK_HTTPS_DOMAIN_STAGING: String = run {
        val offset = 960 - KeyEvent.getModifierMetaStateMask().toByte()
        val key = (ExpandableListView.getPackedPositionType(0L) + 53975).toChar()
        val length = 40 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * Scroll friction is positive, so the offset is 1 + 1000 = 1001. complexToFloat(0) is 0.0, so
     * the key is 0. The length is 32 with a tap timeout below 65536. The HK Production case of the
     * first endpoint method uses the same offset, key and length.
     */
    private val OPEN_JOB_HK_HTTPS_DOMAIN_RELEASE: String = run {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val offset = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1000
        val complexToFloat = TypedValue.complexToFloat(0)
        val key = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
        val length = (ViewConfiguration.getTapTimeout() shr 16) + 32
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * complexToFraction of zeros is 0.0, so the offset stays 1033. The HK case for the remaining
     * environment of the first endpoint method starts at the same place.
     */
    private val OPEN_JOB_HK_HTTPS_DOMAIN_PREPRO: String = run {
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val offset = 1033 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
        val key = (Process.getGidForName("") + 6446).toChar()
        val length = 39 - TextUtils.indexOf("", '0')
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    @JvmField
    val GRANT_TYPE_PHONE_REGISTER: String = run {
        val offset = 1073 - TextUtils.indexOf("", "", 0)
        // The thread id shifted right by 22 is 0 for ids below 4194304, giving key 39267.
        // normalizeMetaState(0) is 0, so the length is 17.
        val key = ((Process.myTid() shr 22) + 39267).toChar()
        val length = KeyEvent.normalizeMetaState(0) + 17
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    @JvmField
    val GRANT_TYPE_PASSWORD: String = run {
        // The offset is 1090 and the key 32773 when the shifted terms are 0. Uptime is positive,
        // so the length is 9 - 1 = 8.
        val offset = (Process.myTid() shr 22) + 1090
        val key = (32773 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
        val uptimeMillis = SystemClock.uptimeMillis()
        val length = 9 - uptimeMillis.compareTo(0L)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    @JvmField
    val GRANT_TYPE_LOGIN_OR_REGISTER: String = run {
        val offset = 1097 - TextUtils.lastIndexOf("", '0', 0)
        val key = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
        val length = KeyEvent.getDeadChar(0, 0) + 17
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    @JvmField
    val GRANT_TYPE_GUEST: String = run {
        val uptimeMillis = SystemClock.uptimeMillis()
        // Uptime is positive, so the offset is 1116 - 1 = 1115. Color.red(0) and Color.blue(0) are
        // 0, so the key is 0 and the length is 5.
        val offset = 1116 - uptimeMillis.compareTo(0L)
        val key = Color.red(0).toChar()
        val length = 5 - Color.blue(0)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    @JvmField
    val GRANT_TYPE_GOOGLE: String = run {
        val offset = 1119 - KeyEvent.getModifierMetaStateMask().toByte()
        val key = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        // Thread CPU time compared with -1 is 1, so the length is 12. The key is 0 with a
        // double-tap timeout below 65536.
        val length = currentThreadTimeMillis.compareTo(-1L) + 11
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    @JvmField
    val GRANT_TYPE_FB: String = run {
        // The offset is 1132 with a long-press timeout below 65536. With a positive CPU time the
        // length is 15 - 1 = 14, so the segment ends at 1146, where the next field begins.
        val offset = 1132 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val key = Color.alpha(0).toChar()
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val length = 15 - elapsedCpuTime.compareTo(0L)
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    @JvmField
    val GRANT_TYPE_AUTHORIZATION_CODE: String = run {
        val pointLength = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0.0, so the sign term is 0 and the offset is 1146, right after
        // the previous field's segment.
        val offset = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 1146
        val key = TextUtils.getTrimmedLength("").toChar()
        val length = MotionEvent.axisFromString("") + 19
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }

    /**
     * A var with custom accessors: the initializer decodes its value once, and the getter and
     * setter below still read and write that backing field.
     */
    var APP_VERSION: String = run {
        val offset = (ViewConfiguration.getFadingEdgeLength() shr 16) + 1164
        val key = (ViewConfiguration.getScrollBarSize() shr 8).toChar()
        val length = 4 - TextUtils.lastIndexOf("", '0')
        val out = arrayOfNulls<Any>(1)
        decrypt(offset, key, length, out)
        (out[0] as String).intern()
    }
        get() {
            // state is read once, so both transactState writes derive from the same value. The
            // getter throws NullPointerException when state + 63 is even, that is whenever
            // interfaceState is odd. With the post-init value 72, next is 135, which is odd, so
            // the read passes and transactState becomes 7.
            val state = interfaceState
            val next = state + 63
            transactState = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            val version = field
            // The final transactState is (state + 31) % 128, which is 103 in the example above.
            val after = state + 31
            transactState = after % 128
            return version
        }
        set(value) {
            // The setter stores the new value before its parity check. So even when it throws,
            // because interfaceState + 75 is even (interfaceState odd), the field already holds
            // the new version and transactState has already moved.
            val next = interfaceState + 121
            transactState = next % 128
            field = value
            val after = interfaceState + 75
            transactState = after % 128
            if (after % 2 == 0) {
                throw NullPointerException()
            }
        }

    /**
     * Each lazy delegate computes its literal on the first .value read and returns the same
     * instance afterwards. Kotlin's default lazy mode synchronizes that first computation. The
     * getters below read .value even on paths that then throw.
     */
    private val grantTypeRefreshDelegate = lazy { "refresh_token" }
    private val appTypeDelegate = lazy { "android" }
    private val clientSecretForStagingDelegate = lazy { "CLIENT_SECRET_STAGING_PLACEHOLDER" }
    private val clientSecretForProductionDelegate = lazy { "CLIENT_SECRET_PRODUCTION_PLACEHOLDER" }

    /**
     * Builds a three-entry HashMap from decoded host strings to one-element arrays of decoded
     * strings. The first pin reads 51 characters at offset 1169, and the second pin starts at the
     * same offset. hashMapOf keeps the last value for a repeated key, so hosts that decode to the
     * same text would leave fewer entries.
     */
    val OR_CERT_PINS: HashMap<String, Array<String>> = run {
        val firstPinOffset = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1169
        val firstPinKey = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
        val firstPinLength = Color.alpha(0) + 51
        val firstPins = arrayOfNulls<String>(1)
        val firstPinOut = arrayOfNulls<Any>(1)
        decrypt(firstPinOffset, firstPinKey, firstPinLength, firstPinOut)
        firstPins[0] = (firstPinOut[0] as String).intern()
        // combineMeasuredStates(0, 0) is 0, so the first host starts at 1220 = 1169 + 51, directly
        // after the first pin. A positive elapsedRealtime makes its length 16.
        val firstHostOffset = View.combineMeasuredStates(0, 0) + 1220
        val firstHostKey = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val firstHostLength = elapsedRealtime.compareTo(0L) + 15
        val firstHostOut = arrayOfNulls<Any>(1)
        decrypt(firstHostOffset, firstHostKey, firstHostLength, firstHostOut)
        // requireNoNulls throws IllegalArgumentException if the pin slot was left null. Otherwise
        // it returns the array typed as non-null.
        val firstPair = (firstHostOut[0] as String).intern() to firstPins.requireNoNulls()

        // getDeadChar(0, 0) is 0, so this pin begins at 1169, the same offset as the first pin.
        val secondPinOffset = 1169 - KeyEvent.getDeadChar(0, 0)
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val secondPinKey = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar()
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val secondPinLength = 50 - packedPositionForChild.compareTo(0L)
        val secondPins = arrayOfNulls<String>(1)
        val secondPinOut = arrayOfNulls<Any>(1)
        decrypt(secondPinOffset, secondPinKey, secondPinLength, secondPinOut)
        secondPins[0] = (secondPinOut[0] as String).intern()
        val secondHostOffset = TextUtils.lastIndexOf("", '0', 0, 0) + 1237
        val secondHostKey = (5329 - KeyEvent.getDeadChar(0, 0)).toChar()
        // The second host reads 24 characters when the maximum fling velocity is below 65536.
        val secondHostLength = 24 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val secondHostOut = arrayOfNulls<Any>(1)
        decrypt(secondHostOffset, secondHostKey, secondHostLength, secondHostOut)
        val secondPair = (secondHostOut[0] as String).intern() to secondPins.requireNoNulls()

        val thirdPinOffset = TextUtils.getCapsMode("", 0, 0) + 1169
        val thirdPinKey = View.resolveSize(0, 0).toChar()
        val thirdPinLength = 51 - (ViewConfiguration.getEdgeSlop() shr 16)
        val thirdPins = arrayOfNulls<String>(1)
        val thirdPinOut = arrayOfNulls<Any>(1)
        decrypt(thirdPinOffset, thirdPinKey, thirdPinLength, thirdPinOut)
        thirdPins[0] = (thirdPinOut[0] as String).intern()
        val thirdHostOffset = 1260 - KeyEvent.normalizeMetaState(0)
        val maxVolume = AudioTrack.getMaxVolume()
        // getMaxVolume is at least 1.0, so the key is 1 - 1 = 0. The offset is 1260, since
        // normalizeMetaState(0) is 0.
        val thirdHostKey = (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
        val thirdHostLength = TextUtils.getOffsetBefore("", 0) + 24
        val thirdHostOut = arrayOfNulls<Any>(1)
        decrypt(thirdHostOffset, thirdHostKey, thirdHostLength, thirdHostOut)
        hashMapOf(firstPair, secondPair, (thirdHostOut[0] as String).intern() to thirdPins.requireNoNulls())
    }
        get() {
            // Both interfaceState writes are based on transactState. The getter throws
            // NullPointerException when transactState + 67 is odd, that is whenever transactState
            // is even. With transactState at its starting 1, next is 68, the read passes, and
            // interfaceState ends at (1 + 37) % 128 = 38.
            val state = transactState
            val next = state + 67
            interfaceState = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            // Returns the same HashMap instance on every read, so a caller that changes it changes
            // what every later reader sees.
            val pins = field
            val after = state + 37
            interfaceState = after % 128
            return pins
        }

    /**
     * Runs after all the property initializers above, none of which changes transactState. It
     * throws NullPointerException when transactState + 71 is odd. With transactState still 1 the
     * sum is 72, so it passes and sets interfaceState to 72.
     */
    init {
        val next = transactState + 71
        interfaceState = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    val GRANT_TYPE_REFRESH: String
        get() {
            // The sum goes into interfaceState and the lazy value is read before the check. So a
            // read that throws, because the sum is odd (transactState even), still moves
            // interfaceState forward.
            val next = transactState + 21
            interfaceState = next % 128
            val value = grantTypeRefreshDelegate.value
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

    val APP_TYPE: String
        get() {
            // Both branches read the same lazy value. When interfaceState + 71 is even
            // (interfaceState odd), the getter throws ArithmeticException after storing the sum in
            // transactState. Otherwise transactState ends as (interfaceState + 87) % 128.
            val next = interfaceState + 71
            transactState = next % 128
            val value: String
            if (next % 2 == 0) {
                value = appTypeDelegate.value
                throw ArithmeticException("divide by zero")
            } else {
                value = appTypeDelegate.value
            }
            val after = interfaceState + 87
            transactState = after % 128
            if (after % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    val CLIENT_SECRET_FOR_STAGING: String
        get() {
            // There is no parity check here. interfaceState is set to transactState + 125, then
            // overwritten with (transactState + 29) % 128, so only the second sum survives. With
            // transactState 1, interfaceState ends at 30.
            val next = transactState + 125
            interfaceState = next % 128
            val value = clientSecretForStagingDelegate.value
            val after = transactState + 29
            interfaceState = after % 128
            return value
        }

    val CLIENT_SECRET_FOR_PRODUCTION: String
        get() {
            // Throws NullPointerException when interfaceState + 47 is even (interfaceState odd),
            // after reading the lazy value. Otherwise interfaceState ends as the new transactState
            // plus 55, modulo 128. For example, interfaceState 72 gives transactState 119 and then
            // interfaceState (119 + 55) % 128 = 46.
            val next = interfaceState + 47
            transactState = next % 128
            if (next % 2 == 0) {
                clientSecretForProductionDelegate.value
                throw NullPointerException()
            }
            val value = clientSecretForProductionDelegate.value
            val after = transactState + 55
            interfaceState = after % 128
            return value
        }

    // Decodes `length` characters of the cipher table starting at `offset` into out[0].
    // The decoder's helpers are not in this tree and the cipher table is emptied, so nothing is
    // decoded: the value stays unreadable ("").
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    private fun decrypt(offset: Int, key: Char, length: Int, out: Array<Any?>) {
        // Every caller casts out[0] straight to String, so this slot must hold a non-null String
        // by the time decrypt returns.
        out[0] = ""
    }

    /**
     * Returns a domain string for the current environment and the given site after one regex
     * replacement. It returns null when the site has no case in that environment, which includes a
     * null site. Each call decodes its segment again instead of reading the fields above, though
     * many cases rebuild the same offset, key and length as those fields.
     */
    fun getOpenJobHttpsApiEndpoint(site: CountryEnum?): String? {
        // The environment is read once, so all branches below see the same value even if it
        // changes during the call.
        val environment = MPSDK.getInstance().environment
        var endpoint: String? = null
        val domain: String? = when (environment) {
            EnvironmentEnum.Staging -> when (site) {
                // The key is 53975 with a key-repeat timeout below 65536. Scroll friction is
                // positive, so the length is 41 - 1 = 40, the key and length of the field holding
                // key 53975.
                CountryEnum.HK -> {
                    val offset = 960 - TextUtils.lastIndexOf("", '0', 0, 0)
                    val key = (53975 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val length = 41 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // getBitsPerPixel(0) is -1, so the offset is 485. The key is 52173 when the edge
                // slop is below 65536, and a positive zoom-controls timeout makes the length 32.
                // This is the triple of the MO staging field.
                CountryEnum.MO -> {
                    val offset = ImageFormat.getBitsPerPixel(0) + 486
                    val key = ((ViewConfiguration.getEdgeSlop() shr 16) + 52173).toChar()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val length = 33 - zoomControlsTimeout.compareTo(0L)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // With a scroll bar size below 256, this reads 35 characters from offset 864 with
                // key 0.
                CountryEnum.CN -> {
                    val offset = 864 - (ViewConfiguration.getScrollBarSize() shr 8)
                    val key = KeyEvent.normalizeMetaState(0).toChar()
                    val length = KeyEvent.normalizeMetaState(0) + 35
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // A positive zoom-controls timeout compares to 0 as 1, giving offset 0. The
                // degrees for 0 are 0.0, giving key 0. These are the start and key of the first
                // domain field.
                CountryEnum.TW -> {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val offset = 1 - zoomControlsTimeout.compareTo(0L)
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val key = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                    val length = KeyEvent.keyCodeFromString("") + 35
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // With a key-repeat delay below 65536 the offset is 767. getMode(0) is 0, so the
                // length is 35.
                CountryEnum.ID -> {
                    val offset = 767 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                    val key = (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                    val length = View.MeasureSpec.getMode(0) + 35
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // getDeadChar(0, 0) gives key 0, and the group of packed position 0L is 0, so the
                // length is 35. With offset 670, this matches the IN staging field.
                CountryEnum.IN -> {
                    val offset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 670
                    val key = KeyEvent.getDeadChar(0, 0).toChar()
                    val length = 35 - ExpandableListView.getPackedPositionGroup(0L)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                CountryEnum.SG -> {
                    val offset = 193 - TextUtils.lastIndexOf("", '0')
                    val key = (TextUtils.getOffsetBefore("", 0) + 47382).toChar()
                    val length = (ViewConfiguration.getWindowTouchSlop() shr 8) + 35
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // The offset is 388 when the fade duration is below 65536. The length is 35 when
                // the pid is below 4194304.
                CountryEnum.MY -> {
                    val offset = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 388
                    val key = (TextUtils.lastIndexOf("", '0') + 57999).toChar()
                    val length = 35 - (Process.myPid() shr 22)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // '0'.code - 48 is 0, giving key 0. Uptime is positive, so the length is 35,
                // matching the PH staging field.
                CountryEnum.PH -> {
                    val offset = TextUtils.indexOf("", "", 0, 0) + 291
                    val key = (AndroidCharacter.getMirror('0').code - 48).toChar()
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val length = uptimeMillis.compareTo(0L) + 34
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                CountryEnum.TH -> {
                    val offset = 97 - TextUtils.getOffsetAfter("", 0)
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val key = (packedPositionForChild.compareTo(0L) + 619).toChar()
                    val length = 35 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // With a pressed-state duration below 65536 the offset is 573. The key is 0
                // because thread priority plus 20 shifts to 0, and the length is 35.
                CountryEnum.JP -> {
                    val offset = 573 - (ViewConfiguration.getPressedStateDuration() shr 16)
                    val key = ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                    val length = 35 - Gravity.getAbsoluteGravity(0, 0)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                else -> null
            }
            EnvironmentEnum.Production -> when (site) {
                // The degrees for 0 are 0.0, so the offset is 1001. Color.blue(0) gives key 0 and
                // getSize(0) gives length 32, the triple of the field at 1001.
                CountryEnum.HK -> {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val offset = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1001
                    val key = Color.blue(0).toChar()
                    val length = View.MeasureSpec.getSize(0) + 32
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // Thread priority plus 20 shifts to 0, so the offset is 517. complexToFraction of
                // zeros is 0.0, so the key is 30173, and the length is 24: the MO release triple.
                CountryEnum.MO -> {
                    val offset = ((Process.getThreadPriority(0) + 20) shr 6) + 517
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val key = (30173 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar()
                    val length = 24 - Gravity.getAbsoluteGravity(0, 0)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // Uptime compares to 0 as 1, so the key is 0. A positive CPU time makes the length
                // 27.
                CountryEnum.CN -> {
                    val offset = 898 - Process.getGidForName("")
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val key = (uptimeMillis.compareTo(0L) - 1).toChar()
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val length = 28 - elapsedCpuTime.compareTo(0L)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                CountryEnum.TW -> {
                    val offset = 34 - KeyEvent.getModifierMetaStateMask().toByte()
                    val key = TextUtils.getOffsetAfter("", 0).toChar()
                    val length = MotionEvent.axisFromString("") + 28
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // getDefaultSize(0, 0) is 0, so the offset is 802. The key is 13747 - (-1) =
                // 13748, the ID release key. The length is 1 + 26 = 27, since the max volume is at
                // least 1.0.
                CountryEnum.ID -> {
                    val offset = 802 - View.getDefaultSize(0, 0)
                    val key = (13747 - ImageFormat.getBitsPerPixel(0)).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val length = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 26
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // Positive scroll friction makes the offset 1 + 704 = 705.
                CountryEnum.IN -> {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val offset = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 704
                    val key = (44985 - MotionEvent.axisFromString("")).toChar()
                    val length = 27 - TextUtils.getOffsetAfter("", 0)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // Color.alpha(0) gives key 0, and getDeadChar(0, 0) leaves the length at 27.
                CountryEnum.SG -> {
                    val offset = 228 - ExpandableListView.getPackedPositionChild(0L)
                    val key = Color.alpha(0).toChar()
                    val length = 27 - KeyEvent.getDeadChar(0, 0)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // Thread CPU time compared with -1 is 1, so the length is 27.
                CountryEnum.MY -> {
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val offset = packedPositionForGroup.compareTo(0L) + 423
                    val key = (32845 - TextUtils.getTrimmedLength("")).toChar()
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val length = currentThreadTimeMillis.compareTo(-1L) + 26
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // With a minimum fling velocity below 65536 the offset is 326, and the thread
                // priority term leaves the length at 27.
                CountryEnum.PH -> {
                    val offset = 326 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                    val key = TextUtils.indexOf("", "", 0).toChar()
                    val length = ((Process.getThreadPriority(0) + 20) shr 6) + 27
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // PointF.length(0, 0) is 0.0, so the offset is 132. With a long-press timeout
                // below 65536 the length is 27, matching the TH release field.
                CountryEnum.TH -> {
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val offset = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 132
                    val key = (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                    val length = (ViewConfiguration.getLongPressTimeout() shr 16) + 27
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // The offset 608 and the key 16365 match the JP release field.
                CountryEnum.JP -> {
                    val offset = 608 - KeyEvent.normalizeMetaState(0)
                    val key = (16365 - Color.alpha(0)).toChar()
                    val length = MotionEvent.axisFromString("") + 28
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                else -> null
            }
            else -> when (site) {
                // getDefaultSize(0, 0) is 0, so the offset is 1033. complexToFloat(0) is 0.0, so
                // the key is 6445. resolveSizeAndState(0, 0, 0) is 0, so the length is 40.
                CountryEnum.HK -> {
                    val offset = 1033 - View.getDefaultSize(0, 0)
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val key = (6445 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar()
                    val length = View.resolveSizeAndState(0, 0, 0) + 40
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // Color.blue(0) is 0 and resolveSizeAndState(0, 0, 0) is 0, giving offset 541 and
                // key 41651, as in the HK prepro field.
                CountryEnum.MO -> {
                    val offset = 541 - Color.blue(0)
                    val key = (View.resolveSizeAndState(0, 0, 0) + 41651).toChar()
                    val length = 31 - ExpandableListView.getPackedPositionChild(0L)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                CountryEnum.CN -> {
                    val offset = Process.getGidForName("") + 927
                    val key = View.combineMeasuredStates(0, 0).toChar()
                    val length = KeyEvent.keyCodeFromString("") + 35
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                // makeMeasureSpec(0, 0) is 0, so the offset is 62. Positive uptime makes the key 1
                // - 1 = 0 and the length 35: the triple of the TW prepro field.
                CountryEnum.TW -> {
                    val offset = View.MeasureSpec.makeMeasureSpec(0, 0) + 62
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val key = (1 - uptimeMillis.compareTo(0L)).toChar()
                    val uptimeMillis1 = SystemClock.uptimeMillis()
                    val length = uptimeMillis1.compareTo(0L) + 34
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                CountryEnum.ID -> {
                    // getPackedPositionType(0L) is 0, so the offset is 829, and Color.green(0)
                    // gives key 0, as in the ID prepro field.
                    val offset = ExpandableListView.getPackedPositionType(0L) + 829
                    val key = Color.green(0).toChar()
                    val length = 35 - TextUtils.indexOf("", "", 0)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                CountryEnum.IN -> {
                    val offset = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 732
                    val key = Color.blue(0).toChar()
                    val length = (ViewConfiguration.getTouchSlop() shr 8) + 35
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    val result = (out[0] as String).intern()
                    // Before yielding its result, this branch moves transactState forward from
                    // interfaceState. In this method only the IN and TH branches of the remaining
                    // environment touch a counter.
                    val next = interfaceState + 123
                    transactState = next % 128
                    result
                }
                CountryEnum.SG -> {
                    val offset = 255 - KeyEvent.getModifierMetaStateMask().toByte()
                    val key = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    // Positive scroll friction makes the length 35. A pressed-state duration below
                    // 65536 gives key 0.
                    val length = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 34
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                CountryEnum.MY -> {
                    // Color.blue(0) is 0, so the offset is 450. A positive CPU time makes the key
                    // 0, and the length is 35.
                    val offset = 450 - Color.blue(0)
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val key = (1 - elapsedCpuTime.compareTo(0L)).toChar()
                    val length = 35 - (ViewConfiguration.getEdgeSlop() shr 16)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                CountryEnum.PH -> {
                    // The thread id shifted right by 22 is 0 below 4194304, so the offset is 353.
                    // getDefaultSize(0, 0) gives key 0.
                    val offset = 353 - (Process.myTid() shr 22)
                    val key = View.getDefaultSize(0, 0).toChar()
                    val length = TextUtils.lastIndexOf("", '0') + 36
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                CountryEnum.TH -> {
                    // getSize(0) is 0, so the offset is 159. The key is 58490 when the window
                    // touch slop is below 256.
                    val offset = 159 - View.MeasureSpec.getSize(0)
                    val key = (58490 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                    val length = TextUtils.indexOf("", '0', 0, 0) + 36
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    val result = (out[0] as String).intern()
                    val next = interfaceState + 69
                    transactState = next % 128
                    result
                }
                CountryEnum.JP -> {
                    val offset = TextUtils.getOffsetAfter("", 0) + 635
                    // Color.rgb(0, 0, 0) is -16777216, so the key is 16782581 - 16777216 = 5365.
                    val key = (Color.rgb(0, 0, 0) + 16782581).toChar()
                    val length = TextUtils.indexOf("", '0', 0, 0) + 36
                    val out = arrayOfNulls<Any>(1)
                    decrypt(offset, key, length, out)
                    (out[0] as String).intern()
                }
                else -> null
            }
        }
        // Only a found domain is rewritten. With no matching case the method returns null without
        // decoding the pattern or the replacement.
        if (domain != null) {
            val patternOffset = TextUtils.getOffsetAfter("", 0) + 1284
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            // elapsedRealtimeNanos is positive, so the key is 1 - 1 = 0. The pattern segment
            // starts at 1284 and runs 19 characters.
            val patternKey = (elapsedRealtimeNanos.compareTo(0L) - 1).toChar()
            val patternLength = 19 - TextUtils.indexOf("", "", 0, 0)
            val patternOut = arrayOfNulls<Any>(1)
            decrypt(patternOffset, patternKey, patternLength, patternOut)
            val pattern = (patternOut[0] as String).intern()
            // The pattern is compiled again on every call. A pattern that is not valid regex
            // syntax throws PatternSyntaxException here.
            val regex = Regex(pattern)
            // With a maximum fling velocity below 65536 the offset is 1303. The key is 45077 + 0,
            // and the length is 8. 1303 + 8 = 1311, the size of cipherTable.
            val replacementOffset = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1303
            val replacementKey = (ExpandableListView.getPackedPositionGroup(0L) + 45077).toChar()
            val replacementLength = View.getDefaultSize(0, 0) + 8
            val replacementOut = arrayOfNulls<Any>(1)
            decrypt(replacementOffset, replacementKey, replacementLength, replacementOut)
            // replaceFirst rewrites only the first match, and a domain with no match is returned
            // unchanged. In the replacement, $ and backslash act as group references and escapes.
            endpoint = regex.replaceFirst(domain, (replacementOut[0] as String).intern())
        }
        return endpoint
    }

    /**
     * Same shape as the method above. In each environment, however, a default segment is decoded
     * first on every call, and HK and MO both return it. Other sites decode their own segment and
     * ignore the default. Sites without a case, including null, yield null after moving
     * transactState forward.
     */
    fun getNorviTixHttpsApiEndpoint(site: CountryEnum?): String? {
        // On entry transactState becomes (interfaceState + 99) % 128. For example, 72 gives 171 %
        // 128 = 43.
        val start = interfaceState + 99
        transactState = start % 128
        val environment = MPSDK.getInstance().environment
        val domain: String? = when (environment) {
            EnvironmentEnum.Staging -> {
                val defaultOffset = 484 - TextUtils.lastIndexOf("", '0', 0, 0)
                // '0' is code 48, so the key is 52221 - 48 = 52173. A positive global-action
                // timeout makes the length 33 - 1 = 32. This is the key and length of the MO
                // staging field.
                val defaultKey = (52221 - AndroidCharacter.getMirror('0').code).toChar()
                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val defaultLength = 33 - globalActionKeyTimeout.compareTo(0L)
                val defaultOut = arrayOfNulls<Any>(1)
                decrypt(defaultOffset, defaultKey, defaultLength, defaultOut)
                val defaultDomain = (defaultOut[0] as String).intern()
                when (site) {
                    CountryEnum.HK, CountryEnum.MO -> defaultDomain
                    CountryEnum.CN -> {
                        val offset = 864 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        val key = View.getDefaultSize(0, 0).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val length = 36 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.TW -> {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        // Positive scroll friction makes both the offset and the key 1 - 1 = 0.
                        // The group of 0L is 0, so the length is 35: the segment of the first
                        // domain field.
                        val offset = 1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                        val scrollFriction1 = ViewConfiguration.getScrollFriction()
                        val key = (1 - (if (scrollFriction1 > 0.0f) 1 else if (scrollFriction1 == 0.0f) 0 else -1)).toChar()
                        val length = 35 - ExpandableListView.getPackedPositionGroup(0L)
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.ID -> {
                        // With a touch slop below 256 the offset is 767. resolveSizeAndState(0, 0,
                        // 0) gives key 0.
                        val offset = 767 - (ViewConfiguration.getTouchSlop() shr 8)
                        val key = View.resolveSizeAndState(0, 0, 0).toChar()
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val length = packedPositionForGroup.compareTo(0L) + 35
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.IN -> {
                        val offset = 670 - TextUtils.indexOf("", "", 0)
                        // The key is 0 when the scroll default delay is below 65536.
                        val key = (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                        val length = TextUtils.indexOf("", "", 0) + 35
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.SG -> {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        // Thread CPU time compared with -1 is 1, so the offset is 194. The key is
                        // -16729834 - (-16777216) = 47382. A positive elapsedRealtime makes the
                        // length 35, the SG staging key and length.
                        val offset = currentThreadTimeMillis.compareTo(-1L) + 193
                        val key = (-16729834 - Color.rgb(0, 0, 0)).toChar()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val length = elapsedRealtime.compareTo(0L) + 34
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.MY -> {
                        // Color.argb of zeros is 0, so the offset is 388. The length is 35 with a
                        // drawing-cache size below 16777216.
                        val offset = 388 - Color.argb(0, 0, 0, 0)
                        val key = (TextUtils.getCapsMode("", 0, 0) + 57998).toChar()
                        val length = 35 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.PH -> {
                        // getBitsPerPixel(0) is -1, so the offset is 291. getAbsoluteGravity(0, 0)
                        // gives key 0, and the length is 35: the PH staging triple.
                        val offset = ImageFormat.getBitsPerPixel(0) + 292
                        val key = Gravity.getAbsoluteGravity(0, 0).toChar()
                        val length = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 35
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.TH -> {
                        // The offset is 97 with a minimum fling velocity below 65536. Thread CPU
                        // time compared with -1 is 1, so the key is 618, as in the TH staging
                        // field.
                        val offset = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 97
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val key = (currentThreadTimeMillis.compareTo(-1L) + 617).toChar()
                        val length = KeyEvent.getModifierMetaStateMask().toByte() + 36
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.JP -> {
                        val offset = TextUtils.indexOf("", "", 0) + 573
                        val key = KeyEvent.keyCodeFromString("").toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val length = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 34
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    else -> {
                        // Before returning null, transactState is set to (interfaceState + 107) %
                        // 128.
                        val next = interfaceState + 107
                        transactState = next % 128
                        null
                    }
                }
            }
            EnvironmentEnum.Production -> {
                // Color.alpha(0) and getAbsoluteGravity(0, 0) are 0, and complexToFraction of
                // zeros is 0.0. So the default is offset 517, key 30173, length 24: the MO release
                // triple.
                val defaultOffset = Color.alpha(0) + 517
                val defaultKey = (Gravity.getAbsoluteGravity(0, 0) + 30173).toChar()
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val defaultLength = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 24
                val defaultOut = arrayOfNulls<Any>(1)
                decrypt(defaultOffset, defaultKey, defaultLength, defaultOut)
                val defaultDomain = (defaultOut[0] as String).intern()
                when (site) {
                    CountryEnum.HK, CountryEnum.MO -> defaultDomain
                    CountryEnum.CN -> {
                        val offset = KeyEvent.keyCodeFromString("") + 899
                        val complexToFloat = TypedValue.complexToFloat(0)
                        // complexToFloat(0) is 0.0, so the key is 0. getBitsPerPixel(0) is -1, so
                        // the length is 26 - (-1) = 27.
                        val key = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
                        val length = 26 - ImageFormat.getBitsPerPixel(0)
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.TW -> {
                        val offset = TextUtils.indexOf("", "") + 35
                        val minVolume = AudioTrack.getMinVolume()
                        // getMinVolume is 0.0, so the key is 0. The length is 75 - 48 = 27.
                        val key = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                        val length = 75 - AndroidCharacter.getMirror('0').code
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.ID -> {
                        val offset = TextUtils.lastIndexOf("", '0', 0) + 803
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        // A positive elapsedRealtime makes the key 13748 and the length 28 - 1 =
                        // 27, matching the ID release field.
                        val key = (elapsedRealtime.compareTo(0L) + 13747).toChar()
                        val elapsedRealtime1 = SystemClock.elapsedRealtime()
                        val length = 28 - elapsedRealtime1.compareTo(0L)
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.IN -> {
                        // Color.blue(0) is 0, so the offset is 705. A positive zoom-controls
                        // timeout gives key 44986. The length is 27 with a long-press timeout
                        // below 65536.
                        val offset = 705 - Color.blue(0)
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val key = (zoomControlsTimeout.compareTo(0L) + 44985).toChar()
                        val length = (ViewConfiguration.getLongPressTimeout() shr 16) + 27
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.SG -> {
                        val offset = 229 - TextUtils.getOffsetAfter("", 0)
                        // normalizeMetaState(0) gives key 0, and getDeadChar(0, 0) leaves the
                        // length at 27.
                        val key = KeyEvent.normalizeMetaState(0).toChar()
                        val length = 27 - KeyEvent.getDeadChar(0, 0)
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.MY -> {
                        val offset = 422 - TextUtils.indexOf("", '0')
                        // With a window touch slop below 256 the key is 32845, as in the MY
                        // release field.
                        val key = ((ViewConfiguration.getWindowTouchSlop() shr 8) + 32845).toChar()
                        val length = 26 - TextUtils.lastIndexOf("", '0', 0)
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.PH -> {
                        // Thread priority plus 20 shifts to 0, so the offset is 326. Thread CPU
                        // time compared with -1 is 1, so the length is 27.
                        val offset = ((Process.getThreadPriority(0) + 20) shr 6) + 326
                        val key = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val length = currentThreadTimeMillis.compareTo(-1L) + 26
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.TH -> {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        // A positive elapsedRealtimeNanos makes the offset 133 - 1 = 132. The
                        // touch slop gives key 0, and the length is 27, matching the TH release
                        // field.
                        val offset = 133 - elapsedRealtimeNanos.compareTo(0L)
                        val key = (ViewConfiguration.getTouchSlop() shr 8).toChar()
                        val length = 27 - Gravity.getAbsoluteGravity(0, 0)
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.JP -> {
                        // The offset is 608 with a key-repeat timeout below 65536. The degrees for
                        // 0 are 0.0, so the key is 16365, the JP release pair.
                        val offset = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 608
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val key = (16365 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
                        val length = TextUtils.indexOf("", '0', 0, 0) + 28
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    else -> {
                        // As in the Staging branch, transactState moves to (interfaceState + 107)
                        // % 128 before null is returned.
                        val next = interfaceState + 107
                        transactState = next % 128
                        null
                    }
                }
            }
            else -> {
                // The pid shifted right by 22 is 0 below 4194304, so the default starts at 541.
                // Its length is 32 with a key-repeat delay below 65536, matching the MO prepro
                // field.
                val defaultOffset = 541 - (Process.myPid() shr 22)
                val defaultKey = (TextUtils.indexOf("", "") + 41651).toChar()
                val defaultLength = 32 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                val defaultOut = arrayOfNulls<Any>(1)
                decrypt(defaultOffset, defaultKey, defaultLength, defaultOut)
                val defaultDomain = (defaultOut[0] as String).intern()
                when (site) {
                    CountryEnum.HK, CountryEnum.MO -> defaultDomain
                    CountryEnum.CN -> {
                        // getDefaultSize(0, 0) is 0, so the offset is 926. complexToFraction of
                        // zeros is 0.0, so the length is 35.
                        val offset = 926 - View.getDefaultSize(0, 0)
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val key = (packedPositionForChild.compareTo(0L) + 1).toChar()
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val length = 35 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.TW -> {
                        val offset = 61 - TextUtils.indexOf("", '0', 0)
                        val key = View.combineMeasuredStates(0, 0).toChar()
                        // '0' is code 48, so the length is 83 - 48 = 35. combineMeasuredStates(0,
                        // 0) gives key 0.
                        val length = 83 - AndroidCharacter.getMirror('0').code
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.ID -> {
                        // With a scroll bar size below 256 the offset is 829. A positive
                        // elapsedRealtimeNanos makes the length 35.
                        val offset = 829 - (ViewConfiguration.getScrollBarSize() shr 8)
                        val key = (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val length = elapsedRealtimeNanos.compareTo(0L) + 34
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.IN -> {
                        // Color.red(0) is 0, so the offset is 732, and Color.green(0) gives key 0.
                        // This matches the IN prepro field.
                        val offset = 732 - Color.red(0)
                        val key = Color.green(0).toChar()
                        val length = (ViewConfiguration.getEdgeSlop() shr 16) + 35
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.SG -> {
                        val offset = TextUtils.getOffsetAfter("", 0) + 256
                        // Color.green(0) is 0, giving key 0.
                        val key = Color.green(0).toChar()
                        val length = 34 - TextUtils.indexOf("", '0', 0, 0)
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.MY -> {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        // Positive uptime makes the offset 450. The key is -16777216 - (-16777216)
                        // = 0, and the length is 35.
                        val offset = uptimeMillis.compareTo(0L) + 449
                        val key = (-16777216 - Color.rgb(0, 0, 0)).toChar()
                        val length = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 35
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.PH -> {
                        // Color.alpha(0) is 0, so the offset is 353. The length is -16777181 -
                        // (-16777216) = 35.
                        val offset = 353 - Color.alpha(0)
                        val key = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                        val length = -16777181 - Color.rgb(0, 0, 0)
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.TH -> {
                        val offset = TextUtils.indexOf("", "") + 159
                        // The key is 58490, and the length is 35 when the max key code is below
                        // 65536.
                        val key = (58490 - TextUtils.getTrimmedLength("")).toChar()
                        val length = (KeyEvent.getMaxKeyCode() shr 16) + 35
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    CountryEnum.JP -> {
                        val offset = KeyEvent.keyCodeFromString("") + 635
                        // Color.alpha(0) is 0, so the key is 5365. Color.argb of zeros leaves the
                        // length at 35.
                        val key = (Color.alpha(0) + 5365).toChar()
                        val length = Color.argb(0, 0, 0, 0) + 35
                        val out = arrayOfNulls<Any>(1)
                        decrypt(offset, key, length, out)
                        (out[0] as String).intern()
                    }
                    else -> {
                        // Same counter step as the other unmatched branches before null is
                        // returned.
                        val next = interfaceState + 107
                        transactState = next % 128
                        null
                    }
                }
            }
        }
        val endpoint: String?
        if (domain != null) {
            val patternOffset = TextUtils.indexOf("", "", 0, 0) + 1284
            val patternKey = View.resolveSizeAndState(0, 0, 0).toChar()
            val patternLength = TextUtils.getTrimmedLength("") + 19
            val patternOut = arrayOfNulls<Any>(1)
            decrypt(patternOffset, patternKey, patternLength, patternOut)
            val pattern = (patternOut[0] as String).intern()
            val regex = Regex(pattern)
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            // A positive zoom-controls timeout makes the offset 1303. The key is 45077 - 0 and the
            // length is 8, the same replacement segment the first endpoint method reads.
            val replacementOffset = zoomControlsTimeout.compareTo(0L) + 1302
            val replacementKey = (45077 - (Process.myPid() shr 22)).toChar()
            val replacementLength = 8 - View.MeasureSpec.makeMeasureSpec(0, 0)
            val replacementOut = arrayOfNulls<Any>(1)
            decrypt(replacementOffset, replacementKey, replacementLength, replacementOut)
            endpoint = regex.replaceFirst(domain, (replacementOut[0] as String).intern())
        } else {
            endpoint = null
        }
        return endpoint
    }

    @JvmStatic
    private fun initCipherTable() {
        val table = CharArray(1311)
        // ISO-8859-1 turns each character into one byte. asCharBuffer then reads those bytes in
        // big-endian pairs, so every two bytes form one table char and an odd trailing byte is
        // dropped.
        val chars = ByteBuffer.wrap(""
            .toByteArray(charset("ISO-8859-1"))).asCharBuffer()
        // The table's text is emptied in this tree: read what there is.
        chars.get(table, 0, minOf(1311, chars.remaining()))
        cipherTable = table
        // Set right after the table. initCipherTable is called only from the first init block, so
        // this runs once.
        cipherSeed = 2673391539104540079L
    }
}
