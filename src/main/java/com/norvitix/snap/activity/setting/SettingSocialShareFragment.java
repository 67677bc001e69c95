/*
 * Shows two checkboxes that turn Facebook and Twitter sharing on or off, and keeps each box, a
 * flag in the shared preferences file and the sharing model in step with the results of login and
 * permission calls. onCreate reads the saved flags and the live login state once. onViewCreated
 * applies them to the boxes and only then attaches the listeners. Checking a box starts a login or
 * publish-permission request that finishes later in a status callback, which writes the flag, sets
 * the box and dismisses the loading dialog. Unchecking clears the flag at once and reports the
 * change to the server, and onDestroyView removes the callbacks registered in onViewCreated.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.Session;
import com.norvitix.snap.R;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel;

import unnamed.ApiCallback;
import android.app.ProgressDialog;
import unnamed.FacebookConfig;
import unnamed.FacebookService;
import unnamed.LoginProvider;
import unnamed.LoginType;
import unnamed.ProfileStatusListener;
import unnamed.ShareType;
import unnamed.SnapUserApi;
import unnamed.SocialLoginProvider;

public class SettingSocialShareFragment extends SettingSocialShareSuperFragment {
    private static final String TAG = "SettingSocialShareFragment";

    /**
     * Passed to each requestPublishPermission call here; SettingFbShareResultHandler ignores the
     * request code it gets back.
     */
    public static final int REQUEST_FB_PERMISSION_REQUEST_CODE = 0;

    /**
     * Initial box states set in onCreate; facebookShare is also rewritten by
     * SettingFbShareResultHandler.handle.
     */
    private boolean facebookShare = false;
    private boolean twitterShare = false;
    private CheckBox facebookCheckBox;
    private CheckBox twitterCheckBox;

    /**
     * Used for the Twitter login, logout and status callback; its callback is set in onViewCreated
     * and set to null in onDestroyView.
     */
    private SocialLoginProvider mTwitterService;
    /**
     * A separate object from the super class's private dialog of the same name; this one covers
     * only the Facebook and Twitter requests.
     */
    private ProgressDialog progressDialog;
    private SharedPreferences pref;
    private SettingFbShareResultHandler resultHandler;

    /**
     * Stores the model under UserSharingModel, where SettingSocialShareSuperFragment.onCreate
     * reads it into mSharingModel; the checkbox listeners then update that object in place.
     */
    public static SettingSocialShareFragment newInstance(UserFollowApiModel.UserSharingModel isShareOnFacebook) {
        SettingSocialShareFragment fragment = new SettingSocialShareFragment();
        Bundle args = new Bundle();
        args.putParcelable("UserSharingModel", isShareOnFacebook);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hook read by the super class when it starts the Weibo login; it returns the same type as the
     * super class version.
     */
    @Override
    public LoginType getWeiboLoginType() {
        return LoginType.LOGIN_TYPE_NORMAL_LOGIN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTwitterService = SocialLoginProvider.getInstance(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        // The dialog is dismissed by the Twitter login and logout callbacks, by
        // SettingFbShareResultHandler.handle() or in onDestroyView.
        progressDialog.setMessage(this.getString(R.string.loading));

        pref = getActivity().getSharedPreferences("shared_preference_default_sharing_setting",
                Context.MODE_PRIVATE);

        // Facebook starts checked only when the saved flag is true, the user is logged in and
        // publish permission is held. For example, a saved true without the permission shows the
        // box unchecked, but the saved flag stays true until the box is changed.
        if (pref.getBoolean("shared_preference_sharing_setting_facebook", false)
                && FacebookService.getInstance().isLoggedIn(getActivity())) {
            // Know the user has activated, new request to Facebook
            Session session = Session.getActiveSession();
            // With no active session the refresh is skipped and only the permission check below
            // runs.
            if (session != null)
                session.refreshPermissions();

            if (FacebookService.getInstance().hasPublishPermission()) {
                // Facebook sharing stays on only with the publish permission
                facebookShare = true;
            } else {
                facebookShare = false;
            }
        } else {
            facebookShare = false;
        }

        // Twitter starts checked only when the saved flag is true and the service reports a login.
        if (pref.getBoolean("shared_preference_sharing_setting_twitter", false)
                && mTwitterService.isLoggedIn(getActivity())) {
            // For Twitter we do not need to request the publish permission
            twitterShare = true;
        } else {
            twitterShare = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must also contain cb_weibo_listener, because super.onViewCreated looks that
        // box up in this view and calls setChecked on it.
        return inflater.inflate(R.layout.fragment_setting_share_social, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs the super class's Weibo setup on this fragment's layout before the Facebook and
        // Twitter boxes are wired.
        super.onViewCreated(view, savedInstanceState);

        facebookCheckBox = (CheckBox) view.findViewById(R.id.cb_facebook_listener);
        twitterCheckBox = (CheckBox) view.findViewById(R.id.cb_twitter_listener);

        // The boxes are set before their listeners exist, so restoring the saved state starts no
        // login and writes no preference.
        facebookCheckBox.setChecked(facebookShare);
        twitterCheckBox.setChecked(twitterShare);

        facebookCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The model records the requested state at once, before any login result; if a
                // later failure unchecks the box, this listener runs again with false and resets
                // the field.
                if (mSharingModel != null)
                    mSharingModel.isFacebookEnabled = isChecked;

                if (isChecked) {
                    // Sets a static field, so the value is seen by any other code that reads
                    // FacebookConfig.shareType.
                    FacebookConfig.shareType = ShareType.PLAIN_TEXT;

                    if (FacebookService.getInstance().isLoggedIn(getActivity())) {
                        if (!FacebookService.getInstance().hasPublishPermission()) {
                            // The dialog stays up until the permission result reaches
                            // requestPublishPermissionStatus, which calls handle.
                            progressDialog.show();
                            FacebookService.getInstance().requestPublishPermission(getActivity(),
                                    REQUEST_FB_PERMISSION_REQUEST_CODE);
                        } else {
                            // Already logged in with the permission, so only the saved flag is set
                            // and no request is made.
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("shared_preference_sharing_setting_facebook", true);
                            editor.commit();
                        }
                    } else {
                        // Login takes two callbacks: a successful loginStatus asks for the publish
                        // permission, and that result reaches handle, which dismisses this dialog;
                        // a failed login goes straight to handle(false).
                        progressDialog.show();
                        FacebookService.getInstance().loginWithCache(getActivity(), new Handler(),
                                LoginType.LOGIN_TYPE_NORMAL_LOGIN);
                    }
                } else {
                    // Unlike the Twitter box, unchecking does not log out; it only clears the flag
                    // and tells the server.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("shared_preference_sharing_setting_facebook", false);
                    editor.commit();

                    // Neither callback changes the box or the flag; both only return early when
                    // the fragment is detached.
                    SnapUserApi.getInstance().updateUserSetting(getActivity(),
                            "1", "0", new ApiCallback<Boolean>() {
                                @Override
                                public void onSuccess(final int requestCode, final int responseCode,
                                        final byte[] rawData, final Boolean result) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                }

                                @Override
                                public void onFailure(final int requestCode, final int errorCode,
                                        final Exception didFailWithError, final Boolean result) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                }
                            });
                }
            }
        });

        twitterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mSharingModel != null)
                    mSharingModel.isTwitterEnabled = isChecked;

                if (isChecked) {
                    // The dialog stays up until the status listener set in onViewCreated receives
                    // the login result.
                    if (!mTwitterService.isLoggedIn(getActivity())) {
                        progressDialog.show();
                        mTwitterService.login(getActivity(), new Handler(), LoginType.LOGIN_TYPE_NORMAL_LOGIN);
                    } else {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("shared_preference_sharing_setting_twitter", true);
                        editor.commit();
                    }
                } else {
                    // Logs out before clearing the flag; logoutStatus later unchecks the box,
                    // which is already unchecked here, and dismisses the dialog.
                    mTwitterService.logout(getActivity(), new Handler());
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("shared_preference_sharing_setting_twitter", false);
                    editor.commit();

                    // Both callbacks are empty, so the server result has no effect on this screen.
                    SnapUserApi.getInstance().updateUserSetting(getActivity(),
                            "7", "0", new ApiCallback<Boolean>() {
                                @Override
                                public void onSuccess(final int requestCode, final int responseCode,
                                        final byte[] rawData, final Boolean result) {

                                }

                                @Override
                                public void onFailure(final int requestCode, final int errorCode,
                                        final Exception didFailWithError, final Boolean result) {

                                }
                            });
                }
            }
        });

        // One handler, bound to this fragment's dialog and Facebook box, receives both the login
        // result and the publish-permission result.
        resultHandler = new SettingFbShareResultHandler(getActivity());
        resultHandler.setProgressDialog(progressDialog);
        resultHandler.setFbCheckBox(facebookCheckBox);
        FacebookService.getInstance().setStatusCallback(resultHandler);

        // Sets the Twitter service's status callback; onDestroyView sets it to null, so later
        // results no longer reach these views.
        mTwitterService.setStatusCallback(new ProfileStatusListener(getActivity()) {
            @Override
            public void loginStatus(LoginProvider loginProvider, boolean isSuccess, Object result) {
                super.loginStatus(loginProvider, isSuccess, result);

                // pref is set in onCreate, so this fallback is reached only if the field is null,
                // and it then needs an attached activity.
                if (pref == null)
                    pref = getActivity().getSharedPreferences(
                            "shared_preference_default_sharing_setting", Context.MODE_PRIVATE);

                if (isSuccess) {
                    // If the box is already checked, as it is after the user checked it,
                    // setChecked does not call its listener again.
                    if (twitterCheckBox != null) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("shared_preference_sharing_setting_twitter", true);
                        editor.commit();
                        twitterCheckBox.setChecked(true);
                    } else {
                        // Without a box to show the result, the flag is saved as false even though
                        // the login succeeded.
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("shared_preference_sharing_setting_twitter", false);
                        editor.commit();
                    }
                } else {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("shared_preference_sharing_setting_twitter", false);
                    editor.commit();
                    // If the box was checked, unchecking it also runs the listener's unchecked
                    // branch, which logs out, clears the flag again and reports the change to the
                    // server.
                    if (twitterCheckBox != null) {
                        twitterCheckBox.setChecked(false);
                    }
                }

                // This dismisses the loading dialog shown when the login started.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void logoutStatus(LoginProvider loginProvider, boolean isSuccess, Object result) {
                super.logoutStatus(loginProvider, isSuccess, result);
                if (twitterCheckBox != null) {
                    twitterCheckBox.setChecked(false);
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

        // Only the two known host types are told; any other host gets no call, and onDestroyView
        // turns the callback off again.
        if (getActivity() instanceof OpenSnapMainActivity) {
            ((OpenSnapMainActivity) getActivity()).setEnableSocialCallback(true);
        } else if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).setEnableSocialCallback(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getActivity() instanceof OpenSnapMainActivity) {
            ((OpenSnapMainActivity) getActivity()).setEnableSocialCallback(false);
        } else if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).setEnableSocialCallback(false);
        }
        // The Facebook handler is removed by reference, while the Twitter callback is simply set
        // to null.
        if (resultHandler != null)
            FacebookService.getInstance().clearStatusCallback(resultHandler);
        mTwitterService.setStatusCallback(null);
        // Dismisses only this fragment's dialog; super.onDestroyView handles the super class's own
        // dialog.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * As an inner class, it writes the outer fragment's facebookShare and pref directly; the
     * dialog and box come in through setters and may be null.
     */
    class SettingFbShareResultHandler extends ProfileStatusListener {
        private ProgressDialog mProgressDialog;
        private CheckBox mFbCheckBox;

        public SettingFbShareResultHandler(Activity activity) {
            super(activity);
        }

        public void setProgressDialog(ProgressDialog progressDialog) {
            mProgressDialog = progressDialog;
        }

        public void setFbCheckBox(CheckBox fbCheckBox) {
            mFbCheckBox = fbCheckBox;
        }

        @Override
        public void requestPublishPermissionStatus(boolean isSuccess, int requestCode) {
            super.requestPublishPermissionStatus(isSuccess, requestCode);
            handle(isSuccess);
        }

        @Override
        public void loginStatus(LoginProvider loginProvider, boolean isSuccess, Object result) {
            super.loginStatus(loginProvider, isSuccess, result);

            if (isSuccess) {
                // A successful login does not finish the flow: the permission result comes back
                // through requestPublishPermissionStatus, so the dialog stays up until then.
                FacebookService.getInstance().requestPublishPermission(mActivity, REQUEST_FB_PERMISSION_REQUEST_CODE);
            } else {
                handle(false);
            }
        }

        private void handle(boolean isSuccess) {
            // Field, flag and box end in the same state; for example, a refused permission gives
            // false for all three, and unchecking a checked box also fires its listener, which
            // writes false again and reports it to the server.
            facebookShare = isSuccess;
            if (pref == null)
                pref = getActivity().getSharedPreferences(
                        "shared_preference_default_sharing_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("shared_preference_sharing_setting_facebook", facebookShare);
            editor.commit();
            if (isSuccess) {
                if (mFbCheckBox != null) {
                    mFbCheckBox.setChecked(true);
                }
            } else {
                if (mFbCheckBox != null) {
                    mFbCheckBox.setChecked(false);
                }
            }
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }
    }
}
