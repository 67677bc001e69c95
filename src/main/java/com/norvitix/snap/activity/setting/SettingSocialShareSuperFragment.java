/*
 * Handles the Weibo box of the sharing settings screen. It reads the sharing model from the
 * arguments and restores the box from a saved flag plus a restored Weibo session. On a check it
 * either saves the flag or starts a Weibo login whose result reaches a
 * PublishPermissionResultHandler, which writes the flag, sets the box and dismisses this class's
 * loading dialog. Subclasses inflate their own layout and call super.onViewCreated, so that layout
 * must hold cb_weibo_listener, and getWeiboLoginType lets them choose the login type.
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

import com.norvitix.snap.R;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel;

import unnamed.ApiCallback;
import android.app.ProgressDialog;
import unnamed.LoginProvider;
import unnamed.LoginType;
import unnamed.ProfileStatusListener;
import unnamed.SnapUserApi;
import unnamed.WeiboManager;

public class SettingSocialShareSuperFragment extends OpenSnapSuperFragment {
    /**
     * Read from the arguments in onCreate and may stay null; the listeners here and in the
     * subclass update its flags in place.
     */
    protected UserFollowApiModel.UserSharingModel mSharingModel;

    private ProgressDialog progressDialog;
    private SharedPreferences pref;
    /**
     * Replaced by a new handler each time the box is checked; onDestroyView clears the one created
     * last.
     */
    private PublishPermissionResultHandler resultHandler;

    private boolean weiboShare = false;
    protected CheckBox weiboCheckBox;
    
    public static SettingSocialShareSuperFragment newInstance(UserFollowApiModel.UserSharingModel isShareOnWeibo) {
        SettingSocialShareSuperFragment fragment = new SettingSocialShareSuperFragment();
        Bundle args = new Bundle();
        args.putParcelable("UserSharingModel", isShareOnWeibo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read when the Weibo login starts; subclasses override it to pick the login type.
     */
    public LoginType getWeiboLoginType() {
        return LoginType.LOGIN_TYPE_NORMAL_LOGIN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments or a missing model leave mSharingModel null, and each listener checks
        // for null before writing to it.
        if (getArguments() != null && getArguments().getParcelable("UserSharingModel") != null) {
            mSharingModel = (UserFollowApiModel.UserSharingModel) getArguments().getParcelable("UserSharingModel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_share_social_super, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        weiboCheckBox = (CheckBox) view.findViewById(R.id.cb_weibo_listener);
        // This dialog is separate from the subclass's. It is shown while a login runs and is
        // dismissed by PublishPermissionResultHandler callbacks or in onDestroyView.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(this.getString(R.string.loading));
        pref = getActivity().getSharedPreferences("shared_preference_default_sharing_setting",
                Context.MODE_PRIVATE);
        // The box starts checked only when the flag is saved and restoreSession succeeds;
        // restoreSession runs on each view creation, before the listener is attached.
        if (pref.getBoolean("shared_preference_sharing_setting_weibo", false)) {
            if (WeiboManager.getInstance(getActivity()).restoreSession(getActivity())) {
                weiboShare = true;
            } else {
                weiboShare = false;
            }
        } else {
            weiboShare = false;
        }
        // Set before the listener is attached, so restoring the state starts no login.
        weiboCheckBox.setChecked(weiboShare);
        weiboCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                if (mSharingModel != null)
                    mSharingModel.isWeiboEnabled = isChecked;
                if (isChecked) {
                    // The handler is registered before the session check, so a login started below
                    // reports to it.
                    resultHandler = new PublishPermissionResultHandler(getActivity());
                    resultHandler.setProgressDialog(progressDialog);
                    resultHandler.setCheckboxShareToWall(weiboCheckBox);
                    WeiboManager.getInstance(getActivity()).setStatusCallback(resultHandler);
                    // A restored session needs no login, so the flag is set and no dialog is
                    // shown.
                    if (WeiboManager.getInstance(getActivity()).restoreSession(getActivity())) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("shared_preference_sharing_setting_weibo", true);
                        editor.commit();
                    } else {
                        progressDialog.show();
                        WeiboManager.getInstance(getActivity()).login(getActivity(), new Handler(), getWeiboLoginType());
                    }
                    // The host callback is turned on only after a check and off again in
                    // onDestroyView; unchecking does not turn it off.
                    if (getActivity() instanceof OpenSnapMainActivity) {
                        ((OpenSnapMainActivity) getActivity()).setEnableSocialWeiboCallback(true);
                    } else if (getActivity() instanceof SettingsActivity) {
                        ((SettingsActivity) getActivity()).setEnableSocialWeiboCallback(true);
                    }
                } else {
                    // Unchecking keeps the Weibo session and the registered handler; it clears the
                    // flag and reports the change, ignoring the server result.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("shared_preference_sharing_setting_weibo", false);
                    editor.commit();
                    SnapUserApi.getInstance().updateUserSetting(getActivity(),
                            "5", "0", new ApiCallback<Boolean>() {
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof OpenSnapMainActivity) {
            ((OpenSnapMainActivity) getActivity()).setEnableSocialWeiboCallback(false);
        } else if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).setEnableSocialWeiboCallback(false);
        }
        // Clears the handler created last in the listener and dismisses only this class's dialog,
        // not the subclass's.
        WeiboManager.getInstance(getActivity()).clearStatusCallback(resultHandler);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Acts on login and profile results; the publish-permission callback only delegates to the
     * super class.
     */
    class PublishPermissionResultHandler extends ProfileStatusListener {
        private ProgressDialog mProgressDialog;
        private CheckBox mCheckboxShareToWall;

        public PublishPermissionResultHandler(Activity activity) {
            super(activity);
        }

        public void setProgressDialog(ProgressDialog progressDialog) {
            mProgressDialog = progressDialog;
        }

        public void setCheckboxShareToWall(CheckBox CheckboxShareToWall) {
            mCheckboxShareToWall = CheckboxShareToWall;
        }

        @Override
        public void loginStatus(LoginProvider loginProvider, boolean isSuccess, Object result) {
            super.loginStatus(loginProvider, isSuccess, result);
            // Field, flag and box follow the login result together; on failure, unchecking a
            // checked box runs the listener's unchecked branch, which saves false again and
            // reports it to the server.
            weiboShare = isSuccess;
            if (pref == null)
                pref = getActivity().getSharedPreferences(
                        "shared_preference_default_sharing_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("shared_preference_sharing_setting_weibo", weiboShare);
            editor.commit();
            if (isSuccess) {
                if (mCheckboxShareToWall != null) {
                    mCheckboxShareToWall.setChecked(true);
                }
            } else {
                if (mCheckboxShareToWall != null) {
                    mCheckboxShareToWall.setChecked(false);
                }
            }
            // Dismisses the dialog shown before the login; getProfileStatus dismisses it too.
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }

        @Override
        public void requestPublishPermissionStatus(boolean isSuccess, int requestCode) {
            super.requestPublishPermissionStatus(isSuccess, requestCode);
        }

        @Override
        public void getProfileStatus(LoginProvider loginProvider, boolean isSuccess, Object result) {
            super.getProfileStatus(loginProvider, isSuccess, result);
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }
    }
}
