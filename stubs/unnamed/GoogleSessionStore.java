package unnamed;

import android.content.Context;

/**
 * Stand-in for the stored Google sign-in session (the Google Sign-In SDK is not served): there is
 * never a Google access token.
 */
public final class GoogleSessionStore {
    private GoogleSessionStore() {
    }

    public static String getAccessToken(Context context) {
        return null;
    }
}
