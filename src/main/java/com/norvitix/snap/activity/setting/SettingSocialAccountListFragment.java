/*
 * Lists the user's linked Google and Facebook accounts and lets an unlinked user connect Facebook
 * from this screen. onCreate reads the link state from UserPrefs and registers a result handler
 * with FacebookService; tapping the Facebook row starts a Facebook login whose profile result the
 * handler passes to facebookLogon. Depending on the connected user the server returns, the handler
 * does nothing, offers the SNSRegisterActivity connect page, or offers to switch the session to
 * the account that already owns that Facebook id. A local broadcast keeps the row's text and
 * clickability current; the receiver is registered in onCreateView and unregistered in
 * onDestroyView, and the handler is removed in onDetach.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapApplication;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.login.SNSRegisterActivity;
import com.norvitix.snap.lib.network.models.api.FacebookConnectedUserApiModel;

import unnamed.GuestBookmarks;
import android.support.v7.app.AlertDialog;
import unnamed.AuthManager;
import unnamed.CityManager;
import android.app.ProgressDialog;
import unnamed.FacebookService;
import unnamed.GoogleLoginService;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LoginLauncher;
import unnamed.LoginProvider;
import unnamed.LoginType;
import unnamed.NorviTixApiClient;
import unnamed.OpenSnapAuth;
import unnamed.ProfileStatusListener;
import unnamed.ResponseCallback;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.UserPrefs;
import unnamed.UserProfileStore;

public class SettingSocialAccountListFragment extends Fragment {
    /**
     * Both flags are computed once in onCreate and read by onViewCreated; the broadcast receiver
     * updates the views without changing them.
     */
    private boolean isFacebookLogged;
    private boolean isGoogleLogged;
    /**
     * Shared with the result handler through setProgressDialog: shown when the Facebook row is
     * tapped and dismissed on the failure, cancel and redirect paths.
     */
    protected ProgressDialog mProgressDialog;
    private SettingSocialAcResultHandler mResultHandler;
    private LinearLayout mFacebookClickLayout;
    /**
     * Bundle keys for the Facebook id, token and email passed to SNSRegisterActivity.
     */
    public static final String CONNECT_PAGE_FB_ID = "connectPageFbId";
    public static final String CONNECT_PAGE_FB_TOKEN = "connectPageFbToken";
    public static final String CONNECT_PAGE_FB_EMAIL = "connectPageFbEmail";
    private TextView mConnectText;
    public static SettingSocialAccountListFragment newInstance() {
        SettingSocialAccountListFragment fragment = new SettingSocialAccountListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check the login information and initial the log in status.
        if (!StringUtils.isEmpty(UserPrefs.getGoogleId())) {
            isGoogleLogged = true;
        }

        // a Facebook id of "0" means no Facebook account is linked
        isFacebookLogged = !StringUtils.isEmpty(UserPrefs.getFacebookId()) && !"0".equals(UserPrefs.getFacebookId());
        // getActivity() is available here because onCreate runs after the fragment is attached.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mResultHandler = new SettingSocialAcResultHandler(getActivity());
        mResultHandler.setProgressDialog(mProgressDialog);
        // Paired with removeStatusListener in onDetach, so the handler only gets Facebook results
        // while the fragment is attached.
        FacebookService.getInstance().addStatusListener(mResultHandler);
        // Turned on here and off again in onDetach when the host is the main activity.
        if (getActivity() instanceof OpenSnapMainActivity) {
            ((OpenSnapMainActivity) getActivity()).setEnableSocialCallback(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mResultHandler != null) {
            FacebookService.getInstance().removeStatusListener(mResultHandler);
        }
        if (getActivity() instanceof OpenSnapMainActivity) {
            ((OpenSnapMainActivity) getActivity()).setEnableSocialCallback(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(facebookLoggedReceiver, new IntentFilter("broadcast_facebook_logged"));
        View rootView = inflater.inflate(R.layout.fragment_setting_account_list, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(facebookLoggedReceiver);
        super.onDestroyView();
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mConnectText = (TextView) view.findViewById(R.id.text_connect_status);
        mFacebookClickLayout = (LinearLayout) view.findViewById(R.id.account_facebook);
        // Both views are null-checked, so a layout without them still inflates without error.
        if (mConnectText != null) {
            if (isFacebookLogged) {
                mConnectText.setText(getString(R.string.account_page_facebook_connected_text));
            } else {
                mConnectText.setText(getString(R.string.account_page_facebook_connect_text));
            }
        }
        if (mFacebookClickLayout != null) {
            // A click listener is only attached when Facebook is not yet linked; a linked account
            // shows the row as not clickable.
            if (!isFacebookLogged) {
                mFacebookClickLayout.setClickable(true);
                mFacebookClickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressDialog.show();
                        // The login result comes back through FacebookService status listeners,
                        // including mResultHandler registered in onCreate.
                        FacebookService.getInstance().login(SettingSocialAccountListFragment.this.getActivity(), new Handler(), LoginType.LOGIN_TYPE_NORMAL_LOGIN);
                    }
                });
            } else {
                mFacebookClickLayout.setClickable(false);
            }
        }

        View googleLogoutLayout = view.findViewById(R.id.account_logout);
        View googleLayout = view.findViewById(R.id.account_facebook);
        // A linked Google account shows the logout row and hides the Facebook row; otherwise the
        // reverse.
        if (isGoogleLogged) {
            googleLogoutLayout.setVisibility(View.VISIBLE);
            googleLayout.setVisibility(View.GONE);
        } else {
            googleLogoutLayout.setVisibility(View.GONE);
            googleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles Facebook login and profile callbacks for this screen, using the activity held by the
     * ProfileStatusListener superclass and the progress dialog set through setProgressDialog.
     */
    public class SettingSocialAcResultHandler extends ProfileStatusListener {
        private ProgressDialog mProgressDialog;

        public SettingSocialAcResultHandler(Activity activity) {
            super(activity);
        }

        public void setProgressDialog(ProgressDialog progressDialog) {
            mProgressDialog = progressDialog;
        }

        @Override
        public void loginStatus(LoginProvider loginProvider, boolean isSuccess, Object object) {
            super.loginStatus(loginProvider, isSuccess, object);
            // On a successful login the progress dialog stays up; the next step arrives through
            // getProfileStatus.
            if (isSuccess) {
                //// ignore call back result
            } else {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        }

        @Override
        public void getProfileStatus(LoginProvider loginProvider, boolean ifSuccess, Object object) {
            super.getProfileStatus(loginProvider, ifSuccess, object);
            if (ifSuccess) {
                // The region is looked up from the user's living city and sent with the Facebook
                // credentials.
                int regionId = CityManager.getInstance(mActivity).getRegionIdOfCity(CityManager.getInstance(mActivity).getLivingCityId());
                // Held as finals so the dialog callbacks below can pass them on.
                final String fbId = UserProfileStore.getFacebookId(mActivity);
                final String fbToken = UserProfileStore.getFacebookToken(mActivity);
                final String fbEmail = UserProfileStore.getFacebookEmail(mActivity);
                NorviTixApiClient.getInstance().facebookLogon(mActivity, regionId, fbId, fbToken, fbEmail, "", false,new ResponseCallback() {
                    @Override
                    public void onSuccess(int httpStatusCode, int requestCode, byte[] payload, Object data) {
                        final FacebookConnectedUserApiModel apiModel = (FacebookConnectedUserApiModel) data;
                        // Three outcomes follow: an empty SSO id offers the connect page; an SSO
                        // id different from the stored one offers a session switch; a matching id
                        // takes neither branch and nothing more happens. For example, stored "A"
                        // and returned "B" shows the switch dialog, while returned "A" does
                        // nothing.
                        if (apiModel == null || apiModel.ConnectedUser == null) {
                            // when connected user is null. nothing need to do just like login request.
                            return;
                        }
                        // when ssousedId is empty we need to redirect to facebook connected page.
                        else if (apiModel.ConnectedUser.SSOUserId.isEmpty()) {
                            // Confirming opens SNSRegisterActivity with the Facebook credentials.
                            promptDialog(getString(R.string.sharing_settings_page_facebook_text), getString(R.string.setting_facebook_connect_comfirm_message), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RedirectToFacebookConnect(fbId, fbToken, fbEmail);
                                }
                            });
                            return;
                        }
                        // when ssosuerid is connected to the another SSO-id. it would popup dialog
                        // to promote user the facebook is connected and need to re-logout and relogin
                        else if (!UserPrefs.getSsoUserId().equals(apiModel.ConnectedUser.SSOUserId)) {
                            // The "%username%" placeholder in the message is replaced with the
                            // name of the account already using this Facebook id.
                            String message = getString(R.string.setting_facebook_connect_fail_connected_message).replace("%username%", apiModel.ConnectedUser.Name);
                            promptDialog(getString(R.string.sharing_settings_page_facebook_text), message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LogoutAndLogin(apiModel);
                                }
                            });
                            return;
                        }
                    }

                    @Override
                    public void onFailure(int httpStatusCode, int requestCode, Exception exception, Object data) {
                        // Clears the stored Facebook data so a failed logon leaves no partial
                        // link, then shows an error built from the exception message.
                        UserProfileStore.clearFacebook(mActivity);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }

                        String errMsg = StringUtils.getErrorMessage(getActivity(), exception.getMessage());
                            new AlertDialog.Builder(mActivity)
                                .setTitle(getString(R.string.Error))
                                .setMessage(errMsg)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create().show();
                    }
                });
            } else {
                // The profile fetch failed: same cleanup and dismissal as a failed logon, but no
                // error dialog.
                UserProfileStore.clearFacebook(mActivity);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        }

        /**
         * The dialog cannot be cancelled, so the user must choose: the negative button clears the
         * Facebook data and dismisses the progress dialog, and the positive button runs the given
         * action.
         */
        private void promptDialog(String title, String message, DialogInterface.OnClickListener dialogInterface) {
            (new AlertDialog.Builder(mActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(getString(R.string.enlarge_delete_dialog_negative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserProfileStore.clearFacebook(mActivity);
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                    })
                    .setPositiveButton(getString(R.string.Yes), dialogInterface)
                    .setCancelable(false)).
                    create().show();
        }

        /**
         * Sends the id, token and email under the CONNECT_PAGE keys, with "type" set to the
         * ordinal of SNSType.Facebook.
         */
        private void RedirectToFacebookConnect(String connectPageFbId, String connectPageFbToken, String connectPageFbEmail) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            Intent intent = new Intent(getActivity(), SNSRegisterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(CONNECT_PAGE_FB_ID, connectPageFbId);
            bundle.putString(CONNECT_PAGE_FB_TOKEN, connectPageFbToken);
            bundle.putString(CONNECT_PAGE_FB_EMAIL, connectPageFbEmail);
            bundle.putInt("type", SNSRegisterActivity.SNSType.Facebook.ordinal());
            intent.putExtras(bundle);
            SettingSocialAccountListFragment.this.startActivity(intent);
        }

        /**
         * Starts a new session with the SettingConnect login type; on success it copies the
         * connected user's country, SSO id, Facebook id, email and name into UserPrefs, stores the
         * auth token and restarts the main activity in a new task.
         */
        private void LogoutAndLogin(final FacebookConnectedUserApiModel apiModel){
            final String regCountry=apiModel.ConnectedUser.RegisterCountry;
            int registerLocation = CityManager.getInstance(getActivity()).getLivingCityId();
            SnapApiClient.getInstance().sessionStart(getActivity(),registerLocation,GuestBookmarks.get(getActivity()),AuthManager.LoginType.SettingConnect,new ResponseCallback() {
                @Override
                public void onSuccess(int httpStatusCode, int requestCode, byte[] payload, Object data) {
                    LoginLauncher.setSessionChanged(getActivity(),false);
                    getActivity().finish();
                    UserPrefs.setRegisterCountryByCode(regCountry);
                    UserPrefs.setSsoUserId(apiModel.ConnectedUser.SSOUserId);
                    UserPrefs.setFacebookId(apiModel.FacebookId);
                    UserPrefs.setEmail(apiModel.ConnectedUser.Email);
                    UserPrefs.setName(apiModel.ConnectedUser.Name);
                    UserPrefs.saveToPrefs(getActivity());

                    // The token returned by the earlier facebookLogon becomes the saved auth.
                    OpenSnapAuth.setLegacyAuthToken(apiModel.AuthToken);
                    OpenSnapAuth.saveAuth(getActivity());

                    // get user info
                    NorviTixApiClient.getInstance().getUserInfo(getActivity(), new ResponseCallback() {
                        @Override
                        public void onSuccess(int httpStatusCode, int requestCode, byte[] payload, Object data) {
                        }

                        @Override
                        public void onFailure(int httpStatusCode, int requestCode, Exception exception, Object data) {
                        }
                    });

                    // Cleared before the main activity restarts.
                    SnapApplication.sNeedRefresh = false;
                    Intent dashboardIntent = new Intent();
                    dashboardIntent.setClass(getActivity(),
                            OpenSnapMainActivity.class);

                    // restart the main screen on a fresh task
                    dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivity(dashboardIntent);
                    getActivity().finish();

                }

                @Override
                public void onFailure(int httpStatusCode, int requestCode, Exception exception, Object data) {
                    // The fragment may have been detached by the time the response arrives, and
                    // the dialog needs an activity.
                    if(getActivity()==null){
                        return;
                    }
                    String errMsg = StringUtils.getErrorMessage(getActivity(), exception.getMessage());
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.Error))
                            .setMessage(errMsg)
                            .setPositiveButton(R.string.OK, null)
                            .create().show();
                }
            });
            // Dismissed as soon as the request is sent, not when its response arrives.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Signs out of Google; the result is delivered to the sign-out service's own listeners rather
     * than to this method.
     */
    public void logout() {
        GoogleLoginService.getInstance().signOut(getActivity(), new Handler());
    }

    /**
     * Reads the "isFacebookLogged" extra, treating a missing extra as not linked, and updates the
     * row's clickability and text to match.
     */
    private BroadcastReceiver facebookLoggedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isFacebookLogged = intent.getBooleanExtra("isFacebookLogged", false);
            // getString needs an attached fragment, so broadcasts arriving after detachment are
            // ignored.
            if(getActivity() == null || !isAdded()){
                return;
            }
            if (isFacebookLogged) {
                if (mFacebookClickLayout != null) {
                    mFacebookClickLayout.setClickable(false);
                }

                if (mConnectText != null) {
                    mConnectText.setText(getString(R.string.account_page_facebook_connected_text));
                }
            } else {
                if (mFacebookClickLayout != null) {
                    mFacebookClickLayout.setClickable(true);
                }

                if (mConnectText != null) {
                    mConnectText.setText(getString(R.string.account_page_facebook_connect_text));
                }
            }
        }


    };
}
