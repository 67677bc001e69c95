/*
 * Drives a login screen where the user types a phone number or email and asks for a one-time code.
 * setupViews calls initView, which finds the views, wires the register, connect and login buttons,
 * and stores them in fields that the network callbacks use later. A login tap validates the input,
 * calls PhoneManager.otp, and passes the reply to handleOtpResult. That method may show an inline
 * error, offer a connect-login dialog, run a captcha and retry through sendOtp, or open the code
 * verification screen. onActivityResult then reacts to the register, verification and quick-login
 * screens, in most cases by finishing the host activity with RESULT_OK.
 */
package com.norvitix.snap.ui.activity.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.norvitix.mpsdk.callback.MpSdkManagerConnectCompletionHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerConnectHandler;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.enums.ApiResponseError;
import com.norvitix.snap.network.manager.PhoneManager;
import com.norvitix.snap.network.models.OpenJobUserResponseModel;
import com.norvitix.snap.network.models.PhoneAreaModel;
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment;
import com.norvitix.snap.ui.activity.jobs.rn.MpSdkRouteName;
import com.norvitix.snap.ui.activity.phoneVerification.VerificationPhoneConfirmActivity;
import com.norvitix.snap.ui.enums.GAActionGroupEnum;
import com.norvitix.snap.ui.enums.GAActionNameEnum;
import com.norvitix.snap.ui.enums.GAScreenNameEnum;
import com.norvitix.snap.network.utils.DeviceUtil;

import unnamed.ArgKeys;
import unnamed.CaptchaHelper;
import unnamed.AnalyticsTracker;
import unnamed.InputValidator;
import com.norvitix.mpsdk.MPSDK;
import unnamed.QuickLoginModel;
import unnamed.RequestCodes;
import unnamed.StringUtils;
import unnamed.ToastBuilder;
import unnamed.UrlMatcher;

public class LoginFragment extends NorviTixSuperFragment {

    /**
     * Request code for PhoneRegisterActivity; onActivityResult matches it to refill the input or
     * to finish after a registration.
     */
    private final static int REQUEST_REGISTER = 1;
    /**
     * Request code whose RESULT_OK reply in onActivityResult leads to finishWithQuickLogin.
     */
    protected static final int REQUEST_QUICK_LOGIN = 3;

    private TextView registerButton;
    Button loginButton;
    private View usernameErrorLayout;
    private TextView usernameErrorMsg;
    private TextInputEditText userNameInput;
    /**
     * Read in initView from the "request_from_open_job" argument; it picks the colours of the
     * sign-up text and the login button, and it is passed on to the register screen.
     */
    private boolean isFromOpenJob;

    @Override
    public void initData() {
    }

    @Override
    public void setupViews() {
        initView();
    }

    /**
     * Opens VerificationPhoneConfirmActivity with the SSO user id and the entered text, plus phone
     * and email only when the reply carried them; cityId comes from the base class. The request
     * code is RequestCodes.PHONE_VERIFICATION, so a RESULT_OK from that screen makes
     * onActivityResult finish the host activity.
     */
    private void navigateToPhoneVerification(String ssoId, String emailPhone, boolean isPhone, String phone, String email) {
        Intent verificationIntent = new Intent(getActivity(), VerificationPhoneConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("phoneAreaCodeId", 852);
        bundle.putString("ssoUserId", ssoId);
        bundle.putString("data", emailPhone);
        bundle.putBoolean("isPhone", isPhone);
        // Optional extras are left out rather than stored as null, so the next screen sees them as
        // absent.
        if (phone != null) {
            bundle.putString("phoneNum", phone);
        }
        if (email != null) {
            bundle.putString("email", email);
        }
        bundle.putInt("regionId", cityId);
        bundle.putInt("coolDownTimeInSeconds", 30);
        bundle.putInt("code", 200);
        verificationIntent.putExtras(bundle);
        startActivityForResult(verificationIntent, RequestCodes.PHONE_VERIFICATION);
    }

    /**
     * Runs when the first OTP request returned a captcha URL. It shows the captcha and then
     * repeats the request with the token. Every callback checks isFragmentReady because the fragment may
     * be detached by the time it fires, and rootView or getString would then fail.
     */
    private void sendOtp(String captchaUrl, final String phone) {
        CaptchaHelper.requestCaptcha(getActivity(), getActivity(), captchaUrl, null , new CaptchaHelper.CaptchaCallback() {
            @Override
            public void onReceived(String captchaToken) {
                if (!isFragmentReady()) {
                    return;
                }
                // The retry repeats the first request from the login button with the same phone,
                // type, purpose and city, and differs only in the captcha token.
                PhoneManager.getInstance().otp(phone, "phone", "Login", cityId, captchaToken, new IResponseHandler<OpenJobUserResponseModel>() {
                    @Override
                    public void onSuccess(int statusCode, int networkType, byte[] response, OpenJobUserResponseModel model) {
                        if (!isFragmentReady()) {
                            return;
                        }
                        if (model != null) {
                            // Unlike handleOtpResult, this reply is not checked for a further
                            // captcha URL. Only Normal and UseORConnectLogin are told apart, and
                            // every other code shows the inline error.
                            if (model.getReasonCode() == ApiResponseError.Normal.getCode()) {
                                navigateToPhoneVerification(model.getSsoUserId(), phone, true, model.getPhone(), model.getEmail());
                            } else if (model.getReasonCode() == ApiResponseError.UseORConnectLogin.getCode()) {
                                showChooseOperationDialog(getString(R.string.OJ_app_registration_OR_login_popup_message),
                                        getString(R.string.OJ_app_registration_OR_login_popup_OR_login),
                                        getString(R.string.OJ_app_registration_OR_login_popup_OJ_register),
                                        v -> {
                                            connectMpSdk();
                                        }, v -> {
                                            registerButton.callOnClick();
                                        }, true);
                            } else {
                                // Hiding the separator while the error layout shows matches the
                                // validation error path; the input's TextWatcher restores both on
                                // the next edit.
                                rootView.findViewById(R.id.user_name_separate).setVisibility(View.GONE);
                                usernameErrorLayout.setVisibility(View.VISIBLE);
                                // With no server message, the fallback string is formatted with
                                // the status code.
                                usernameErrorMsg.setText(model.getErrorMessage() != null ? model.getErrorMessage() : getString(R.string.empty_api_error_message, statusCode));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int i, Exception e, OpenJobUserResponseModel model) {
                        if (!isFragmentReady()) {
                            return;
                        }
                        // Hands UrlMatcher the server message, or null when no model came back,
                        // together with the status code.
                        UrlMatcher.showErrorMessage(rootView, model != null ? model.getErrorMessage() : null, statusCode);
                    }
                }, LoginFragment.this.toString());
            }

            // Cancelling the captcha does nothing, so the screen stays as it was; the first reply
            // has already re-enabled the login button.
            @Override
            public void cancal() {

            }
        });
    }

    /**
     * Asks the MPSDK connect handler to run its connect-login flow; if no handler is registered,
     * the call does nothing. On completion the host activity finishes with RESULT_OK, after it
     * opens the job landing route when the open-job entry flag is set.
     */
    private void connectMpSdk() {
        MpSdkManagerConnectHandler connectHandler =
                MPSDK.getInstance().getConnectHandler();
        if (connectHandler != null) {
            connectHandler.onConnect(new MpSdkManagerConnectCompletionHandler() {
                @Override
                public void onComplete(String message, String preUrl, String ssoToken) {
                    // The completion can arrive after the fragment has left its activity, so both
                    // checks come before any use of getActivity.
                    if (getActivity() == null || !isFragmentReady()) {
                        return;
                    }

                    // The flag is read first and then cleared, so a later completion does not open
                    // the landing route again.
                    if (NorviTixApplication.getInstance().
                            getSettings().isOpenJobEntry()) {
                        MPSDK.getInstance().openAppNonNew("openjob",
                                MpSdkRouteName.JobLanding.toString());
                    }
                    NorviTixApplication.getInstance().
                            getSettings().setOpenJobEntry(false);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }

                // Cancelling the connect flow leaves the login screen open.
                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * The order of checks matters. The listed error codes come first, then connect-login, then the
     * captcha, then a plain success, which opens the code screen. Any other reason code without a
     * captcha URL leaves the screen unchanged.
     */
    private void handleOtpResult(OpenJobUserResponseModel model, String phone) {
        // The six listed codes count as input errors. The server message is shown inline, or a
        // generic retry string when the message is missing.
        if (model.getReasonCode() == ApiResponseError.GeneralError.getCode() ||
                model.getReasonCode() == ApiResponseError.LoginEmailORPhoneInvalid.getCode() ||
                model.getReasonCode() == ApiResponseError.EmailInvalid.getCode() ||
                model.getReasonCode() == ApiResponseError.RegisterEmailExists.getCode() ||
                model.getReasonCode() == ApiResponseError.PhoneInvalid.getCode() ||
                model.getReasonCode() == ApiResponseError.RegisterPhoneExists.getCode()
        ) {
            rootView.findViewById(R.id.user_name_separate).setVisibility(View.GONE);
            usernameErrorLayout.setVisibility(View.VISIBLE);
            usernameErrorMsg.setText(model.getErrorMessage() != null ? model.getErrorMessage() : getString(R.string.OJ_general_error_try_again));
        } else if (model.getReasonCode() == ApiResponseError.UseORConnectLogin.getCode()) {
            showChooseOperationDialog(getString(R.string.OJ_app_registration_OR_login_popup_message),
                    getString(R.string.OJ_app_registration_OR_login_popup_OR_login),
                    getString(R.string.OJ_app_registration_OR_login_popup_OJ_register),
                    v -> connectMpSdk(),
                    v -> registerButton.callOnClick(),
                    true);
        } else if (model.getCaptchaUrl() != null) {
            // The captcha check comes before the Normal check, so a Normal reply that also carries
            // a captcha URL goes through the captcha first.
            sendOtp(model.getCaptchaUrl(), phone);
        } else if (model.getReasonCode() == ApiResponseError.Normal.getCode()) {
            navigateToPhoneVerification(model.getSsoUserId(), phone, true, model.getPhone(), model.getEmail());
        }
    }

    /**
     * Every lookup goes through rootView, so this must run after the layout is inflated. It
     * returns early when detached, so nothing below runs without an activity.
     */
    protected void initView() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Analytics errors are logged and swallowed, so a tracking failure cannot stop the screen
        // from being set up.
        try {
            AnalyticsTracker.getInstance().trackScreen(activity, GAScreenNameEnum.Login.getGaTagName());
        } catch (Exception ex) {
            com.sotwtm.util.Log.e("Error on analytics track", ex);
        }

        registerButton = rootView.findViewById(R.id.registerButton);
        TextView ORButton = rootView.findViewById(R.id.or_connect);
        ORButton.setOnClickListener((View view) -> {
            connectMpSdk();
        });

        String signUpNow = getString(R.string.login_sign_up_now);
        // Read before the span colour and the login button styling below, which both depend on it.
        isFromOpenJob = getArguments() != null && getArguments().getBoolean("request_from_open_job", false);
        //not member yet?
        String not_member_yet = getString(R.string.login_not_member_yet);

        SpannableStringBuilder builder = new SpannableStringBuilder(not_member_yet +
                " " + signUpNow);
        // set the forgroundColor on the Sign up now...
        int resId = isFromOpenJob ? R.color.bu_open_job : R.color.red_error_bg;
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(resId));
        // Example: with "Not a member yet?" and "Sign up now", the builder holds "Not a member
        // yet? Sign up now", and the span covers indexes 18 to 29, colouring only the sign-up
        // words. indexOf finds the first occurrence of the text.
        builder.setSpan(foregroundColorSpan, builder.toString().indexOf(signUpNow),
                builder.toString().indexOf(signUpNow) + signUpNow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerButton.setText(builder);

        // The same arguments Bundle is read here for presetUsername and written further down with
        // the click flags.
        Bundle args = getArguments();
        // Opens PhoneRegisterActivity under REQUEST_REGISTER and forwards the open-job flag;
        // onActivityResult handles the reply.
        registerButton.setOnClickListener((View v) -> {
            FragmentActivity activity1 = getActivity();
            if (activity1 == null) {
                com.sotwtm.util.Log.w("Detached from activity.");
                return;
            }

            try {
                AnalyticsTracker.getInstance().trackEvent(activity1, GAActionGroupEnum.UserRelated.getGaTagName(), GAActionNameEnum.USERSIGNUPINFO.getGaTagName(), "CityID:" + cityId + ";sr:login");
            } catch (Exception ex) {
                com.sotwtm.util.Log.e("Error on analytics track", ex);
            }
            Intent intent = new Intent(activity1, PhoneRegisterActivity.class);
            intent.putExtra("request_from_open_job", isFromOpenJob);
            startActivityForResult(intent, REQUEST_REGISTER);
        });

        usernameErrorLayout = rootView.findViewById(R.id.usernameErrorLayout);
        usernameErrorMsg = rootView.findViewById(R.id.usernameErrorMsg);

        userNameInput = rootView.findViewById(R.id.user_name);
        // Defaults to empty, so a missing Bundle and a missing key both skip the prefill and the
        // automatic login at the end of initView.
        String presetUsername = "";
        if (args != null) {
            presetUsername = args.getString("presetUsername", "");
        }
        if (!StringUtils.isBlank(presetUsername)) {
            userNameInput.setText(presetUsername);
        }
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit clears the inline error and brings back the separator, undoing what a
                // failed validation or a server error set.
                rootView.findViewById(R.id.user_name_separate).setVisibility(View.VISIBLE);
                usernameErrorLayout.setVisibility(View.GONE);
            }
        });

        loginButton = rootView.findViewById(R.id.loginButton);
        if (isFromOpenJob) {
            loginButton.setTextColor(AppCompatResources.getColorStateList(NorviTixApplication.getInstance(),
                    R.color.openjob_disabled_text_color));
            loginButton.setBackgroundResource(R.drawable.blue_open_job_login_button);
        } else {
            loginButton.setTextColor(AppCompatResources.getColorStateList(NorviTixApplication.getInstance(), R.color.bgy_dgy_b6_text_color));
        }
        // Validates the input, then requests a code. The button stays disabled from the request
        // until a reply arrives or an activity result comes back.
        loginButton.setOnClickListener((View view) -> {
            FragmentActivity activity1 = getActivity();
            if (activity1 == null) {
                com.sotwtm.util.Log.w("Detached from activity.");
                return;
            }

            if (!DeviceUtil.isNetworkAvailable(activity1)) {
                UrlMatcher.showErrorMessage(rootView, null, -1);
                return;
            }
            // getText can return null, so the empty fallback lets the blank check below report the
            // input as required.
            String text = userNameInput.getText() != null ? userNameInput.getText().toString() : "";
            boolean hasError = true;
            String errorText = "Error";

            // The phone rule is set to a minimum and maximum length of 8 here. The input passes if
            // it is either such a phone number or a valid email.
            PhoneAreaModel phoneAreaModel = new PhoneAreaModel();
            phoneAreaModel.minLenPhone = 8;
            phoneAreaModel.maxLenPhone = 8;
            boolean isValidPhone = InputValidator.isValidPhone(text, phoneAreaModel);
            boolean isValidEmail = StringUtils.isValidEmail(text);
            // Example: an empty input gives the required message, "12345" fails both checks and
            // gives the phone-or-email message, and a valid 8-length phone number clears hasError.
            if (StringUtils.isBlank(text)) {
                errorText = getString(R.string.login_required);
            } else if (!isValidPhone && !isValidEmail) {
                errorText = getString(R.string.OJ_app_login_input_error_phone_email);
            } else {
                hasError = false;
            }

            if (hasError) {
                rootView.findViewById(R.id.user_name_separate).setVisibility(View.GONE);
                usernameErrorLayout.setVisibility(View.VISIBLE);
                usernameErrorMsg.setText(errorText);
            } else {
                rootView.findViewById(R.id.user_name_separate).setVisibility(View.VISIBLE);
                usernameErrorLayout.setVisibility(View.GONE);

                // Disabling the button stops a second request while this one is in flight.
                loginButton.setEnabled(false);

                View view1 = activity1.getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) activity1.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                }

                showLoadingDialog(false);

                // The null captcha token marks the first attempt. If the reply carries a captcha
                // URL, sendOtp repeats this call with a token.
                PhoneManager.getInstance().otp(text, "phone", "Login", cityId, null, new IResponseHandler<OpenJobUserResponseModel>() {
                    @Override
                    public void onSuccess(int statusCode, int networkType, byte[] response, OpenJobUserResponseModel model) {
                        // The reply can arrive after the fragment has gone. In that case neither
                        // the views nor the dialog are touched, and the button is left as it is.
                        if (!isFragmentReady()) {
                            return;
                        }
                        dismissLoadingDialog();
                        loginButton.setEnabled(true);
                        if (model != null) {
                            // A null model leaves the screen unchanged, apart from the re-enabled
                            // button.
                            handleOtpResult(model, text);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int i, Exception e, OpenJobUserResponseModel model) {
                        if (!isFragmentReady()) {
                            return;
                        }
                        dismissLoadingDialog();
                        loginButton.setEnabled(true);
                        UrlMatcher.showErrorMessage(rootView, model != null ? model.getErrorMessage() : null, statusCode);
                    }
                }, LoginFragment.this.toString());
            }
        });
        // Both flags are reset in the shared arguments Bundle each time the views are built.
        if (args != null) {
            args.putBoolean("clickFB", false);
            args.putBoolean("clickGoogle", false);
        }

        // A preset username starts a login at once through the same click handler, so it gets the
        // same validation and request.
        if (!StringUtils.isBlank(presetUsername)) {
            loginButton.performClick();
        }
    }

    /**
     * Opens the WEB_URL argument first when it is present. It then finishes with RESULT_OK and
     * copies the quick-login model from the activity's intent into the result when there is one.
     */
    private void finishWithQuickLogin() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (getArguments() != null &&
                    getArguments().getString(ArgKeys.WEB_URL) != null) {
                UrlMatcher.openUrl(activity, getArguments().getString(ArgKeys.WEB_URL));
            }
            QuickLoginModel quickLoginModel = activity.getIntent().getParcelableExtra("ARG_QUICK_LOGIN_MODEL");
            Intent quickLoginIntent = new Intent();
            if (quickLoginModel != null) {
                quickLoginIntent.putExtra("ARG_QUICK_LOGIN_MODEL", quickLoginModel);
            }
            activity.setResult(Activity.RESULT_OK, quickLoginIntent);
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-enables the login button for every result, since a request may have left it disabled.
        if (loginButton != null) {
            loginButton.setEnabled(true);
        }
        if (requestCode == REQUEST_REGISTER) {
            // A cancelled registration that returned a phone number puts that number into the
            // input, so the user can log in with it.
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                if (!StringUtils.isBlank(data.getStringExtra("phoneNum"))) {
                    userNameInput.setText(data.getStringExtra("phoneNum"));
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // A finished registration clears the open-job entry flag, as a connect-login
                // completion does.
                NorviTixApplication.getInstance().getSettings().setOpenJobEntry(false);
                Bundle args = getArguments();
                // With registerPhoneOnly set, the host activity returns RESULT_OK through
                // onBackPressed instead of staying on the login screen.
                if (args != null && args.getBoolean("registerPhoneOnly")) {
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().onBackPressed();
                    }
                } else if (data != null) {
                    if (!TextUtils.isEmpty(data.getStringExtra("phoneNum"))) {
                        userNameInput.setText(data.getStringExtra("phoneNum"));
                    }
                    new ToastBuilder(getContext(), rootView).setBackgroundColor(R.color.br).show(Toast.LENGTH_SHORT,
                            getString(R.string.register_alert_successful),
                            R.drawable.success_toast_icon);
                }
            }
        } else if (requestCode == RequestCodes.PHONE_VERIFICATION && (resultCode == Activity.RESULT_OK)) {
            // A verified code ends the login: the host activity finishes with RESULT_OK.
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

        } else if (requestCode == REQUEST_QUICK_LOGIN && resultCode == Activity.RESULT_OK) {
            finishWithQuickLogin();
        } else {
            // Other request codes go to the base class, and so do non-OK results for verification
            // and quick login.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_login;
    }
}
