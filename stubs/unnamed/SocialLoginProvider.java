package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the app's Twitter sign-in service (the Twitter kit is not served): nobody is signed
 * in and a sign-in answers "not signed in".
 */
public class SocialLoginProvider extends SnsSignInStandIn {
    private static SocialLoginProvider instance;

    private SocialLoginProvider() {
        super(LoginProvider.Twitter);
    }

    public static synchronized SocialLoginProvider getInstance(Context context) {
        if (instance == null) {
            instance = new SocialLoginProvider();
        }
        return instance;
    }

    public void handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        onActivityResult(context, requestCode, resultCode, data);
    }
}
