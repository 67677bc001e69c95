/*
 * Runs the phone-and-email sign-up step: the phone field may be prefilled and locked from a
 * quick-login model, and valid input sends a register request with the two notification switch
 * values. The server's reason code then picks one path: a toast, a field error, a dialog offering
 * to connect an existing account through MPSDK or to retry while skipping that check, or an OTP
 * request. A successful OTP response with a captcha URL shows the captcha, then repeats the OTP
 * call with the captcha id and opens phone verification. Results coming back from that activity,
 * or from other activities, are passed to the host activity, which is then finished.
 */
package com.norvitix.snap.ui.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.norvitix.mpsdk.callback.MpSdkManagerConnectCompletionHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerConnectHandler;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.enums.ApiResponseError;
import com.norvitix.snap.network.manager.PhoneManager;
import com.norvitix.snap.network.models.OpenJobUserResponseModel;
import com.norvitix.snap.network.store.ProfileStore;
import com.norvitix.snap.ui.activity.jobs.rn.MpSdkRouteName;
import com.norvitix.snap.ui.activity.phoneVerification.VerificationPhoneConfirmActivity;
import com.norvitix.snap.ui.enums.GAScreenNameEnum;
import com.sotwtm.util.Log;

import org.json.JSONObject;

import unnamed.UrlMatcher;
import unnamed.ToastBuilder;
import unnamed.AnalyticsTracker;
import unnamed.CaptchaHelper;
import unnamed.StringUtils;
import unnamed.StringCipherState;
import unnamed.QuickLoginModel;
import unnamed.RequestCodes;
import com.norvitix.mpsdk.MPSDK;

/**
 * Relies on inherited state set up by InputPhoneFragment: phoneEdit, emailEdit, nextButton, the
 * switches, selectedArea, regionId and rootView.
 */
public class PhoneRegisterFragment extends InputPhoneFragment {

    /**
     * XOR seed that decodeString mixes into every character.
     */
    private static long stringSeed = -4901289938978070546L;

    /**
     * Makes onResume skip screen tracking on the first resume and track every later one.
     */
    private boolean isFirstTime = true;

    /**
     * The caller's extras become the arguments, and setupViews may later add a phoneCode entry to
     * that same bundle.
     */
    public static PhoneRegisterFragment newInstance(Bundle extras) {
        PhoneRegisterFragment fragment = new PhoneRegisterFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstTime) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(), GAScreenNameEnum.SIGNUPMOBILE.getGaTagName());
        }

        isFirstTime = false;
    }

    @Override
    public void setupViews() {
        // The parent looks the views up first; the quick login values below fill them.
        super.setupViews();
        if (getActivity() != null) {
            // The quick-login model is read from the host activity's intent, not from this
            // fragment's arguments.
            QuickLoginModel quickLoginModel = getActivity().getIntent().getParcelableExtra("ARG_QUICK_LOGIN_MODEL");

            boolean hasPreloadPhoneNumber = quickLoginModel != null;
            if (hasPreloadPhoneNumber) {
                if(getArguments() != null) {
                    // Stores the model's phone code in the arguments only when arguments exist, so
                    // a fragment created without extras skips this step.
                    getArguments().putInt("phoneCode", quickLoginModel.getPhoneCode());
                }

                phoneEdit.setText(quickLoginModel.getPhone());
                // The code layout, spinner and phone field are disabled so the preloaded number
                // cannot be edited, and the tips around the code are shown.
                rootView.findViewById(R.id.phono_code_layout).setEnabled(false);
                phoneCodeSpinner.setEnabled(false);
                phoneEdit.setEnabled(false);
                tipBeforePhoneCode.setVisibility(View.VISIBLE);
                tipAfterPhoneCode.setVisibility(View.VISIBLE);

                boolean hasPreloadName = !StringUtils.isEmpty(quickLoginModel.getMemberName());
                if (hasPreloadName) {
                    emailEdit.setText(quickLoginModel.getMemberName());
                }
                // Focus moves to the email field whether or not a name was prefilled, since it is
                // the only field left to fill in.
                emailEdit.requestFocus();
            }
        }
    }

    /**
     * Does nothing when MPSDK has no connect handler. On completion it clears the
     * pending-registration flag, opens the job landing route and finishes the activity. On cancel
     * it shows a retry toast.
     */
    private void connectNorviTixAccount() {
        MpSdkManagerConnectHandler mpSdkManagerConnectHandler = MPSDK.getInstance().getConnectHandler();
        if (mpSdkManagerConnectHandler != null) {
            mpSdkManagerConnectHandler.onConnect(new MpSdkManagerConnectCompletionHandler() {
                @Override
                public void onComplete(String jobId, String companyId, String packageId ) {
                    // The callback can arrive after the fragment has left its activity, so both
                    // the activity and isFragmentReady are checked before the activity is
                    // finished.
                    if (getActivity() != null && isFragmentReady()) {
                        NorviTixApplication.getInstance().getSettings().setRegistrationPending(false);
                        MPSDK.getInstance().openAppNonNew("openjob",
                                MpSdkRouteName.JobLanding.toString());
                        getActivity().finish();
                    }
                }

                @Override
                public void onCancel() {
                    if(isFragmentReady()) {
                        new ToastBuilder(getActivity(), rootView).setTextColor(R.color.w)
                                .setBackgroundColor(R.color.red_error_bg).show(Toast.LENGTH_SHORT,
                                getString(R.string.OJ_general_error_try_again), R.drawable.common_toast_error);
                    }
                }
            });
        }
    }

    /**
     * Checks reason codes in a fixed order and returns at the first match. For example,
     * RegisterEmailExists goes to showEmailError with the server's message, and PhoneInvalid goes
     * to showPhoneError. Any code not listed falls through to requestOtp.
     */
    private void handleRegisterResponse(OpenJobUserResponseModel userResponseModel, String phone, String email) {
        if (userResponseModel.getReasonCode() == ApiResponseError.GeneralError.getCode()
                || userResponseModel.getReasonCode() == ApiResponseError.LoginEmailORPhoneInvalid.getCode()) {
            // Uses the server's message when present and otherwise the generic try-again text.
            ToastBuilder.showToast(rootView, userResponseModel.getErrorMessage() != null ? userResponseModel.getErrorMessage() : getString(R.string.OJ_general_error_try_again), Integer.valueOf(R.drawable.common_toast_error));
            return;
        }

        if (userResponseModel.getReasonCode() == ApiResponseError.InvalidCaptcha.getCode()) {
            ToastBuilder.showToast(rootView, userResponseModel.getErrorMessage() != null ? userResponseModel.getErrorMessage() : getString(R.string.OJ_general_error_try_again), Integer.valueOf(R.drawable.common_toast_error));
            return;
        }
        if (userResponseModel.getReasonCode() == ApiResponseError.EmailInvalid.getCode()
                || userResponseModel.getReasonCode() == ApiResponseError.RegisterEmailExists.getCode()) {
            showEmailError(userResponseModel.getErrorMessage());
            return;
        }
        if (userResponseModel.getReasonCode() == ApiResponseError.PhoneInvalid.getCode()
                || userResponseModel.getReasonCode() == ApiResponseError.RegisterPhoneExists.getCode()) {
            showPhoneError(userResponseModel.getErrorMessage());
            return;
        }
        if (userResponseModel.getReasonCode() == ApiResponseError.UseORConnectLogin.getCode()) {
            // The first button connects an existing account. The second repeats register with
            // ignoreORAccountCheck set to true, so the retry sends the flag that the first attempt
            // sent as false.
            showConfirmDialog(null, getString(R.string.OJ_app_registration_OR_login_popup_message),
                    getString(R.string.OJ_app_registration_OR_login_popup_OR_login),
                    getString(R.string.OJ_app_registration_OR_login_popup_OJ_register),
                    view -> connectNorviTixAccount(), view -> register(phone, email, true), true, null);
            return;
        }
        requestOtp(phone);
    }

    /**
     * Sends an OTP request with no captcha id. On success, the flow moves on only through
     * showCaptcha when the response carries a captcha URL; otherwise an error toast shows the
     * server message or the response code.
     */
    private void requestOtp(String phone) {
        IResponseHandler handler = new IResponseHandler() {
            @Override
            public void onFailure(int responseCode, int errorCode, Exception exception, Object response) {
                handleFailure(responseCode, errorCode, exception, (OpenJobUserResponseModel) response);
            }

            @Override
            public void onSuccess(int responseCode, int errorCode, byte[] responseString, Object response) {
                handleSuccess(responseCode, errorCode, responseString, (OpenJobUserResponseModel) response);
            }

            public void handleFailure(int responseCode, int errorCode, Exception exception, OpenJobUserResponseModel baseResponseModel) {
                if (isFragmentReady()) {
                    UrlMatcher.showErrorMessage(rootView, baseResponseModel != null ? baseResponseModel.getErrorMessage() : null, responseCode);
                }
            }

            public void handleSuccess(int responseCode, int errorCode, byte[] responseString, OpenJobUserResponseModel baseResponseModel) {
                if (isFragmentReady()) {
                    if (baseResponseModel != null && baseResponseModel.getCaptchaUrl() != null) {
                        showCaptcha(baseResponseModel.getCaptchaUrl(), phone);
                    } else {
                        new ToastBuilder(getActivity(), rootView).setTextColor(R.color.w).setBackgroundColor(R.color.red_error_bg).show(Toast.LENGTH_SHORT,
                                baseResponseModel != null && baseResponseModel.getErrorMessage() != null ? baseResponseModel.getErrorMessage() : getString(R.string.empty_api_error_message, responseCode),
                                R.drawable.common_toast_error);
                    }
                }
            }
        };
        // The final argument is this fragment's toString, so inside requestOtp it names the
        // fragment and not the handler.
        PhoneManager.getInstance().otp(phone, "phone", "Login", regionId, null, handler, toString());
    }

    /**
     * Disables the next button until the callback re-enables it. A phone or email that is null is
     * left out of the JSON. A failing put is logged and the request is still sent with the fields
     * added before it.
     */
    private void register(String phone, String email, Boolean ignoreORAccountCheck) {
        nextButton.setEnabled(false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("regionId", regionId);
            if (phone != null) {
                jsonObject.put("phone", phone);
            }
            if (email != null) {
                jsonObject.put("email", email);
            }
            jsonObject.put("bestJobNotification", tnc1Switch.isChecked());
            jsonObject.put("newJobNotification", tnc2Switch.isChecked());
            jsonObject.put("ignoreORAccountCheck", ignoreORAccountCheck);
        } catch (Exception e) {
            Log.e("Error", e);
        }

        // The body carries both notification switch states, read at the moment of the call.
        PhoneManager.getInstance().register(jsonObject.toString(), regionId, new IResponseHandler() {
            @Override
            public void onFailure(int responseCode, int errorCode, Exception exception, Object response) {
                handleFailure(responseCode, errorCode, exception, (OpenJobUserResponseModel) response);
            }

            @Override
            public void onSuccess(int responseCode, int errorCode, byte[] responseString, Object response) {
                handleSuccess(responseCode, errorCode, responseString, (OpenJobUserResponseModel) response);
            }

            public void handleFailure(int responseCode, int errorCode, Exception exception, OpenJobUserResponseModel baseResponseModel) {
                if (isFragmentReady()) {
                    // Both callbacks re-enable the button, so the user can try again after any
                    // outcome.
                    nextButton.setEnabled(true);
                    UrlMatcher.showErrorMessage(rootView, baseResponseModel != null ? baseResponseModel.getErrorMessage() : null, responseCode);
                }
            }

            public void handleSuccess(int responseCode, int errorCode, byte[] responseString, OpenJobUserResponseModel baseResponseModel) {
                if (isFragmentReady()) {
                    nextButton.setEnabled(true);
                    if (baseResponseModel != null) {
                        // Only a 200 response with a body reaches reason-code handling. A code of
                        // -1 shows the no-network toast, and any other code, for example 500,
                        // shows empty_api_error_message formatted with that number.
                        if (responseCode == 200) {
                            handleRegisterResponse(baseResponseModel, phone, email);
                        } else if (responseCode == -1) {
                            ToastBuilder.showToast(rootView, getString(R.string.OJ_general_network_error_msg), Integer.valueOf(R.drawable.no_network_toast_icon));
                        } else {
                            ToastBuilder.showToast(rootView, getString(R.string.empty_api_error_message, responseCode), Integer.valueOf(R.drawable.common_toast_error));
                        }
                    } else {
                        if (responseCode == -1) {
                            ToastBuilder.showToast(rootView, getString(R.string.OJ_general_network_error_msg), Integer.valueOf(R.drawable.no_network_toast_icon));
                        } else {
                            ToastBuilder.showToast(rootView, getString(R.string.empty_api_error_message, responseCode), Integer.valueOf(R.drawable.common_toast_error));
                        }
                    }
                }
            }
        }, this);
    }

    /**
     * Fixes the area code at 852, the cooldown at 30 seconds and the code at 200. phoneNum comes
     * from the OTP response and is added only when non-null.
     */
    private void openPhoneVerification(String ssoUserId, String phone, String phoneNum) {
        Intent intent = new Intent(getActivity(), VerificationPhoneConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("phoneAreaCodeId", 852);
        bundle.putString("ssoUserId", ssoUserId);
        bundle.putString("data", phone);
        bundle.putBoolean("isPhone", true);

        if (phoneNum != null) {
            bundle.putString("phoneNum", phoneNum);
        }
        bundle.putInt("regionId", regionId);
        bundle.putInt("coolDownTimeInSeconds", 30);
        bundle.putInt("code", 200);
        intent.putExtras(bundle);
        // The PHONE_VERIFICATION request code is what lets onActivityResult tell this result apart
        // from the others.
        startActivityForResult(intent, RequestCodes.PHONE_VERIFICATION);
    }

    /**
     * Cancelling the captcha does nothing, so the form stays as it was. A received captcha id
     * triggers a second OTP call carrying that id.
     */
    private void showCaptcha(String captchaUrl, String phone) {

        CaptchaHelper.requestCaptcha(getActivity(), getActivity(), captchaUrl, null, new CaptchaHelper.CaptchaCallback() {
            @Override
            public void cancal() {

            }

            @Override
            public void onReceived(String captchaId) {
                if (isFragmentReady()) {
                    IResponseHandler handler = new IResponseHandler() {
                        @Override
                        public void onFailure(int responseCode, int errorCode, Exception exception, Object response) {
                            handleFailure(responseCode, errorCode, exception, (OpenJobUserResponseModel) response);
                        }

                        @Override
                        public void onSuccess(int responseCode, int errorCode, byte[] responseString, Object response) {
                            handleSuccess(responseCode, errorCode, responseString, (OpenJobUserResponseModel) response);
                        }

                        public void handleFailure(int responseCode, int errorCode, Exception exception, OpenJobUserResponseModel baseResponseModel) {
                            if (isFragmentReady()) {
                                UrlMatcher.showErrorMessage(rootView, baseResponseModel != null ? baseResponseModel.getErrorMessage() : null, responseCode);
                            }
                        }

                        public void handleSuccess(int responseCode, int errorCode, byte[] responseString, OpenJobUserResponseModel baseResponseModel) {
                            if(isFragmentReady()) {
                                if (baseResponseModel != null) {
                                    // Passes the SSO user id and phone from the response, together
                                    // with the phone the user typed, into the verification screen.
                                    openPhoneVerification(baseResponseModel.getSsoUserId(), phone, baseResponseModel.getPhone());
                                } else {
                                    new ToastBuilder(getActivity(), rootView).setTextColor(R.color.w).setBackgroundColor(R.color.red_error_bg).show(Toast.LENGTH_SHORT,
                                            getString(R.string.empty_api_error_message, responseCode), R.drawable.common_toast_error);
                                }
                            }
                        }
                    };

                    // PhoneRegisterFragment.this is needed because a plain toString here would
                    // name the anonymous handler instead of the fragment.
                    PhoneManager.getInstance().otp(phone, "phone", "Login", regionId, captchaId, handler, PhoneRegisterFragment.this.toString());
                }
            }
        });
    }

    /**
     * Disables the next button first. register runs only when an area is selected and both fields
     * are non-empty, and always with the account check enabled.
     */
    @Override
    protected void onInputValid(String message) {
        nextButton.setEnabled(false);
        String phone = null;
        String email = null;
        if (phoneEdit.getText() != null) {
            phone = phoneEdit.getText().toString();
        }
        if (emailEdit.getText() != null) {
            email = emailEdit.getText().toString();
        }

        if (selectedArea != null) {
            if (!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(email)) {
                register(phone, email, false);
            }
        }
    }

    /**
     * Three cases are handled. An OK result for any request other than PHONE_VERIFICATION hands
     * data back and finishes. A PHONE_VERIFICATION result forwards only its result code and
     * finishes. Every other combination is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RequestCodes.PHONE_VERIFICATION && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                data = new Intent();
                // When no data came back, the result is built from the stored username and the
                // temporary password. The password is cleared right after, so a later call cannot
                // read it again.
                data.putExtra("userName", ProfileStore.getUsername());
                data.putExtra(decodeString(new char[]{}, 37356 - MotionEvent.axisFromString("")).intern(),
                        ProfileStore.getTemporaryRegisterUserPassword());
                ProfileStore.setTemporaryRegisterUserPassword(null);
            }

            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == RequestCodes.PHONE_VERIFICATION && getActivity() != null) {
            // Forwards the verification screen's result code, whatever it is, without any data.
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }

    // Decodes an obfuscated string constant using the shared cipher state.
    private static String decodeString(char[] encoded, int key) {
        String result;
        // key and index are static fields shared by every caller, so the lock keeps two decodes
        // from overwriting each other's position or key.
        synchronized (StringCipherState.lock) {
            StringCipherState.key = key;
            char[] decoded = new char[encoded.length];
            StringCipherState.index = 0;
            while (StringCipherState.index < encoded.length) {
                // Each character is XORed with its index times the key and with stringSeed. The
                // char cast keeps only the low 16 bits of the long result.
                decoded[StringCipherState.index] = (char) (int) (encoded[StringCipherState.index]
                        ^ StringCipherState.index * StringCipherState.key ^ stringSeed);
                StringCipherState.index++;
            }
            result = new String(decoded);
        }
        return result;
    }
}
