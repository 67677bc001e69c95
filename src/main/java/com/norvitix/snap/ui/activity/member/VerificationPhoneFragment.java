/*
 * Drives a one-time-code screen that verifies the user by SMS or email and leaves the step after
 * verification to a subclass through onPhoneVerified. initData reads the starting state from the
 * arguments and relies on the views that setupViews looked up. A code typed into the input
 * container goes to verifyPhone, which posts the work-flow id and the code. sendVerificationCode
 * asks for a new code, and its answer leads to a countdown, the too-many-tries dialog, a captcha
 * retry or a toast. Each channel has its own resend button and timer, and isPhone decides which of
 * them the views and the answers use.
 */
package com.norvitix.snap.ui.activity.member;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.norvitix.snap.R;
import com.norvitix.snap.network.ApiManagerKt;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.PhoneManager;
import com.norvitix.snap.network.models.RegisterVerificationPhoneModel;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment;
import com.norvitix.snap.ui.activity.base.SingleButtonConfirmDialogFragment;
import com.norvitix.snap.ui.activity.phoneVerification.VerificationPhoneConfirmFragment;
import com.sotwtm.util.Log;

import org.json.JSONObject;

import unnamed.ToastBuilder;
import unnamed.CodeInputHelper;
import unnamed.CaptchaHelper;
import unnamed.StringUtils;
import unnamed.ResendCodeTimer;
import com.norvitix.snap.databinding.VerifyFreeTextContainerBinding;

/**
 *
 * SMS verification interface
 *
 */
public abstract class VerificationPhoneFragment extends NorviTixSuperFragment implements View.OnKeyListener {

    /**
     * Bound to the input container in setupViews and cleared after each failed verification, so
     * the user can type the code again.
     */
    private final CodeInputHelper codeInput = new CodeInputHelper();

    protected String type;
    protected String confirmCode;
    protected String phoneNum;
    protected String email;
    protected int phoneAreaCodeId;
    protected int phoneCode;
    /**
     * Comes from the arguments, and verifyPhone overwrites it with verificationModel's
     * userWorkFlowId once a send answer has been stored.
     */
    protected int workFlowId;
    protected int regionId;
    /**
     * Selects the channel that the views and the countdowns use; verifyByOtherButton flips it, and
     * initData reads it from the arguments.
     */
    public boolean isPhone = true;

    protected Button verifyByOtherButton;
    protected TextView subTitle;
    public Button resendPhoneCodeButton;
    public Button resendEmailCodeButton;
    /**
     * At most one timer per channel is held; the field is null when no countdown runs, and the old
     * timer is cancelled before a replacement is stored.
     */
    private ResendCodeTimer phoneCountdown;
    private ResendCodeTimer emailCountdown;
    /**
     * Overwritten from the arguments in initData whenever arguments exist.
     */
    public int coolDownTimeInSeconds = 60;// default 60s
    /**
     * Holds the last non-null answer from sendVerificationCode; once it is set, verifyPhone sends
     * its userWorkFlowId instead of the workFlowId field.
     */
    private RegisterVerificationPhoneModel verificationModel;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_verification_phone;
    }

    /**
     * Runs after the channel has been flipped: if the resend button of the newly chosen channel is
     * enabled, meaning no countdown runs, a code is requested at once; otherwise the views are
     * redrawn. An email side with no email only redraws the views.
     */
    private void refreshResendState() {
        if (isPhone) {
            if (resendPhoneCodeButton.isEnabled()) {
                sendVerificationCode(null);
            } else {
                updateViews();
            }
        } else {
            if (email != null) {
                if (resendEmailCodeButton.isEnabled()) {
                    sendVerificationCode(null);
                } else {
                    updateViews();
                }
            } else {
                updateViews();
            }
        }
    }

    /**
     * Sets the title, the subtitle and which resend button is visible for the current channel. The
     * "or" divider and the switch button appear only when the other channel has a contact. With
     * isPhone false and email null, only those two views are hidden and the title and subtitle are
     * left as they were.
     */
    public void updateViews() {
        if (isPhone) {
            if (getActivity() != null) {
                getActivity().setTitle(R.string.OJ_app_login_OTP_title);
            }
            // Formats the number through VerificationPhoneConfirmFragment into a fresh
            // StringBuilder before placing it in the message.
            String number = VerificationPhoneConfirmFragment.formatPhoneNumber(new StringBuilder(), phoneNum);
            String confirmationMessage = getString(R.string.OJ_app_login_OTP_message, number);
            // getString has already filled in the number; the extra String.format pass leaves the
            // text as it is unless it still holds format specifiers.
            subTitle.setText(String.format(confirmationMessage, number));
            resendPhoneCodeButton.setVisibility(View.VISIBLE);
            resendEmailCodeButton.setVisibility(View.GONE);

            if (email != null) {
                verifyByOtherButton.setText(R.string.OJ_app_login_OTP_send_email);
                rootView.findViewById(R.id.or_divider).setVisibility(View.VISIBLE);
                verifyByOtherButton.setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.or_divider).setVisibility(View.GONE);
                verifyByOtherButton.setVisibility(View.GONE);
            }
        } else {
            if (email != null) {
                if (getActivity() != null) {
                    getActivity().setTitle(R.string.OJ_app_login_OTP_email_title);
                }
                String confirmationMessage = getString(R.string.OJ_app_login_OTP_email_message, email);
                subTitle.setText(confirmationMessage);
                resendPhoneCodeButton.setVisibility(View.GONE);
                resendEmailCodeButton.setVisibility(View.VISIBLE);

                if (phoneNum != null) {
                    verifyByOtherButton.setText(R.string.OJ_app_login_OTP_send_sms);
                    rootView.findViewById(R.id.or_divider).setVisibility(View.VISIBLE);
                    verifyByOtherButton.setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.or_divider).setVisibility(View.GONE);
                    verifyByOtherButton.setVisibility(View.GONE);
                }
            } else {
                rootView.findViewById(R.id.or_divider).setVisibility(View.GONE);
                verifyByOtherButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called only when the verify request succeeds while the fragment is still ready; subclasses
     * decide what follows.
     */
    protected abstract void onPhoneVerified();

    @Override
    public void setupViews() {
        // These lookups must run before initData, because updateViews and the countdown methods
        // use these fields.
        resendPhoneCodeButton = (Button) rootView.findViewById(R.id.resend_phone_verify_code);
        resendEmailCodeButton = (Button) rootView.findViewById(R.id.resend_email_verify_code);
        verifyByOtherButton = (Button) rootView.findViewById(R.id.verify_by_other);
        subTitle = (TextView) rootView.findViewById(R.id.sub_title);
        // A code typed into the input container is submitted for verification when it is not
        // empty.
        codeInput.bind(VerifyFreeTextContainerBinding.bind(rootView.findViewById(R.id.verify_free_text_container)), text -> {
            if (!StringUtils.isEmpty(text))
                verifyPhone(text);
        });

        setClickListeners();
    }


    @Override
    public void initData() {
        // With no arguments, every field keeps its default (isPhone true, a cooldown of 60), no
        // countdown starts, and only type is set below.
        if(getArguments() != null){
            // getInt returns 0 for a missing key, so a missing cooldown becomes 0 and the
            // start*Countdown methods then enable the button at once.
            coolDownTimeInSeconds = getArguments().getInt("coolDownTimeInSeconds");
            String captchaRequestId = getArguments().getString("captchaRequestId");
            phoneAreaCodeId = getArguments().getInt("phoneAreaCodeId");
            phoneNum = getArguments().getString("phoneNum");
            email = getArguments().getString("email");
            isPhone = getArguments().getBoolean("isPhone");
            phoneCode = getArguments().getInt("phoneCode");
            regionId = getArguments().getInt("regionId");
            type = getArguments().getString("type");
            workFlowId = getArguments().getInt("workFlowId");

            updateViews();

            // A code of 200 or 493 starts the selected channel's countdown with
            // coolDownTimeInSeconds, 494 shows the too-many-tries dialog, and -100 requests a code
            // here with the passed captchaRequestId. Any other value starts nothing.
            if(getArguments().getInt("code") == 200){
                if (isPhone) {
                    startPhoneCountdown(coolDownTimeInSeconds);
                } else {
                    startEmailCountdown(coolDownTimeInSeconds);
                }
            }else if (getArguments().getInt("code") == 494) {
                showTooManyTriesDialog();
            }else if(getArguments().getInt("code") == 493){
                if (isPhone) {
                    startPhoneCountdown(coolDownTimeInSeconds);
                } else {
                    startEmailCountdown(coolDownTimeInSeconds);
                }
            } else if (getArguments().getInt("code") == -100) {
                sendVerificationCode(captchaRequestId);
                // Only the phone button's label changes here, whichever channel is selected.
                resendPhoneCodeButton.setText(R.string.registration_exp_send_sms_again);
            }


            // When the open-job flag is set, the continue button takes another text colour and
            // another background.
            if (getArguments() != null && getArguments().getBoolean("request_from_open_job", false)) {
                ((Button)rootView.findViewById(R.id.continueButton)).setTextColor(AppCompatResources.getColorStateList(getContext(), R.color.openjob_disabled_text_color));
                rootView.findViewById(R.id.continueButton).setBackgroundResource(R.drawable.blue_open_job_login_button);
            }
        }
        // Falls back to "Login" when the argument is missing or no arguments exist; the value goes
        // to sendPhoneVerificationCode as the request type.
        if (type == null) {
            type = "Login";
        }
    }

    private void setClickListeners() {
        // Both resend buttons send without a captcha id; a captcha id is passed only when the
        // server asks for a captcha or when initData gets code -100.
        resendPhoneCodeButton.setOnClickListener(v -> {
            sendVerificationCode(null);
        });
        resendEmailCodeButton.setOnClickListener(v -> {
            sendVerificationCode(null);
        });
        verifyByOtherButton.setOnClickListener(v -> {
            // The flag flips before refreshResendState so that the refresh and the views read the
            // newly chosen channel.
            isPhone = !isPhone;
            refreshResendState();
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && v instanceof EditText) {
            EditText et = (EditText) v;
            if (et.getText().length() == 0) {
                et.setText("");
            }
        }
        return false;
    }

    /**
     * Starts the phone resend cooldown. For 60 seconds the timer gets 60 * 1000 = 60000 ms with
     * 1000 ms steps; the cast to long makes the multiplication run in long.
     */
    public void startPhoneCountdown(int countdownSeconds) {

        // A zero or negative length enables the button with the no-countdown label and returns,
        // leaving any running timer and the text colour as they are.
        if (countdownSeconds <= 0) {
            resendPhoneCodeButton.setEnabled(true);
            resendPhoneCodeButton.setText(R.string.OJ_app_login_OTP_sms_resend_no_countdown);
            return;
        }
        if (phoneCountdown != null) {
            phoneCountdown.cancel();
        }
        phoneCountdown = new ResendCodeTimer(getActivity(),(long) countdownSeconds * 1000, 1000L, resendPhoneCodeButton);
        phoneCountdown.setCountdownText(getString(R.string.OJ_app_login_OTP_sms_resend));
        phoneCountdown.setFinishedText(getString(R.string.OJ_app_login_OTP_sms_resend_no_countdown));
        // When the timer finishes, resetPhoneCountdown re-enables the button and restores its
        // normal colour.
        phoneCountdown.setOnFinishListener(() -> resetPhoneCountdown());
        phoneCountdown.start();
        // The button stays disabled and greyed until resetPhoneCountdown runs.
        resendPhoneCodeButton.setEnabled(false);
        resendPhoneCodeButton.setTextColor(getResources().getColor(R.color.dgy_b6));
    }

    private void resetPhoneCountdown() {
        // Timer callbacks can arrive after the fragment is gone; nothing is touched unless
        // isFragmentReady() is true.
        if (!isFragmentReady()) return;

        try {
            if (phoneCountdown != null) {
                phoneCountdown.cancel();
            }

            // Setting the field to null marks that no phone timer runs, so the next start builds a
            // fresh one.
            phoneCountdown = null;
            resendPhoneCodeButton.setEnabled(true);
            resendPhoneCodeButton.setText(R.string.OJ_app_login_OTP_sms_resend_no_countdown);
            resendPhoneCodeButton.setTextColor(getResources().getColor(R.color.dgy));
        } catch (Exception e) {
        }
    }

    /**
     * Stops both resend countdowns and makes both buttons ready again, e.g. before a new code is
     * asked for with a solved captcha, whose answer starts its channel's countdown afresh.
     */
    protected void resetCountdown() {
        resetPhoneCountdown();
        resetEmailCountdown();
    }

    /**
     * Does for the email button and timer what startPhoneCountdown does for the phone ones, with
     * the email labels.
     */
    public void startEmailCountdown(int countdownSeconds) {

        if (countdownSeconds <= 0) {
            resendEmailCodeButton.setEnabled(true);
            resendEmailCodeButton.setText(R.string.OJ_app_login_OTP_email_resend_no_countdown);
            return;
        }
        if (emailCountdown != null) {
            emailCountdown.cancel();
        }
        emailCountdown = new ResendCodeTimer(getActivity(),(long) countdownSeconds * 1000, 1000L, resendEmailCodeButton);
        emailCountdown.setCountdownText(getString(R.string.OJ_app_login_OTP_email_resend));
        emailCountdown.setFinishedText(getString(R.string.OJ_app_login_OTP_email_resend_no_countdown));
        emailCountdown.setOnFinishListener(() -> resetEmailCountdown());
        emailCountdown.start();
        resendEmailCodeButton.setEnabled(false);
        resendEmailCodeButton.setTextColor(getResources().getColor(R.color.dgy_b6));
    }

    private void resetEmailCountdown() {
        // Same readiness guard as resetPhoneCountdown, since this also runs from a timer callback.
        if (!isFragmentReady()) return;

        try {
            if (emailCountdown != null) {
                emailCountdown.cancel();
            }

            emailCountdown = null;
            resendEmailCodeButton.setEnabled(true);
            resendEmailCodeButton.setText(R.string.OJ_app_login_OTP_email_resend_no_countdown);
            resendEmailCodeButton.setTextColor(getResources().getColor(R.color.dgy));
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Both timers are cancelled and dropped before the base class tears down, so neither is
        // kept running past the fragment.
        if (phoneCountdown != null) {
            phoneCountdown.cancel();
        }
        phoneCountdown = null;
        if (emailCountdown != null) {
            emailCountdown.cancel();
        }
        emailCountdown = null;
        super.onDestroy();
    }

    private void showTooManyTriesDialog() {
        // The phone resend button is re-enabled with the "send again" label even when email is the
        // selected channel.
        resendPhoneCodeButton.setEnabled(true);
        resendPhoneCodeButton.setText(R.string.registration_exp_send_sms_again);
        SingleButtonConfirmDialogFragment dialog = new SingleButtonConfirmDialogFragment();
        Bundle bundle = new Bundle();

        // The server's message is shown when it is not empty; otherwise the fixed
        // too-many-tries text is used.
        if(!StringUtils.isEmpty(getArguments().getString("message"))){
            bundle.putString("message",getArguments().getString("message"));
        }else{
            bundle.putString("message",getString(R.string.verification_more_3_times));
        }
        dialog.setArguments(bundle);
        // commitAllowingStateLoss lets the dialog be added even after the activity saved its
        // state; an add made then can be lost if that state is restored.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(dialog, SingleButtonConfirmDialogFragment.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * Stores the code, posts it together with the work-flow id through PhoneManager, and shows a
     * loading dialog that both callbacks dismiss once the fragment is ready.
     */
    protected void verifyPhone(final String confirmCode) {
        this.confirmCode = confirmCode;
        JSONObject object = new JSONObject();
        try {
            if (verificationModel != null) {
                // The id is sent as a string; for example, a userWorkFlowId of 42 becomes "42" and
                // is also copied into workFlowId for later requests.
                object.put("workFlowId", "" + verificationModel.userWorkFlowId);
                workFlowId = verificationModel.userWorkFlowId;
            } else {
                object.put("workFlowId", "" + workFlowId);
            }
            object.put("confirmCode", this.confirmCode);
        } catch (Exception e) {
            // A JSON error is only logged; the request still goes out with whatever fields were
            // put before the error.
            Log.e("Error", e);
        }
        showLoadingDialog(false);
        PhoneManager.getInstance().verifyPhone(object.toString(), regionId, new IResponseHandler<String>() {
            @Override
            public void onFailure(int statusCode, int norviTixStatusCode, Exception error, String arg) {
                handleVerifyFailure(statusCode,norviTixStatusCode,error,arg);
            }

            @Override
            public void onSuccess(int statusCode, int norviTixStatusCode, byte[] response, String arg) {
                handleVerifyResponse(statusCode,norviTixStatusCode,response,arg);
            }

            // Any call to onSuccess counts as verified; the status code is not checked here.
            public void handleVerifyResponse(int statusCode, int norviTixStatusCode, byte[] response, String arg) {
                if (!isFragmentReady()) return;

                // The loading dialog is dismissed on every outcome that passes the guard, matching
                // showLoadingDialog call made before the request.
                dismissLoadingDialog();
                onPhoneVerified();
            }

            public void handleVerifyFailure(int statusCode, int norviTixStatusCode, Exception error, String arg) {
                if (!isFragmentReady()) return;

                dismissLoadingDialog();
                String toast_message;
                int toast_drawable;
                // 487 shows the verification-failed text, -1 shows the network-error text with its
                // own icon, and any other code is formatted into the generic message, for example
                // 500 into empty_api_error_message.
                if (statusCode == 487) {
                    toast_message = getString(R.string.login_verification_fail_toast_message);
                    toast_drawable = R.drawable.common_toast_error;
                } else if (statusCode == -1) {
                    toast_message = getString(R.string.OJ_general_network_error_msg);
                    toast_drawable = R.drawable.no_network_toast_icon;
                } else {
                    toast_message = getString(R.string.empty_api_error_message, statusCode);
                    toast_drawable = R.drawable.common_toast_error;
                }
                ToastBuilder.showToast(rootView,toast_message,toast_drawable);
                codeInput.clear();
            }
        }, this);
    }

    /**
     * Requests a new code. captchaRequestId is null for a plain resend, or the captcha result when
     * retrying after a 499.
     */
    protected void sendVerificationCode(String captchaRequestId) {
        JSONObject object = new JSONObject();
        try {
            // The body always carries the area-code id as a string and the phone number, whichever
            // channel is selected; isPhone only decides which countdown the answer starts.
            object.put("countryId", "" + phoneAreaCodeId);
            object.put("phone", this.phoneNum);
            // The "overridePhone" action is added whenever an OverridePhone argument is present,
            // whatever its value.
            if (getArguments() != null && getArguments().getString("OverridePhone") != null) {
                object.put("action", "overridePhone");
            }
        } catch (Exception e) {
            Log.e("Error", e);
        }
        showLoadingDialog(false);
        PhoneManager.getInstance().sendPhoneVerificationCode(object.toString(), type, regionId, null, captchaRequestId, new IResponseHandler<RegisterVerificationPhoneModel>() {
            @Override
            public void onFailure(int statusCode, int norviTixStatusCode, Exception error, RegisterVerificationPhoneModel arg) {
                handleSendFailure(statusCode,norviTixStatusCode,error,arg);
            }

            @Override
            public void onSuccess(int statusCode, int norviTixStatusCode, byte[] response, RegisterVerificationPhoneModel arg) {
                handleSendResponse(statusCode,norviTixStatusCode,response,arg);
            }

            // Handles the answers that reached onSuccess; their status code still decides the
            // outcome below.
            public void handleSendResponse(int statusCode, int norviTixStatusCode, byte[] response, RegisterVerificationPhoneModel arg) {
                if (!isFragmentReady()) return;

                dismissLoadingDialog();
                if (arg != null) {
                    // A stored answer makes later verifyPhone calls use its userWorkFlowId.
                    verificationModel = arg;
                    // A 499 under a NorviTixSuperActivity goes to handle499Error. A received
                    // captcha result sends the request again with it as captchaRequestId, so the
                    // new answer passes through this same handling, and cancelling does nothing.
                    // Under any other activity, 499 reaches the generic toast.
                    if (statusCode == 499 && getActivity() instanceof NorviTixSuperActivity) {
                        ApiManagerKt.handle499Error((NorviTixSuperActivity)getActivity(),
                                arg, new CaptchaHelper.CaptchaCallback() {
                                    @Override
                                    public void onReceived(String result) {
                                        sendVerificationCode(result);
                                    }
                                    @Override
                                    public void cancal() {
                                    }
                                });
                    } else if (statusCode == 200) {
                        // The toast is given the key text as it stands, not a resolved string
                        // resource.
                        new ToastBuilder(getContext(), rootView).show(Toast.LENGTH_SHORT,"tablemap_booking_verificaiton_sms_sent", null);
                        if (isPhone) {
                            // The cooldown length comes from the answer's coolDownTimeInSeconds,
                            // not from the field set in initData.
                            startPhoneCountdown(arg.coolDownTimeInSeconds);
                        } else {
                            startEmailCountdown(arg.coolDownTimeInSeconds);
                        }

                    }
                    else if (statusCode == 493) {
                        // 493 starts the same countdown as 200 but shows no sent toast.
                        if (isPhone) {
                            startPhoneCountdown(arg.coolDownTimeInSeconds);
                        } else {
                            startEmailCountdown(arg.coolDownTimeInSeconds);
                        }
                    } else if (statusCode == 494) {
                        showTooManyTriesDialog();
                    } else if (statusCode == 492) {
                        ToastBuilder.showToast(rootView,"tablemap_booking_phone_number_hint"
                            ,R.drawable.common_toast_error);
                    } else if (statusCode == -1) {
                        ToastBuilder.showToast(rootView
                                ,getString(R.string.OJ_general_network_error_msg)
                                ,R.drawable.no_network_toast_icon);
                    } else {
                        ToastBuilder.showToast(rootView
                                ,getString(R.string.empty_api_error_message, statusCode)
                                ,R.drawable.common_toast_error);
                    }
                } else {
                    // Without a model, only the network or generic toast is shown, and the
                    // previously stored verificationModel is kept.
                    if (statusCode == -1) {
                        ToastBuilder.showToast(rootView
                                ,getString(R.string.OJ_general_network_error_msg)
                                ,R.drawable.no_network_toast_icon );
                    } else {
                        ToastBuilder.showToast(rootView
                                ,getString(R.string.empty_api_error_message, statusCode)
                                ,R.drawable.common_toast_error);
                    }
                }
            }

            // Handles onFailure answers: 499 gets the same captcha retry and returns early;
            // otherwise only a toast is shown and no countdown starts, whatever the status.
            public void handleSendFailure(int statusCode, int norviTixStatusCode, Exception error, RegisterVerificationPhoneModel arg) {
                if (!isFragmentReady()) return;

                dismissLoadingDialog();
                if (statusCode == 499 && getActivity() instanceof NorviTixSuperActivity) {
                    ApiManagerKt.handle499Error((NorviTixSuperActivity)getActivity(), arg, new CaptchaHelper.CaptchaCallback() {
                                @Override
                                public void onReceived(String result) {
                                    sendVerificationCode(result);
                                }
                                @Override
                                public void cancal() {
                                }
                            });
                    return;
                }
                String toastMessage;
                int toastDrawable;
                if (statusCode == 492) {
                    // As in handleSendResponse, the hint key goes to the toast as raw text.
                    toastMessage = "tablemap_booking_phone_number_hint";
                    toastDrawable = R.drawable.common_toast_error;
                } else if (statusCode == -1) {
                    toastMessage = getString(R.string.OJ_general_network_error_msg);
                    toastDrawable = R.drawable.no_network_toast_icon;
                } else {
                    toastMessage = getString(R.string.empty_api_error_message, statusCode);
                    toastDrawable = R.drawable.common_toast_error;
                }
                ToastBuilder.showToast(rootView,toastMessage,toastDrawable);
            }
        }, this);
    }
}
