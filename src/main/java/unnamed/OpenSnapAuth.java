package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The signed-in state of the Snap app: the auth token of the current session and whether that
 * session is a guest one. Setters change the state in memory; saveAuth writes it to preferences
 * and clearAuth signs out. The saved state is read back on first use after each process start
 * (see ContextHolder).
 */
public final class OpenSnapAuth {
    private static final String PREFS_NAME = "open_snap_auth";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_GUEST = "guest";

    private static Context loadedFrom;
    private static String legacyAuthToken;
    private static boolean guest;
    private static RequestQueue tokenQueue;

    private OpenSnapAuth() {
    }

    private static synchronized void ensureLoaded() {
        Context context = ContextHolder.get();
        if (context != null && context != loadedFrom) {
            loadedFrom = context;
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            legacyAuthToken = prefs.getString(KEY_AUTH_TOKEN, null);
            guest = prefs.getBoolean(KEY_GUEST, false);
        }
    }

    /** A session (guest or user) holds a token. */
    public static boolean isLoggedIn() {
        String token = getLegacyAuthToken();
        return token != null && token.length() > 0;
    }

    public static boolean isGuest() {
        ensureLoaded();
        return guest;
    }

    public static synchronized void setGuest(boolean isGuest) {
        ensureLoaded();
        guest = isGuest;
    }

    public static String getLegacyAuthToken() {
        ensureLoaded();
        return legacyAuthToken;
    }

    public static synchronized void setLegacyAuthToken(String token) {
        ensureLoaded();
        legacyAuthToken = token;
    }

    /** The bearer token of the session: the one token this store keeps. */
    public static String getAccessToken() {
        return getLegacyAuthToken();
    }

    /** Sends the request that gets a new token (UnauthorizedError.tokenRequest of a 401 answer). */
    public static synchronized void requestAccessToken(Context context, Request<?> tokenRequest) {
        if (tokenRequest == null) {
            return;
        }
        if (tokenQueue == null) {
            tokenQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        tokenQueue.add(tokenRequest);
    }

    public static synchronized void saveAuth(Context context) {
        ensureLoaded();
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_AUTH_TOKEN, legacyAuthToken)
                .putBoolean(KEY_GUEST, guest)
                .apply();
    }

    public static synchronized void clearAuth(Context context) {
        ensureLoaded();
        legacyAuthToken = null;
        guest = false;
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
