/*
 * Keeps the Facebook user's details in the facebook_user preferences file and reads each one back
 * as null when it was never saved. Each save runs its own apply(), so every call is written on its
 * own. clearFacebook removes every key at once, including the token.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.Session;

import java.util.Locale;

/**
 * The Facebook user signed in through FacebookService (id, name, email, profile details and the
 * session's access token), kept in preferences until cleared.
 */
public final class UserProfileStore {
    private static final String PREFS_NAME = "facebook_user";

    private UserProfileStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveUser(String name, String userId, String email, Context context) {
        // The three values go in one edit; a null value removes its key instead of storing null.
        prefs(context).edit().putString("name", name).putString("id", userId).putString("email", email).apply();
    }

    public static void saveGender(Context context, String gender) {
        prefs(context).edit().putString("gender", gender).apply();
    }

    public static void saveFirstName(Context context, String firstName) {
        prefs(context).edit().putString("first_name", firstName).apply();
    }

    public static void saveMiddleName(Context context, String middleName) {
        prefs(context).edit().putString("middle_name", middleName).apply();
    }

    public static void saveLastName(Context context, String lastName) {
        prefs(context).edit().putString("last_name", lastName).apply();
    }

    public static void saveBirthday(Context context, String birthday) {
        prefs(context).edit().putString("birthday", birthday).apply();
    }

    public static void saveSession(Session session, Context context) {
        // With no session the token key is removed, so getFacebookToken then gives null.
        prefs(context).edit().putString("token", session != null ? session.getAccessToken() : null).apply();
    }

    public static String getFacebookId(Context context) {
        // Reads the preferences on each call and keeps no copy here, so a value saved through this
        // class shows up at once.
        return prefs(context).getString("id", null);
    }

    public static String getFacebookToken(Context context) {
        return prefs(context).getString("token", null);
    }

    public static String getFacebookName(Context context) {
        return prefs(context).getString("name", null);
    }

    public static String getFacebookEmail(Context context) {
        return prefs(context).getString("email", null);
    }

    /** The profile's locale is not among the stored details: the device's locale stands for it. */
    public static String getFacebookLocale(Context context) {
        // Not taken from the stored file: it follows the device language, and clearFacebook leaves
        // it unchanged.
        return Locale.getDefault().toString();
    }

    public static void clearFacebook(Context context) {
        prefs(context).edit().clear().apply();
    }
}
