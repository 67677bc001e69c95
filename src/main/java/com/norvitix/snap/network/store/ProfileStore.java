/*
 * Holds the signed-in user's profile in static fields under one class-wide lock, read lazily from
 * its own preferences file on the first accessor call once the application instance exists.
 * saveUserDetail copies a server profile in and marks the user as signed in, createGuestProfile
 * writes an empty guest profile, and clear empties both memory and file. These three are the only
 * paths to the private save, which writes every persisted field at once. A temporary register
 * password sits beside them but is never written to the file.
 */
package com.norvitix.snap.network.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.network.CountryEnum;
import com.norvitix.snap.network.manager.CountryUrlMapping;
import com.norvitix.snap.network.models.UserProfileModel;

/**
 * The signed-in user's profile details the app keeps between starts (user name, ids, register
 * country, phone confirm status, weak-password flag). Held in memory, read from the app's
 * preferences on first use; saveUserDetail, createGuestProfile and clear write them.
 */
public class ProfileStore {

    // BasicStore's key values are hidden; the keys here are the names the code states in plain.
    public static final String STORE_FILE = "ProfileStore";
    private static final String USER_NAME = "SHARED_PREFERENCE_SNAP_USER_NAME";
    private static final String SSO_USER_ID = "V2_PROFILE_SSO_USER_ID";
    private static final String OR_USER_ID = "SHARED_PREFERENCE_SNAP_USER_ORUSERID";
    private static final String REGISTER_COUNTRY = "SHARED_PREFERENCE_SNAP_USER_REGISTER_COUNTRY";
    private static final String FACEBOOK_ID = "SHARED_PREFERENCE_SNAP_USER_FACEBOOK_ID";
    private static final String GOOGLE_ID = "SHARED_PREFERENCE_SNAP_USER_GOOGLE_ID";
    private static final String PHONE_CONFIRM_STATUS = "PROFILE_OR_PHONE_CONFIRM_STATUS";
    public static final String IS_WEAK_PASSWORD = "PROFILE_OR_IS_WEAK_PASSWORD";
    private static final String IS_GUEST = "SHARED_PREFERENCE_SNAP_IS_GUEST";
    private static final String IS_NEW_USER = "IS_NEW_USER";
    private static final String NON_PERSONAL_ADS = "ENABLE_NON_PERSONAL_ADS";

    /**
     * False until the file was read or written; after that the in-memory fields are what every
     * getter returns.
     */
    private static boolean loaded;
    private static String username;
    private static String ssoUserId;
    private static String orUserId;
    private static String registerCountry;
    private static String facebookId;
    private static String googleId;
    private static int phoneConfirmStatus;
    private static boolean weakPassword;
    /**
     * Defaults to true so an empty or unread store reads as a guest.
     */
    private static boolean isGuest = true;
    private static boolean isNewUser;
    private static boolean enableNonPersonalAds;
    /** Kept in memory only, between the register screens. */
    private static String temporaryRegisterUserPassword;

    private ProfileStore() {
    }

    private static SharedPreferences preferences(final Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE_FILE, Context.MODE_PRIVATE);
    }

    private static synchronized void ensureLoaded() {
        // Without an application instance the defaults stay and loaded stays false, so the next
        // accessor tries the read again.
        if (loaded || NorviTixApplication.getInstance() == null) {
            return;
        }
        final SharedPreferences prefs = preferences(NorviTixApplication.getInstance());
        username = prefs.getString(USER_NAME, null);
        ssoUserId = prefs.getString(SSO_USER_ID, null);
        orUserId = prefs.getString(OR_USER_ID, null);
        registerCountry = prefs.getString(REGISTER_COUNTRY, null);
        facebookId = prefs.getString(FACEBOOK_ID, null);
        googleId = prefs.getString(GOOGLE_ID, null);
        phoneConfirmStatus = prefs.getInt(PHONE_CONFIRM_STATUS, 0);
        weakPassword = prefs.getBoolean(IS_WEAK_PASSWORD, false);
        isGuest = prefs.getBoolean(IS_GUEST, true);
        isNewUser = prefs.getBoolean(IS_NEW_USER, false);
        enableNonPersonalAds = prefs.getBoolean(NON_PERSONAL_ADS, false);
        loaded = true;
    }

    /**
     * Not synchronized itself; every caller holds the class lock. It writes whatever memory holds,
     * so callers load or reset all fields first; null strings remove their keys.
     */
    private static void save(final Context context) {
        preferences(context).edit()
                .putString(USER_NAME, username)
                .putString(SSO_USER_ID, ssoUserId)
                .putString(OR_USER_ID, orUserId)
                .putString(REGISTER_COUNTRY, registerCountry)
                .putString(FACEBOOK_ID, facebookId)
                .putString(GOOGLE_ID, googleId)
                .putInt(PHONE_CONFIRM_STATUS, phoneConfirmStatus)
                .putBoolean(IS_WEAK_PASSWORD, weakPassword)
                .putBoolean(IS_GUEST, isGuest)
                .putBoolean(IS_NEW_USER, isNewUser)
                .putBoolean(NON_PERSONAL_ADS, enableNonPersonalAds)
                .apply();
        // Marks memory as current, so no later lazy read replaces what was just written.
        loaded = true;
    }

    /** Keeps the details of a signed-in user's profile. */
    public static synchronized void saveUserDetail(final Context context, final UserProfileModel model) {
        if (model == null) {
            return;
        }
        // Loading first matters for isNewUser and enableNonPersonalAds, which the model does not
        // supply: their saved values are read in here and written back unchanged instead of being
        // reset to false.
        ensureLoaded();
        username = model.getUsername();
        ssoUserId = model.getSsoUserId();
        orUserId = String.valueOf(model.getUserId());
        registerCountry = model.getRegisterCountry();
        facebookId = model.getFacebookId();
        googleId = model.getGoogleId();
        phoneConfirmStatus = model.getPhoneConfirmStatus();
        weakPassword = model.isWeakPassword;
        isGuest = false;
        save(context);
    }

    /** Starts an empty guest profile. */
    public static synchronized void createGuestProfile(final Context context) {
        // clearFields resets all fields, including the temporary password, so no load is needed
        // before the write; the write then removes each string key and stores the default numbers
        // and flags.
        clearFields();
        isGuest = true;
        save(context);
    }

    public static synchronized void clear(final Context context) {
        clearFields();
        // Removes every key in this file; with loaded set, later getters return the cleared memory
        // values rather than reading the file.
        preferences(context).edit().clear().apply();
        loaded = true;
    }

    private static void clearFields() {
        username = null;
        ssoUserId = null;
        orUserId = null;
        registerCountry = null;
        facebookId = null;
        googleId = null;
        phoneConfirmStatus = 0;
        weakPassword = false;
        isGuest = true;
        isNewUser = false;
        enableNonPersonalAds = false;
        // The temporary password is only ever held here, so this reset drops it for good.
        temporaryRegisterUserPassword = null;
    }

    public static synchronized String getUsername() {
        ensureLoaded();
        return username;
    }

    public static synchronized void setUsername(final String name) {
        // Memory only: saveUserDetail and createGuestProfile both set username themselves before
        // saving, so a value set here lives until one of them or clear runs.
        ensureLoaded();
        username = name;
    }

    public static synchronized String getTemporaryRegisterUserPassword() {
        // No ensureLoaded here, since this value is never read from the file.
        return temporaryRegisterUserPassword;
    }

    public static synchronized void setTemporaryRegisterUserPassword(final String password) {
        temporaryRegisterUserPassword = password;
    }

    public static synchronized void setWeakPassword(final boolean weak) {
        ensureLoaded();
        // As with setUsername, the flag is kept in memory until saveUserDetail, createGuestProfile
        // or clear replaces it.
        weakPassword = weak;
    }

    public static synchronized String getSsoUserId() {
        ensureLoaded();
        return ssoUserId;
    }

    public static synchronized String getOrUserId() {
        ensureLoaded();
        return orUserId;
    }

    public static synchronized String getFacebookId() {
        ensureLoaded();
        return facebookId;
    }

    public static synchronized String getGoogleId() {
        ensureLoaded();
        return googleId;
    }

    public static synchronized int getPhoneConfirmStatus() {
        ensureLoaded();
        return phoneConfirmStatus;
    }

    /** Country the user registered in; HK when unknown. */
    public static synchronized CountryEnum getRegisterCountryType() {
        ensureLoaded();
        // A null registerCountry, as on a guest profile, is passed on as it is.
        return CountryUrlMapping.mappingByCountryString(registerCountry);
    }

    public static synchronized boolean isIsNewUser() {
        ensureLoaded();
        return isNewUser;
    }

    public static synchronized boolean isEnableNonPersonalAds() {
        ensureLoaded();
        return enableNonPersonalAds;
    }
}
