package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Stand-in for the app's Google Sign-In service (the Google Sign-In SDK is not served): nobody is
 * signed in and a sign-in answers "not signed in".
 */
public class GoogleLoginService extends SnsSignInStandIn {
    private static GoogleLoginService instance;

    private GoogleLoginService() {
        super(LoginProvider.Google);
    }

    public static synchronized GoogleLoginService getInstance() {
        if (instance == null) {
            instance = new GoogleLoginService();
        }
        return instance;
    }

    public void init(Activity activity, Bundle savedState) {
    }

    public void signIn(Activity activity, Handler handler, LoginType loginType) {
        login(activity, handler, loginType);
    }

    public void signOut(Activity activity, Handler handler) {
        logout(activity, handler);
    }
}
