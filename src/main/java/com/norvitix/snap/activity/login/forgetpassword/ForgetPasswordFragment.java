/*
 * Password-reset screen that asks for an email and sends it, with the region of the living city,
 * to NorviTixApiClient.forgetPassword. A text watcher enables the submit button while the field is
 * non-empty. A click checks the address format and shows a progress dialog only when it sends. The
 * reply's message in the current UI language is shown in an alert. A failure, or a reply that
 * could not be read, shows a generic failure alert instead. One progress dialog made in onCreate
 * is reused for every submit and dismissed by both outcomes.
 */
package com.norvitix.snap.activity.login.forgetpassword;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.lib.network.models.api.ForgetPasswordApiModel;

import unnamed.ApiCallback;
import android.support.v7.app.AlertDialog;
import unnamed.CityManager;
import android.app.ProgressDialog;
import unnamed.Language;
import unnamed.LanguageManager;
import unnamed.NorviTixApiClient;
import unnamed.StringUtils;

public class ForgetPasswordFragment extends OpenSnapSuperFragment {

    private EditText emailEditText;
    private Button submitBtn;

    private ProgressDialog progressDialogHelper;

    public static ForgetPasswordFragment newInstance() {
        ForgetPasswordFragment approvalListFragment = new ForgetPasswordFragment();
        return approvalListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from getActivity() in onCreate, so the fragment must already be attached; this one
        // instance is shown on each submit and dismissed by both result callbacks.
        progressDialogHelper = new ProgressDialog(getActivity());
        progressDialogHelper.setMessage(getString(R.string.loading));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passwordforget, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        emailEditText = (EditText) v.findViewById(R.id.edittext_email);
        submitBtn = (Button) v.findViewById(R.id.button_submit);


        // Both views are null-checked, so a layout without them just gets no listeners instead of
        // crashing here.
        if (emailEditText != null) {
            emailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // The button follows the field after each edit: typing "a" enables it and deleting
                // that character disables it. Its state before the first edit comes from the
                // layout.
                @Override
                public void afterTextChanged(Editable s) {
                    if (emailEditText.getText().length() > 0) {
                        submitBtn.setEnabled(true);
                    } else {
                        submitBtn.setEnabled(false);
                    }
                }
            });
        }

        if (submitBtn != null) {
            submitBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Format is checked only on click, so a non-empty but invalid value such as
                    // "abc" gets an alert, and no request or progress dialog.
                    if (StringUtils.isValidEmail(emailEditText.getEditableText().toString())) {
                        progressDialogHelper.show();
                        requestForgetPassword();
                    } else {
                        String msg = getString(R.string.forget_password_invlid_mail);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.forget_password))
                                .setMessage(msg)
                                .setPositiveButton(getString(R.string.OK), null)
                                .show();
                    }
                }
            });
        }
    }

    /**
     * Appending "" turns the numeric region id into the String the API call takes; the email is
     * read again from the field at call time.
     */
    private void requestForgetPassword() {
        NorviTixApiClient.getInstance().forgetPassword(getActivity(), emailEditText.getText().toString(),
                CityManager.getInstance(getActivity()).getRegionIdOfCity(CityManager.getInstance(getActivity()).getLivingCityId()) + "",
                new ApiCallback<ForgetPasswordApiModel>() {
                    @Override
                    public void onSuccess(int reqId, int statusCode, byte[] responseData, ForgetPasswordApiModel responsePojo) {

                        // Once the fragment is detached there is no context for dialogs or
                        // strings, so the reply is dropped.
                        if (getActivity() == null) return;
                        if (responsePojo == null) {
                            // An answer that could not be read is reported as a failure.
                            onFailure(reqId, statusCode, null, null);
                            return;
                        } else {
                            String errorMsg;
                            // Picks the message matching the UI locale, so with TC the dialog
                            // shows messageLangTC. Any language not listed falls back to English.
                            Language lang = LanguageManager.getInstance(getActivity()).getUiLocale();
                            if (lang == Language.EN)
                                errorMsg = responsePojo.model.messageLangEN;
                            else if (lang == Language.TC)
                                errorMsg = responsePojo.model.messageLangTC;
                            else if (lang == Language.SC)
                                errorMsg = responsePojo.model.messageLangSC;
                            else if (lang == Language.TH)
                                errorMsg = responsePojo.model.messageLangTH;
                            else if (lang == Language.ID)
                                errorMsg = responsePojo.model.messageLangID;
                            else if (lang == Language.JP)
                                errorMsg = responsePojo.model.messageLangJP;
                            else
                                errorMsg = responsePojo.model.messageLangEN;
                            // The server's message is shown under the forget-password title and
                            // not as an error, whatever it says; only the failure callback uses
                            // the Error title.
                            progressDialogHelper.dismiss();
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.forget_password))
                                    .setMessage(errorMsg)
                                    .setPositiveButton(getString(R.string.OK), null)
                                    .show();

                        }
                    }

                    @Override
                    public void onFailure(int reqId,
                                          int statusCode, Exception e, ForgetPasswordApiModel responseObject) {
                        // Also reached from onSuccess with null arguments. The exception and
                        // response are never read, so that call is handled the same way and always
                        // shows the generic submit_fail text.
                        if (getActivity() == null) return;

                        progressDialogHelper.dismiss();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.Error))
                                .setMessage(getString(R.string.submit_fail))
                                .setPositiveButton(getString(R.string.OK), null)
                                .show();
                    }
                });
    }
}
