package unnamed;

import android.app.Activity;

/**
 * Hears the results of an SNS service (BaseLoginService): sign-in, sign-out, profile, friends,
 * posting and publish permission. Every result is ignored unless a subclass overrides it.
 */
public abstract class ProfileStatusListener {
    protected Activity mActivity;

    public ProfileStatusListener(Activity activity) {
        mActivity = activity;
    }

    public void loginStatus(LoginProvider provider, boolean isSuccess, Object result) {
    }

    public void logoutStatus(LoginProvider provider, boolean isSuccess, Object result) {
    }

    public void getProfileStatus(LoginProvider provider, boolean isSuccess, Object result) {
    }

    public void getFriendsStatus(boolean isSuccess, Object friends, Object sender) {
    }

    public void postStatus(LoginProvider provider, boolean isSuccess, Object result) {
    }

    public void requestPublishPermissionStatus(boolean isSuccess, int requestCode) {
    }
}
