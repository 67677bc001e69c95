/*
 * Keeps the app's network settings: fixed HTTP timeouts, client and login grant values, and
 * per-country API, HTTPS and CDN domains. Most values are stored as encoded characters in one
 * 1259-slot table that decode() turns into interned strings. Class loading runs initStringTable()
 * and then decodes the client, grant, version and link values, while every domain field stays ""
 * until initializeEndpointFavouringInternational() decodes them. The endpoint getters then map a
 * CountryEnum to one of those fields, and the HTTPS getters also rewrite the chosen domain with
 * replaceFirst. Two static counters, callIndex and lastCallIndex, are stepped by most methods and
 * read only in parity tests that pick a branch.
 */
package com.norvitix.snap.network;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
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
import java.nio.CharBuffer;
import java.util.Map;

import unnamed.DecodeState;

/**
 * Every field and method here is static except superHashCode(), so the class is used through its
 * static members and holds one shared copy of each setting per process.
 */
public class ApiConstants {
    /**
     * The long timeout is six times the post timeout and nine times the default one.
     */
    public static final int HTTP_LONG_TIMEOUT = 180000;
    public static final int HTTP_POST_TIMEOUT = 30000;
    public static final int HTTP_TIMEOUT = 20000;
    // Rolling counters updated on most calls.
    private static int callIndex = 1;
    // Encoded string table and key used by decode().
    private static char[] encodedChars;
    private static long decodeKey;
    /**
     * Declared final yet filled in the static block, so its decode must succeed at class load; if
     * anything in that block throws, the whole class fails to initialize and no constant here is
     * usable.
     */
    public static final String COUNTRY_ID_CN;
    /**
     * Fixed at compile time rather than decoded; nothing shown here changes the region or link
     * type at run time.
     */
    public static final REGION_TYPE currentAppRegion = REGION_TYPE.HK;
    public static final LINK_TYPE contentLinkType = LINK_TYPE.UAT;
    /**
     * Decoded once at class load and interned, so equal decoded strings are the same instance;
     * these fields are not final, so any code can overwrite them later.
     */
    public static String APP_TYPE;
    public static String CLIENT_ID;
    public static String CLIENT_SECRET;
    public static String GRANT_TYPE_PASSWORD;
    public static String GRANT_TYPE_REFRESH;
    public static String GRANT_TYPE_FB;
    public static String GRANT_TYPE_GOOGLE;
    public static String GRANT_TYPE_HUAWEI;
    public static String GRANT_TYPE_PHONE_REGISTER;
    public static String GRANT_TYPE_LOGIN_OR_REGISTER;
    public static String GRANT_TYPE_GUEST;
    public static String API_VERSION;
    /**
     * Starts as "" and becomes whatever string initializeEndpointFavouringInternational()
     * receives, null included.
     */
    public static String APP_VERSION;
    public static boolean CN_VERSION;
    public static boolean isOpenNewRelic;
    public static String CITY_ID;
    public static boolean ENABLE_CITY_DETECTION;
    /**
     * Each plain, HTTPS and CDN domain field is set to "" in the static block and holds a decoded
     * value only after initializeEndpointFavouringInternational(); a getter called before that
     * returns the empty string, not null.
     */
    public static String OPEN_JOB_HK_DOMAIN;
    public static String OPEN_RICE_HK_DOMAIN;
    public static String OPEN_RICE_MO_DOMAIN;
    public static String OPEN_RICE_ID_DOMAIN;
    public static String OPEN_RICE_PH_DOMAIN;
    public static String OPEN_RICE_SG_DOMAIN;
    public static String OPEN_RICE_TH_DOMAIN;
    public static String OPEN_RICE_MY_DOMAIN;
    public static String OPEN_RICE_IN_DOMAIN;
    public static String OPEN_RICE_TW_DOMAIN;
    public static String OPEN_RICE_CN_DOMAIN;
    public static String OPEN_RICE_JP_DOMAIN;
    public static String OPEN_RICE_HK_HTTPS_DOMAIN;
    public static String OPEN_RICE_MO_HTTPS_DOMAIN;
    public static String OPEN_RICE_ID_HTTPS_DOMAIN;
    public static String OPEN_RICE_PH_HTTPS_DOMAIN;
    public static String OPEN_RICE_SG_HTTPS_DOMAIN;
    public static String OPEN_RICE_TH_HTTPS_DOMAIN;
    public static String OPEN_RICE_MY_HTTPS_DOMAIN;
    public static String OPEN_RICE_IN_HTTPS_DOMAIN;
    public static String OPEN_RICE_TW_HTTPS_DOMAIN;
    public static String OPEN_RICE_CN_HTTPS_DOMAIN;
    public static String OPEN_RICE_JP_HTTPS_DOMAIN;
    public static String CDN_OR_HK_DOMAIN;
    public static String CDN_OR_ID_DOMAIN;
    public static String CDN_OR_PH_DOMAIN;
    public static String CDN_OR_SG_DOMAIN;
    public static String CDN_OR_TH_DOMAIN;
    public static String CDN_OR_MY_DOMAIN;
    public static String CDN_OR_IN_DOMAIN;
    public static String CDN_OR_TW_DOMAIN;
    public static String CDN_OR_CN_DOMAIN;
    public static String CDN_OS_DOMAIN;
    public static String SHARE_PIC_NET_Path;
    public static int API_DELAY;
    public static String ORGA_DOAMIN;
    /**
     * Cache filled by getOpenSnapDomain() on its first call; a null value is how that method tells
     * the cache is still empty.
     */
    private static String openSnapApiDomain;
    private static String OPEN_SNAP_DOMAIN;
    /**
     * Decoded once in the static block and decoded again, from a different table range, by
     * initializeEndpointFavouringInternational(), so its value depends on whether that method has
     * already run.
     */
    private static String OPEN_SNAP_SECONDARY_DOMAIN;
    public static String OR_CONNECT_URL_SUFFIX_STAGING;
    public static String OR_CONNECT_URL_SUFFIX_PRO;
    public static String OR_CONNECT_AUTH_URL;
    /**
     * Paired with callIndex: each update sets one counter to the other plus an odd constant,
     * modulo 128, so both stay in 0..127 and each new value has the opposite parity of the counter
     * it was computed from.
     */
    private static int lastCallIndex;

    static {
        // Must come first: every decode() below reads encodedChars and decodeKey, which only
        // initStringTable() sets, and decode would fail on a null array.
        initStringTable();
        int i = ViewConfiguration.getTouchSlop() >> 8;
        int i1 = KeyEvent.getMaxKeyCode() >> 16;
        COUNTRY_ID_CN = decode(i, 1 - i1, (char) (Drawable.resolveOpacity(0, 0) + 64291)).intern();
        // View.MeasureSpec.getSize(0) is 0, so this entry is 11 characters long; every call here
        // passes offset, length and mask in that order.
        APP_TYPE = decode(1 - TextUtils.indexOf("", "", 0, 0), View.MeasureSpec.getSize(0) + 11,
                (char) View.MeasureSpec.getMode(0)).intern();
        CLIENT_ID = decode((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 12,
                8 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), (char) (1266 - TextUtils.indexOf("", "")))
                .intern();
        CLIENT_SECRET = decode(20 - View.MeasureSpec.getSize(0), 20 - View.resolveSize(0, 0),
                (char) (25010 - KeyEvent.normalizeMetaState(0))).intern();
        int i3 = 40 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        float length = PointF.length(0.0F, 0.0F);
        // The length term subtracts the sign of PointF.length(0, 0), which is 0 for the origin, so
        // eight characters are read.
        GRANT_TYPE_PASSWORD = decode(i3, 8 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 11256)).intern();
        float scrollFriction = ViewConfiguration.getScrollFriction();
        GRANT_TYPE_REFRESH = decode(49 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                13 - (android.os.Process.myPid() >> 22), (char) (android.os.Process.myPid() >> 22)).intern();
        float complexToFloat = TypedValue.complexToFloat(0);
        GRANT_TYPE_FB = decode((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 61,
                View.resolveSizeAndState(0, 0, 0) + 14, (char) (24056 - AndroidCharacter.getMirror('0'))).intern();
        GRANT_TYPE_GOOGLE = decode(Drawable.resolveOpacity(0, 0) + 75, 12 - (android.os.Process.myPid() >> 22),
                (char) (5646 - (ViewConfiguration.getMaximumFlingVelocity() >> 16))).intern();
        int i4 = 87 - TextUtils.indexOf("", "");
        int i5 = 11 - ImageFormat.getBitsPerPixel(0);
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        GRANT_TYPE_HUAWEI = decode(i4, i5,
                (char) (-1 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1))).intern();
        int i6 = 99 - ExpandableListView.getPackedPositionGroup(0L);
        int i7 = 17 - (ViewConfiguration.getPressedStateDuration() >> 16);
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        GRANT_TYPE_PHONE_REGISTER = decode(i6, i7,
                (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 31676)).intern();
        // Color.red(0) is 0, so the offset is exactly 116.
        GRANT_TYPE_LOGIN_OR_REGISTER = decode(Color.red(0) + 116, 16 - MotionEvent.axisFromString(""),
                (char) (55587 - (byte) KeyEvent.getModifierMetaStateMask())).intern();
        GRANT_TYPE_GUEST = decode(133 - (ViewConfiguration.getJumpTapTimeout() >> 16), TextUtils.getTrimmedLength("") + 5,
                (char) (55131 - AndroidCharacter.getMirror('0'))).intern();
        API_VERSION = decode((ViewConfiguration.getTouchSlop() >> 8) + 138, 2 - (byte) KeyEvent.getModifierMetaStateMask(),
                (char) (-1 - TextUtils.indexOf("", '0'))).intern();
        // The app version, the two flags and the domain fields below are plain literals, not table
        // entries.
        APP_VERSION = "";
        CN_VERSION = false;
        isOpenNewRelic = true;
        int i8 = 141 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
        int i9 = 1 - View.MeasureSpec.getSize(0);
        float maxVolume = AudioTrack.getMaxVolume();
        CITY_ID = decode(i8, i9, (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 50660)).intern();
        ENABLE_CITY_DETECTION = false;
        OPEN_JOB_HK_DOMAIN = "";
        OPEN_RICE_HK_DOMAIN = "";
        OPEN_RICE_MO_DOMAIN = "";
        OPEN_RICE_ID_DOMAIN = "";
        OPEN_RICE_PH_DOMAIN = "";
        OPEN_RICE_SG_DOMAIN = "";
        OPEN_RICE_TH_DOMAIN = "";
        OPEN_RICE_MY_DOMAIN = "";
        OPEN_RICE_IN_DOMAIN = "";
        OPEN_RICE_TW_DOMAIN = "";
        OPEN_RICE_CN_DOMAIN = "";
        OPEN_RICE_JP_DOMAIN = "";
        OPEN_RICE_HK_HTTPS_DOMAIN = "";
        OPEN_RICE_MO_HTTPS_DOMAIN = "";
        OPEN_RICE_ID_HTTPS_DOMAIN = "";
        OPEN_RICE_PH_HTTPS_DOMAIN = "";
        OPEN_RICE_SG_HTTPS_DOMAIN = "";
        OPEN_RICE_TH_HTTPS_DOMAIN = "";
        OPEN_RICE_MY_HTTPS_DOMAIN = "";
        OPEN_RICE_IN_HTTPS_DOMAIN = "";
        OPEN_RICE_TW_HTTPS_DOMAIN = "";
        OPEN_RICE_CN_HTTPS_DOMAIN = "";
        OPEN_RICE_JP_HTTPS_DOMAIN = "";
        CDN_OR_HK_DOMAIN = "";
        CDN_OR_ID_DOMAIN = "";
        CDN_OR_PH_DOMAIN = "";
        CDN_OR_SG_DOMAIN = "";
        CDN_OR_TH_DOMAIN = "";
        CDN_OR_MY_DOMAIN = "";
        CDN_OR_IN_DOMAIN = "";
        CDN_OR_TW_DOMAIN = "";
        CDN_OR_CN_DOMAIN = "";
        CDN_OS_DOMAIN = "";
        int i10 = 142 - (ViewConfiguration.getTapTimeout() >> 16);
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        SHARE_PIC_NET_Path = decode(i10,
                (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 65,
                (char) (ViewConfiguration.getFadingEdgeLength() >> 16)).intern();
        API_DELAY = 300;
        // Color.green(0) is 0, so the offset is exactly 208.
        int i11 = 208 - Color.green(0);
        int i12 = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 25;
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        ORGA_DOAMIN = decode(i11, i12, (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1)).intern();
        // Null rather than "", so the first getOpenSnapDomain() call sees an empty cache.
        openSnapApiDomain = null;
        // Empty until initializeEndpointFavouringInternational() decodes it; getOpenSnapDomain()
        // reads it only when filling its cache.
        OPEN_SNAP_DOMAIN = "";
        OPEN_SNAP_SECONDARY_DOMAIN = decode((android.os.Process.myPid() >> 22) + 233,
                (ViewConfiguration.getScrollBarSize() >> 8) + 40, (char) (TextUtils.indexOf("", "", 0, 0) + 34102))
                .intern();
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216, so the offset is 16777489 -
        // 16777216 = 273; TextUtils.indexOf finds no '0' in "" and gives -1, so the length is 80.
        OR_CONNECT_URL_SUFFIX_STAGING = decode(Color.rgb(0, 0, 0) + 16777489, TextUtils.indexOf("", '0', 0, 0) + 81,
                (char) (TextUtils.getTrimmedLength("") + 36627)).intern();
        // View.resolveSizeAndState(0, 0, 0) returns the size 0 for an unspecified spec and
        // Color.green(0) is 0, so this reads 80 characters from 353, right after the 273..352
        // range read by the line above.
        OR_CONNECT_URL_SUFFIX_PRO = decode(View.resolveSizeAndState(0, 0, 0) + 353, 80 - Color.green(0),
                (char) View.combineMeasuredStates(0, 0)).intern();
        int i13 = 433 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        int i14 = 28 - android.os.Process.getGidForName("");
        float scrollFriction1 = ViewConfiguration.getScrollFriction();
        OR_CONNECT_AUTH_URL = decode(i13, i14,
                (char) ((scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1) + 45903)).intern();
        // Last step of class setup: moves lastCallIndex on from callIndex, and only the parity of
        // the sum is tested.
        int i15 = callIndex + 5;
        lastCallIndex = i15 % 128;
        if (i15 % 2 != 0) {
            int i16 = 56 / 0;
        }
    }

    /**
     * Returns a lazily cached copy of OPEN_SNAP_DOMAIN: the first call with an empty cache stores
     * the field's current value, and later calls return that stored string even if the field
     * changes afterwards.
     */
    public static String getOpenSnapDomain() {
        int i = callIndex + 37;
        lastCallIndex = i % 128;
        if (i % 2 != 0) {
            String domain = openSnapApiDomain;
            ((ApiConstants) null).superHashCode();
            if (domain != null) {
                return openSnapApiDomain;
            }
        } else if (openSnapApiDomain != null) {
            return openSnapApiDomain;
        }
        int i3 = callIndex + 57;
        lastCallIndex = i3 % 128;
        int i4 = i3 % 2;
        // Order matters: if this runs before initializeEndpointFavouringInternational(), the cache
        // keeps "" and the domain decoded later is never returned by this method.
        openSnapApiDomain = OPEN_SNAP_DOMAIN;
        return openSnapApiDomain;
    }

    /**
     * Returns CDN_OS_DOMAIN as it stands at the moment of the call; the two counter steps around
     * the read do not change the result.
     */
    public static String getOpenSnapCdnEndpoint() {
        int i = lastCallIndex + 103;
        callIndex = i % 128;
        int i2 = i % 2;
        String str = CDN_OS_DOMAIN;
        int i3 = lastCallIndex + 81;
        callIndex = i3 % 128;
        int i4 = i3 % 2;
        return str;
    }

    /**
     * Maps a country to its plain API domain field; a value with no case gets null, and a null
     * countryEnum throws NullPointerException because a Java switch on an enum calls ordinal() on
     * it.
     */
    public static String getNorviTixApiEndpoint(CountryEnum countryEnum) {
        String str;
        int i = lastCallIndex + 67;
        callIndex = i % 128;
        int i2 = i % 2;
        switch (countryEnum) {
            case HK:
                str = OPEN_RICE_HK_DOMAIN;
                break;
            case MO:
                str = OPEN_RICE_MO_DOMAIN;
                break;
            case PH:
                str = OPEN_RICE_PH_DOMAIN;
                break;
            case SG:
                str = OPEN_RICE_SG_DOMAIN;
                break;
            case TH:
                str = OPEN_RICE_TH_DOMAIN;
                break;
            case MY:
                str = OPEN_RICE_MY_DOMAIN;
                break;
            case ID:
                str = OPEN_RICE_ID_DOMAIN;
                break;
            case IN:
                str = OPEN_RICE_IN_DOMAIN;
                break;
            case TW:
                str = OPEN_RICE_TW_DOMAIN;
                break;
            case CN:
                str = OPEN_RICE_CN_DOMAIN;
                break;
            case JP:
                str = OPEN_RICE_JP_DOMAIN;
                break;
            default: {
                int i3 = lastCallIndex + 121;
                callIndex = i3 % 128;
                int i4 = i3 % 2;
                return null;
            }
        }
        return str;
    }

    /**
     * Same mapping as getNorviTixApiEndpoint() except HK, which reads the HK job domain field;
     * every other country shares the plain per-country fields, and unmatched countries give null.
     */
    public static String getOpenJobApiEndpoint(CountryEnum countryEnum) {
        String str;
        switch (countryEnum) {
            case HK: {
                str = OPEN_JOB_HK_DOMAIN;
                int i = callIndex + 41;
                lastCallIndex = i % 128;
                int i2 = i % 2;
                break;
            }
            case MO:
                str = OPEN_RICE_MO_DOMAIN;
                break;
            case PH:
                str = OPEN_RICE_PH_DOMAIN;
                break;
            case SG:
                str = OPEN_RICE_SG_DOMAIN;
                break;
            case TH:
                str = OPEN_RICE_TH_DOMAIN;
                break;
            case MY:
                str = OPEN_RICE_MY_DOMAIN;
                break;
            case ID:
                str = OPEN_RICE_ID_DOMAIN;
                break;
            case IN:
                str = OPEN_RICE_IN_DOMAIN;
                break;
            case TW:
                str = OPEN_RICE_TW_DOMAIN;
                break;
            case CN:
                str = OPEN_RICE_CN_DOMAIN;
                break;
            case JP:
                str = OPEN_RICE_JP_DOMAIN;
                break;
            default: {
                int i = lastCallIndex + 41;
                callIndex = i % 128;
                int i2 = i % 2;
                str = null;
                break;
            }
        }
        int i3 = callIndex + 65;
        lastCallIndex = i3 % 128;
        if (i3 % 2 == 0) {
            return str;
        }
        ((ApiConstants) null).superHashCode();
        return str;
    }

    /**
     * Picks the HTTPS domain for a country, then applies the table-held replaceFirst rewrite to
     * it; a null pick stays null. The parity of callIndex + 35 decides which of the two switches
     * runs.
     */
    public static String getNorviTixHttpsApiEndpoint(CountryEnum countryEnum) {
        int i = callIndex + 35;
        lastCallIndex = i % 128;
        int i2 = i % 2;
        String str;
        String str2;
        // This branch switches on the enum constants by name, the same way the other getters do.
        if (i2 == 0) {
            switch (countryEnum) {
                case HK: {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    // HK is decoded on each call instead of read from its HTTPS field: the offset
                    // is 553 minus the sign of the uptime, so 552 for any positive uptime, and the
                    // length is -16777192 - Color.rgb(0, 0, 0) = -16777192 + 16777216 = 24
                    // characters.
                    str = decode(553 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                            -16777192 - Color.rgb(0, 0, 0),
                            (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern();
                    break;
                }
                case MO:
                    str = OPEN_RICE_MO_HTTPS_DOMAIN;
                    break;
                case PH:
                    str = OPEN_RICE_PH_HTTPS_DOMAIN;
                    break;
                case SG:
                    str = OPEN_RICE_SG_HTTPS_DOMAIN;
                    break;
                case TH:
                    str = OPEN_RICE_TH_HTTPS_DOMAIN;
                    break;
                case MY:
                    str = OPEN_RICE_MY_HTTPS_DOMAIN;
                    break;
                case ID:
                    str = OPEN_RICE_ID_HTTPS_DOMAIN;
                    break;
                case IN:
                    str = OPEN_RICE_IN_HTTPS_DOMAIN;
                    break;
                case TW:
                    str = OPEN_RICE_TW_HTTPS_DOMAIN;
                    break;
                case CN:
                    str = OPEN_RICE_CN_HTTPS_DOMAIN;
                    break;
                case JP:
                    str = OPEN_RICE_JP_HTTPS_DOMAIN;
                    break;
                default:
                    str = null;
                    break;
            }
        } else {
            int ordinal = countryEnum.ordinal();
            int i3 = 54 / 0;
            switch (ordinal) {
                case 0: {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    str = decode(553 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                            -16777192 - Color.rgb(0, 0, 0),
                            (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern();
                    break;
                }
                case 1:
                    str = OPEN_RICE_MO_HTTPS_DOMAIN;
                    break;
                case 2:
                    str = OPEN_RICE_CN_HTTPS_DOMAIN;
                    break;
                case 3:
                    str = OPEN_RICE_TW_HTTPS_DOMAIN;
                    break;
                case 4:
                    str = OPEN_RICE_ID_HTTPS_DOMAIN;
                    break;
                case 5:
                    str = OPEN_RICE_IN_HTTPS_DOMAIN;
                    break;
                case 6:
                    str = OPEN_RICE_SG_HTTPS_DOMAIN;
                    break;
                case 7:
                    str = OPEN_RICE_MY_HTTPS_DOMAIN;
                    break;
                case 8:
                    str = OPEN_RICE_PH_HTTPS_DOMAIN;
                    break;
                case 9:
                    str = OPEN_RICE_TH_HTTPS_DOMAIN;
                    break;
                case 10:
                    str = OPEN_RICE_JP_HTTPS_DOMAIN;
                    break;
                default:
                    str = null;
                    break;
            }
        }
        // A country without a domain returns null without running replaceFirst.
        if (str == null) {
            int i4 = callIndex + 99;
            lastCallIndex = i4 % 128;
            if (i4 % 2 != 0) {
                int i5 = 73 / 0;
                str2 = null;
            } else {
                str2 = null;
            }
        } else {
            // replaceFirst treats its first argument as a regular expression and replaces only the
            // first match; the pattern is 19 characters from offset 526 plus a shift term, since
            // ExpandableListView.getPackedPositionGroup(0L) is 0. A domain with no match comes
            // back unchanged.
            str2 = str.replaceFirst(decode((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 526,
                    19 - ExpandableListView.getPackedPositionGroup(0L),
                    (char) ((ViewConfiguration.getTapTimeout() >> 16) + 62605)).intern(),
                    decode((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 576,
                    (android.os.Process.getThreadPriority(0) + 20 >> 6) + 8,
                    (char) (TextUtils.lastIndexOf("", '0', 0) + 1)).intern());
        }
        int i6 = lastCallIndex + 119;
        callIndex = i6 % 128;
        if (i6 % 2 == 0) {
            ((ApiConstants) null).superHashCode();
        }
        return str2;
    }

    /**
     * Works like getNorviTixHttpsApiEndpoint(), but HK decodes its own 32-character value
     * (Color.green(0) is 0) and the other countries use the shared HTTPS fields; countries without
     * a case return null before any rewrite.
     */
    public static String getOpenJobHttpsApiEndpoint(CountryEnum countryEnum) {
        String str;
        switch (countryEnum) {
            case HK:
                str = decode(494 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), Color.green(0) + 32,
                        (char) (KeyEvent.keyCodeFromString("") + 63061)).intern();
                break;
            case MO:
                str = OPEN_RICE_MO_HTTPS_DOMAIN;
                break;
            case PH:
                str = OPEN_RICE_PH_HTTPS_DOMAIN;
                break;
            case SG:
                str = OPEN_RICE_SG_HTTPS_DOMAIN;
                break;
            case TH:
                str = OPEN_RICE_TH_HTTPS_DOMAIN;
                break;
            case MY:
                str = OPEN_RICE_MY_HTTPS_DOMAIN;
                break;
            case ID:
                str = OPEN_RICE_ID_HTTPS_DOMAIN;
                break;
            case IN:
                str = OPEN_RICE_IN_HTTPS_DOMAIN;
                break;
            case TW:
                str = OPEN_RICE_TW_HTTPS_DOMAIN;
                break;
            case CN: {
                str = OPEN_RICE_CN_HTTPS_DOMAIN;
                int i = callIndex + 61;
                lastCallIndex = i % 128;
                int i2 = i % 2;
                break;
            }
            case JP: {
                str = OPEN_RICE_JP_HTTPS_DOMAIN;
                int i = lastCallIndex + 39;
                callIndex = i % 128;
                int i2 = i % 2;
                break;
            }
            default:
                str = null;
                break;
        }
        if (str == null) {
            int i = lastCallIndex + 35;
            callIndex = i % 128;
            if (i % 2 == 0) {
                ((ApiConstants) null).superHashCode();
            }
            return null;
        }
        // The pattern length is AndroidCharacter.getMirror('0') - 29: '0' has no mirror form and
        // comes back as 48, so 19 characters are read from 526 plus a shift term, the same size as
        // the pattern in getNorviTixHttpsApiEndpoint(); the replacement is taken from other table
        // offsets.
        return str.replaceFirst(decode((ViewConfiguration.getJumpTapTimeout() >> 16) + 526,
                AndroidCharacter.getMirror('0') - 29,
                (char) (62605 - (ViewConfiguration.getKeyRepeatTimeout() >> 16))).intern(),
                decode(545 - (ViewConfiguration.getPressedStateDuration() >> 16),
                (android.os.Process.myPid() >> 22) + 7, (char) ((ViewConfiguration.getTouchSlop() >> 8) + 1394))
                .intern());
    }

    /**
     * Maps a country to its CDN domain field; MO and JP have no case here and, like values with no
     * case, return null.
     */
    public static String getNorviTixApiCdnEndpoint(CountryEnum countryEnum) {
        int i = lastCallIndex + 113;
        callIndex = i % 128;
        int i1 = i % 2;
        switch (countryEnum) {
            case HK:
                return CDN_OR_HK_DOMAIN;
            case TW:
                return CDN_OR_TW_DOMAIN;
            case CN:
                return CDN_OR_CN_DOMAIN;
            case PH:
                return CDN_OR_PH_DOMAIN;
            case SG:
                return CDN_OR_SG_DOMAIN;
            case TH: {
                String str = CDN_OR_TH_DOMAIN;
                int i2 = callIndex + 25;
                lastCallIndex = i2 % 128;
                int i3 = i2 % 2;
                return str;
            }
            case MY:
                return CDN_OR_MY_DOMAIN;
            case ID:
                return CDN_OR_ID_DOMAIN;
            case IN:
                return CDN_OR_IN_DOMAIN;
            default:
                return null;
        }
    }

    /**
     * Stores the app version and decodes every domain field from the table, overwriting the ""
     * values set at class load; call it before any endpoint getter and before the first
     * getOpenSnapDomain(). Each call decodes again and interns the results, so repeat calls yield
     * the same string instances.
     */
    public static void initializeEndpointFavouringInternational(String str) {
        int i = callIndex + 11;
        lastCallIndex = i % 128;
        int i1 = i % 2;
        APP_VERSION = str;
        int i2 = (ViewConfiguration.getWindowTouchSlop() >> 8) + 584;
        int i3 = android.os.Process.getGidForName("") + 38;
        float scrollFriction = ViewConfiguration.getScrollFriction();
        // getOpenSnapDomain() picks this value up only if its cache is still empty when it next
        // runs.
        OPEN_SNAP_DOMAIN = decode(i2, i3, (char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)))
                .intern();
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        OPEN_SNAP_SECONDARY_DOMAIN = decode(621 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                (ViewConfiguration.getTapTimeout() >> 16) + 38, (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16))
                .intern();
        int i4 = 494 - TextUtils.getOffsetAfter("", 0);
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        // TypedValue.complexToFraction(0, 0, 0) is 0, so the length term is exactly 32.
        OPEN_JOB_HK_DOMAIN = decode(i4, (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 32,
                (char) (63062 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1))).intern();
        // TextUtils.lastIndexOf finds no '0' in "" and gives -1, so 24 characters are read.
        OPEN_RICE_HK_DOMAIN = decode(551 - MotionEvent.axisFromString(""), 23 - TextUtils.lastIndexOf("", '0', 0, 0),
                (char) Color.argb(0, 0, 0, 0)).intern();
        int i5 = TextUtils.lastIndexOf("", '0') + 553;
        float complexToFloat = TypedValue.complexToFloat(0);
        OPEN_RICE_MO_DOMAIN = decode(i5, (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 24,
                (char) Color.alpha(0)).intern();
        int i6 = 658 - ImageFormat.getBitsPerPixel(0);
        // Color.alpha(0) is 0, so the ID entry is 27 characters long.
        int i7 = Color.alpha(0) + 27;
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        OPEN_RICE_ID_DOMAIN = decode(i6, i7,
                (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1)).intern();
        float length = PointF.length(0.0F, 0.0F);
        float minVolume = AudioTrack.getMinVolume();
        OPEN_RICE_PH_DOMAIN = decode((length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 686,
                27 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                (char) ((android.os.Process.myPid() >> 22) + 47905)).intern();
        OPEN_RICE_SG_DOMAIN = decode(713 - View.resolveSizeAndState(0, 0, 0),
                (ViewConfiguration.getTapTimeout() >> 16) + 27, (char) (5343 - TextUtils.getTrimmedLength(""))).intern();
        OPEN_RICE_TH_DOMAIN = decode(740 - (ViewConfiguration.getScrollBarSize() >> 8),
                (ViewConfiguration.getTapTimeout() >> 16) + 27, (char) (ViewConfiguration.getDoubleTapTimeout() >> 16))
                .intern();
        OPEN_RICE_MY_DOMAIN = decode(767 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 27,
                (char) (-1 - TextUtils.lastIndexOf("", '0', 0))).intern();
        int i8 = 794 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        int i9 = Gravity.getAbsoluteGravity(0, 0) + 27;
        long uptimeMillis = SystemClock.uptimeMillis();
        OPEN_RICE_IN_DOMAIN = decode(i8, i9, (char) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1))).intern();
        // TextUtils.indexOf("", '0', 0) is -1, so the offset is 821.
        int i10 = 820 - TextUtils.indexOf("", '0', 0);
        float scrollFriction1 = ViewConfiguration.getScrollFriction();
        OPEN_RICE_TW_DOMAIN = decode(i10, (scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1) + 26,
                (char) (KeyEvent.normalizeMetaState(0) + 36517)).intern();
        // The -1 from lastIndexOf makes the offset 848, and Color.blue(0) being 0 makes the length
        // 27.
        OPEN_RICE_CN_DOMAIN = decode(847 - TextUtils.lastIndexOf("", '0', 0, 0), Color.blue(0) + 27,
                (char) View.resolveSize(0, 0)).intern();
        int i11 = 875 - (KeyEvent.getMaxKeyCode() >> 16);
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        OPEN_RICE_JP_DOMAIN = decode(i11,
                (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 26,
                (char) (TextUtils.indexOf("", '0', 0) + 1)).intern();
        int i12 = 552 - View.MeasureSpec.getSize(0);
        int i13 = TextUtils.getCapsMode("", 0, 0) + 24;
        long packedPositionForGroup1 = ExpandableListView.getPackedPositionForGroup(0);
        OPEN_RICE_HK_HTTPS_DOMAIN = decode(i12, i13,
                (char) (packedPositionForGroup1 < 0L ? -1 : packedPositionForGroup1 == 0L ? 0 : 1)).intern();
        OPEN_RICE_MO_HTTPS_DOMAIN = decode(552 - (ViewConfiguration.getLongPressTimeout() >> 16),
                TextUtils.indexOf("", '0') + 25, (char) (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern();
        float length1 = PointF.length(0.0F, 0.0F);
        int i14 = (length1 > 0.0F ? 1 : length1 == 0.0F ? 0 : -1) + 659;
        int i15 = KeyEvent.keyCodeFromString("") + 27;
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        OPEN_RICE_ID_HTTPS_DOMAIN = decode(i14, i15,
                (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1)).intern();
        long uptimeMillis1 = SystemClock.uptimeMillis();
        float maxVolume = AudioTrack.getMaxVolume();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        OPEN_RICE_PH_HTTPS_DOMAIN = decode(687 - (uptimeMillis1 < 0L ? -1 : uptimeMillis1 == 0L ? 0 : 1),
                (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 26,
                (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 47904)).intern();
        OPEN_RICE_SG_HTTPS_DOMAIN = decode(712 - android.os.Process.getGidForName(""),
                27 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                (char) (5343 - (ViewConfiguration.getMaximumFlingVelocity() >> 16))).intern();
        OPEN_RICE_TH_HTTPS_DOMAIN = decode(ExpandableListView.getPackedPositionGroup(0L) + 740,
                27 - Drawable.resolveOpacity(0, 0), (char) Color.blue(0)).intern();
        OPEN_RICE_MY_HTTPS_DOMAIN = decode(767 - View.resolveSizeAndState(0, 0, 0), 27 - Gravity.getAbsoluteGravity(0, 0),
                (char) (ViewConfiguration.getFadingEdgeLength() >> 16)).intern();
        float complexToFraction1 = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        OPEN_RICE_IN_HTTPS_DOMAIN = decode((complexToFraction1 > 0.0F ? 1 : complexToFraction1 == 0.0F ? 0 : -1) + 794,
                (ViewConfiguration.getJumpTapTimeout() >> 16) + 27,
                (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern();
        OPEN_RICE_TW_HTTPS_DOMAIN = decode(KeyEvent.normalizeMetaState(0) + 821, TextUtils.indexOf("", "", 0) + 27,
                (char) (36517 - KeyEvent.getDeadChar(0, 0))).intern();
        long packedPositionForGroup2 = ExpandableListView.getPackedPositionForGroup(0);
        long globalActionKeyTimeout1 = ViewConfiguration.getGlobalActionKeyTimeout();
        OPEN_RICE_CN_HTTPS_DOMAIN = decode((packedPositionForGroup2 < 0L ? -1 : packedPositionForGroup2 == 0L ? 0 : 1)
                + 848, 28 - (globalActionKeyTimeout1 < 0L ? -1 : globalActionKeyTimeout1 == 0L ? 0 : 1),
                (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern();
        OPEN_RICE_JP_HTTPS_DOMAIN = decode(TextUtils.indexOf("", '0') + 876, (android.os.Process.myPid() >> 22) + 27,
                (char) (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern();
        int i16 = TextUtils.lastIndexOf("", '0', 0) + 903;
        long currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis();
        CDN_OR_HK_DOMAIN = decode(i16,
                37 - (currentThreadTimeMillis1 < -1L ? -1 : currentThreadTimeMillis1 == -1L ? 0 : 1),
                (char) ((KeyEvent.getMaxKeyCode() >> 16) + 45676)).intern();
        CDN_OR_ID_DOMAIN = decode((ViewConfiguration.getDoubleTapTimeout() >> 16) + 938,
                (byte) KeyEvent.getModifierMetaStateMask() + 37,
                (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 22073)).intern();
        CDN_OR_PH_DOMAIN = decode(973 - TextUtils.lastIndexOf("", '0', 0, 0),
                36 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                (char) ((android.os.Process.myTid() >> 22) + 57967)).intern();
        long uptimeMillis2 = SystemClock.uptimeMillis();
        long elapsedCpuTime1 = android.os.Process.getElapsedCpuTime();
        CDN_OR_SG_DOMAIN = decode(1011 - (uptimeMillis2 < 0L ? -1 : uptimeMillis2 == 0L ? 0 : 1),
                37 - (elapsedCpuTime1 < 0L ? -1 : elapsedCpuTime1 == 0L ? 0 : 1),
                (char) (-1 - (byte) KeyEvent.getModifierMetaStateMask())).intern();
        int i17 = 1046 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        int i18 = (ViewConfiguration.getJumpTapTimeout() >> 16) + 36;
        float length2 = PointF.length(0.0F, 0.0F);
        CDN_OR_TH_DOMAIN = decode(i17, i18, (char) (length2 > 0.0F ? 1 : length2 == 0.0F ? 0 : -1)).intern();
        int i19 = (ViewConfiguration.getPressedStateDuration() >> 16) + 1082;
        float complexToFloat1 = TypedValue.complexToFloat(0);
        CDN_OR_MY_DOMAIN = decode(i19, (complexToFloat1 > 0.0F ? 1 : complexToFloat1 == 0.0F ? 0 : -1) + 36,
                (char) (View.resolveSize(0, 0) + 14585)).intern();
        float length3 = PointF.length(0.0F, 0.0F);
        int i20 = (length3 > 0.0F ? 1 : length3 == 0.0F ? 0 : -1) + 1118;
        int i21 = 36 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
        long elapsedRealtime1 = SystemClock.elapsedRealtime();
        CDN_OR_IN_DOMAIN = decode(i20, i21, (char) (143 - (elapsedRealtime1 < 0L ? -1 : elapsedRealtime1 == 0L ? 0 : 1)))
                .intern();
        // lastIndexOf gives -1 and Color.green(0) is 0, so this reads 36 characters from 1154
        // through 1189.
        CDN_OR_TW_DOMAIN = decode(1153 - TextUtils.lastIndexOf("", '0'), Color.green(0) + 36,
                (char) (TextUtils.getTrimmedLength("") + 25185)).intern();
        CDN_OR_CN_DOMAIN = decode((ViewConfiguration.getEdgeSlop() >> 16) + 1190, Color.green(0) + 36,
                (char) (TextUtils.lastIndexOf("", '0', 0) + 47268)).intern();
        float scrollFriction2 = ViewConfiguration.getScrollFriction();
        // Color.alpha(0) is 0, so 33 characters are read from 1224, 1225 or 1226 depending on the
        // sign term; the last slot read is at most 1258, the final index of the 1259-slot table.
        CDN_OS_DOMAIN = decode((scrollFriction2 > 0.0F ? 1 : scrollFriction2 == 0.0F ? 0 : -1) + 1225, Color.alpha(0) + 33,
                (char) (43167 - (ViewConfiguration.getFadingEdgeLength() >> 16))).intern();
        int i22 = callIndex + 31;
        lastCallIndex = i22 % 128;
        int i23 = i22 % 2;
    }

    // Decodes length chars of the string table starting at offset, using the table key and the given mask.
    private static String decode(int offset, int length, char mask) {
        String str;
        // The loop counter lives in the shared DecodeState.index, so the lock keeps two threads
        // from stepping the same index; any other code that uses that index must hold
        // DecodeState.lock as well.
        synchronized (DecodeState.lock) {
            // A length of 0 yields "" without touching the table; a negative length throws
            // NegativeArraySizeException here.
            char[] cArr = new char[length];
            DecodeState.index = 0;
            while (DecodeState.index < length) {
                // Each output char is the table char XOR its position times decodeKey XOR mask,
                // computed as a long and cut to its low 16 bits by the casts. offset + length must
                // not exceed 1259, or the read throws ArrayIndexOutOfBoundsException; decode(273,
                // 80, m) reads slots 273 through 352.
                cArr[DecodeState.index] = (char) (int) (encodedChars[DecodeState.index + offset]
                        ^ DecodeState.index * decodeKey ^ mask);
                DecodeState.index++;
            }
            str = new String(cArr);
        }
        return str;
    }

    /** System property that points every server call of the app at one base url. */
    public static final String SERVER_URL_PROPERTY = "norvitix.serverUrl";

    /** The base url set in norvitix.serverUrl (no trailing slash), or null when unset. */
    public static String getServerUrl() {
        // Read through System.getProperty, so the value applies to the whole process and can
        // change between calls.
        String url = System.getProperty(SERVER_URL_PROPERTY);
        // An unset property and an empty one both mean no override.
        if (url == null || url.isEmpty()) {
            return null;
        }
        // Only one trailing slash is dropped: "base/" gives "base", and "base//" gives "base/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Decodes a fixed identifier from the table on each call; in the even-parity branch the length
     * is 32 - View.getDefaultSize(0, 0), which is 32 because an unspecified spec returns the given
     * size 0.
     */
    public static String getHockeyAppId() {
        int i;
        int i2;
        int i3 = callIndex + 41;
        lastCallIndex = i3 % 128;
        if (i3 % 2 != 0) {
            i2 = 9404 >> (ViewConfiguration.getFadingEdgeLength() << 121);
            i = 64 / View.getDefaultSize(1, 0);
        } else {
            i2 = (ViewConfiguration.getFadingEdgeLength() >> 16) + 462;
            i = 32 - View.getDefaultSize(0, 0);
        }
        return decode(i2, i, (char) KeyEvent.keyCodeFromString("")).intern();
    }

    /**
     * Fills encodedChars and decodeKey; the static block calls it before its first decode(), and
     * calling it again later replaces the table with a fresh copy.
     */
    static void initStringTable() {
        try {
            decodeKey = -3540489759412769922L;
            // The fixed size of 1259 covers the highest ranges decode() is asked for; slots past
            // the copied data keep Java's default char value.
            char[] cArr = new char[1259];
            // The table is empty in this tree: read what there is, so the class loads; the values
            // decoded from it stay unreadable.
            CharBuffer table = ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer();
            // ISO-8859-1 maps each character to one byte, and the CharBuffer view reads two bytes
            // per char in big-endian order, so n bytes give n/2 chars. Math.min stops the copy at
            // 1259 chars or at the end of the buffer, whichever comes first, so a short source
            // never throws BufferUnderflowException.
            table.get(cArr, 0, Math.min(1259, table.remaining()));
            encodedChars = cArr;
        } catch (Throwable undeclared) {
            // The only checked exception here is the UnsupportedEncodingException that getBytes
            // declares; sneakyThrow rethrows it, or any other Throwable, unchanged and without a
            // throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so javac asks for no throws declaration;
     * the cast is erased and the original Throwable is thrown as is. The RuntimeException return
     * type only lets callers write throw sneakyThrow(e), so the compiler treats that path as
     * ending there.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Contract for one API call: its endpoint type, its path with or without a parameter map, its
     * timeout, and whether it needs an auth token or may be retried.
     */
    public interface ApiMethod {
        EndpointTypeEnum getEndpointType();

        String getPath();

        String getPath(Map<String, String> p0);

        int getTimeOut();

        boolean hasParameterizedPath();

        boolean isNeedAuthToken();

        boolean shouldRetry();
    }

    /**
     * contentLinkType above is fixed to UAT.
     */
    public enum LINK_TYPE {
        PREVIEW,
        UAT,
        STAGING,
        PRODUCTION
    }

    public enum PUSH_TYPE {
        GCM,
        JPUSH
    }

    /**
     * currentAppRegion above is fixed to HK.
     */
    public enum REGION_TYPE {
        HK,
        CN
    }

    /**
     * Returns Object's identity hash, because ApiConstants does not override hashCode.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
