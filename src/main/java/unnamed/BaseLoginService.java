package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * An SNS sign-in service (Facebook, Google, Weibo, Twitter): signs in and out and tells its
 * listeners the results.
 */
public abstract class BaseLoginService {
    protected final List<ProfileStatusListener> listeners = new ArrayList<>();

    public abstract boolean isLoggedIn(Context context);

    public abstract void login(Activity activity, Handler handler, LoginType loginType);

    public abstract void logout(Activity activity, Handler handler);

    /** Sign-in from a stored session where the service keeps one; a plain sign-in otherwise. */
    public void loginWithCache(Activity activity, Handler handler, LoginType loginType) {
        login(activity, handler, loginType);
    }

    public void addStatusListener(ProfileStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeStatusListener(ProfileStatusListener listener) {
        listeners.remove(listener);
    }

    /** Makes the listener the only one. */
    public void setStatusCallback(ProfileStatusListener listener) {
        listeners.clear();
        addStatusListener(listener);
    }

    public void clearStatusCallback(ProfileStatusListener listener) {
        removeStatusListener(listener);
    }

    public abstract void notifyLoginStatus(Context context, boolean isSuccess, Object object);

    public abstract void notifyLogoutStatus(Context context, boolean isSuccess, Object object);
}
