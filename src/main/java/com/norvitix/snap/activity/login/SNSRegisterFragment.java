/*
 * Collects an email and a username for a Google-based registration and submits them. Arguments
 * from newInstance prefill both fields, and a prefilled email hides its input. Two flags, kept
 * current by text watchers, feed notifySubmitButton, which enables submit only when both fields
 * are non-empty. On submit, registerWithGoogle sends the stored Google access token, the region of
 * the living city and the mail opt-in. A good registration starts a session and then replaces the
 * task with the main screen; each failure clears the stored preferences and auth and shows an
 * error dialog.
 */
package com.norvitix.snap.activity.login;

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
import android.widget.EditText;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapApplication;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.lib.network.models.api.SNSRegisterApiModel;

import unnamed.GuestBookmarks;
import unnamed.ApiCallback;
import android.support.v7.app.AlertDialog;
import unnamed.AuthManager;
import unnamed.CityManager;
import android.app.ProgressDialog;
import unnamed.GoogleSessionStore;
import unnamed.LoginLauncher;
import unnamed.NorviTixApiClient;
import unnamed.OpenSnapAuth;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.UserPrefs;

public class SNSRegisterFragment extends OpenSnapSuperFragment {

    private CheckBox receiveEmailCheckBox;
    private CheckBox shareToWallCheckBox;
    private EditText emailEditText;
    private EditText usernameEditText;
    private Button submitBtn;

    private TextView textViewDesc;
    private View lineView;
    /**
     * Filled only when arguments exist; onViewCreated calls isEmpty on these, so the fragment must
     * be created through newInstance. Bundle.getString with a default turns a missing or null
     * value into "".
     */
    private String email;
    private String username;

    /**
     * These mirror whether each field currently has text; only both being true enables the submit
     * button.
     */
    private boolean emailEntered = false;
    private boolean usernameEntered = false;
    private boolean isShareToWall = false;
    private ProgressDialog progressDialog;

    /**
     * The email parameter is stored under "DefaultSNSEmail", the key that onCreate reads back.
     */
    public static SNSRegisterFragment newInstance(String defaultFbEmail, String suggestedUsername) {
        SNSRegisterFragment fragment = new SNSRegisterFragment();
        Bundle args = new Bundle();
        args.putString("DefaultSNSEmail", defaultFbEmail);
        args.putString("SuggestedUsername", suggestedUsername);
        fragment.setArguments(args);
        return fragment;
    }

    public SNSRegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            email = getArguments().getString("DefaultSNSEmail", "");
            username = getArguments().getString("SuggestedUsername", "");
        }
        // Created before the view exists so that the click handler and the network callbacks can
        // show and dismiss the same dialog.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fragment_facebook_register_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lineView = view.findViewById(R.id.email_underline);
        textViewDesc = (TextView) view.findViewById(R.id.register_social_desc);
        emailEditText = (EditText) view.findViewById(R.id.register_facebook_email);
        usernameEditText = (EditText) view.findViewById(R.id.register_facebook_username);
        receiveEmailCheckBox = (CheckBox) view.findViewById(R.id.register_facebook_receive_email);
        shareToWallCheckBox = (CheckBox) view.findViewById(R.id.register_facebook_share_to_wall);
        submitBtn = (Button) view.findViewById(R.id.register_facebook_submit_btn);

        // Sets the Google version of the description text; the share-to-wall checkbox below is
        // hidden for this flow.
        if (getActivity() != null) {
            textViewDesc.setText(getActivity().getString(R.string.register_social_desc_google));
        }

        shareToWallCheckBox.setVisibility(View.GONE);

        if (emailEditText != null) {
            // A supplied email counts as entered, and its field and underline are hidden so the
            // user cannot edit it. The text is still set below, because registerWithGoogle reads
            // the email from this field.
            if (!email.isEmpty()) {
                emailEntered = true;
                emailEditText.setVisibility(View.GONE);
                if(lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
            }
            // The text is set before the watcher is attached, so prefilling does not fire it; the
            // flag was already set directly above.
            emailEditText.setText(email);
            emailEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // For example, deleting the last character leaves length 0, which sets the
                    // flag to false and disables submit.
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
            if (!username.isEmpty()) {
                usernameEntered = true;
            }
            usernameEditText.setText(username);
            usernameEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
        // Applies the prefilled state once, because the watchers only react to later edits. This
        // relies on submitBtn having been found, since notifySubmitButton does not check it for
        // null.
        notifySubmitButton();
        if (submitBtn != null) {
            submitBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The progress dialog is shown before the request. Each callback path that
                    // still has an activity dismisses it; paths that find no activity return early
                    // and leave it alone.
                    progressDialog.show();
                    registerWithGoogle();
                }

            });
        }
    }

    private void notifySubmitButton() {
        if (emailEntered == true && usernameEntered == true) {
            submitBtn.setEnabled(true);
        } else {
            submitBtn.setEnabled(false);
        }
    }

    private void registerWithGoogle() {
        // Reads the live field text rather than the email and username fields; a hidden email
        // field still holds the prefilled address.
        String username = usernameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String googleAToken = GoogleSessionStore.getAccessToken(getActivity());

        // The opt-in is sent as the string "1" when the box is checked, and as "0" when it is
        // unchecked or missing.
        String isReceiveMail = "0";
        if (receiveEmailCheckBox != null) {
            if (receiveEmailCheckBox.isChecked()) {
                isReceiveMail = "1";
            } else {
                isReceiveMail = "0";
            }
        }
        // The region id is looked up from the user's living city through CityManager.
        int livingCityId = CityManager.getInstance(getActivity()).getLivingCityId();
        int regionId = CityManager.getInstance(getActivity()).getRegionIdOfCity(livingCityId);
        NorviTixApiClient.getInstance().googleRegister(getActivity(),regionId,email,username,googleAToken,isReceiveMail, new ApiCallback<SNSRegisterApiModel>() {
            @Override
            public void onSuccess(int httpCode, int resultCode, byte[] rawResopnse,
                                  SNSRegisterApiModel object) {
                // Success needs both the Succeed flag and a non-empty AuthToken. A Succeed
                // response without a token takes the failure branch, which clears the login.
                if (object.Succeed && object.AuthToken != null && !object.AuthToken.isEmpty()) {
                    // Navigation waits for the session start call. If that call fails, the new
                    // login is cleared and an error is shown.
                    SnapApiClient.getInstance().sessionStart(getActivity(), 0, GuestBookmarks.get(getActivity()), AuthManager.LoginType.Register, new ApiCallback() {
                        @Override
                        public void onSuccess(int httpCode, int resultCode, byte[] rawResopnse, Object object) {

                            // The fragment may be detached by the time the response arrives; every
                            // step below needs the activity.
                            if(getActivity() == null) {
                                return;
                            }
                            // User info is requested without waiting, and both of its callbacks
                            // are empty, so navigation does not depend on the outcome.
                            NorviTixApiClient.getInstance().getUserInfo(getActivity(), new ApiCallback() {
                                @Override
                                public void onSuccess(int httpCode, int resultCode, byte[] rawResopnse, Object object) {

                                }

                                @Override
                                public void onFailure(int httpCode, int errorCode, Exception ex, Object object) {

                                }
                            });
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // The session-changed flag and the global refresh flag are both reset
                            // before the main screen starts.
                            LoginLauncher.setSessionChanged(getActivity(),false);
                            SnapApplication.sNeedRefresh = false;
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), OpenSnapMainActivity.class);
                            // CLEAR_TASK together with NEW_TASK empties the task, so the main
                            // activity becomes its root and Back cannot return to the login
                            // screens; finish then ends the host activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            );
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }

                        @Override
                        public void onFailure(int httpCode, int errorCode, Exception ex, Object object) {
                            if(getActivity() == null) {
                                return;
                            }
                            // A failed session start undoes the new login by clearing the
                            // preferences and auth, then shows the error dialog with an empty
                            // message.
                            UserPrefs.clearPrefs(getActivity());
                            OpenSnapAuth.clearAuth(getActivity());
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            showErrorDialog("");
                        }
                    });
                } else {
                    // The server answered but did not grant a usable token, so the same cleanup
                    // runs as for a failed session start.
                    if(getActivity() == null) {
                        return;
                    }
                    UserPrefs.clearPrefs(getActivity());
                    OpenSnapAuth.clearAuth(getActivity());
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showErrorDialog("");
                }
            }

            @Override
            public void onFailure(int httpCode, int errorCode, Exception ex, SNSRegisterApiModel object) {
                if(getActivity() == null) {
                    return;
                }
                UserPrefs.clearPrefs(getActivity());
                OpenSnapAuth.clearAuth(getActivity());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String message;
                // The exception text is turned into a user message through
                // StringUtils.getErrorMessage; without an exception, the generic api_error string
                // is used.
                if(ex != null && getActivity() != null) {
                    message = StringUtils.getErrorMessage(getActivity(), ex.getMessage());
                } else {
                    message = getString(R.string.api_error);
                }
                showErrorDialog(message);
            }
        });
    }
    /**
     * Does nothing when the fragment is detached or the activity is finishing, so a late callback
     * shows no dialog. The OK button only closes the dialog.
     */
    private void showErrorDialog(String message) {
        if(getActivity() != null && !getActivity().isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getString(R.string.Error))
                    .setMessage(message)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog dialog2 = builder.create();
            dialog2.show();
        }
    }
}
