/*
 * Handles the last step of a Facebook or Google sign-in and sends the user either to registration
 * or back to the main screen. The nested LoginResultHandler is registered as a status listener on
 * both the FacebookService and GoogleLoginService singletons through notifySocialFragment, and it
 * is removed again on detach. When a provider reports a profile, the handler sends that provider's
 * credentials to AuthManager together with the region of the living city and the guest bookmarks.
 * The reply either opens SNSRegisterActivity with a suggested email and user name, or finishes the
 * login and restarts OpenSnapMainActivity. Any progress dialog set on the handler is dismissed on
 * each failure path and on each reply.
 */
package com.norvitix.snap.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.Session;
import com.norvitix.snap.R;
import com.norvitix.snap.SnapApplication;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.lib.network.models.api.FacebookConnectedUserApiModel;
import com.norvitix.snap.lib.network.models.api.SNSConnectedUserApiModel;
import com.norvitix.snap.lib.network.pojo.snap.SnapSessionV2Pojo;

import unnamed.GuestBookmarks;
import unnamed.ApiCallback;
import android.app.ProgressDialog;
import unnamed.FacebookService;
import unnamed.GoogleLoginService;
import unnamed.GoogleSessionStore;
import android.support.v7.app.AlertDialog;
import unnamed.CityManager;
import unnamed.LoginLauncher;
import unnamed.LoginProvider;
import unnamed.ProfileStatusListener;
import unnamed.StringUtils;
import unnamed.AuthManager;
import unnamed.UserProfileStore;

public class SuperSocialFragment extends OpenSnapSuperFragment {

    /**
     * Keys for the extras put into the intent that opens SNSRegisterActivity. SNS_TYPE holds an
     * SNSRegisterActivity.SNSType ordinal, and SUGGESTED_USER_NAME is shared by the Facebook and
     * Google replies.
     */
    public static final String SNS_TYPE = "type";
    public static final String DEFAULT_FACEBOOK_EMAIL = "DefaultFbEmail";
    public static final String SUGGESTED_USER_NAME = "SuggestedUsername";
    public static final String DEFAULT_SNS_EMAIL = "DefaultSNSEmail";

    protected ProgressDialog progressDialog;
    /**
     * The listener added to both login services. This class never assigns it, so while it is null
     * the unregister helpers skip removal.
     */
    protected LoginResultHandler resultHandler;

    public SuperSocialFragment() {
    }

    /**
     * true subscribes the same handler to both services, so one handler serves whichever provider
     * the user picks; false removes it from both through the null-guarded helpers.
     */
    public void notifySocialFragment(boolean bOpenFacebookServiceCallback) {
        if (bOpenFacebookServiceCallback) {
            FacebookService.getInstance().addStatusListener(resultHandler);
            GoogleLoginService.getInstance().addStatusListener(resultHandler);
        } else {
            unregisterFacebookServiceCallback();
            unregisterGoogleServiceCallback();
        }

    }

    public void fbClick() {

    }

    public void gClick() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Both services are obtained with getInstance and keep their listeners, so the handler is
     * removed here; otherwise they could keep calling a handler whose fragment is no longer
     * attached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        unregisterFacebookServiceCallback();
        unregisterGoogleServiceCallback();
    }

    /**
     * The null check keeps removal from running before a handler has been set, for example when
     * the fragment detaches without ever subscribing.
     */
    private void unregisterFacebookServiceCallback() {
        if (resultHandler != null)
            FacebookService.getInstance().removeStatusListener(resultHandler);
    }

    private void unregisterGoogleServiceCallback() {
        if (resultHandler != null)
            GoogleLoginService.getInstance().removeStatusListener(resultHandler);
    }

    /**
     * A non-static inner class, so its callbacks can call the enclosing fragment's getActivity()
     * as well as the mActivity inherited from ProfileStatusListener.
     */
    public class LoginResultHandler extends ProfileStatusListener {
        private ProgressDialog mProgressDialog;

        public LoginResultHandler(Activity activity) {
            super(activity);
        }

        /**
         * The dialog given here is the one the callbacks below dismiss; it may stay null, and each
         * dismiss is guarded for that.
         */
        public void setProgressDialog(ProgressDialog progressDialogHelper) {
            mProgressDialog = progressDialogHelper;
        }

        public ProgressDialog getProgressDialog() {
            return mProgressDialog;
        }

        /**
         * Only a failed login does anything here. The active Facebook Session is closed whichever
         * provider failed, so a half-open Facebook session is not reused on the next attempt.
         */
        @Override
        public void loginStatus(LoginProvider socialSdk, boolean success, Object object) {
            if (!success) {
                if (Session.getActiveSession() != null)
                    Session.getActiveSession().close();
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            }
        }

        /**
         * Runs after a provider reports its profile fetch. On success it picks the backend login
         * call by provider. Each other outcome (failure, a missing Facebook session, an empty
         * Google token, or an unknown provider) only dismisses the dialog.
         */
        @Override
        public void getProfileStatus(LoginProvider loginProvider,
                                     boolean success, Object profile) {
            // for now profile not used
            if (success) {
                if (loginProvider == LoginProvider.Facebook) {
                    // session active
                    if (Session.getActiveSession() != null) {
                        // Sends the region of the living city, the stored Facebook id, token and
                        // email, an empty user name and the guest's bookmarks.
                        AuthManager.getInstance().loginWithFacebook(mActivity, CityManager.getInstance(mActivity).getRegionIdOfCity(
                                        CityManager.getInstance(mActivity).getLivingCityId()), UserProfileStore.getFacebookId(mActivity),
                                UserProfileStore.getFacebookToken(mActivity), UserProfileStore.getFacebookEmail(mActivity), "",
                                GuestBookmarks.get(getActivity()), new ApiCallback() {

                                    @Override
                                    public void onSuccess(int reqId, int statusCode, byte[] responseData, Object responsePojo) {

                                        // Dismissed before the reply type is checked, so a reply
                                        // of any other type still clears the dialog and otherwise
                                        // does nothing.
                                        if (mProgressDialog != null)
                                            mProgressDialog.dismiss();

                                        // A FacebookConnectedUserApiModel reply carries a default
                                        // email and a suggested user name, which are passed on to
                                        // SNSRegisterActivity. The current activity is not
                                        // finished, so back returns to it.
                                        if (responsePojo instanceof FacebookConnectedUserApiModel) {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putString(DEFAULT_FACEBOOK_EMAIL, ((FacebookConnectedUserApiModel) responsePojo).DefaultFBEmail);
                                            bundle.putString(SUGGESTED_USER_NAME, ((FacebookConnectedUserApiModel) responsePojo).SuggestedUsername);
                                            // The enum is passed as its ordinal, so the receiver
                                            // must map it back by position; reordering SNSType
                                            // would change which provider the number names.
                                            bundle.putInt(SNS_TYPE, SNSRegisterActivity.SNSType.Facebook.ordinal());
                                            intent.putExtras(bundle);

                                            intent.setClass(mActivity, SNSRegisterActivity.class);
                                            mActivity.startActivity(intent);
                                        } else if (responsePojo instanceof SnapSessionV2Pojo) {
                                            // A SnapSessionV2Pojo reply means login is complete,
                                            // so the session-changed mark and the application's
                                            // refresh flag are both cleared before leaving.
                                            LoginLauncher.setSessionChanged(getActivity(), false);
                                            Intent intent = new Intent();

                                            SnapApplication.sNeedRefresh = false;

                                            // back to main activity
                                            intent.setClass(mActivity, OpenSnapMainActivity.class);
                                            // NEW_TASK together with CLEAR_TASK starts the main
                                            // activity in a fresh task and drops the login screens
                                            // from the back stack; finish() also closes the
                                            // current activity.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            mActivity.startActivity(intent);
                                            mActivity.finish();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int reqId, int statusCode, Exception e, Object responseObject) {
                                        // The dialog is dismissed before the checks below, so it
                                        // is cleared even when no error can be shown.
                                        if (mProgressDialog != null)
                                            mProgressDialog.dismiss();

                                        if (mActivity == null) return;

                                        // An AlertDialog needs a live window, so nothing is shown
                                        // once the fragment has lost its activity or that activity
                                        // is finishing.
                                        if (getActivity() == null || getActivity().isFinishing())
                                            return;

                                        // Turns the exception message into the text shown to the
                                        // user; the dialog's OK button only closes it.
                                        String errMsg = StringUtils.getErrorMessage(getActivity(), e.getMessage());

                                        if (mProgressDialog != null)
                                            mProgressDialog.dismiss();
                                        new AlertDialog.Builder(mActivity)
                                                .setTitle(mActivity.getString(R.string.Error))
                                                .setMessage(errMsg)
                                                .setPositiveButton(R.string.OK,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                            }
                                                        }).create().show();
                                    }
                                });
                    } else if (mProgressDialog != null) {
                        // A Facebook profile without an active Session cannot be sent to the
                        // backend, so the attempt just ends here.
                        mProgressDialog.dismiss();
                    }
                } else if (loginProvider == LoginProvider.Google) {
                    // Google login sends only the stored access token. An empty token skips the
                    // backend call and just dismisses the dialog.
                    String accessToken = GoogleSessionStore.getAccessToken(mActivity);
                    if (!StringUtils.isEmpty(accessToken)) {
                        AuthManager.getInstance().loginWithSns(mActivity,
                                CityManager.getInstance(mActivity).getRegionIdOfCity(
                                        CityManager.getInstance(mActivity).getLivingCityId())
                                , accessToken, GuestBookmarks.get(getActivity()), new ApiCallback() {
                                    @Override
                                    public void onSuccess(int requestId, int statusCode, byte[] responseData, Object responsePojo) {

                                        if (mProgressDialog != null)
                                            mProgressDialog.dismiss();

                                        // Same branching as the Facebook reply, but it reads
                                        // SNSConnectedUserApiModel and stores its email under
                                        // DEFAULT_SNS_EMAIL with the Google SNSType.
                                        if (responsePojo instanceof SNSConnectedUserApiModel) {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putString(DEFAULT_SNS_EMAIL, ((SNSConnectedUserApiModel) responsePojo).DefaultSNSEmail);
                                            bundle.putString(SUGGESTED_USER_NAME, ((SNSConnectedUserApiModel) responsePojo).SuggestedUsername);
                                            bundle.putInt(SNS_TYPE, SNSRegisterActivity.SNSType.Google.ordinal());
                                            intent.putExtras(bundle);

                                            intent.setClass(mActivity, SNSRegisterActivity.class);
                                            mActivity.startActivity(intent);
                                        } else if (responsePojo instanceof SnapSessionV2Pojo) {
                                            // Same completion path as Facebook: clear both flags,
                                            // then restart the main activity in a fresh task and
                                            // finish this one.
                                            LoginLauncher.setSessionChanged(getActivity(), false);
                                            Intent intent = new Intent();

                                            SnapApplication.sNeedRefresh = false;

                                            // back to main activity
                                            intent.setClass(mActivity, OpenSnapMainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            mActivity.startActivity(intent);
                                            mActivity.finish();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int reqId, int statusCode, Exception e, Object responseObject) {
                                        // Same handling as the Facebook failure: dismiss first,
                                        // then show the error only while the activity is still
                                        // usable.
                                        if (mProgressDialog != null)
                                            mProgressDialog.dismiss();

                                        if (mActivity == null) return;

                                        if (getActivity() == null || getActivity().isFinishing())
                                            return;

                                        String errMsg = StringUtils.getErrorMessage(getActivity(), e.getMessage());

                                        if (mProgressDialog != null)
                                            mProgressDialog.dismiss();
                                        new AlertDialog.Builder(mActivity)
                                                .setTitle(mActivity.getString(R.string.Error))
                                                .setMessage(errMsg)
                                                .setPositiveButton(R.string.OK,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                            }
                                                        }).create().show();
                                    }
                                }
                        );
                    } else if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                } else {
                    // A provider other than Facebook or Google has no backend call, so only the
                    // dialog is cleared.
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                }
            } else {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            }
        }

    }
}
