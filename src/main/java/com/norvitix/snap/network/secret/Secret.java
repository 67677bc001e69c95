/*
 * Builds a set of public string constants when the class loads, decoding each one from a shared
 * char table. The static initializer first calls loadEncodedChars to fill that table and a long
 * key. It then calls decodeString once per constant with an offset, a length and a char key, and
 * interns each result. decodeString reads a slice of the table and XORs each char with a key that
 * depends on its position. It holds a shared lock while it works, because its loop counter is
 * shared static state. Any failure while filling the table escapes unchanged through
 * rethrowUnchecked, which makes class initialisation fail.
 */
package com.norvitix.snap.network.secret;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.nio.ByteBuffer;

import unnamed.DecoderState;

public class Secret {
    /**
     * Set in loadEncodedChars and used by decodeString, which multiplies it by each char's
     * position: position 0 adds nothing, position 1 adds xorKey itself and position 2 adds 2 *
     * xorKey. The long product may wrap on overflow, and only its low 16 bits survive the later
     * char cast.
     */
    private static long xorKey;
    /**
     * Holds the 1117-char table from which every constant is cut as a slice. It stays null until
     * loadEncodedChars assigns it, so decodeString can only run after that call.
     */
    private static char[] encodedChars;
    /**
     * Each of these constants is assigned once in the static block and then interned. Interning
     * makes each one the same instance as any equal string literal or other interned equal string,
     * so comparing them with == also holds.
     */
    public static final String OR_API_CN;
    public static final String OR_API_CN_CDN_CHINA;
    public static final String OR_API_CN_CDN_INTERNATIONAL;
    public static final String OR_API_HK;
    public static final String OR_API_HK_CDN_CHINA;
    public static final String OR_API_HK_CDN_INTERNATIONAL;
    public static final String OR_API_HTTPS_CN;
    public static final String OR_API_HTTPS_HK;
    public static final String OR_API_HTTPS_ID;
    public static final String OR_API_HTTPS_IN;
    public static final String OR_API_HTTPS_JP;
    public static final String OR_API_HTTPS_MO;
    public static final String OR_API_HTTPS_MY;
    public static final String OR_API_HTTPS_PH;
    public static final String OR_API_HTTPS_SG;
    public static final String OR_API_HTTPS_TH;
    public static final String OR_API_HTTPS_TW;
    public static final String OR_API_ID;
    public static final String OR_API_ID_CDN_CHINA;
    public static final String OR_API_ID_CDN_INTERNATIONAL;
    public static final String OR_API_IN;
    public static final String OR_API_IN_CDN_CHINA;
    public static final String OR_API_IN_CDN_INTERNATIONAL;
    public static final String OR_API_JP;
    public static final String OR_API_MO;
    public static final String OR_API_MY;
    public static final String OR_API_MY_CDN_CHINA;
    public static final String OR_API_MY_CDN_INTERNATIONAL;
    public static final String OR_API_PH;
    public static final String OR_API_PH_CDN_CHINA;
    public static final String OR_API_PH_CDN_INTERNATIONAL;
    public static final String OR_API_SG;
    public static final String OR_API_SG_CDN_CHINA;
    public static final String OR_API_SG_CDN_INTERNATIONAL;
    public static final String OR_API_TH;
    public static final String OR_API_TH_CDN_CHINA;
    public static final String OR_API_TH_CDN_INTERNATIONAL;
    public static final String OR_API_TW;
    public static final String OR_API_TW_CDN_CHINA;
    public static final String OR_API_TW_CDN_INTERNATIONAL;
    public static final String SNAP_API_AZCN;
    public static final String SNAP_API_AZSG;
    public static final String SNAP_API_CDN_CHINA;
    public static final String SNAP_API_CDN_INTERNATIONAL;
    public static final String OJ_API_HK;
    public static final String OJ_API_HTTPS_HK;
    public static final String CK_APP_ID;
    public static final String CK_APP_ID_PRODUCTION;
    public static final String CK_APP_ID_STAGING;
    public static final String API_CLIENT_ID;
    public static final String API_CLIENT_SECRET;

    /**
     * Assigned only at the end of the static block as (sequenceSeed + 5) % 128, which keeps it
     * within 0 to 127 for non-negative seeds.
     */
    private static int sequenceIndex;

    /**
     * Set to 1 at the start of the static block. With that value, the block's final step yields
     * sequenceIndex 6.
     */
    private static int sequenceSeed;

    static
    {
        sequenceSeed = 1;
        // Has to run before the first decodeString call. decodeString dereferences encodedChars,
        // so moving this line later would make initialisation fail with a NullPointerException.
        Secret.loadEncodedChars();
        // Offsets, lengths and keys are computed from platform calls that evaluate to fixed values.
        int snapCdnIntlOffset = ViewConfiguration.getWindowTouchSlop() >> 8;
        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        // Each call passes a start offset into the table, a slice length and a char key. The
        // nested ternary is a signum: a positive value gives 1, zero gives 0 and a negative value
        // gives -1, so a result of 0.0 here leaves the length at 33.
        SNAP_API_CDN_INTERNATIONAL = decodeString(snapCdnIntlOffset,
                33 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1),
                (char) (Gravity.getAbsoluteGravity(0, 0) + 7690)).intern();
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        SNAP_API_CDN_CHINA = decodeString((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 32,
                34 - Color.argb(0, 0, 0, 0), (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0))).intern();
        SNAP_API_AZSG = decodeString(66 - TextUtils.lastIndexOf("", '0', 0, 0),
                37 - (ViewConfiguration.getFadingEdgeLength() >> 16), (char) (MotionEvent.axisFromString("") + 17404))
                .intern();
        int snapAzcnOffset = 103 - android.os.Process.getGidForName("");
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long elapsedRealtimeNanos1 = SystemClock.elapsedRealtimeNanos();
        SNAP_API_AZCN = decodeString(snapAzcnOffset, 39 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                (char) (61868 - (elapsedRealtimeNanos1 < 0L ? -1 : elapsedRealtimeNanos1 == 0L ? 0 : 1))).intern();
        OR_API_TW_CDN_INTERNATIONAL = decodeString(Color.alpha(0) + 142, View.MeasureSpec.getMode(0) + 36,
                (char) TextUtils.getOffsetBefore("", 0)).intern();
        int twCdnChinaOffset = TextUtils.getOffsetAfter("", 0) + 178;
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        OR_API_TW_CDN_CHINA = decodeString(twCdnChinaOffset, (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 40,
                (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 4048)).intern();
        OR_API_TW = decodeString(Color.argb(0, 0, 0, 0) + 217, 27 - TextUtils.getCapsMode("", 0, 0),
                (char) (TextUtils.lastIndexOf("", '0', 0) + 45042)).intern();
        OR_API_TH_CDN_INTERNATIONAL = decodeString(244 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                36 - TextUtils.indexOf("", "", 0), (char) ((ViewConfiguration.getTapTimeout() >> 16) + 63454)).intern();
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        // Compares against -1 rather than 0: any thread time above -1 gives 1 and exactly -1 gives
        // 0. A non-negative time therefore yields offset 280.
        int thCdnChinaOffset = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 279;
        int thCdnChinaLength = 39 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        OR_API_TH_CDN_CHINA = decodeString(thCdnChinaOffset, thCdnChinaLength,
                (char) (43288 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1))).intern();
        OR_API_TH = decodeString(TextUtils.lastIndexOf("", '0') + 320, 27 - Color.red(0), (char) View.getDefaultSize(0, 0))
                .intern();
        // The byte cast keeps only the low 8 bits of the mask, sign-extended, before 347 is added.
        OR_API_SG_CDN_INTERNATIONAL = decodeString((byte) KeyEvent.getModifierMetaStateMask() + 347,
                36 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), (char) (63346 - TextUtils.getOffsetAfter("", 0)))
                .intern();
        int sgCdnChinaOffset = Drawable.resolveOpacity(0, 0) + 382;
        float maxVolume = AudioTrack.getMaxVolume();
        float complexToFloat = TypedValue.complexToFloat(0);
        OR_API_SG_CDN_CHINA = decodeString(sgCdnChinaOffset, (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 38,
                (char) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 21047)).intern();
        // Addition binds tighter than the shift, so this is (priority + 20) >> 6. Priorities in
        // the range -20 to 19 give 0 to 39, which shifts down to 0, leaving offset 421.
        OR_API_SG = decodeString(421 - (android.os.Process.getThreadPriority(0) + 20 >> 6), 27 - Color.green(0),
                (char) (-1 - (byte) KeyEvent.getModifierMetaStateMask())).intern();
        long elapsedRealtimeNanos2 = SystemClock.elapsedRealtimeNanos();
        OR_API_PH_CDN_INTERNATIONAL = decodeString(449 - (elapsedRealtimeNanos2 < 0L ? -1 : elapsedRealtimeNanos2 == 0L ? 0 : 1),
                Gravity.getAbsoluteGravity(0, 0) + 36, (char) (ViewConfiguration.getTouchSlop() >> 8)).intern();
        float length = PointF.length(0.0F, 0.0F);
        OR_API_PH_CDN_CHINA = decodeString(484 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1), Color.alpha(0) + 39,
                (char) (KeyEvent.keyCodeFromString("") + 60814)).intern();
        OR_API_PH = decodeString(AndroidCharacter.getMirror('0') + 475, KeyEvent.normalizeMetaState(0) + 27,
                (char) (View.combineMeasuredStates(0, 0) + 13355)).intern();
        OR_API_MY_CDN_INTERNATIONAL = decodeString(View.resolveSize(0, 0) + 550, 36 - (ViewConfiguration.getEdgeSlop() >> 16),
                (char) Color.argb(0, 0, 0, 0)).intern();
        // The same myPid() >> 22 term is subtracted from the offset and added to the length. The
        // slice therefore always ends at 586 + 39 = 625, whatever the shift yields.
        OR_API_MY_CDN_CHINA = decodeString(586 - (android.os.Process.myPid() >> 22), (android.os.Process.myPid() >> 22) + 39,
                (char) (AndroidCharacter.getMirror('0') - 48)).intern();
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int myOffset = 626 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
        int myLength = KeyEvent.keyCodeFromString("") + 27;
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        OR_API_MY = decodeString(myOffset, myLength,
                (char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 50662)).intern();
        OR_API_MO = decodeString(652 - TextUtils.getTrimmedLength(""), Color.alpha(0) + 24,
                (char) (android.os.Process.getGidForName("") + 1)).intern();
        OR_API_JP = decodeString(676 - (ViewConfiguration.getTapTimeout() >> 16), android.os.Process.getGidForName("") + 28,
                (char) (Color.red(0) + 11769)).intern();
        OR_API_IN_CDN_INTERNATIONAL = decodeString((byte) KeyEvent.getModifierMetaStateMask() + 704, 36 - Color.alpha(0),
                (char) (ViewConfiguration.getLongPressTimeout() >> 16)).intern();
        int inCdnChinaOffset = 739 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        int inCdnChinaLength = 39 - (ViewConfiguration.getScrollBarSize() >> 8);
        long packedPositionForChild1 = ExpandableListView.getPackedPositionForChild(0, 0);
        OR_API_IN_CDN_CHINA = decodeString(inCdnChinaOffset, inCdnChinaLength,
                (char) (-1 - (packedPositionForChild1 < 0L ? -1 : packedPositionForChild1 == 0L ? 0 : 1))).intern();
        int inOffset = 777 - TextUtils.indexOf("", '0');
        float complexToFloat1 = TypedValue.complexToFloat(0);
        OR_API_IN = decodeString(inOffset, 27 - (complexToFloat1 > 0.0F ? 1 : complexToFloat1 == 0.0F ? 0 : -1),
                (char) (ViewConfiguration.getTapTimeout() >> 16)).intern();
        int idCdnIntlOffset = ImageFormat.getBitsPerPixel(0) + 806;
        double convertQuartSecToDecDegrees1 = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216, so adding 16777216 gives a
        // char key of 0.
        OR_API_ID_CDN_INTERNATIONAL = decodeString(idCdnIntlOffset,
                (convertQuartSecToDecDegrees1 > 0.0 ? 1 : convertQuartSecToDecDegrees1 == 0.0 ? 0 : -1) + 36,
                (char) (Color.rgb(0, 0, 0) + 16777216)).intern();
        OR_API_ID_CDN_CHINA = decodeString((KeyEvent.getMaxKeyCode() >> 16) + 841,
                39 - (ViewConfiguration.getScrollBarSize() >> 8), (char) Color.red(0)).intern();
        int idOffset = 880 - (ViewConfiguration.getTouchSlop() >> 8);
        int idLength = 26 - MotionEvent.axisFromString("");
        long packedPositionForChild2 = ExpandableListView.getPackedPositionForChild(0, 0);
        OR_API_ID = decodeString(idOffset, idLength,
                (char) (12843 - (packedPositionForChild2 < 0L ? -1 : packedPositionForChild2 == 0L ? 0 : 1))).intern();
        long elapsedRealtimeNanos3 = SystemClock.elapsedRealtimeNanos();
        long packedPositionForGroup1 = ExpandableListView.getPackedPositionForGroup(0);
        OR_API_HTTPS_TW = decodeString(218 - (elapsedRealtimeNanos3 < 0L ? -1 : elapsedRealtimeNanos3 == 0L ? 0 : 1),
                (packedPositionForGroup1 < 0L ? -1 : packedPositionForGroup1 == 0L ? 0 : 1) + 27,
                (char) (Color.blue(0) + 45041)).intern();
        // -16777216 minus opaque black's -16777216 leaves a char key of 0.
        OR_API_HTTPS_TH = decodeString(319 - Gravity.getAbsoluteGravity(0, 0), View.MeasureSpec.getSize(0) + 27,
                (char) (-16777216 - Color.rgb(0, 0, 0))).intern();
        double convertQuartSecToDecDegrees2 = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        OR_API_HTTPS_SG = decodeString(421
                - (convertQuartSecToDecDegrees2 > 0.0 ? 1 : convertQuartSecToDecDegrees2 == 0.0 ? 0 : -1),
                27 - (ViewConfiguration.getScrollDefaultDelay() >> 16), (char) TextUtils.indexOf("", "", 0)).intern();
        int httpsPhOffset = 522 - MotionEvent.axisFromString("");
        float complexToFraction1 = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        // -16763861 minus -16777216 gives a char key of 13355.
        OR_API_HTTPS_PH = decodeString(httpsPhOffset, 27 - (complexToFraction1 > 0.0F ? 1 : complexToFraction1 == 0.0F ? 0 : -1),
                (char) (-16763861 - Color.rgb(0, 0, 0))).intern();
        int httpsMyOffset = ExpandableListView.getPackedPositionType(0L) + 625;
        double convertQuartSecToDecDegrees3 = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        OR_API_HTTPS_MY = decodeString(httpsMyOffset,
                27 - (convertQuartSecToDecDegrees3 > 0.0 ? 1 : convertQuartSecToDecDegrees3 == 0.0 ? 0 : -1),
                (char) (50661 - TextUtils.indexOf("", '0', 0, 0))).intern();
        long currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis();
        long currentThreadTimeMillis2 = SystemClock.currentThreadTimeMillis();
        OR_API_HTTPS_MO = decodeString((currentThreadTimeMillis1 < -1L ? -1 : currentThreadTimeMillis1 == -1L ? 0 : 1) + 651,
                25 - (currentThreadTimeMillis2 < -1L ? -1 : currentThreadTimeMillis2 == -1L ? 0 : 1),
                (char) (-1 - android.os.Process.getGidForName(""))).intern();
        OR_API_HTTPS_JP = decodeString(View.resolveSize(0, 0) + 676, TextUtils.lastIndexOf("", '0', 0, 0) + 28,
                (char) (TextUtils.getTrimmedLength("") + 11769)).intern();
        OR_API_HTTPS_IN = decodeString(778 - Color.blue(0), (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 27,
                (char) (TextUtils.lastIndexOf("", '0') + 1)).intern();
        float length1 = PointF.length(0.0F, 0.0F);
        OR_API_HTTPS_ID = decodeString((length1 > 0.0F ? 1 : length1 == 0.0F ? 0 : -1) + 880,
                TextUtils.lastIndexOf("", '0', 0, 0) + 28, (char) (12843 - TextUtils.lastIndexOf("", '0', 0, 0)))
                .intern();
        int httpsHkOffset = TextUtils.indexOf("", "") + 652;
        int httpsHkLength = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 24;
        float complexToFloat2 = TypedValue.complexToFloat(0);
        OR_API_HTTPS_HK = decodeString(httpsHkOffset, httpsHkLength, (char) (complexToFloat2 > 0.0F ? 1 : complexToFloat2 == 0.0F ? 0 : -1)).intern();
        OR_API_HTTPS_CN = decodeString(Color.argb(0, 0, 0, 0) + 907, (ViewConfiguration.getScrollDefaultDelay() >> 16) + 27,
                (char) (18819 - View.resolveSize(0, 0))).intern();
        // As with the MY CDN slice, the myPid() term cancels between offset and length, so this
        // slice always ends at 934 + 36 = 970.
        int hkCdnIntlOffset = 934 - (android.os.Process.myPid() >> 22);
        int hkCdnIntlLength = (android.os.Process.myPid() >> 22) + 36;
        float maxVolume1 = AudioTrack.getMaxVolume();
        OR_API_HK_CDN_INTERNATIONAL = decodeString(hkCdnIntlOffset, hkCdnIntlLength,
                (char) ((maxVolume1 > 0.0F ? 1 : maxVolume1 == 0.0F ? 0 : -1) + 26100)).intern();
        OR_API_HK_CDN_CHINA = decodeString(970 - KeyEvent.keyCodeFromString(""), AndroidCharacter.getMirror('0') - 9,
                (char) View.getDefaultSize(0, 0)).intern();
        long globalActionKeyTimeout1 = ViewConfiguration.getGlobalActionKeyTimeout();
        OR_API_HK = decodeString(653 - (globalActionKeyTimeout1 < 0L ? -1 : globalActionKeyTimeout1 == 0L ? 0 : 1),
                24 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), (char) View.resolveSizeAndState(0, 0, 0))
                .intern();
        OR_API_CN_CDN_INTERNATIONAL = decodeString(View.resolveSize(0, 0) + 1009, 36 - Color.green(0),
                (char) TextUtils.getTrimmedLength("")).intern();
        float minVolume = AudioTrack.getMinVolume();
        OR_API_CN_CDN_CHINA = decodeString(1009 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 36,
                (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern();
        OR_API_CN = decodeString(906 - TextUtils.lastIndexOf("", '0', 0, 0),
                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 27, (char) (KeyEvent.normalizeMetaState(0) + 18819))
                .intern();
        OJ_API_HTTPS_HK = decodeString(1045 - Color.blue(0), ExpandableListView.getPackedPositionGroup(0L) + 32,
                (char) (7801 - View.resolveSize(0, 0))).intern();
        OJ_API_HK = decodeString(1044 - (byte) KeyEvent.getModifierMetaStateMask(), Color.blue(0) + 32,
                (char) (7801 - KeyEvent.getDeadChar(0, 0))).intern();
        CK_APP_ID_STAGING = decodeString(1077 - View.getDefaultSize(0, 0), 6 - TextUtils.indexOf("", "", 0),
                (char) (Color.blue(0) + 10896)).intern();
        CK_APP_ID_PRODUCTION = decodeString(1083 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                6 - View.MeasureSpec.makeMeasureSpec(0, 0), (char) TextUtils.getOffsetAfter("", 0)).intern();
        int ckAppIdOffset = KeyEvent.normalizeMetaState(0) + 1083;
        int ckAppIdLength = (ViewConfiguration.getTapTimeout() >> 16) + 6;
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        CK_APP_ID = decodeString(ckAppIdOffset, ckAppIdLength, (char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1))).intern();
        API_CLIENT_SECRET = decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 1089,
                (ViewConfiguration.getWindowTouchSlop() >> 8) + 20, (char) (-1 - TextUtils.indexOf("", '0'))).intern();
        API_CLIENT_ID = decodeString(Color.alpha(0) + 1109, 7 - (byte) KeyEvent.getModifierMetaStateMask(),
                (char) (-1 - android.os.Process.getGidForName(""))).intern();
        // With sequenceSeed at 1, nextSeed is 6, sequenceIndex becomes 6 % 128 = 6 and parity
        // becomes 0.
        int nextSeed = sequenceSeed + 5;
        sequenceIndex = nextSeed % 128;
        int parity = nextSeed % 2;
    }

    // XORs a slice of the encoded table with a position-dependent key and the given char key.
    private static String decodeString(final int n, final int i, final char d) {
        // DecoderState.index is static and serves as the loop counter. Without this lock, two
        // threads decoding at once would advance the same counter and write or skip each other's
        // positions.
        synchronized (DecoderState.lock) {
            // A negative length throws NegativeArraySizeException, and a length of 0 returns an
            // empty string. Any n + i beyond 1117 throws ArrayIndexOutOfBoundsException partway
            // through the loop.
            final char[] array = new char[i];
            // The shared counter must be reset on every call, because the previous call leaves it
            // at that call's length.
            DecoderState.index = 0;
            while (DecoderState.index < i) {
                // The char is widened to long, XORed with index * xorKey and then with d, and the
                // cast keeps the low 16 bits. For example, index 0 gives encodedChars[n] ^ d, and
                // index 1 gives the low 16 bits of encodedChars[n + 1] ^ xorKey ^ d.
                array[DecoderState.index] = (char)(Secret.encodedChars[n + DecoderState.index] ^ DecoderState.index * Secret.xorKey ^ d);
                ++DecoderState.index;
            }
            // The string is built while the lock is still held. The array is local, so only this
            // call's result ends up in it.
            return new String(array);
        }
    }

    static void loadEncodedChars() {
        try {
            // The key is set before the table is read, so if the read below throws, xorKey is
            // already assigned but encodedChars is not.
            Secret.xorKey = -4191420460191763602L;
            final char[] encodedChars = new char[1117];
            // ISO-8859-1 turns each char of the source string into one byte, and asCharBuffer
            // reads consecutive byte pairs in big-endian order, first byte high. Filling 1117
            // chars therefore needs at least 2234 bytes; fewer makes get throw
            // BufferUnderflowException, which is handled by the catch below.
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(encodedChars, 0, 1117);
            // The field is published only after the whole array has been filled, so a failed read
            // leaves it null.
            Secret.encodedChars = encodedChars;
        }
        catch (Throwable thrown) {
            // getBytes(String) declares UnsupportedEncodingException; this passes it, or any other
            // throwable, on unwrapped. Thrown from the static block, it makes class initialisation
            // fail.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable without wrapping it or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is erased, so any
        // checked throwable passes through without being declared. The RuntimeException return
        // type lets the caller write throw, which ends the method for flow analysis even though no
        // value is ever returned.
        throw (T) thrown;
    }
}
