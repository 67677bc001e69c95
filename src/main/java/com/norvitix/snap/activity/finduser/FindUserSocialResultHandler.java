/*
 * Extends the profile status handling so friend results are forwarded to an optional callback, and
 * after a fresh login starts a friend fetch through FacebookService. Each override runs the base
 * handling first. When a login is not new, the callback's removeReload is called instead of
 * fetching.
 */
package com.norvitix.snap.activity.finduser;

import android.app.Activity;

import unnamed.FacebookService;
import unnamed.LoginProvider;
import unnamed.ProfileStatusListener;

public class FindUserSocialResultHandler extends ProfileStatusListener
{
    private GetFriendsStatusCallBack getFriendsStatusCallBack;

    public void setGetFriendsStatusCallBack(GetFriendsStatusCallBack getFriendsStatusCallBack)
    {
        this.getFriendsStatusCallBack = getFriendsStatusCallBack;
    }

    public FindUserSocialResultHandler(Activity activity)
    {
        super(activity);
    }

    @Override
    public void getFriendsStatus(boolean status, Object friends, Object sender)
    {
        super.getFriendsStatus(status, friends, sender);
        // With no callback set, results are handled only by the base class.
        if (getFriendsStatusCallBack != null)
        {
            getFriendsStatusCallBack.reload(friends);
        }
    }

    @Override
    public void loginStatus(LoginProvider provider, boolean isNewlyLogin, Object sender)
    {
        super.loginStatus(provider, isNewlyLogin, sender);

        if (isNewlyLogin)
        {
            FacebookService.getInstance()
                    .fetchFriends(mActivity.getApplicationContext());
        }
        else
        {
            if (getFriendsStatusCallBack != null)
            {
                getFriendsStatusCallBack.removeReload();
            }

        }
    }
}
