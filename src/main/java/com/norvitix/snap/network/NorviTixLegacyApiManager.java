/*
 * Supplies the default parameters and request headers for the legacy API through one lazily
 * created, shared instance. rewriteHeaders reads the auth, source and metadata stores and
 * DeviceUtil, then fills the caller's map and returns it. Some header names and the date pattern
 * come from decodeString, which decodes a char array against a key table held in static fields.
 * initKeys sets that table in the static initializer, so it is ready before any call. The static
 * counter and lastIndex are shared by getDefaultParameters and rewriteHeaders: each method updates
 * them and reads the other's result, without a lock.
 */
package com.norvitix.snap.network;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewConfiguration;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.network.store.MetaDataStore;
import com.norvitix.snap.network.store.SourceStore;
import com.norvitix.snap.network.utils.DeviceUtil;
import com.sotwtm.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.CipherState;

public class NorviTixLegacyApiManager extends ApiManager {

    /**
     * volatile makes sure the unlocked null check in getInstance never sees a half-built instance
     * published by another thread.
     */
    private static volatile NorviTixLegacyApiManager instance;
    private static final Object syncLock = new Object();
    private static char keyShift;
    private static char[] keyTable;
    // state of the integrity checks in getDefaultParameters and rewriteHeaders
    private static int counter = 1;
    /**
     * Starts at (1 + 105) % 128 = 106.
     */
    private static int lastIndex = (counter + 105) % 128;

    static {
        initKeys();
    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static NorviTixLegacyApiManager getInstance() {
        if (instance == null) {
            synchronized (syncLock) {
                if (instance == null) {
                    instance = new NorviTixLegacyApiManager();

                }
            }
        }
        return instance;
    }

    @Override
    public ArrayList<Pair<String, String>> getDefaultParameters(Context context) {
        // Nothing is ever added, so callers always get an empty, modifiable list.
        ArrayList<Pair<String, String>> paras = new ArrayList<>();
        // With the initial counter of 1, next is 84 and lastIndex becomes 84; an even next skips
        // the branch below.
        int next = counter + 83;
        lastIndex = next % 128;
        // integrity trap: fails on an odd state
        if (next % 2 != 0) {
            int trap = 34 / 0;
        }
        return paras;
    }

    @Override
    public Map<String, String> rewriteHeaders(HashMap<String, String> headers,
                                              ApiConstants.ApiMethod method) {
        //add auth token if available
        if (AuthStore.getOAuthAccessToken() != null) {
            headers.put("Authorization"
                    , "Bearer " + AuthStore.getOAuthAccessToken());
        }
        // The session header and the counter update only happen when the source store holds a
        // value.
        final String session = SourceStore.getSource();
        if (session != null) {
            Log.v("X-OR-Session: " + session);
            final String sessionHeader = decodeString(new char[]{}, (byte) (81 + TextUtils.indexOf("", "", 0, 0))
                    , Long.signum(SystemClock.elapsedRealtime()) + 11).intern();
            // The header name is hidden (decodes to ""), and an empty name can't be sent.
            if (!sessionHeader.isEmpty()) {
                headers.put(sessionHeader, session);
            }
            // Feeds the state read by the check at the end of this method; for example, a
            // lastIndex of 84 gives (84 + 123) % 128 = 79.
            counter = (lastIndex + 123) % 128;
        }
        // Only a placeholder is logged (or "Bearer null" when there is no token), so the token
        // value stays out of this log line.
        Log.v("Authorization", "Bearer "
                + (AuthStore.getOAuthAccessToken() != null ? "<redacted>" : null));
        // User-Agent is built by DeviceUtil from the app's string resource and
        // ApiConstants.APP_VERSION.
        headers.put(
                "User-Agent", DeviceUtil.getUserAgentHeader(
                        NorviTixApplication.getInstance().getString(R.string.api_user_agent),
                        ApiConstants.APP_VERSION));
        headers.put("Accept-Language", ApiManager.ACCEPT_LANGUAGE);

        // imageProfileId
        if (MetaDataStore.getImageProfileId() > -1) {
            headers.put("X-OR-ImageProfileId"
                    , String.valueOf(MetaDataStore.getImageProfileId()));
        }
        // A new SimpleDateFormat is made per call, so no formatter instance is shared between
        // threads; the pattern comes from decodeString.
        headers.put("X-SendDate", new SimpleDateFormat(
                decodeString(new char[]{},
                        (byte) (23 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24))
                        , 26 + (android.os.Process.myTid() >> 22)).intern())
                .format(new Date()));
        headers.put("X-deviceId", DeviceUtil.getDeviceUUID(NorviTixApplication.getInstance()));

        // Continuing the trace, a counter of 79 gives next = 140 and lastIndex = 12.
        int next = counter + 61;
        lastIndex = next % 128;
        // integrity trap: fails on an odd state
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        // The returned map is the same object that was passed in, now changed.
        return headers;
    }

    // decodes a string by table substitution of char pairs, then XOR
    private static String decodeString(char[] encoded, byte shift, int length) {
        // The encoded text is empty in this tree: nothing to decode, the value stays unreadable.
        if (encoded.length < length) {
            return "";
        }
        // All working variables live in static CipherState fields, so the lock keeps concurrent
        // decodes from overwriting each other's position and row and column values.
        synchronized (CipherState.lock) {
            // keyShift gives the side of a square grid, and a char's value splits into row = value
            // / side and column = value % side. With the side set to 5, the table needs 25
            // entries.
            char[] strings = keyTable;
            char number = keyShift;
            //result has the same length as the encoded data
            char[] chars = new char[length];
            //an odd last char is only shifted, pairs are decoded below
            boolean oddLength = length % 2 != 0;
            int pairedLength = length;
            if (oddLength) {
                pairedLength--;
                // For example, with length 5 the pairs are at 0–1 and 2–3, and char 4 only has the
                // shift subtracted.
                chars[pairedLength] = (char) (encoded[pairedLength] - shift);
            }
            if (pairedLength > 1) {
                CipherState.position = 0;
                while (CipherState.position < pairedLength) {
                    CipherState.first = encoded[CipherState.position];
                    CipherState.second = encoded[CipherState.position + 1];
                    if (CipherState.first == CipherState.second) {
                        //equal chars are only shifted
                        chars[CipherState.position] = (char) (CipherState.first - shift);
                        chars[CipherState.position + 1] = (char) (CipherState.second - shift);
                    } else {
                        //row and column of both chars in the key table
                        CipherState.firstRow = CipherState.first / number;
                        CipherState.firstColumn = CipherState.first % number;
                        CipherState.secondRow = CipherState.second / number;
                        CipherState.secondColumn = CipherState.second % number;
                        if (CipherState.firstColumn == CipherState.secondColumn) {
                            // Same column: each char moves up one row with wrap-around, so row 0
                            // becomes row side - 1.
                            CipherState.firstRow = (CipherState.firstRow + number - 1) % number;
                            CipherState.secondRow = (CipherState.secondRow + number - 1) % number;
                            int firstIndex = CipherState.firstRow * number + CipherState.firstColumn;
                            int secondIndex = CipherState.secondRow * number + CipherState.secondColumn;
                            chars[CipherState.position] = strings[firstIndex];
                            chars[CipherState.position + 1] = strings[secondIndex];
                        } else if (CipherState.firstRow == CipherState.secondRow) {
                            // Same row: each char moves left one column with wrap-around.
                            CipherState.firstColumn = (CipherState.firstColumn + number - 1) % number;
                            CipherState.secondColumn = (CipherState.secondColumn + number - 1) % number;
                            int firstIndex = CipherState.firstRow * number + CipherState.firstColumn;
                            int secondIndex = CipherState.secondRow * number + CipherState.secondColumn;
                            chars[CipherState.position] = strings[firstIndex];
                            chars[CipherState.position + 1] = strings[secondIndex];
                        } else {
                            // Otherwise each char keeps its own row and takes the other char's
                            // column, swapping the opposite corners of their rectangle.
                            int firstIndex = CipherState.firstRow * number + CipherState.secondColumn;
                            int secondIndex = CipherState.secondRow * number + CipherState.firstColumn;
                            chars[CipherState.position] = strings[firstIndex];
                            chars[CipherState.position + 1] = strings[secondIndex];
                        }
                    }
                    CipherState.position += 2;
                }
            }
            //XOR every char
            for (int i = 0; i < length; i++) {
                // The XOR runs after substitution, so it also applies to the shifted odd last char
                // and to the shifted equal pairs.
                chars[i] = (char) (chars[i] ^ 13722);
            }

            String decoded = new String(chars);
            return decoded;
        }
    }

    /**
     * Called from the static initializer; decodeString reads both fields under CipherState.lock
     * but does not set them.
     */
    static void initKeys() {
        keyShift = 5;
        keyTable = new char[]{};
    }

    @SuppressWarnings("unused")
    public enum BROADCAST {
        GetInfo;

        @Override
        public String toString() {
            // For the only constant this gives "BROADCAST_GetInfo".
            return "BROADCAST_" + name();
        }
    }
}
