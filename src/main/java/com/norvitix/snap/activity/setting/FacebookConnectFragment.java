/*
 * Links the signed-in account to a Facebook identity. The Facebook id, token and email arrive as
 * fragment arguments, the user re-types their password, and submit sends all of it to the
 * account-mapping API, together with the living city's region and two checkbox flags. Checking
 * share-to-wall asks Facebook for publish permission. The inner handler is registered with the
 * FacebookService singleton in onViewCreated and removed in onDetach; it sets the checkbox to the
 * permission outcome and dismisses the shared progress dialog. A successful mapping sends a local
 * broadcast and finishes the host activity; a failure shows an error dialog.
 */
package com.norvitix.snap.activity.setting;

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

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;

import android.app.ProgressDialog;
import unnamed.FacebookService;
import unnamed.FacebookConfig;
import unnamed.ShareType;
import unnamed.UserPrefs;
import unnamed.CityManager;
import unnamed.ResponseCallback;
import unnamed.NorviTixApiClient;
import unnamed.StringUtils;
import unnamed.ProfileStatusListener;
import android.support.v7.app.AlertDialog;
import android.support.v4.content.LocalBroadcastManager;

public class FacebookConnectFragment extends OpenSnapSuperFragment {

    private String password;
    private EditText emailEditText;
    private EditText passwordEditText;
    private CheckBox receiveEmailCheckBox;
    private CheckBox shareToWallCheckBox;
    private CheckBox useFbProfileCheckBox;
    private Button submitBtn;

    /**
     * Mirrors the share-to-wall checkbox and is sent as "1" or "0" on submit. It starts false and
     * is re-derived from the real Facebook permission only when the fragment is recreated from
     * saved state.
     */
    private boolean isShareToWall = false;

    /**
     * Read from the arguments in onCreate and passed unchanged to the mapping call. Each one falls
     * back to an empty string when its key is absent or null.
     */
    private String fbId;
    private String fbToken;
    private String fbEmail;
    /**
     * Kept so that onDetach can unregister the same listener instance that onViewCreated
     * registered.
     */
    private PublishPermissionResultHandler resultHandler;

    /**
     * Passed to requestPublishPermission when share-to-wall is checked.
     */
    public static final int REQUEST_FB_PERMISSION_REQUEST_CODE = 0;

    /**
     * One dialog is shared by the permission flow and the submit flow; the handler and both API
     * callbacks dismiss this same instance.
     */
    private ProgressDialog progressDialog;

    /**
     * Stores the three Facebook values under the keys that onCreate reads back. Without these
     * arguments the fields stay null.
     */
    public static FacebookConnectFragment newInstance(String fbId, String fbToken, String fbEmail) {
        FacebookConnectFragment fragment = new FacebookConnectFragment();
        Bundle args = new Bundle();
        args.putString("connectPageFbId", fbId);
        args.putString("connectPageFbToken", fbToken);
        args.putString("connectPageFbEmail", fbEmail);
        fragment.setArguments(args);
        return fragment;
    }

    public FacebookConnectFragment() {
    }

    public void onDetach() {
        super.onDetach();
        if (resultHandler != null)
            FacebookService.getInstance().removeStatusListener(resultHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.fbId = getArguments().getString("connectPageFbId", "");
            this.fbToken = getArguments().getString("connectPageFbToken", "");
            this.fbEmail = getArguments().getString("connectPageFbEmail", "");
        }

        // Built before any view exists, so the checkbox listener, the submit listener and the
        // handler can all share it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));

        // On recreation the flag follows the actual permission. Logged in with publish permission
        // gives true, logged in without it gives false, and not logged in keeps the default false.
        if (savedInstanceState != null && FacebookService.getInstance().isLoggedIn(getActivity())) {
            if (FacebookService.getInstance().hasPublishPermission())
                isShareToWall = true;
            else
                isShareToWall = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_facebook_connect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailEditText = (EditText) view.findViewById(R.id.facebook_connect_email);
        passwordEditText = (EditText) view.findViewById(R.id.facebook_connect_password);
        receiveEmailCheckBox = (CheckBox) view.findViewById(R.id.facebook_connect_checkbox_receive_email);
        shareToWallCheckBox = (CheckBox) view.findViewById(R.id.facebook_connect_checkbox_share_to_wall);
        useFbProfileCheckBox = (CheckBox) view.findViewById(R.id.facebook_connect_checkbox_use_fb_profile);
        submitBtn = (Button) view.findViewById(R.id.facebook_connect_btn_submit);


        if (receiveEmailCheckBox != null)
            receiveEmailCheckBox.setVisibility(View.GONE);

        // Set before the listener is attached, so applying the initial state does not start a
        // permission request.
        shareToWallCheckBox.setChecked(isShareToWall);
        shareToWallCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only checking the box starts the permission flow; unchecking just clears the
                // flag. When the handler later unchecks the box because permission was refused,
                // this listener runs again with false and resets isShareToWall.
                isShareToWall = isChecked;
                if (isChecked) {
                    progressDialog.show();
                    if (FacebookService.getInstance().isLoggedIn(getActivity())) {
                        // The share type is written to the static config before the request is
                        // made. The request is only made while Facebook is logged in.
                        FacebookConfig.shareType = ShareType.PLAIN_TEXT;
                        FacebookService.getInstance().requestPublishPermission(getActivity(), REQUEST_FB_PERMISSION_REQUEST_CODE);
                    }
                }
            }

        });

        if (emailEditText != null)
            emailEditText.setHint(UserPrefs.getEmail());

        if (passwordEditText != null) {
            passwordEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Submit is enabled only while the password is non-empty. Until the first
                    // edit, the button keeps whatever enabled state the layout gives it.
                    if (passwordEditText.getText().length() > 0)
                        submitBtn.setEnabled(true);
                    else
                        submitBtn.setEnabled(false);
                }
            });
        }


        if (submitBtn != null) {
            submitBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is shown before the request and dismissed by whichever callback
                    // runs.
                    progressDialog.show();
                    MapAccountWithFacebook();
                }
            });
        }

        // The handler receives the same dialog and checkbox that the listeners above use. It then
        // listens for Facebook status callbacks until onDetach.
        resultHandler = new PublishPermissionResultHandler(getActivity());
        resultHandler.setProgressDialog(progressDialog);
        resultHandler.setCheckboxShareToWall(shareToWallCheckBox);

        FacebookService.getInstance().addStatusListener(resultHandler);
    }

    /**
     * The region is looked up from the living city id. Arguments sent: the stored user name, the
     * typed password, the three Facebook values, an empty string, and "1"/"0" flags. For example,
     * profile unchecked and share granted sends "0" then "1".
     */
    private void MapAccountWithFacebook() {
        int regionId = CityManager.getInstance(getActivity())
                .getRegionIdOfCity(CityManager.getInstance(getActivity())
                        .getLivingCityId());

        NorviTixApiClient.getInstance().facebookMapAccount(getActivity(),
                regionId, UserPrefs.getName(),
                passwordEditText.getText().toString(), fbId, fbToken, fbEmail,
                "",
                (useFbProfileCheckBox.isChecked()) ? "1" : "0",
                (isShareToWall) ? "1" : "0",
                new ResponseCallback() {

                    @Override
                    public void onSuccess(int statusCode, int type, byte[] responseData, Object rawResponse) {

                        // The dialog is dismissed before the activity check, so it is closed even
                        // when the fragment has already been detached.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // getActivity() returns null once the fragment is detached; in that case
                        // nothing is broadcast and nothing is finished.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // In-process receivers registered for this action get
                        // isFacebookLogged=true before the host activity finishes.
                        Intent intent = new Intent(
                                "broadcast_facebook_logged");
                        intent.putExtra("isFacebookLogged", true);
                        LocalBroadcastManager
                                .getInstance(activity)
                                .sendBroadcast(
                                        intent);
                        activity.finish();

                    }

                    @Override
                    public void onFailure(int statusCode, int type,
                                          Exception error, Object rawResponse) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        // The exception message is turned into display text by StringUtils. The OK
                        // button only closes the dialog.
                        String errorMsg = StringUtils.getErrorMessage(
                                getActivity(), error.getMessage());
                        new AlertDialog.Builder(getActivity())
                                .setTitle(
                                        getActivity().getString(
                                                R.string.Error))
                                .setMessage(errorMsg)
                                .setPositiveButton(R.string.OK,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        }).create().show();
                    }
                });

    }

    /**
     * Receives the publish-permission outcome. It calls the base class first, then syncs the
     * checkbox and closes the dialog. Both setters are called before registration; a null
     * reference is skipped.
     */
    class PublishPermissionResultHandler extends ProfileStatusListener {

        public PublishPermissionResultHandler(Activity activity) {
            super(activity);
        }

        private ProgressDialog mProgressDialog;

        private CheckBox mCheckboxShareToWall;

        public void setProgressDialog(ProgressDialog dialog) {
            mProgressDialog = dialog;
        }

        public void setCheckboxShareToWall(CheckBox cb) {
            mCheckboxShareToWall = cb;
        }

        @Override
        public void requestPublishPermissionStatus(boolean hasPermission, int requestCode) {
            super.requestPublishPermissionStatus(hasPermission, requestCode);

            // Granted checks the box and refused unchecks it. Unchecking triggers the fragment's
            // checkbox listener, which clears isShareToWall; checking a box that is already
            // checked changes nothing.
            if (hasPermission) {
                if (mCheckboxShareToWall != null) {
                    mCheckboxShareToWall.setChecked(true);
                }
            } else {
                if (mCheckboxShareToWall != null) {
                    mCheckboxShareToWall.setChecked(false);
                }
            }

            // Dismissed in both outcomes, so the dialog shown when the box was checked is closed.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }
}
