/*
 * Keeps the signed-in user's account fields as static values in memory, filled from the user_prefs
 * preferences by ensureLoaded before a getter or setter uses them. A new load happens whenever
 * ContextHolder hands back a different Context object than the last load used, and it replaces the
 * in-memory values with the stored ones. Setters change memory only, until saveToPrefs writes
 * every field in one edit. clearPrefs resets memory to the defaults and empties the file, and
 * isLoggedIn depends on the SSO user id alone.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's account details (ids, name, email, linked SNS ids, register country,
 * pictures and flags). Setters change the values in memory; saveToPrefs writes them to
 * preferences and clearPrefs forgets them. The saved values are read back on first use after
 * each process start (see ContextHolder).
 */
public final class UserPrefs {
    private static final String PREFS_NAME = "user_prefs";

    /**
     * The Context of the last load, compared by identity, so a different Context object triggers a
     * reload even for the same app.
     */
    private static Context loadedFrom;
    private static String userId;
    private static String userOrId;
    private static String ssoUserId;
    private static String name;
    private static String email;
    private static String facebookId;
    private static String googleId;
    private static String qqId;
    private static String weiboId;
    private static String avatarUrl;
    private static String coverPhotoUrl;
    /**
     * Never null: the setter, parseCountry and clearPrefs all fall back to HK, and saveToPrefs
     * relies on that when it calls name().
     */
    private static CountryCode registerCountry = CountryCode.HK;
    private static boolean celebrity;
    private static boolean homeCookingVip;

    private UserPrefs() {
    }

    private static synchronized void ensureLoaded() {
        Context context = ContextHolder.get();
        // With no Context yet, nothing is read and the fields keep whatever setters or defaults
        // put there; they load on a later call once a Context exists.
        if (context != null && context != loadedFrom) {
            loadedFrom = context;
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            userId = prefs.getString("user_id", null);
            userOrId = prefs.getString("user_or_id", null);
            ssoUserId = prefs.getString("sso_user_id", null);
            name = prefs.getString("name", null);
            email = prefs.getString("email", null);
            facebookId = prefs.getString("facebook_id", null);
            googleId = prefs.getString("google_id", null);
            qqId = prefs.getString("qq_id", null);
            weiboId = prefs.getString("weibo_id", null);
            avatarUrl = prefs.getString("avatar_url", null);
            coverPhotoUrl = prefs.getString("cover_photo_url", null);
            registerCountry = parseCountry(prefs.getString("register_country", null));
            celebrity = prefs.getBoolean("celebrity", false);
            homeCookingVip = prefs.getBoolean("home_cooking_vip", false);
        }
    }

    /** A country code as the server writes it ("HK", "SG", ...); unknown or none gives HK. */
    private static CountryCode parseCountry(String code) {
        if (code != null) {
            for (CountryCode country : CountryCode.values()) {
                // Trimmed and compared ignoring case, so " hk" matches HK; a code that matches no
                // constant falls through to HK.
                if (country.name().equalsIgnoreCase(code.trim())) {
                    return country;
                }
            }
        }
        return CountryCode.HK;
    }

    public static synchronized void saveToPrefs(Context context) {
        // Loading first matters: if nothing was loaded yet, writing the in-memory defaults would
        // wipe the stored account.
        ensureLoaded();
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("user_id", userId)
                .putString("user_or_id", userOrId)
                .putString("sso_user_id", ssoUserId)
                .putString("name", name)
                .putString("email", email)
                .putString("facebook_id", facebookId)
                .putString("google_id", googleId)
                .putString("qq_id", qqId)
                .putString("weibo_id", weiboId)
                .putString("avatar_url", avatarUrl)
                .putString("cover_photo_url", coverPhotoUrl)
                .putString("register_country", registerCountry.name())
                .putBoolean("celebrity", celebrity)
                .putBoolean("home_cooking_vip", homeCookingVip)
                .apply();
    }

    public static synchronized void clearPrefs(Context context) {
        // Loading before clearing sets loadedFrom, so a later getter with the same Context keeps
        // the cleared values instead of reloading.
        ensureLoaded();
        userId = null;
        userOrId = null;
        ssoUserId = null;
        name = null;
        email = null;
        facebookId = null;
        googleId = null;
        qqId = null;
        weiboId = null;
        avatarUrl = null;
        coverPhotoUrl = null;
        registerCountry = CountryCode.HK;
        celebrity = false;
        homeCookingVip = false;
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** A user account (not only a guest session) is stored. */
    public static boolean isLoggedIn() {
        String id = getSsoUserId();
        // An empty id counts as signed out, as null does; after clearPrefs the id is null and this
        // gives false.
        return id != null && id.length() > 0;
    }

    public static String getUserId() { ensureLoaded(); return userId; }
    /**
     * Each setter loads first, so that a later first load cannot replace the value just set with
     * the stored one.
     */
    public static synchronized void setUserId(String value) { ensureLoaded(); userId = value; }

    public static String getUserOrId() { ensureLoaded(); return userOrId; }
    public static synchronized void setUserOrId(String value) { ensureLoaded(); userOrId = value; }

    public static String getSsoUserId() { ensureLoaded(); return ssoUserId; }
    public static synchronized void setSsoUserId(String value) { ensureLoaded(); ssoUserId = value; }

    public static String getName() { ensureLoaded(); return name; }
    public static synchronized void setName(String value) { ensureLoaded(); name = value; }

    public static String getEmail() { ensureLoaded(); return email; }
    public static synchronized void setEmail(String value) { ensureLoaded(); email = value; }

    public static String getFacebookId() { ensureLoaded(); return facebookId; }
    public static synchronized void setFacebookId(String value) { ensureLoaded(); facebookId = value; }

    public static String getGoogleId() { ensureLoaded(); return googleId; }
    public static synchronized void setGoogleId(String value) { ensureLoaded(); googleId = value; }

    public static synchronized void setQqId(String value) { ensureLoaded(); qqId = value; }

    public static synchronized void setWeiboId(String value) { ensureLoaded(); weiboId = value; }

    public static String getAvatarUrl() { ensureLoaded(); return avatarUrl; }
    public static synchronized void setAvatarUrl(String value) { ensureLoaded(); avatarUrl = value; }

    public static String getCoverPhotoUrl() { ensureLoaded(); return coverPhotoUrl; }
    public static synchronized void setCoverPhotoUrl(String value) { ensureLoaded(); coverPhotoUrl = value; }

    public static CountryCode getRegisterCountry() { ensureLoaded(); return registerCountry; }

    public static synchronized void setRegisterCountry(CountryCode value) {
        ensureLoaded();
        // Null is kept as HK, so getRegisterCountry never returns null.
        registerCountry = value != null ? value : CountryCode.HK;
    }

    public static synchronized void setRegisterCountryByCode(String code) {
        ensureLoaded();
        // Takes the server's text form; parseCountry maps unknown codes to HK.
        registerCountry = parseCountry(code);
    }

    public static boolean isCelebrity() { ensureLoaded(); return celebrity; }
    public static synchronized void setCelebrity(boolean value) { ensureLoaded(); celebrity = value; }

    public static boolean isHomeCookingVip() { ensureLoaded(); return homeCookingVip; }
    public static synchronized void setHomeCookingVip(boolean value) { ensureLoaded(); homeCookingVip = value; }
}
