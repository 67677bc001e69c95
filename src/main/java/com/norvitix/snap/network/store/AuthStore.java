/*
 * Keeps the sign-in tokens, SSO user id and guest flag in static fields behind one class-wide
 * lock, filled from a private preferences file the first time any getter, setter or save runs.
 * Setters change memory only; save writes every value back in one edit, and clear wipes memory and
 * the file together. Once the loaded flag is set, the in-memory values are what every caller sees.
 */
package com.norvitix.snap.network.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvitix.snap.NorviTixApplication;

/**
 * The signed-in (or guest) OAuth state: access and refresh token, SSO user id, guest flag and the
 * Eats365 token. Held in memory, read from the app's preferences on first use, written by save.
 */
public class AuthStore {

    // BasicStore's key values are hidden; the keys here are the names the code states in plain.
    private static final String STORE_FILE = "V2_AUTH_STORE_FILE";
    private static final String V2_AUTH_ACCESS_TOKEN = "V2_AUTH_ACCESS_TOKEN";
    private static final String V2_AUTH_REFRESH_TOKEN = "V2_AUTH_REFRESH_TOKEN";
    private static final String V5_AUTH_SSO_USER_ID = "V5_AUTH_SSO_USER_ID";
    private static final String EATS365_ACCESS_TOKEN = "EATS365_ACCESS_TOKEN";
    private static final String V2_AUTH_IS_GUEST = "V2_AUTH_IS_GUEST";

    /**
     * False until the file has been read or written; while false, the next accessor replaces every
     * field with the saved values.
     */
    private static boolean loaded;
    private static String accessToken;
    private static String refreshToken;
    private static String ssoUserId;
    private static String eats365AccessToken;
    private static boolean isGuest = true;

    private AuthStore() {
    }

    private static SharedPreferences preferences(final Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE_FILE, Context.MODE_PRIVATE);
    }

    private static synchronized void ensureLoaded() {
        // Without an application instance nothing is read and loaded stays false, so a later call
        // tries again; the fields keep their defaults meanwhile.
        if (!loaded && NorviTixApplication.getInstance() != null) {
            restoreAccessTokenFromV4(NorviTixApplication.getInstance());
        }
    }

    /** Reads the saved state back; true when it holds an access token. */
    public static synchronized boolean restoreAccessTokenFromV4(final Context context) {
        final SharedPreferences prefs = preferences(context);
        // Each field is overwritten, so values set but not yet saved are lost if this runs after
        // them.
        accessToken = prefs.getString(V2_AUTH_ACCESS_TOKEN, null);
        refreshToken = prefs.getString(V2_AUTH_REFRESH_TOKEN, null);
        ssoUserId = prefs.getString(V5_AUTH_SSO_USER_ID, null);
        eats365AccessToken = prefs.getString(EATS365_ACCESS_TOKEN, null);
        isGuest = prefs.getBoolean(V2_AUTH_IS_GUEST, true);
        loaded = true;
        // An empty saved token counts as none, e.g. "" gives false.
        return accessToken != null && !accessToken.isEmpty();
    }

    public static synchronized void save(final Context context) {
        // When nothing has been read yet, this pulls the saved values in first, so the write below
        // puts back the file's own values instead of the empty defaults.
        ensureLoaded();
        // A null string removes its key from the file; apply updates the preferences at once and
        // writes to disk in the background.
        preferences(context).edit()
                .putString(V2_AUTH_ACCESS_TOKEN, accessToken)
                .putString(V2_AUTH_REFRESH_TOKEN, refreshToken)
                .putString(V5_AUTH_SSO_USER_ID, ssoUserId)
                .putString(EATS365_ACCESS_TOKEN, eats365AccessToken)
                .putBoolean(V2_AUTH_IS_GUEST, isGuest)
                .apply();
        loaded = true;
    }

    /** Forgets the tokens, in memory and saved; the user is a guest again. */
    public static synchronized void clear(final Context context) {
        accessToken = null;
        refreshToken = null;
        ssoUserId = null;
        eats365AccessToken = null;
        isGuest = true;
        // Drops every key in the file, not just the ones used here; with loaded set to true,
        // nothing is read back afterwards.
        preferences(context).edit().clear().apply();
        loaded = true;
    }

    public static synchronized String getOAuthAccessToken() {
        ensureLoaded();
        return accessToken;
    }

    public static synchronized void setOAuthAccessToken(final String token) {
        // Loading before the assignment keeps the later lazy read from overwriting this token; the
        // value reaches the file only through save.
        ensureLoaded();
        accessToken = token;
    }

    public static synchronized String getOAuthRefreshToken() {
        ensureLoaded();
        return refreshToken;
    }

    public static synchronized void setOAuthRefreshToken(final String token) {
        ensureLoaded();
        refreshToken = token;
    }

    public static synchronized String getOAuthSSOUserID() {
        ensureLoaded();
        return ssoUserId;
    }

    public static synchronized void setOAuthSSOUserID(final String id) {
        ensureLoaded();
        ssoUserId = id;
    }

    public static synchronized boolean getIsGuest() {
        ensureLoaded();
        return isGuest;
    }

    public static synchronized void setIsGuest(final boolean guest) {
        ensureLoaded();
        isGuest = guest;
    }

    public static synchronized String getEats365AccessToken() {
        ensureLoaded();
        return eats365AccessToken;
    }

    public static synchronized void setEats365AccessToken(final String token) {
        ensureLoaded();
        eats365AccessToken = token;
    }
}
