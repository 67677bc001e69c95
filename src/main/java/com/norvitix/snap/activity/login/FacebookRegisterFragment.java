/*
 * Completes sign-up for a user who came in through Facebook: they confirm or enter an email and a
 * username, can opt in to mail and to wall posting, and submit. newInstance arguments prefill both
 * fields, and a supplied email hides its field. notifySubmitButton enables submit only when both
 * entered flags are true; the text watchers update those flags. A PublishPermissionResultHandler
 * registered with FacebookService in onViewCreated keeps the wall checkbox in step with the
 * permission result and is removed in onDetach. Submitting sends a register request built from the
 * form and stored Facebook profile values; success starts a session and opens the main activity,
 * and any failure clears stored user and auth data and shows an error dialog.
 */
package com.norvitix.snap.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapApplication;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.lib.network.models.api.FacebookRegisterApiModel;

import unnamed.GuestBookmarks;
import android.support.v7.app.AlertDialog;
import unnamed.ApiCallback;
import unnamed.AuthManager;
import unnamed.CityManager;
import android.app.ProgressDialog;
import unnamed.FacebookConfig;
import unnamed.FacebookService;
import unnamed.LoginLauncher;
import unnamed.NorviTixApiClient;
import unnamed.OpenSnapAuth;
import unnamed.ProfileStatusListener;
import unnamed.ShareType;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.UserPrefs;
import unnamed.UserProfileStore;

public class FacebookRegisterFragment extends OpenSnapSuperFragment {

    /**
     * Read from the arguments in onCreate; email is also the fallback in registerWithFacebook when
     * there is no email field.
     */
    private String email;
    private String username;
    private ProgressDialog progressDialog;
    private TextView textViewDesc;

    private View lineView;
    private EditText emailEditText;
    private EditText usernameEditText;
    private CheckBox receiveEmailCheckBox;
    private CheckBox shareToWallCheckBox;
    private Button submitBtn;
    /**
     * Track whether each field holds text. The prefilled text is set before the watchers are
     * attached, so apart from emailEntered being set for a supplied email, these flags change only
     * when the user edits a field.
     */
    private boolean emailEntered = false;
    private boolean usernameEntered = false;

    /**
     * Mirrors the wall checkbox; when the fragment is recreated it is restored from whether
     * publish permission is already granted.
     */
    private boolean isShareToWall = false;

    /**
     * Passed to requestPublishPermission and handed back to the handler's
     * requestPublishPermissionStatus.
     */
    public static final int REQUEST_FB_PERMISSION_REQUEST_CODE = 0;
    /**
     * Created in onViewCreated and added to FacebookService; onDetach removes it so the service no
     * longer calls into this fragment's checkbox and dialog.
     */
    private PublishPermissionResultHandler resultHandler;

    public static FacebookRegisterFragment newInstance(String email, String username) {
        FacebookRegisterFragment fragment = new FacebookRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DefaultFbEmail", email);
        bundle.putString("SuggestedUsername", username);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.resultHandler != null) {
            FacebookService facebookService = FacebookService.getInstance();
            facebookService.removeStatusListener(this.resultHandler);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            email = getArguments().getString("DefaultFbEmail", "");
            username = getArguments().getString("SuggestedUsername", "");
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));

        // Only runs when the fragment is recreated: if the Facebook session is logged in, the
        // checkbox state follows whether publish permission is granted; otherwise it keeps its
        // default of false.
        if (savedInstanceState != null) {
            FacebookService facebookService = FacebookService.getInstance();
            if (facebookService.isLoggedIn(getActivity())) {
                if (facebookService.hasPublishPermission()) {
                    this.isShareToWall = true;
                } else {
                    this.isShareToWall = false;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_facebook, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lineView = view.findViewById(R.id.register_fb_login_form_line_view);
        textViewDesc = (TextView) view.findViewById(R.id.register_textview_desc);
        emailEditText = (EditText) view.findViewById(R.id.register_fb_email);
        usernameEditText = (EditText) view.findViewById(R.id.register_fb_username);
        receiveEmailCheckBox = (CheckBox) view.findViewById(R.id.register_fb_cb_email);
        shareToWallCheckBox = (CheckBox) view.findViewById(R.id.register_fb_cb_wall);
        submitBtn = (Button) view.findViewById(R.id.register_fb_btn_submit);

        if (getActivity() != null) {
            textViewDesc.setText(getActivity().getString(R.string.register_social_desc_facebook));
        }

        // The saved state is applied before the listener is attached, so restoring a checked box
        // does not start a new permission request.
        shareToWallCheckBox.setChecked(this.isShareToWall);
        shareToWallCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isShareToWall = isChecked;
                // Checking the box shows the progress dialog and, with plain-text sharing set,
                // asks for publish permission; the handler then sets the box to the result and
                // dismisses the dialog. Unchecking only clears isShareToWall, and a
                // setChecked(false) from the handler lands here the same way.
                if (isChecked) {
                    progressDialog.show();
                    FacebookService facebookService = FacebookService.getInstance();
                    if (facebookService.isLoggedIn(FacebookRegisterFragment.this.getActivity())) {
                        FacebookConfig.shareType = ShareType.PLAIN_TEXT;
                        facebookService.requestPublishPermission(FacebookRegisterFragment.this.getActivity(), REQUEST_FB_PERMISSION_REQUEST_CODE);
                    }
                }
            }
        });

        if (emailEditText != null) {
            // A non-empty email from the arguments counts as entered, and its field and divider
            // line are hidden; the text is still set, so registerWithFacebook reads it from the
            // hidden field.
            if (!email.isEmpty()) {
                emailEntered = true;
                emailEditText.setVisibility(View.GONE);
                if (lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
            }
            emailEditText.setText(email);
            emailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Uses the raw text length, so a field holding only spaces counts as entered.
                    if (emailEditText.getText().length() > 0) {
                        emailEntered = true;
                    } else {
                        emailEntered = false;
                    }
                    notifySubmitButton();
                }
            });
        }

        if (usernameEditText != null) {
            usernameEditText.setText(username);
            usernameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (usernameEditText.getText().length() > 0) {
                        usernameEntered = true;
                    } else {
                        usernameEntered = false;
                    }
                    notifySubmitButton();
                }
            });
        }

        // The progress dialog stays up until a register callback dismisses it on failure or the
        // main activity is opened.
        if (null != submitBtn) {
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.show();
                    registerWithFacebook();
                }
            });
        }

        // The handler gets this fragment's progress dialog and checkbox so the permission result
        // can update both.
        this.resultHandler = new PublishPermissionResultHandler(getActivity());
        this.resultHandler.setProgressDialog(progressDialog);
        this.resultHandler.setCheckboxShareToWall(shareToWallCheckBox);

        FacebookService facebookService = FacebookService.getInstance();
        facebookService.addStatusListener(resultHandler);
    }

    /**
     * Example: with a supplied email (emailEntered true), clearing the username makes
     * usernameEntered false and disables submit; typing one character enables it again.
     */
    private void notifySubmitButton() {
        if (emailEntered && usernameEntered) {
            submitBtn.setEnabled(true);
        } else {
            submitBtn.setEnabled(false);
        }
    }

    /**
     * Receives the outcome of the publish-permission request; the setters must run before the
     * result arrives, or the checkbox and dialog are left untouched.
     */
    class PublishPermissionResultHandler extends ProfileStatusListener {

        private ProgressDialog mProgressDialog;
        private CheckBox mCheckboxShareToWall;

        public PublishPermissionResultHandler(Activity activity) {
            super(activity);
        }

        public void setProgressDialog(ProgressDialog progressDialog) {
            this.mProgressDialog = progressDialog;
        }

        public void setCheckboxShareToWall(CheckBox checkboxShareToWall) {
            this.mCheckboxShareToWall = checkboxShareToWall;
        }

        @Override
        public void requestPublishPermissionStatus(boolean hasPermission, int requestCode) {
            // The superclass handling runs first. Then the checkbox is set to match the result
            // whatever the request code, and the progress dialog is dismissed.
            super.requestPublishPermissionStatus(hasPermission, requestCode);

            if (hasPermission) {
                if (mCheckboxShareToWall != null) {
                    this.mCheckboxShareToWall.setChecked(true);
                }
            } else {
                if (mCheckboxShareToWall != null) {
                    this.mCheckboxShareToWall.setChecked(false);
                }
            }

            if (mProgressDialog != null) {
                this.mProgressDialog.dismiss();
            }
        }
    }

    /**
     * register new Facebook login account
     */
    private void registerWithFacebook() {

        // The username and the email are read from their fields. The email field holds the
        // address passed to newInstance unless the user typed one.
        String username = usernameEditText.getText().toString();
        String email = emailEditText != null ? emailEditText.getText().toString() : this.email;
        // The Facebook id, token, name, email and locale are read from UserProfileStore; the
        // stored name is passed in the last-name position of the request.
        String fb_id = UserProfileStore.getFacebookId(getActivity());
        String fb_token = UserProfileStore.getFacebookToken(getActivity());
        String fb_last_name = UserProfileStore.getFacebookName(getActivity());
        String fb_email = UserProfileStore.getFacebookEmail(getActivity());
        String fb_locale = UserProfileStore.getFacebookLocale(getActivity());

        // The mail opt-in goes to the API as the string "1" or "0", and it is "0" when there is no
        // checkbox.
        String receiveMail = "0";
        if (receiveEmailCheckBox != null) {
            receiveMail = receiveEmailCheckBox.isChecked() ? "1" : "0";
        }
        String regId = "1";

        CityManager cityManager = CityManager.getInstance(getActivity());

        // The region sent is the region of the user's living city, looked up through CityManager.
        int regionId = cityManager.getRegionIdOfCity(cityManager.getLivingCityId());

        NorviTixApiClient.getInstance().facebookRegister(
                getActivity(),
                regionId,
                email,
                "",
                "",
                username,
                "",
                regId,
                "",
                fb_id,
                fb_token,
                fb_last_name,
                "",
                "",
                fb_email,
                fb_locale,
                receiveMail,
                "1",
                new ApiCallback<FacebookRegisterApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int errorCode, byte[] rawData, FacebookRegisterApiModel data) {

                        // A response that arrives as a success still counts as failed unless
                        // Succeed is true and a non-empty AuthToken came back; stored user data
                        // and auth are then cleared before the error is shown.
                        if (!data.Succeed || null == data.AuthToken || data.AuthToken.isEmpty()) {
                            if (getActivity() == null) {
                                return;
                            }

                            UserPrefs.clearPrefs(getActivity());
                            OpenSnapAuth.clearAuth(getActivity());

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            showErrorDialog("fail 2");
                        } else {
                            // register success
                            SnapApiClient.getInstance().sessionStart(getActivity(), 0, GuestBookmarks.get(getActivity()), AuthManager.LoginType.Register, new ApiCallback() {

                                @Override
                                public void onSuccess(int statusCode, int errorCode, byte[] rawData, Object data) {

                                    // The user info request is fired without waiting for it, and
                                    // its callbacks do nothing, so navigation continues at once.
                                    NorviTixApiClient.getInstance().getUserInfo(getActivity(), new ApiCallback() {
                                        @Override
                                        public void onSuccess(int statusCode, int errorCode, byte[] rawData, Object data) {

                                        }

                                        @Override
                                        public void onFailure(int statusCode, int errorCode, Exception ex, Object data) {

                                        }
                                    });

                                    LoginLauncher.setSessionChanged(getActivity(), false);

                                    SnapApplication.sNeedRefresh = false;

                                    if (getActivity() == null) {
                                        return;
                                    }

                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), OpenSnapMainActivity.class);
                                    // NEW_TASK with CLEAR_TASK empties the task, so the main
                                    // activity starts alone and back cannot return to the login
                                    // screens.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                    getActivity().startActivity(intent);
                                    getActivity().finish();
                                }

                                @Override
                                public void onFailure(int statusCode, int errorCode, Exception ex, Object data) {

                                    // A session failure clears the local user and auth state in
                                    // the same way as a rejected register response, and shows a
                                    // fixed message.
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    UserPrefs.clearPrefs(getActivity());
                                    OpenSnapAuth.clearAuth(getActivity());

                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    showErrorDialog("fail 1");
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, Exception ex, FacebookRegisterApiModel data) {

                        if (getActivity() == null) {
                            return;
                        }

                        UserPrefs.clearPrefs(getActivity());
                        OpenSnapAuth.clearAuth(getActivity());

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // Defaults to the generic API error string and is replaced with the text
                        // StringUtils derives from the exception message when an exception is
                        // present.
                        String message = getString(R.string.api_error);
                        if (ex != null && getActivity() != null) {
                            message = StringUtils.getErrorMessage(getActivity(), ex.getMessage());
                        }
                        showErrorDialog(message);
                    }
                });
    }

    private void showErrorDialog(String message) {
        // Skipped when the activity is gone or finishing, so no dialog is shown over an activity
        // that is going away.
        if (getActivity() != null && !getActivity().isFinishing()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getString(R.string.Error))
                    .setMessage(message)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create().show();

        }
    }
}
