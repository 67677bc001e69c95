package unnamed;

import android.webkit.CookieManager;

/**
 * Readies a NorviTix Connect sign-in in the app's web view: the web views' cookies are cleared,
 * so the connect page starts without an earlier account's session.
 */
public final class ConnectLoginHelper {

    private ConnectLoginHelper() {
    }

    public static void prepare() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.removeAllCookies(null);
        cookies.flush();
    }
}
