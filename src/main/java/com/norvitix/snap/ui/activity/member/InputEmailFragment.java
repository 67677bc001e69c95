/*
 * Base screen for entering an email address that subclasses complete with submit. setupViews finds
 * the views and binds the listeners. initData reads the arguments to set the region and the
 * open-job styling and to choose a mode: verify by email, by third party, by either, or plain
 * entry with an optional prefilled address. Edits enable the submit button only when the field is
 * not empty and clear any shown error. A click calls submit, and validateEmail gives subclasses a
 * shared check that shows its own error.
 */
package com.norvitix.snap.ui.activity.member;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment;

import unnamed.QuickLoginModel;
import unnamed.StringUtils;

public abstract class InputEmailFragment extends NorviTixSuperFragment {

    /**
     * Read from the "phoneNum" argument in initData; getUsePhone reports whether it is non-empty.
     */
    public String phoneNum;
    public int phoneAreaCodeId;
    public TextInputEditText emailInput;
    public TextInputLayout emailInputLayout;
    public Button submitButton;
    /**
     * Set in initData from the "regionId" argument, falling back to cityId; subclasses send it
     * with their requests.
     */
    protected int regionId;
    protected QuickLoginModel quickLoginModel;
    protected TextView subtitleView;
    protected View emailVerifyLayout;
    protected View socialSectionDivider;
    protected View thirdPartyVerifyLayout;
    /**
     * Assigned inside the if condition in initData, so it records the "request_from_open_job" flag
     * even when that flag is false.
     */
    protected boolean fromOpenJob = false;

    /**
     * Set to true by any of the three verify modes in initData and never reset here.
     */
    public boolean verifying = false;

    /**
     * Whether the screen is used for the account of a phone number (opened with one, and not
     * cleared since), so that its requests carry that number.
     */
    public boolean getUsePhone() {
        return !TextUtils.isEmpty(phoneNum);
    }

    @Override
    public void setupViews() {
        subtitleView = rootView.findViewById(R.id.sub_title);
        emailVerifyLayout = rootView.findViewById(R.id.email_verify_layout);
        socialSectionDivider = rootView.findViewById(R.id.social_section_divider);
        thirdPartyVerifyLayout = rootView.findViewById(R.id.third_party_verify_layout);
        emailInputLayout = rootView.findViewById(R.id.email_input_layout);
        emailInput = rootView.findViewById(R.id.ed_email);
        submitButton = rootView.findViewById(R.id.btn_submit);
        bindListeners();
    }

    /**
     * Uses submitButton, emailInput and subtitleView, which only setupViews assigns. setupViews
     * must run first, or these are null.
     */
    @Override
    public void initData() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            quickLoginModel = bundle.getParcelable("ARG_QUICK_LOGIN_MODEL");
            phoneNum = bundle.getString("phoneNum");
            phoneAreaCodeId = bundle.getInt("phoneAreaCodeId");

            // Falls back to the region of the settings when the arguments carry no region.
            regionId = bundle.getInt("regionId", cityId);

            // The assignment stores the flag and the if then tests the stored value.
            if (fromOpenJob = bundle.getBoolean("request_from_open_job",false)) {
                submitButton.setTextColor(AppCompatResources.getColorStateList(getContext(),R.color.openjob_disabled_text_color));
                submitButton.setBackgroundResource(R.drawable.blue_open_job_login_button);
                // Same rule as the text watcher: the button is enabled only when the field already
                // holds text.
                submitButton.setEnabled(emailInput.getText() != null && emailInput.getText().length() > 0);
            }

            // The mode flags are checked in this order and the first true one wins. If both
            // "verify_by_email" and "verify_by_thrdparty" are true, only the email mode is
            // applied.
            if (bundle.getBoolean("verify_by_email", false)) {
                verifying = true;
                subtitleView.setText("forget_password_verify_email"+getArguments().getString("email"));
                submitButton.setText("personal_info_verify_button");
            }else if (bundle.getBoolean("verify_by_thrdparty", false)) {
                verifying = true;
                // The third-party-only mode hides the email section and the divider and shows only
                // the third-party section.
                emailVerifyLayout.setVisibility(View.GONE);
                socialSectionDivider.setVisibility(View.GONE);
                thirdPartyVerifyLayout.setVisibility(View.VISIBLE);
                submitButton.setText("personal_info_verify_button");
            }else if (bundle.getBoolean("verify_by_email_or_thrdparty", false)) {
                verifying = true;
                subtitleView.setText("forget_password_verify_email"+getArguments().getString("email"));
                socialSectionDivider.setVisibility(View.VISIBLE);
                thirdPartyVerifyLayout.setVisibility(View.VISIBLE);
                submitButton.setText("personal_info_verify_button");
            }else if (quickLoginModel != null && !TextUtils.isEmpty(quickLoginModel.getEmail())) {
                emailInput.setText(quickLoginModel.getEmail());
                emailInput.setSelection(emailInput.getText().length());
                subtitleView.setText("forget_password_email_tips");
            } else {
                if(!TextUtils.isEmpty(getArguments().getString("email"))){
                    emailInput.setText(getArguments().getString("email"));
                    emailInput.setSelection(emailInput.getText().length());
                }
                subtitleView.setText("forget_password_email_tips");
            }
            // Runs after the mode branches, so the enabled state takes into account any email
            // prefilled above. getBoolean without a default returns false when the key is absent.
            if(getArguments().getBoolean("request_from_open_job")){
                submitButton.setTextColor(AppCompatResources.getColorStateList(getContext(),R.color.openjob_disabled_text_color));
                submitButton.setBackgroundResource(R.drawable.blue_open_job_login_button);
                submitButton.setEnabled(emailInput.getText() != null && emailInput.getText().length() > 0);
            }
        }
    }

    public void bindListeners() {
        emailInput.setOnFocusChangeListener((v,hasFocus)->{
            if(hasFocus){
                // Focusing the field opens the soft keyboard explicitly.
                InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(emailInput, 0);
            }
        });
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked while typing; the format is checked by validateEmail
                // when submitting.
                if (s.length() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
                // Any error from an earlier validation or request is cleared on each edit.
                emailInputLayout.setError(null);
                emailInputLayout.setErrorEnabled(false);
            }
        });
        submitButton.setOnClickListener(v -> submit());
    }

    protected abstract void submit();

    /**
     * Returns true when there is an error, so callers stop on true. An empty field gives the
     * missing-email message. A non-empty but malformed address gives the invalid-email message. A
     * valid address clears the error, so the "Error" default is never shown.
     */
    protected boolean validateEmail() {
        boolean error = false;
        String errorMessage = "Error";
        if (StringUtils.isEmpty(emailInput.getText().toString())) {
            error = true;
            errorMessage = getString(R.string.register_alert_missing_email);
        } else if (!StringUtils.isValidEmail(emailInput.getText().toString())) {
            error = true;
            errorMessage = getString(R.string.register_alert_invalid_email);
        }
        if (error) {
            emailInputLayout.setErrorEnabled(true);
            emailInputLayout.setError(errorMessage);
        } else {
            emailInputLayout.setErrorEnabled(false);
            emailInputLayout.setError(null);
        }
        return error;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_find_password_by_email;
    }
}
