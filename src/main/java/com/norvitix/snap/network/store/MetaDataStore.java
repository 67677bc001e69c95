/*
 * Keeps twenty-two static strings and an image profile id as process-wide state, and copies the
 * strings to and from a private SharedPreferences file. save writes each string under a key name
 * that, like the file name, is built at run time by one of two private decoders; restore reads
 * each one back with a null default. Callers therefore restore before reading the fields and save
 * after changing them. The decoders depend on the values initDefaults sets from the static
 * initializer, and they keep their loop state in static fields of MixDecoder and ShiftDecoder,
 * guarded by those classes' locks. Each public method also advances two counters that stay within
 * 0 to 127.
 */
package com.norvitix.snap.network.store;

import android.content.Context;
import android.content.SharedPreferences;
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

import com.sotwtm.util.Log;

import unnamed.MixDecoder;
import unnamed.ShiftDecoder;

/**
 * All members are static and the constructor is private, so the class is used only through its
 * static methods and never instantiated.
 */
public class MetaDataStore extends BasicStore {

    /**
     * These eleven strings stay null until restore or a direct assignment sets them; save writes
     * the current values and restore replaces them.
     */
    public static String DOMAIN_HK;
    public static String DOMAIN_MO;
    public static String DOMAIN_TW;
    public static String DOMAIN_CN;
    public static String DOMAIN_SG;
    public static String DOMAIN_ID;
    public static String DOMAIN_MY;
    public static String DOMAIN_TH;
    public static String DOMAIN_PH;
    public static String DOMAIN_IN;
    public static String DOMAIN_JP;
    /**
     * This second group is written after the first eleven in save and read in the same order in
     * restore.
     */
    public static String DOMAIN_HTTPS_HK;
    public static String DOMAIN_HTTPS_MO;
    public static String DOMAIN_HTTPS_TW;
    public static String DOMAIN_HTTPS_CN;
    public static String DOMAIN_HTTPS_SG;
    public static String DOMAIN_HTTPS_ID;
    public static String DOMAIN_HTTPS_MY;
    public static String DOMAIN_HTTPS_TH;
    public static String DOMAIN_HTTPS_PH;
    public static String DOMAIN_HTTPS_IN;
    public static String DOMAIN_HTTPS_JP;
    /**
     * Starts at -1 and changes only through setImageProfileId; save and restore never touch it, so
     * the value lasts only as long as the process.
     */
    private static int IMAGE_PROFILE_ID = -1;
    // Keys used when decoding the stored preference names
    private static char xorKeyChar;
    private static long xorKeyLong;
    /**
     * Subtracted from every char that decodeShifted produces, after the per-call offset has been
     * added.
     */
    private static int charOffset;
    private static int xorKeyInt;
    // Counters advanced on every call; their parity drives the checks below
    static private int hostState = 1;
    /**
     * Each update takes a sum modulo 128, so this and hostState always hold a value from 0 to 127.
     */
    static private int pathState;

    static {
        // initDefaults must run before any decode call, because both decoders read the keys it
        // sets; running it here ties it to class initialization.
        try {
            initDefaults();
        } catch (Exception th) {
            // Any exception here escapes the static initializer, so loading the class fails and
            // none of its methods can run.
            throw th;
        }
        // Seeds pathState from hostState's starting value of 1, giving (1 + 37) % 128 = 38.
        int step = hostState + 37;
        pathState = step % 128;
        int parity = step % 2;
    }

    private MetaDataStore() {
    }

    /**
     * Returns the in-memory profile id, or -1 if setImageProfileId has not been called in this
     * process.
     */
    public static int getImageProfileId() {
        try {
            int path;
            Exception error;
            try {
                path = MetaDataStore.pathState;
            } catch (Exception caught) {
                error = caught;
                throw error;
            }
            // Moves the counters forward; with pathState at 38 this gives step 125, so hostState
            // becomes 125 and step % 2 is odd.
            int step = path + 87;
            int nextHost = step % 128;
            int marker;
            try {
                hostState = nextHost;
                marker = step % 2 == 0 ? 83 : 75;
            } catch (Exception caught) {
                error = caught;
                throw error;
            }
            int result;
            if (marker != 83) {
                result = IMAGE_PROFILE_ID;
            } else {
                try {
                    result = IMAGE_PROFILE_ID;
                } catch (Exception caught) {
                    throw caught;
                }
                try {
                    int unused = 7 / 0;
                } catch (Throwable caught) {
                    throw caught;
                }
            }
            int next = MetaDataStore.pathState + 3;
            hostState = next % 128;
            int parity = next % 2;
            return result;
        } catch (Throwable undeclared) {
            // rethrow lets the original Throwable leave unchanged, including checked types, while
            // the method still declares no exceptions.
            throw rethrow(undeclared);
        }
    }

    /**
     * Stores the id in memory only; it is neither validated nor persisted, so any int, including
     * negatives, is accepted.
     */
    public static void setImageProfileId(int Id) {
        try {
            int step = MetaDataStore.pathState + 121;
            hostState = step % 128;
            int parity = step % 2;
            IMAGE_PROFILE_ID = Id;
            int path;
            Exception error;
            try {
                path = MetaDataStore.pathState;
            } catch (Exception caught) {
                error = caught;
                throw error;
            }
            int next = path + 99;
            int nextHost = next % 128;
            try {
                hostState = nextHost;
                int nextParity = next % 2;
                return;
            } catch (Exception caught) {
                error = caught;
            }
            throw error;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Opens the private preferences file and queues one putString per static string, then applies
     * them all together. If any step throws, the whole batch is dropped, because apply is never
     * reached, and the error is logged rather than passed to the caller.
     */
    public static void save(Context context) {
        int step = pathState + 109;
        hostState = step % 128;
        int parity = step % 2;
        try {
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            // The file name comes from decodeMixed, whose offset argument is a constant plus the
            // sign of a platform value (-1, 0 or 1). restore must produce the same name for the
            // values to round-trip. intern returns the canonical String instance for that text.
            SharedPreferences.Editor edit = context.getSharedPreferences(decodeMixed(new char[0], new char[0], new char[0], (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 850696139, (char) (TextUtils.getOffsetAfter("", 0))).intern(), Context.MODE_PRIVATE).edit();
            long uptimeMillis = SystemClock.uptimeMillis();
            // Each key is produced by decodeMixed or decodeShifted from constants adjusted by
            // small platform-derived terms. Changing any argument changes the key name, and
            // previously saved values would then no longer be found.
            edit.putString(decodeMixed(new char[0], new char[0], new char[0], (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 399410089, (char) (((19484 + (TextUtils.getCapsMode("", 0, 0)))))).intern(), DOMAIN_HK);
            edit.putString(decodeShifted(248 - (ViewConfiguration.getPressedStateDuration() >> 16), new char[0], false, (17 - (ExpandableListView.getPackedPositionType(0L))), (27 - (TextUtils.getCapsMode("", 0, 0)))).intern(), DOMAIN_MO);
            edit.putString(decodeShifted((249 + (View.MeasureSpec.getSize(0))), new char[0], true, (7 + (Color.blue(0))), (27 + (TextUtils.getCapsMode("", 0, 0)))).intern(), DOMAIN_TW);
            edit.putString(decodeShifted((248 - (KeyEvent.keyCodeFromString(""))), new char[0], false, (6 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)), (27 + (ViewConfiguration.getScrollDefaultDelay() >> 16))).intern(), DOMAIN_CN);
            double quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            edit.putString(decodeShifted((247 - (MotionEvent.axisFromString(""))), new char[0], false, (20 - (KeyEvent.getDeadChar(0, 0))), (27 + (quartSecDegrees > 0.0 ? 1 : (quartSecDegrees == 0.0 ? 0 : -1)))).intern(), DOMAIN_SG);
            edit.putString(decodeShifted((248 - (ViewConfiguration.getScrollBarSize() >> 8)), new char[0], true, (8 - (KeyEvent.getDeadChar(0, 0))), (27 + (ViewConfiguration.getWindowTouchSlop() >> 8))).intern(), DOMAIN_ID);
            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            edit.putString(decodeMixed(new char[0], new char[0], new char[0], (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 795575266, (char) (((6675 - (View.MeasureSpec.getSize(0)))))).intern(), DOMAIN_MY);
            edit.putString(decodeMixed(new char[0], new char[0], new char[0], (int) (((1294309302 + (TextUtils.lastIndexOf("", '0'))))), (char) (((41369 + (TextUtils.getOffsetBefore("", 0)))))).intern(), DOMAIN_TH);
            double quartSecDegreesPh = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            edit.putString(decodeShifted((248 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)), new char[0], true, (8 + (View.MeasureSpec.getMode(0))), (27 + (quartSecDegreesPh > 0.0 ? 1 : (quartSecDegreesPh == 0.0 ? 0 : -1)))).intern(), DOMAIN_PH);
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            edit.putString(decodeShifted((248 - ((android.os.Process.getThreadPriority(0) + 20 >> 6))), new char[0], false, (4 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)), (27 - (View.getDefaultSize(0, 0)))).intern(), DOMAIN_IN);
            edit.putString(decodeShifted((248 - (ViewConfiguration.getScrollDefaultDelay() >> 16)), new char[0], false, (27 - (View.resolveSize(0, 0))), (27 - (Color.argb(0, 0, 0, 0)))).intern(), DOMAIN_JP);
            long uptimeMillisHttps = SystemClock.uptimeMillis();
            edit.putString(decodeShifted((248 - (TextUtils.indexOf("", '0', 0))), new char[0], true, (33 - (Color.red(0))), (34 - (uptimeMillisHttps < 0L ? -1 : uptimeMillisHttps == 0L ? 0 : 1))).intern(), DOMAIN_HTTPS_HK);
            edit.putString(decodeShifted((250 + (TextUtils.lastIndexOf("", '0'))), new char[0], true, (21 + (TextUtils.getTrimmedLength(""))), (34 + (ExpandableListView.getPackedPositionChild(0L)))).intern(), DOMAIN_HTTPS_MO);
            float pointLength = PointF.length(0.0F, 0.0F);
            edit.putString(decodeShifted((249 - (Gravity.getAbsoluteGravity(0, 0))), new char[0], true, (26 + (pointLength > 0.0F ? 1 : (pointLength == 0.0F ? 0 : -1))), (33 - (View.combineMeasuredStates(0, 0)))).intern(), DOMAIN_HTTPS_TW);
            float maxVolume = AudioTrack.getMaxVolume();
            edit.putString(decodeMixed(new char[0], new char[0], new char[0], (1244259568 + (maxVolume > 0.0F ? 1 : (maxVolume == 0.0F ? 0 : -1))), (char) (((TextUtils.indexOf("", "", 0, 0))))).intern(), DOMAIN_HTTPS_CN);
            edit.putString(decodeMixed(new char[0], new char[0], new char[0], (-338139669 - (ViewConfiguration.getPressedStateDuration() >> 16)), (char) (((Color.argb(0, 0, 0, 0))))).intern(), DOMAIN_HTTPS_SG);
            float minVolume = AudioTrack.getMinVolume();
            edit.putString(decodeShifted((249 + (android.os.Process.myPid() >> 22)), new char[0], false, (27 + (minVolume > 0.0F ? 1 : (minVolume == 0.0F ? 0 : -1))), (33 + (ExpandableListView.getPackedPositionGroup(0L)))).intern(), DOMAIN_HTTPS_ID);
            long elapsedCpuTimeHttps = android.os.Process.getElapsedCpuTime();
            edit.putString(decodeShifted((248 - (TextUtils.lastIndexOf("", '0'))), new char[0], true, (28 + (elapsedCpuTimeHttps < 0L ? -1 : elapsedCpuTimeHttps == 0L ? 0 : 1)), (33 - (ExpandableListView.getPackedPositionGroup(0L)))).intern(), DOMAIN_HTTPS_MY);
            edit.putString(decodeMixed(new char[0], new char[0], new char[0], (1517410640 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)), (char) (((ViewConfiguration.getPressedStateDuration() >> 16)))).intern(), DOMAIN_HTTPS_TH);
            edit.putString(decodeShifted((249 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)), new char[0], true, (26 - (View.MeasureSpec.makeMeasureSpec(0, 0))), (32 - (TextUtils.indexOf("", '0')))).intern(), DOMAIN_HTTPS_PH);
            edit.putString(decodeShifted((249 - (View.resolveSize(0, 0))), new char[0], false, (30 + (Color.red(0))), (33 + (TextUtils.indexOf("", "", 0, 0)))).intern(), DOMAIN_HTTPS_IN);
            float complexFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            edit.putString(decodeShifted((248 - (ExpandableListView.getPackedPositionChild(0L))), new char[0], false, (25 + (ViewConfiguration.getWindowTouchSlop() >> 8)), (33 + (complexFraction > 0.0F ? 1 : (complexFraction == 0.0F ? 0 : -1)))).intern(), DOMAIN_HTTPS_JP);
            // apply updates the in-memory preferences right away and writes to disk
            // asynchronously, so save returns before the file is written.
            edit.apply();
        } catch (Exception e) {
            // The log tag is decoded the same way as the keys; logging is the only handling here,
            // so the caller cannot tell that save failed.
            Log.e(decodeShifted(254 + (Color.red(0)), new char[0], true, (5 + (Drawable.resolveOpacity(0, 0))), (5 + (View.MeasureSpec.getMode(0)))).intern(), e);
            // Returning here skips the counter update at the end of the method, so the counters
            // advance differently after a failure.
            return;
        }
        // Reached only after apply, which means the counter update happens only on a successful
        // save.
        int next = hostState + 73;
        pathState = next % 128;
        int nextParity = next % 2;
    }

    /**
     * Reloads all twenty-two strings from the same private file that save uses. Any key that is
     * absent yields null, so fields that were never saved become null and are not kept. Unlike
     * save, this method does not catch exceptions, so a failure in a decoder or in
     * getSharedPreferences reaches the caller.
     */
    public static void restore(Context context) {
        int step = hostState + 91;
        pathState = step % 128;
        int parity = step % 2;
        // The file-name arguments differ in form from those in save, but they must decode to the
        // same name, or restore reads a different, empty file.
        SharedPreferences fac = context.getSharedPreferences(decodeMixed(new char[0], new char[0], new char[0], (-850696138 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)), (char) (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern(), Context.MODE_PRIVATE);
        // A default of null means a missing entry clears the field rather than keeping its earlier
        // value.
        DOMAIN_HK = fac.getString(decodeMixed(new char[0], new char[0], new char[0], (399410090 + (ViewConfiguration.getFadingEdgeLength() >> 16)), (char) (((19484 + (TextUtils.indexOf("", "", 0)))))).intern(), null);
        DOMAIN_MO = fac.getString(decodeShifted(247 - (TextUtils.lastIndexOf("", '0', 0)), new char[0], false, (17 + (ViewConfiguration.getDoubleTapTimeout() >> 16)), (-16777189 - (Color.rgb(0, 0, 0)))).intern(), null);
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        DOMAIN_TW = fac.getString(decodeShifted((249 + (Color.green(0))), new char[0], true, (7 - (android.os.Process.myPid() >> 22)), (28 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1))).intern(), null);
        double quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        DOMAIN_CN = fac.getString(decodeShifted((248 + (ViewConfiguration.getFadingEdgeLength() >> 16)), new char[0], false, (6 - (KeyEvent.normalizeMetaState(0))), (27 + (quartSecDegrees > 0.0 ? 1 : (quartSecDegrees == 0.0 ? 0 : -1)))).intern(), null);
        float complexFloat = TypedValue.complexToFloat(0);
        DOMAIN_SG = fac.getString(decodeShifted((248 + (ViewConfiguration.getTapTimeout() >> 16)), new char[0], false, (20 + (complexFloat > 0.0F ? 1 : (complexFloat == 0.0F ? 0 : -1))), (27 + (android.os.Process.myPid() >> 22))).intern(), null);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        DOMAIN_ID = fac.getString(decodeShifted((200 + (AndroidCharacter.getMirror('0'))), new char[0], true, (9 + (TextUtils.indexOf("", '0', 0))), (28 - (scrollFriction > 0.0F ? 1 : (scrollFriction == 0.0F ? 0 : -1)))).intern(), null);
        DOMAIN_MY = fac.getString(decodeMixed(new char[0], new char[0], new char[0], (-795575266 - (byte) (KeyEvent.getModifierMetaStateMask())), (char) (-16770541 - (Color.rgb(0, 0, 0)))).intern(), null);
        DOMAIN_TH = fac.getString(decodeMixed(new char[0], new char[0], new char[0], (1294309301 + (ViewConfiguration.getMaximumFlingVelocity() >> 16)), (char) (((41369 + (TextUtils.getTrimmedLength("")))))).intern(), null);
        float maxVolume = AudioTrack.getMaxVolume();
        DOMAIN_PH = fac.getString(decodeShifted((248 + (android.os.Process.getThreadPriority(0) + 20 >> 6)), new char[0], true, (7 + (maxVolume > 0.0F ? 1 : (maxVolume == 0.0F ? 0 : -1))), (27 - (ViewConfiguration.getMaximumFlingVelocity() >> 16))).intern(), null);
        DOMAIN_IN = fac.getString(decodeShifted((248 - (View.resolveSize(0, 0))), new char[0], false, (2 - (TextUtils.indexOf("", '0'))), (27 - (Gravity.getAbsoluteGravity(0, 0)))).intern(), null);
        DOMAIN_JP = fac.getString(decodeShifted((248 + (Color.blue(0))), new char[0], false, (27 - (View.MeasureSpec.makeMeasureSpec(0, 0))), (27 + (ViewConfiguration.getPressedStateDuration() >> 16))).intern(), null);
        long threadTimeMillis = SystemClock.currentThreadTimeMillis();
        DOMAIN_HTTPS_HK = fac.getString(decodeShifted((248 + (threadTimeMillis < -1L ? -1 : (threadTimeMillis == -1L ? 0 : 1))), new char[0], true, (33 - (View.getDefaultSize(0, 0))), (33 + (ViewConfiguration.getScrollDefaultDelay() >> 16))).intern(), null);
        double quartSecDegreesMo = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        DOMAIN_HTTPS_MO = fac.getString(decodeShifted((249 + (ViewConfiguration.getPressedStateDuration() >> 16)), new char[0], true, (21 + (quartSecDegreesMo > 0.0 ? 1 : (quartSecDegreesMo == 0.0 ? 0 : -1))), (33 - (ViewConfiguration.getFadingEdgeLength() >> 16))).intern(), null);
        DOMAIN_HTTPS_TW = fac.getString(decodeShifted((249 - (Color.red(0))), new char[0], true, (26 - (android.os.Process.myPid() >> 22)), (33 + (ViewConfiguration.getTapTimeout() >> 16))).intern(), null);
        DOMAIN_HTTPS_CN = fac.getString(decodeMixed(new char[0], new char[0], new char[0], (1244259569 + (ViewConfiguration.getDoubleTapTimeout() >> 16)), (char) ((Color.alpha(0)))).intern(), null);
        DOMAIN_HTTPS_SG = fac.getString(decodeMixed(new char[0], new char[0], new char[0], (-338139669 - (ViewConfiguration.getDoubleTapTimeout() >> 16)), (char) (((Drawable.resolveOpacity(0, 0))))).intern(), null);
        float complexFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        DOMAIN_HTTPS_ID = fac.getString(decodeShifted((249 - (complexFraction > 0.0F ? 1 : (complexFraction == 0.0F ? 0 : -1))), new char[0], false, (27 + (TextUtils.getCapsMode("", 0, 0))), (33 - (View.resolveSize(0, 0)))).intern(), null);
        DOMAIN_HTTPS_MY = fac.getString(decodeShifted((250 + (ImageFormat.getBitsPerPixel(0))), new char[0], true, (29 + (TextUtils.getTrimmedLength(""))), (16777249 + (Color.rgb(0, 0, 0)))).intern(), null);
        DOMAIN_HTTPS_TH = fac.getString(decodeMixed(new char[0], new char[0], new char[0], (1517410641 + (android.os.Process.getGidForName(""))), (char) (((Color.red(0))))).intern(), null);
        long uptimeMillis = SystemClock.uptimeMillis();
        DOMAIN_HTTPS_PH = fac.getString(decodeShifted((249 + (View.resolveSize(0, 0))), new char[0], true, (26 + (ViewConfiguration.getWindowTouchSlop() >> 8)), (34 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1))).intern(), null);
        double quartSecDegreesIn = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        DOMAIN_HTTPS_IN = fac.getString(decodeShifted((249 + (quartSecDegreesIn > 0.0 ? 1 : (quartSecDegreesIn == 0.0 ? 0 : -1))), new char[0], false, (30 + (ViewConfiguration.getWindowTouchSlop() >> 8)), (33 + (View.combineMeasuredStates(0, 0)))).intern(), null);
        DOMAIN_HTTPS_JP = fac.getString(decodeShifted((249 + (android.os.Process.getThreadPriority(0) + 20 >> 6)), new char[0], false, (25 + (TextUtils.indexOf("", "", 0))), (33 + (ViewConfiguration.getKeyRepeatTimeout() >> 16))).intern(), null);
        // Advances pathState by 33 from hostState, keeping it within 0 to 127.
        int next = hostState + 33;
        pathState = next % 128;
        if (next % 2 != 0) {
            try {
                int length = ((Object[]) null).length;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // Decodes an encoded string by mixing the two key arrays and XOR-ing with the data
    private static String decodeMixed(char[] seed, char[] data, char[] state, int offset, char key) {
        // The encoded text is empty in this tree: nothing to decode, the value stays unreadable.
        if (seed.length < 4 || state.length < 4) {
            // Both seed and state are indexed up to position 3 in the loop, so arrays shorter than
            // four would fail there; this early return avoids that and yields an empty name.
            return "";
        }
        // Produces one output char for each data char. The two four-slot arrays act as a running
        // state that changes at every step, so each output depends on every earlier step as well
        // as on key and offset.
        String result;
        // MixDecoder.index and MixDecoder.value are static and serve as the loop counter and
        // scratch value, so the whole loop holds MixDecoder.lock to keep concurrent decodes from
        // overwriting each other's progress.
        synchronized (MixDecoder.lock) {
            // Working on clones leaves the caller's arrays unchanged, so the same arrays decode
            // identically on every call.
            char[] seedCopy = (char[]) seed.clone();
            char[] stateCopy = (char[]) state.clone();
            // key is folded into the first seed slot and offset into the third state slot; these
            // two arguments are what set one call's output apart from another's.
            seedCopy[0] = (char) (key ^ seedCopy[0]);
            stateCopy[2] += (char) offset;
            int length = data.length;
            char[] out = new char[length];
            MixDecoder.index = 0;
            // For index 0 the loop reads seed slot 0 and state slot 2 and writes slot 3. For index
            // 1 it reads seed slot 1 and state slot 3 and writes slot 0. The slots cycle every
            // four chars.
            while (MixDecoder.index < length) {
                int nextSlot = (MixDecoder.index + 2) % 4;
                int targetSlot = (MixDecoder.index + 3) % 4;
                // The largest product is 65535 * 32718 = 2,144,174,130, plus at most 65535, which
                // gives 2,144,239,665. That is below Integer.MAX_VALUE, so this int arithmetic
                // cannot overflow.
                MixDecoder.value = (char) ((seedCopy[MixDecoder.index % 4] * 32718 + stateCopy[nextSlot]) % 65535);
                stateCopy[targetSlot] = (char) ((seedCopy[targetSlot] * 32718 + stateCopy[nextSlot]) / 65535);
                seedCopy[targetSlot] = MixDecoder.value;
                int position = MixDecoder.index;
                char encoded = data[MixDecoder.index];
                // The XOR is computed as a long because xorKeyLong is a long; the casts keep only
                // the low 16 bits, so higher bits of that key have no effect on the output.
                out[position] = (char) (int) (seedCopy[targetSlot] ^ encoded ^ xorKeyLong ^ xorKeyInt ^ xorKeyChar);
                MixDecoder.index++;
            }
            result = new String(out);
        }
        return result;
    }

    // Decodes an encoded string by shifting each char, then optionally rotating and reversing it
    private static String decodeShifted(int offset, char[] data, boolean reverse, int rotation, int length) {
        // The encoded text is empty in this tree: nothing to decode, the value stays unreadable.
        if (data.length < length) {
            // The loop reads data[0] through data[length - 1], so data must hold at least length
            // chars; otherwise an empty string is returned instead.
            return "";
        }
        // Applies three steps in a fixed order: shift each char, then rotate left by rotation,
        // then optionally reverse. Reordering the steps would change the output for the same
        // arguments.
        String result;
        // ShiftDecoder.index, current and rotation are static and shared, so the decode runs under
        // ShiftDecoder.lock.
        synchronized (ShiftDecoder.lock) {
            char[] out = new char[length];
            ShiftDecoder.index = 0;
            while (ShiftDecoder.index < length) {
                ShiftDecoder.current = data[ShiftDecoder.index];
                // Char arithmetic wraps modulo 65536. For example, data char 100 with offset 60
                // and charOffset 20 gives 100 + 60 - 20 = 140.
                out[ShiftDecoder.index] = (char) (ShiftDecoder.current + offset);
                out[ShiftDecoder.index] -= charOffset;
                ShiftDecoder.index++;
            }
            // This is a left rotation. With "abcde" and rotation 2, the chars from index 2 on move
            // to the front, giving "cdeab". A rotation larger than length makes length - rotation
            // negative, and arraycopy then throws.
            if (rotation > 0) {
                ShiftDecoder.rotation = rotation;
                char[] copy = new char[length];
                System.arraycopy(out, 0, copy, 0, length);
                System.arraycopy(copy, 0, out, length - ShiftDecoder.rotation, ShiftDecoder.rotation);
                System.arraycopy(copy, ShiftDecoder.rotation, out, 0, length - ShiftDecoder.rotation);
            }
            // Reversal comes after rotation, so "cdeab" from the rotation example becomes "baedc".
            if (reverse) {
                char[] reversed = new char[length];
                ShiftDecoder.index = 0;
                while (ShiftDecoder.index < length) {
                    reversed[ShiftDecoder.index] = out[length - ShiftDecoder.index - 1];
                    ShiftDecoder.index++;
                }
                out = reversed;
            }
            result = new String(out);
        }
        return result;
    }

    /**
     * Sets the keys that the decoders read: the three XOR keys for decodeMixed and charOffset for
     * decodeShifted. A decode that ran before this call would see every key as zero and give
     * different output.
     */
    static void initDefaults() {
        xorKeyInt = 0;
        xorKeyLong = 0L;
        xorKeyChar = '\u35ed';
        charOffset = 144;
    }

    /**
     * Because T is erased, the unchecked cast does nothing at run time and the original throwable
     * is thrown as is. The RuntimeException return type only lets callers write "throw
     * rethrow(x)"; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
