package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Stand-in for the SNS sign-in SDKs that are not served (Google Sign-In, Weibo, Twitter): shared
 * body of GoogleLoginService, WeiboManager and SocialLoginProvider. Nobody is signed in, and a
 * sign-in answers "not signed in" (loginStatus false) to the listeners.
 */
abstract class SnsSignInStandIn extends BaseLoginService {
    private final LoginProvider provider;

    SnsSignInStandIn(LoginProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean isLoggedIn(Context context) {
        return false;
    }

    @Override
    public void login(Activity activity, Handler handler, LoginType loginType) {
        notifyLoginStatus(activity, false, null);
    }

    @Override
    public void logout(Activity activity, Handler handler) {
        notifyLogoutStatus(activity, true, null);
    }

    @Override
    public void notifyLoginStatus(Context context, boolean isSuccess, Object object) {
        for (ProfileStatusListener listener : new ArrayList<>(listeners)) {
            listener.loginStatus(provider, isSuccess, object);
        }
    }

    @Override
    public void notifyLogoutStatus(Context context, boolean isSuccess, Object object) {
        for (ProfileStatusListener listener : new ArrayList<>(listeners)) {
            listener.logoutStatus(provider, isSuccess, object);
        }
    }

    /** No sign-in activity is ever started, so no result belongs to this service. */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }
}
