/*
 * Builds a set of string constants once, while the class initializes, by decoding slices of one
 * char table with a fixed long key. The first static block fills the table through initTables
 * before any constant is declared, so every field initializer below can call decrypt. Each
 * constant passes decrypt its own start offset, length and key char, each written as a number plus
 * platform calls that work out to 0 or a sign of -1, 0 or 1, and interns the result. decrypt runs
 * its loop under a lock held on CipherState, because its counter is a shared static there. rethrow
 * lets initTables pass on a checked failure from reading the table without declaring it.
 */
package com.norvitix.snap.network.store;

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
import java.nio.CharBuffer;

import unnamed.CipherState;

/**
 * All shown members are static, so nothing here needs an instance: the constants are reached
 * through the class name and come into being the first time the class is initialized.
 */
public abstract class BasicStore {

	/**
	 * Read only by the closing static block, where 0 plus 29 gives 29.
	 */
	private static int authInfo = 0;

	/**
	 * Holds 2762 chars once initTables runs, and decrypt reads slices of it by offset. It is null
	 * until then, so a decrypt call made before initTables would throw NullPointerException.
	 */
	private static char[] cipherChars;

	/**
	 * Multiplied by the char position in decrypt; because the result is cast to char, only the low
	 * 16 bits of each product index * cipherKey affect the output.
	 */
	private static long cipherKey;


	/**
	 * Set to 1 in the first static block and to 29 (29 % 128) in the last one.
	 */
	private static int pathState;

	// The cipher table has to be ready before any key below is decoded.
	static {
		pathState = 1;
		// Java runs static initializers and field initializers in the order they appear in the
		// source, so this call must stay above the first constant. If it were moved below them,
		// decrypt would read a null table and initialization of the class would fail with
		// ExceptionInInitializerError.
		initTables();
	}

	/**
	 * Each constant calls decrypt and interns the result, so equal decoded strings share one
	 * pooled instance. Terms such as View.MeasureSpec.getSize(0), Color.blue(0) or
	 * View.combineMeasuredStates(0, 0) evaluate to 0. A chain like x < 0 ? -1 : x == 0 ? 0 : 1
	 * yields the sign of x. Together these reduce each argument to a plain constant. This slice
	 * starts at 0 with a base length of 19.
	 */
	public final static String V5_AUTH_SSO_USER_ID = decrypt(View.MeasureSpec.getSize(0), (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 19, (char) (Color.blue(0) + 65082)).intern();

	/**
	 * Slices sit end to end. This one starts at 19 - 0 = 19, right where the previous slice ends
	 * when its shifted term is 0.
	 */
	public final static String V3_REGOIN = decrypt(19 - View.combineMeasuredStates(0, 0), TextUtils.indexOf("", '0', 0) + 32, (char) ((SystemClock.currentThreadTimeMillis() < -1L ? -1 : SystemClock.currentThreadTimeMillis() == -1L ? 0 : 1) + 39174)).intern();

	/**
	 * Thread CPU time is never below -1, so the sign term is 1 and the start is 51 - 1 = 50.
	 */
	public final static String V3_AUTH_SETTING = decrypt(51 - (SystemClock.currentThreadTimeMillis() < -1L ? -1 : SystemClock.currentThreadTimeMillis() == -1L ? 0 : 1), 17 - Drawable.resolveOpacity(0, 0), (char) ((AudioTrack.getMaxVolume() > 0.0f ? 1 : AudioTrack.getMaxVolume() == 0.0f ? 0 : -1) + 57938)).intern();

	/**
	 * Color.alpha(0) is 0, so this slice starts at 67.
	 */
	public final static String V3_AUTH_ACCESS_TOKEN = decrypt(Color.alpha(0) + 67, 35 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), (char) TextUtils.getTrimmedLength("")).intern();

	/**
	 * Color.alpha(0) is 0, so this slice starts at 102. With getDoubleTapTimeout() shifted right
	 * by 16 giving 0 for such a small timeout, the length is 44 and the slice ends at 146. That is
	 * exactly where the next slice starts once getLongPressTimeout() >> 16 is likewise 0.
	 */
	public final static String V2_PROFILE_SSO_USER_ID = decrypt(Color.alpha(0) + 102, (ViewConfiguration.getDoubleTapTimeout() >> 16) + 44, (char) (Color.red(0) + 0)).intern();

	public final static String V2_PROFILE_SHORTEN_URL = decrypt((ViewConfiguration.getLongPressTimeout() >> 16) + 146, TextUtils.indexOf("", "") + 29, (char) (19777 - (SystemClock.uptimeMillis() < 0L ? -1 : SystemClock.uptimeMillis() == 0L ? 0 : 1))).intern();

	public final static String V2_PROFILE_MY_POINT = decrypt(TextUtils.getOffsetAfter("", 0) + 175, 26 - View.getDefaultSize(0, 0), (char) ((ViewConfiguration.getScrollFriction() > 0.0f ? 1 : ViewConfiguration.getScrollFriction() == 0.0f ? 0 : -1) + 15987)).intern();

	public final static String V2_PROFILE_IS_EMAIL_VERIFIED = decrypt((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 201, View.getDefaultSize(0, 0) + 35, (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16)).intern();

	public final static String V2_PROFILE_HASE_POINT = decrypt(236 - (ViewConfiguration.getFadingEdgeLength() >> 16), Color.blue(0) + 28, (char) ((SystemClock.currentThreadTimeMillis() < -1L ? -1 : SystemClock.currentThreadTimeMillis() == -1L ? 0 : 1) + 23656)).intern();

	public final static String V2_PROFILE_COVERPHOTO_URL = decrypt(264 - (int) ExpandableListView.getPackedPositionGroup(0L), View.resolveSize(0, 0) + 13, (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 35272)).intern();

	public final static String V2_PROFILE_AVATAR_URL = decrypt(278 - (SystemClock.currentThreadTimeMillis() < -1L ? -1 : SystemClock.currentThreadTimeMillis() == -1L ? 0 : 1), (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 14, (char) ((TypedValue.complexToFloat(0) > 0.0f ? 1 : TypedValue.complexToFloat(0) == 0.0f ? 0 : -1) + 31395)).intern();

	public final static String V2_PROFILE_ASIA_MILES_POINT = decrypt(291 - (int) Color.alpha(0), 33 - ImageFormat.getBitsPerPixel(0), (char) (-1 - MotionEvent.axisFromString(""))).intern();

	public final static String V2_PROFILE_AIA_POINT = decrypt(325 - Color.blue(0), 27 - (android.os.Process.myTid() >> 22), (char) (36230 - (long) (AudioTrack.getMaxVolume() > 0.0f ? 1 : AudioTrack.getMaxVolume() == 0.0f ? 0 : -1))).intern();

	/**
	 * Addition binds tighter than >>, so the key char is (20 + priority) >> 6. A thread priority
	 * lies between -20 and 19, so the sum stays within 0..39 and the shift gives 0.
	 */
	public final static String V2_AUTH_STORE_FILE = decrypt(352 - (int) View.MeasureSpec.getMode(0), 7 - View.MeasureSpec.makeMeasureSpec(0, 0), (char) (20 + android.os.Process.getThreadPriority(0) >> 6)).intern();

	public final static String V2_AUTH_REFRESH_TOKEN_EXPIRY = decrypt(359 - View.resolveSize(0, 0), View.getDefaultSize(0, 0) + 30, (char) (KeyEvent.getMaxKeyCode() >> 16)).intern();

	public final static String V2_AUTH_REFRESH_TOKEN = decrypt(TextUtils.indexOf("", '0') + 390, 21 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), (char) ((KeyEvent.getMaxKeyCode() >> 16) + 56797)).intern();

	public final static String V2_AUTH_LEGACY_AUTH_TOKEN = decrypt(View.getDefaultSize(0, 0) + 410, 25 - View.MeasureSpec.makeMeasureSpec(0, 0), (char) (1 - (long) (SystemClock.elapsedRealtime() < 0L ? -1 : SystemClock.elapsedRealtime() == 0L ? 0 : 1))).intern();

	public final static String V2_AUTH_IS_GUEST = decrypt(436 - (AudioTrack.getMaxVolume() > 0.0f ? 1 : AudioTrack.getMaxVolume() == 0.0f ? 0 : -1), 16 - TextUtils.getCapsMode("", 0, 0), (char) ((long) (ExpandableListView.getPackedPositionForGroup(0) < 0L ? -1 : ExpandableListView.getPackedPositionForGroup(0) == 0L ? 0 : 1) + 32635)).intern();

	public final static String V2_AUTH_ACCESS_TOKEN = decrypt(451 - (CdmaCellLocation.convertQuartSecToDecDegrees(0) > 0.0D ? 1 : CdmaCellLocation.convertQuartSecToDecDegrees(0) == 0.0D ? 0 : -1), (int) (ExpandableListView.getPackedPositionGroup(0L) + 20), (char) (Color.red(0) + 11913)).intern();

	public final static String V1_AUTH_LEGACY_AUTH_TOKEN = decrypt((ViewConfiguration.getScrollFriction() > 0.0f ? 1 : ViewConfiguration.getScrollFriction() == 0.0f ? 0 : -1) + 470, View.getDefaultSize(0, 0) + 23, (char) (-1 - (byte) KeyEvent.getModifierMetaStateMask())).intern();

	public final static String UBER_REFRESH_TOKEN = decrypt(493 - (int) ExpandableListView.getPackedPositionChild(0L), TextUtils.getOffsetAfter("", 0) + 18, (char) View.MeasureSpec.makeMeasureSpec(0, 0)).intern();

	public final static String UBER_ACCESS_TOKEN = decrypt(513 - (ViewConfiguration.getZoomControlsTimeout() < 0L ? -1 : ViewConfiguration.getZoomControlsTimeout() == 0L ? 0 : 1), (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 17, (char) (-1 - TextUtils.lastIndexOf("", '0'))).intern();

	public final static String SHARED_PREFERENCE_VIP = decrypt(530 - (ViewConfiguration.getGlobalActionKeyTimeout() < 0L ? -1 : ViewConfiguration.getGlobalActionKeyTimeout() == 0L ? 0 : 1), View.resolveSize(0, 0) + 21, (char) (-16777216 - Color.rgb(0, 0, 0))).intern();

	public final static String SHARED_PREFERENCE_USER_FULLNAME = decrypt(551 - (SystemClock.uptimeMillis() < 0L ? -1 : SystemClock.uptimeMillis() == 0L ? 0 : 1), (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 31, (char) (5685 - (CdmaCellLocation.convertQuartSecToDecDegrees(0) > 0.0D ? 1 : CdmaCellLocation.convertQuartSecToDecDegrees(0) == 0.0D ? 0 : -1))).intern();

	public final static String SHARED_PREFERENCE_SNAP_USER_STATUS = decrypt(581 - (TypedValue.complexToFloat(0) > 0.0f ? 1 : TypedValue.complexToFloat(0) == 0.0f ? 0 : -1), MotionEvent.axisFromString("") + 35, (char) (45144 - KeyEvent.normalizeMetaState(0))).intern();

	public final static String SHARED_PREFERENCE_SNAP_USER_REGISTER_COUNTRY_ID = decrypt(615 + Color.alpha(0), 46 - (byte) KeyEvent.getModifierMetaStateMask(), (char) ((AudioTrack.getMaxVolume() > 0.0f ? 1 : AudioTrack.getMaxVolume() == 0.0f ? 0 : -1) + 56057)).intern();

	public final static String SHARED_PREFERENCE_SNAP_USER_REGISTER_COUNTRY = decrypt(662 - (ViewConfiguration.getLongPressTimeout() >> 16), 44 - Color.blue(0), (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 60884)).intern();

	public final static String SHARED_PREFERENCE_SNAP_USER_ORUSERID = decrypt(706 - KeyEvent.normalizeMetaState(0), 36 - (ViewConfiguration.getPressedStateDuration() >> 16), (char) (8969 - View.resolveSizeAndState(0, 0, 0))).intern();

	public final static String SHARED_PREFERENCE_SNAP_USER_NAME = decrypt((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 742, (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 32, (char) (Color.argb(0, 0, 0, 0) + 1256)).intern();

	public final static String SHARED_PREFERENCE_SNAP_USER_IS_INITIALIZED = decrypt((ViewConfiguration.getWindowTouchSlop() >> 8) + 774, View.MeasureSpec.getMode(0) + 42, (char) TextUtils.indexOf("", "", 0)).intern();

	public final static String SHARED_PREFERENCE_SNAP_USER_ID = decrypt(TextUtils.lastIndexOf("", '0') + 817, 30 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), (char) ExpandableListView.getPackedPositionType(0L)).intern();

	public final static String SHARED_PREFERENCE_SNAP_USER_HUAWEI_ID = decrypt(846 - KeyEvent.getDeadChar(0, 0), 37 - View.resolveSize(0, 0), (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 54173)).intern();

	public final static String SHARED_PREFERENCE_SNAP_USER_GRADE = decrypt((int) (ExpandableListView.getPackedPositionType(0L) + 883), (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 33, (char) (42752 - TextUtils.getCapsMode("", 0, 0))).intern();

	public final static String SHARED_PREFERENCE_SNAP_USER_GOOGLE_ID = decrypt(Color.blue(0) + 916, 38 - (android.os.Process.getElapsedCpuTime() < 0L ? -1 : android.os.Process.getElapsedCpuTime() == 0L ? 0 : 1), (char) View.MeasureSpec.makeMeasureSpec(0, 0)).intern();

	public final static String SHARED_PREFERENCE_SNAP_USER_FACEBOOK_ID = decrypt(953 - (ViewConfiguration.getJumpTapTimeout() >> 16), (CdmaCellLocation.convertQuartSecToDecDegrees(0) > 0.0D ? 1 : CdmaCellLocation.convertQuartSecToDecDegrees(0) == 0.0D ? 0 : -1) + 39, (char) (ExpandableListView.getPackedPositionChild(0L) + 1)).intern();

	public final static String SHARED_PREFERENCE_SNAP_USER_EMAIL = decrypt(TextUtils.indexOf("", '0', 0) + 993, 33 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), (char) (TextUtils.getOffsetAfter("", 0) + 18233)).intern();

	public final static String SHARED_PREFERENCE_SNAP_LATEST_FOLLOWEE_SEQ_NUM = decrypt(Color.argb(0, 0, 0, 0) + 1025, 46 - (ViewConfiguration.getPressedStateDuration() >> 16), (char) KeyEvent.normalizeMetaState(0)).intern();

	public final static String SHARED_PREFERENCE_SNAP_IS_GUEST = decrypt((ViewConfiguration.getJumpTapTimeout() >> 16) + 1071, (int) (ExpandableListView.getPackedPositionGroup(0L) + 31), (char) (36275 - TextUtils.indexOf("", "", 0))).intern();

	public final static String SHARED_PREFERENCE_SNAP_GUEST_TOKEN = decrypt(1103 - (ViewConfiguration.getScrollFriction() > 0.0f ? 1 : ViewConfiguration.getScrollFriction() == 0.0f ? 0 : -1), (android.os.Process.myTid() >> 22) + 34, (char) (48 - AndroidCharacter.getMirror('0'))).intern();

	public final static String SHARED_PREFERENCE_SMARTLOCK_USER_NAME = decrypt(1136 - (int) View.MeasureSpec.getSize(0), 37 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), (char) (KeyEvent.getMaxKeyCode() >> 16)).intern();

	public final static String SHARED_PREFERENCE_SHOW_QR_CODE_GUIDE = decrypt(1173 - View.combineMeasuredStates(0, 0), KeyEvent.normalizeMetaState(0) + 36, (char) (-1 - TextUtils.lastIndexOf("", '0'))).intern();

	public final static String SHARED_PREFERENCE_SHORTLIST = decrypt(TextUtils.indexOf("", "") + 1209, android.os.Process.getGidForName("") + 28, (char) (3385 - (ViewConfiguration.getWindowTouchSlop() >> 8))).intern();
	public final static String SHARED_PREFERENCE_SHAREMYLIKES = decrypt((int) (ExpandableListView.getPackedPositionGroup(0L) + 1236), 30 - (ViewConfiguration.getScrollDefaultDelay() >> 16), (char) (AudioTrack.getMinVolume() > 0.0f ? 1 : AudioTrack.getMinVolume() == 0.0f ? 0 : -1)).intern();

	public final static String SHARED_PREFERENCE_SHAREMYBOOKMARKS = decrypt(TextUtils.indexOf("", '0', 0, 0) + 1267, Drawable.resolveOpacity(0, 0) + 34, (char) (KeyEvent.getMaxKeyCode() >> 16)).intern();

	public final static String SHARED_PREFERENCE_PHONE_AREA_CODE_ID = decrypt(1300 - (PointF.length(0, 0) > 0.0f ? 1 : PointF.length(0, 0) == 0.0f ? 0 : -1), 35 - android.os.Process.getGidForName(""), (char) (Color.alpha(0) + 12558)).intern();

	public final static String SHARED_PREFERENCE_PHONE_AREA_CODE = decrypt(Color.red(0) + 1336, 32 - TextUtils.indexOf("", '0', 0), (char) (40893 - KeyEvent.normalizeMetaState(0))).intern();

	public final static String SHARED_PREFERENCE_PHONE = decrypt((ViewConfiguration.getDoubleTapTimeout() >> 16) + 1369, 22 - MotionEvent.axisFromString(""), (char) (17980 - (long) (PointF.length(0, 0) > 0.0f ? 1 : PointF.length(0, 0) == 0.0f ? 0 : -1))).intern();

	public final static String SHARED_PREFERENCE_PERSONAL_SETTING = decrypt(1392 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), (ViewConfiguration.getTouchSlop() >> 8) + 21, (char) (44829 + (long) (ViewConfiguration.getGlobalActionKeyTimeout() < 0L ? -1 : ViewConfiguration.getGlobalActionKeyTimeout() == 0L ? 0 : 1))).intern();

	public final static String SHARED_PREFERENCE_LANGUAGE_SETTING_KEY = decrypt(1413 - (PointF.length(0, 0) > 0.0f ? 1 : PointF.length(0, 0) == 0.0f ? 0 : -1), 37 - TextUtils.lastIndexOf("", '0', 0, 0), (char) (TypedValue.complexToFloat(0) > 0.0f ? 1 : TypedValue.complexToFloat(0) == 0.0f ? 0 : -1)).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_TW = decrypt(1451 - (ViewConfiguration.getScrollBarSize() >> 8), 28 - (ViewConfiguration.getZoomControlsTimeout() < 0L ? -1 : ViewConfiguration.getZoomControlsTimeout() == 0L ? 0 : 1), (char) (13681 - TextUtils.lastIndexOf("", '0'))).intern();

	/**
	 * Color.rgb(0, 0, 0) is the opaque black int -16777216, so the length is 16777243 - 16777216 =
	 * 27.
	 */
	public final static String SHARED_PREFERENCE_DOMAIN_TH = decrypt((ViewConfiguration.getTouchSlop() >> 8) + 1478, Color.rgb(0, 0, 0) + 16777243, (char) (31307 - TextUtils.getOffsetBefore("", 0))).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_SG = decrypt(View.MeasureSpec.getSize(0) + 1505, (ViewConfiguration.getWindowTouchSlop() >> 8) + 27, (char) Gravity.getAbsoluteGravity(0, 0)).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_PH = decrypt(1532 - (KeyEvent.getMaxKeyCode() >> 16), 27 - (int) ExpandableListView.getPackedPositionType(0L), (char) (1 + android.os.Process.getGidForName(""))).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_MY = decrypt(1559 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), TextUtils.getCapsMode("", 0, 0) + 27, (char) (int) ExpandableListView.getPackedPositionType(0L)).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_MO = decrypt((CdmaCellLocation.convertQuartSecToDecDegrees(0) > 0.0D ? 1 : CdmaCellLocation.convertQuartSecToDecDegrees(0) == 0.0D ? 0 : -1) + 1586, KeyEvent.getDeadChar(0, 0) + 27, (char) (24059 - (long) (CdmaCellLocation.convertQuartSecToDecDegrees(0) > 0.0D ? 1 : CdmaCellLocation.convertQuartSecToDecDegrees(0) == 0.0D ? 0 : -1))).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_JP = decrypt(1613 - (android.os.Process.myTid() >> 22), 27 - Color.blue(0), (char) (TypedValue.complexToFloat(0) > 0.0f ? 1 : TypedValue.complexToFloat(0) == 0.0f ? 0 : -1)).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_IN = decrypt(1640 - (int) ExpandableListView.getPackedPositionType(0L), 27 - Color.blue(0), (char) (1 - (long) (AudioTrack.getMaxVolume() > 0.0f ? 1 : AudioTrack.getMaxVolume() == 0.0f ? 0 : -1))).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_ID = decrypt(1667 - View.combineMeasuredStates(0, 0), (ViewConfiguration.getDoubleTapTimeout() >> 16) + 27, (char) (57900 - TextUtils.lastIndexOf("", '0'))).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_HTTPS_TW = decrypt(View.combineMeasuredStates(0, 0) + 1694, 32 - TextUtils.indexOf("", '0', 0), (char) (25655 - (ViewConfiguration.getTouchSlop() >> 8))).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_HTTPS_TH = decrypt(View.resolveSize(0, 0) + 1727, TextUtils.getTrimmedLength("") + 33, (char) (ViewConfiguration.getScrollBarSize() >> 8)).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_HTTPS_SG = decrypt(android.os.Process.getGidForName("") + 1761, (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 33, (char) (57622 + (ViewConfiguration.getScrollBarSize() >> 8))).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_HTTPS_PH = decrypt(1793 - TextUtils.getCapsMode("", 0, 0), (ViewConfiguration.getScrollBarSize() >> 8) + 33, (char) (52448 - TextUtils.getCapsMode("", 0, 0))).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_HTTPS_MY = decrypt(1825 + (SystemClock.uptimeMillis() < 0L ? -1 : SystemClock.uptimeMillis() == 0L ? 0 : 1), Drawable.resolveOpacity(0, 0) + 33, (char) (40052 - TextUtils.indexOf("", ""))).intern();

	/**
	 * As with V2_AUTH_STORE_FILE, getThreadPriority(0) + 20 >> 6 parses as (priority + 20) >> 6,
	 * which is 0, so the length is 33.
	 */
	public final static String SHARED_PREFERENCE_DOMAIN_HTTPS_MO = decrypt(1859 - (int) ExpandableListView.getPackedPositionType(0L), (android.os.Process.getThreadPriority(0) + 20 >> 6) + 33, (char) (31644 - (ViewConfiguration.getDoubleTapTimeout() >> 16))).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_HTTPS_JP = decrypt(1892 - (ExpandableListView.getPackedPositionForGroup(0) < 0L ? -1 : ExpandableListView.getPackedPositionForGroup(0) == 0L ? 0 : 1), 34 - (ViewConfiguration.getZoomControlsTimeout() < 0L ? -1 : ViewConfiguration.getZoomControlsTimeout() == 0L ? 0 : 1), (char) (30835 + (long) (TypedValue.complexToFloat(0) > 0.0f ? 1 : TypedValue.complexToFloat(0) == 0.0f ? 0 : -1))).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_HTTPS_IN = decrypt((ViewConfiguration.getFadingEdgeLength() >> 16) + 1925, 32 - TextUtils.indexOf("", '0', 0), (char) (3633 - (long) (AudioTrack.getMaxVolume() > 0.0f ? 1 : AudioTrack.getMaxVolume() == 0.0f ? 0 : -1))).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_HTTPS_ID = decrypt(MotionEvent.axisFromString("") + 1959, 32 + (ViewConfiguration.getGlobalActionKeyTimeout() < 0L ? -1 : ViewConfiguration.getGlobalActionKeyTimeout() == 0L ? 0 : 1), (char) (Color.red(0) + 11103)).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_HTTPS_HK = decrypt(Color.red(0) + 1991, 32 - (ExpandableListView.getPackedPositionForChild(0, 0) < 0L ? -1 : ExpandableListView.getPackedPositionForChild(0, 0) == 0L ? 0 : 1), (char) (TextUtils.lastIndexOf("", '0') + 1)).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_HTTPS_CN = decrypt(2025 - (ViewConfiguration.getZoomControlsTimeout() < 0L ? -1 : ViewConfiguration.getZoomControlsTimeout() == 0L ? 0 : 1), 32 - TextUtils.indexOf("", '0'), (char) (60121 + ImageFormat.getBitsPerPixel(0))).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_HK = decrypt((int) (ViewConfiguration.getGlobalActionKeyTimeout() < 0L ? -1 : ViewConfiguration.getGlobalActionKeyTimeout() == 0L ? 0 : 1) + 2056, 26 + (ViewConfiguration.getScrollFriction() > 0.0f ? 1 : ViewConfiguration.getScrollFriction() == 0.0f ? 0 : -1), (char) (-1 - MotionEvent.axisFromString(""))).intern();

	public final static String SHARED_PREFERENCE_DOMAIN_CN = decrypt(2084 - View.MeasureSpec.getSize(0), 26 - TextUtils.lastIndexOf("", '0', 0), (char) (59538 - KeyEvent.normalizeMetaState(0))).intern();

	public final static String SHARED_PREFERENCE_AUTOPUBLISH = decrypt(2110 - TextUtils.lastIndexOf("", '0', 0, 0), 28 - (byte) KeyEvent.getModifierMetaStateMask(), (char) (ViewConfiguration.getLongPressTimeout() >> 16)).intern();

	public final static String SHARED_PREFERENCE_APPLICATION_KEY = decrypt(2140 - (CdmaCellLocation.convertQuartSecToDecDegrees(0) > 0.0D ? 1 : CdmaCellLocation.convertQuartSecToDecDegrees(0) == 0.0D ? 0 : -1), 33 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), (char) (KeyEvent.getMaxKeyCode() >> 16)).intern();

	public final static String SHARED_PREFERENCE_AML_ID = decrypt((int) (SystemClock.uptimeMillis() < 0L ? -1 : SystemClock.uptimeMillis() == 0L ? 0 : 1) + 2172, 24 + View.resolveSizeAndState(0, 0, 0), (char) (44970 - (long) (PointF.length(0, 0) > 0.0f ? 1 : PointF.length(0, 0) == 0.0f ? 0 : -1))).intern();

	public final static String SHARED_PREFERENCE_AGE_ID = decrypt((int) Color.alpha(0) + 2197, 24 - (ViewConfiguration.getScrollBarSize() >> 8), (char) (android.os.Process.myPid() >> 22)).intern();

	public final static String SHARED_PREFERENCE_ACTIVE_VOUCHER_IDS = decrypt(2221 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), 36 - KeyEvent.normalizeMetaState(0), (char) (15624 - ImageFormat.getBitsPerPixel(0))).intern();

	/**
	 * elapsedRealtimeNanos() is positive on a running device, so the sign term is 1 and the start
	 * is 2257; Color.blue(0) is 0, so the length is 34.
	 */
	public final static String SHARED_PREFERENCE_ACTIVE_EVENT_IDS = decrypt(2258 - (SystemClock.elapsedRealtimeNanos() < 0L ? -1 : SystemClock.elapsedRealtimeNanos() == 0L ? 0 : 1), 34 - Color.blue(0), (char) View.MeasureSpec.makeMeasureSpec(0, 0)).intern();

	public final static String SHARED_PREFERENCE_ACTIVE_BOOKMARK_IDS = decrypt(2290 - TextUtils.indexOf("", '0'), (ViewConfiguration.getScrollDefaultDelay() >> 16) + 37, (char) (39925 - (ViewConfiguration.getScrollBarFadeDuration() >> 16))).intern();

	public final static String SHARED_PREFERENCE_ACTIVE_BOOKING_IDS = decrypt(2328 + (ViewConfiguration.getMaximumFlingVelocity() >> 16), (ViewConfiguration.getPressedStateDuration() >> 16) + 36, (char) (AndroidCharacter.getMirror('0') - 48)).intern();

	public final static String PROFILE_OR_PHONE_CONFIRM_STATUS = decrypt(2364 - (ViewConfiguration.getScrollBarSize() >> 8), (ViewConfiguration.getKeyRepeatDelay() >> 16) + 31, (char) View.resolveSize(0, 0)).intern();

	public final static String PROFILE_OR_IS_WEAK_PASSWORD = decrypt(2395 + (ViewConfiguration.getScrollBarFadeDuration() >> 16), 34 - TextUtils.getCapsMode("", 0, 0), (char) ((long) (SystemClock.uptimeMillis() < 0L ? -1 : SystemClock.uptimeMillis() == 0L ? 0 : 1) - 1)).intern();

	public final static String PROFILE_OR_IS_SHOW_DOLLAR = decrypt((ViewConfiguration.getScrollBarSize() >> 8) + 2429, TextUtils.getTrimmedLength("") + 32, (char) View.MeasureSpec.makeMeasureSpec(0, 0)).intern();

	public final static String PROFILE_OR_IS_ISAIA_SIMPLE_BIND = decrypt((ViewConfiguration.getFadingEdgeLength() >> 16) + 2461, 30 + (android.os.Process.getElapsedCpuTime() < 0L ? -1 : android.os.Process.getElapsedCpuTime() == 0L ? 0 : 1), (char) ((long) (SystemClock.elapsedRealtime() < 0L ? -1 : SystemClock.elapsedRealtime() == 0L ? 0 : 1) - 1)).intern();

	public final static String PROFILE_OR_HAS_PASSWORD = decrypt(2492 + KeyEvent.getDeadChar(0, 0), 23 + (int) View.MeasureSpec.getMode(0), (char) (TextUtils.indexOf("", '0', 0, 0) + 1)).intern();

	public final static String PROFILE_OR_DOLLAR_STRING = decrypt(2515 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), TextUtils.getOffsetBefore("", 0) + 34, (char) (55341 - TextUtils.getOffsetAfter("", 0))).intern();

	public final static String PROFILE_OR_DOLLAR_CURRENCY = decrypt(2548 - TextUtils.indexOf("", '0', 0, 0), 36 - (PointF.length(0, 0) > 0.0f ? 1 : PointF.length(0, 0) == 0.0f ? 0 : -1), (char) (AndroidCharacter.getMirror('0') - 48)).intern();

	/**
	 * AndroidCharacter.getMirror returns '0' (48) unchanged, since '0' has no mirrored form, so
	 * the length is 75 - 48 = 27.
	 */
	public final static String PROFILE_OR_DOLLAR = decrypt(2585 + KeyEvent.keyCodeFromString(""), 75 - AndroidCharacter.getMirror('0'), (char) ((long) (AudioTrack.getMaxVolume() > 0.0f ? 1 : AudioTrack.getMaxVolume() == 0.0f ? 0 : -1) - 1)).intern();

	public final static String PROFILE_OR_AIA_ID = decrypt(2612 - (ViewConfiguration.getScrollBarSize() >> 8), 20 - (SystemClock.elapsedRealtime() < 0L ? -1 : SystemClock.elapsedRealtime() == 0L ? 0 : 1), (char) View.MeasureSpec.getSize(0)).intern();

	public final static String PROFILE_MEMBERSHIPURL_ID = decrypt(2631 - (ViewConfiguration.getScrollBarSize() >> 8), 33 + TextUtils.indexOf("", '0', 0, 0), (char) (44857 - (ViewConfiguration.getScrollBarFadeDuration() >> 16))).intern();

	public final static String PROFILE_IS_AML_TRUE_BINDING = decrypt(2662 + (SystemClock.currentThreadTimeMillis() < -1L ? -1 : SystemClock.currentThreadTimeMillis() == -1L ? 0 : 1), 27 - (AudioTrack.getMinVolume() > 0.0f ? 1 : AudioTrack.getMinVolume() == 0.0f ? 0 : -1), (char) (ViewConfiguration.getJumpTapTimeout() >> 16)).intern();

	public final static String PROFILE_APPLE_ID = decrypt((ViewConfiguration.getJumpTapTimeout() >> 16) + 2690, 27 + (byte) KeyEvent.getModifierMetaStateMask(), (char) (23075 - Color.green(0))).intern();

	public final static String EATS365_ACCESS_TOKEN = decrypt(2715 - (int) (ExpandableListView.getPackedPositionForChild(0, 0) < 0L ? -1 : ExpandableListView.getPackedPositionForChild(0, 0) == 0L ? 0 : 1), 20 + TextUtils.getTrimmedLength(""), (char) ((long) (android.os.Process.getElapsedCpuTime() < 0L ? -1 : android.os.Process.getElapsedCpuTime() == 0L ? 0 : 1) - 1)).intern();

	public final static String AUTH_USERNAME = decrypt(2735 - TextUtils.indexOf("", '0', 0, 0), 12 - (byte) KeyEvent.getModifierMetaStateMask(), (char) (-1 - android.os.Process.getGidForName(""))).intern();

	/**
	 * Ends the table. Color.rgb(0, 0, 0) + 16779965 is -16777216 + 16779965 = 2749, and 2749 + 13
	 * = 2762. That equals the array size in initTables, so this is the highest slice any constant
	 * reads.
	 */
	public final static String AUTH_PASSWORD = decrypt(Color.rgb(0, 0, 0) + 16779965, Color.alpha(0) + 13, (char) (14345 - TextUtils.getCapsMode("", 0, 0))).intern();


	static {
		// Runs after every constant has been decoded. With authInfo at 0, next is 29, so pathState
		// becomes 29 and parity becomes 1.
		int next = authInfo + 29;
		pathState = next % 128;
		int parity = next % 2;
	}

	// Decodes `length` chars of the table from `start`, mixing in the key and the char position.
	private static String decrypt(int start, int length, char keyChar) {
		String f;
		// The loop counter is the static CipherState.index rather than a local. Holding
		// CipherState.lock keeps two threads that decode at the same moment from resetting or
		// advancing each other's counter.
		synchronized (CipherState.lock) {
			// length must be non-negative, or NegativeArraySizeException is thrown. start + length
			// must not exceed the table length, or ArrayIndexOutOfBoundsException is thrown. A
			// length of 0 returns an empty string.
			char[] cc = new char[length];
			// The shared counter keeps its value from the previous call, so it must be reset here
			// before each decode.
			CipherState.index = 0;
			while (CipherState.index < length) {
				// The long product index * cipherKey is XORed with the table char and keyChar, and
				// the cast to char keeps the low 16 bits. For start 3 and length 2, position 0
				// reads cipherChars[3], and its key term is 0 * cipherKey = 0, so only keyChar
				// changes it. Position 1 reads cipherChars[4] and also mixes in the low 16 bits of
				// cipherKey.
				cc[CipherState.index] = (char) (cipherChars[CipherState.index + start] ^ CipherState.index * cipherKey ^ keyChar);
				CipherState.index++;
			}
			// new String copies cc, so the returned string does not share the scratch array.
			f = new String(cc);
		}
		return f;
	}

	/**
	 * Package-private and called from the first static block. It sets the key and fills
	 * cipherChars, which decrypt afterwards only reads.
	 */
	static void initTables() {
		// getBytes with a charset name declares the checked UnsupportedEncodingException, which is
		// why the body sits in a try block.
		try {
			cipherKey = 1730535276144860396L;
			// Sized to cover the highest slice, which is AUTH_PASSWORD's 2749 + 13.
			char[] cc = new char[2762];
			// The table is empty in this tree: read what there is, so the class loads; the keys
			// decoded from it stay unreadable.
			CharBuffer table = ByteBuffer.wrap(""
					.getBytes("ISO-8859-1")).asCharBuffer();
			// A ByteBuffer is big-endian by default, so asCharBuffer builds each char from two
			// bytes, high byte first. Math.min limits the read to the chars actually available,
			// which avoids BufferUnderflowException. Array positions past what is read keep the
			// default char value.
			table.get(cc, 0, Math.min(2762, table.remaining()));
			cipherChars = cc;
		} catch (Throwable thrown) {
			// rethrow never returns. Writing throw in front of it tells the compiler that this
			// path ends, and the original throwable reaches the static block unwrapped. There, a
			// throwable that is not an Error becomes ExceptionInInitializerError.
			throw rethrow(thrown);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased, so the cast checks nothing at runtime. At the call site the compiler infers
		// T as RuntimeException and asks for no throws clause, so any Throwable, checked or not,
		// leaves unchanged.
		throw (T) thrown;
	}
}
