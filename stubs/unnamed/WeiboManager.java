package unnamed;

import android.content.Context;

/**
 * Stand-in for the app's Weibo sign-in service (the Weibo SDK is not served): nobody is signed in,
 * no session is restored, and a sign-in answers "not signed in".
 */
public class WeiboManager extends SnsSignInStandIn {
    private static WeiboManager instance;

    private WeiboManager() {
        super(LoginProvider.Weibo);
    }

    public static synchronized WeiboManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeiboManager();
        }
        return instance;
    }

    public boolean restoreSession(Context context) {
        return false;
    }
}
