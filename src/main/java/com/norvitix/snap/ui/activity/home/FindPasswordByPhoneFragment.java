/*
 * Drives the phone-number branch of password recovery: once the inherited input checks pass, it
 * posts the country id and phone number through PhoneManager and routes the reply by its numeric
 * tag. Tags 200, 493 and 494 lead to a verification step or to VerifyIdentityActivity, a 499 tag
 * runs a captcha and re-sends with the captcha id, and other tags show a phone error or a toast.
 * Screens launched here report back through onActivityResult: a confirmed check opens a password
 * page, and the password page's result is passed to the host activity, which then finishes. The
 * inherited fields verificationModel, phoneEdit, phoneAreaCodeId and quickLoginModel carry state
 * between the request, its handlers and the launched screens.
 */
package com.norvitix.snap.ui.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.norvitix.snap.R;
import com.norvitix.snap.network.ApiManagerKt;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.PhoneManager;
import com.norvitix.snap.network.models.PhoneSMSRequest;
import com.norvitix.snap.network.models.RegisterVerificationPhoneModel;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;
import com.norvitix.snap.ui.activity.member.EditPasswordActivity;
import com.norvitix.snap.ui.activity.member.InputPhoneFragment;
import com.norvitix.snap.ui.activity.member.ResetPasswordActivity;
import com.norvitix.snap.ui.activity.member.ResetPasswordFragment;
import com.norvitix.snap.ui.activity.member.VerifyIdentityActivity;
import com.sotwtm.util.Log;

import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.DecryptState;
import unnamed.PhoneVerifyConfig;
import unnamed.StringUtils;
import unnamed.ToastBuilder;
import unnamed.CaptchaHelper;

public class FindPasswordByPhoneFragment extends InputPhoneFragment {
    /**
     * Request code for the check step; its OK result must carry workFlowId and confirmCode, which
     * feed openResetPasswordPage.
     */
    public final static int REQUEST_CODE_CHECK = 1;
    /**
     * Shared by both password pages that openResetPasswordPage can launch, so their results take
     * the same path in onActivityResult.
     */
    public final static int REQUEST_CODE_PASSWORD = 2;
    /**
     * Request code for VerifyIdentityActivity, whose result is passed straight to the host
     * activity unless it was cancelled.
     */
    public final static int REQUEST_CODE_VERIFY = 3;
    /**
     * Argument key for the label of the next button. When the key is missing or its value is
     * empty, setupViews uses the literal "submit".
     */
    public static final String BUTTON_TEXT = "button_text";
    public static final String SHOW_BOTTOM_TOAST = "show_bottom_toast";
    /**
     * Argument key for a phone number to prefill. It is copied into phoneEdit only when
     * matchesPhonePattern accepts it.
     */
    public static final String PREFILL_PW = "prefillPw";

    /**
     * Arguments must be attached here, before the fragment is added, because setupViews,
     * openVerifyIdentity and openResetPasswordPage all read them later.
     */
    public static FindPasswordByPhoneFragment newInstance(Bundle bundle) {
        FindPasswordByPhoneFragment fragment = new FindPasswordByPhoneFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Calls super first so that nextButton and phoneEdit exist before they are set from the
     * arguments.
     */
    @Override
    public void setupViews() {
        super.setupViews();

        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(BUTTON_TEXT))) {
            nextButton.setText(getArguments().getString(BUTTON_TEXT));
        } else {
            nextButton.setText("submit");
        }
        if (getArguments() != null)
            if (getArguments().getString(PREFILL_PW) != null)
                if (matchesPhonePattern(getArguments().getString(PREFILL_PW)))
                    phoneEdit.setText(getArguments().getString(PREFILL_PW));

    }

    /**
     * Compiles the pattern again on each call, and matches() requires the whole string to fit it,
     * not just a part of it.
     */
    public static boolean matchesPhonePattern(String string) {
        return Pattern.compile("").matcher(string).matches();
    }

    /**
     * Uses the config from the superclass when it has one, and otherwise the FindPassword
     * singleton, so callers in this class never get null from it.
     */
    @Override
    public PhoneVerifyConfig getVerifyConfig() {
        PhoneVerifyConfig config = super.getVerifyConfig();
        if (config == null) {
            return PhoneVerifyConfig.FindPassword.INSTANCE;
        }
        return config;
    }

    /**
     * Ignores the message and sends the first request with no captcha id.
     */
    @Override
    protected void onInputValid(String message) {
        sendVerificationCode(null);
    }

    /**
     * @param btnText the id of a solved captcha, or null for the first try
     */
    public void sendVerificationCode(final String btnText) {

        // With no root view, nothing is sent and no dialog is shown.
        if (null != rootView) {

            // An empty phone field returns before the loading dialog opens, so there is no dialog
            // left to dismiss.
            if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
                return;
            }
            showLoadingDialog(false);
            JSONObject obj = new JSONObject();
            try {
                obj.put("countryId", phoneAreaCodeId);
                obj.put("phone", phoneEdit.getText().toString());
                // Only the OverridePhone config adds the action field; other configs send just
                // countryId and phone.
                if (getVerifyConfig() instanceof PhoneVerifyConfig.OverridePhone) {
                    obj.put("action", PhoneSMSRequest.PhoneSpecialActionType.OverridePhone.INSTANCE.getValue());
                }
            } catch (Exception e) {
                Log.e("Error", e);
            }
            PhoneManager manager = PhoneManager.getInstance();
            String jsonString = obj.toString();
            String category = getVerifyConfig().getCategory();
            // The inherited regionId is passed as the int argument of the request.
            int action = regionId;
            String url = quickLoginModel != null ? quickLoginModel.getUrl() : null;
            // btnText is passed through to the request and, on tags 200, 493 and 494, on to
            // navigateToVerification, so a solved captcha id follows the retry.
            manager.sendPhoneVerificationCode(jsonString, category, action, url, btnText, new IResponseHandler<RegisterVerificationPhoneModel>() {
                @Override
                public void onSuccess(int tag, int code, byte[] bodyBuffer, RegisterVerificationPhoneModel model) {
                    handleSuccess(tag, code, bodyBuffer, model);
                }

                @Override
                public void onFailure(int status, int tag, Exception ex, RegisterVerificationPhoneModel model) {
                    // handleFailure branches on its first parameter, which gets onFailure's
                    // status, even though that parameter is named tag.
                    handleFailure(status, tag, ex, model);
                }

                public void handleSuccess(int tag, int statusCode, byte[] errorResponse, RegisterVerificationPhoneModel model) {

                    // If the fragment is no longer ready, it returns before dismissing the loading
                    // dialog, and no state is changed.
                    if (!isFragmentReady()) {
                        return;
                    }
                    dismissLoadingDialog();
                    // With no model, a toast shows the tag, and verificationModel keeps its
                    // earlier value.
                    if (model == null) {
                        ToastBuilder.showToast(FindPasswordByPhoneFragment.this.rootView, FindPasswordByPhoneFragment.this.getString(R.string.empty_api_error_message, tag), R.drawable.common_toast_error);
                        return;
                    }

                    if (tag == 200) {
                        verificationModel = model;
                        // For example, with userWorkFlowId 0, isAllowEmail true and isAllowSNS
                        // false, the reply goes to openVerifyIdentity. A positive workflow id, or
                        // neither option allowed, goes straight to verification.
                        if (model.userWorkFlowId > 0 || (!model.isAllowEmail && !model.isAllowSNS)) {
                            navigateToVerification(getVerifyConfig().getCategory(), 200, btnText);
                        } else {
                            openVerifyIdentity(model);
                        }
                    } else if (tag == 493) {
                        verificationModel = model;
                        navigateToVerification(getVerifyConfig().getCategory(), 493, btnText);
                    } else if (tag == 494) {
                        verificationModel = model;
                        navigateToVerification(getVerifyConfig().getCategory(), 494, btnText);
                    } else if (tag == 499 && FindPasswordByPhoneFragment.this.getActivity() instanceof NorviTixSuperActivity) {
                        // The captcha callback calls sendVerificationCode again with the received
                        // id as btnText. Cancelling does nothing, and the dialog was already
                        // dismissed.
                        ApiManagerKt.handle499Error((NorviTixSuperActivity) FindPasswordByPhoneFragment.this.getActivity(), model, new CaptchaHelper.CaptchaCallback() {
                            @Override
                            public void onReceived(String otp) {
                                sendVerificationCode(otp);
                            }

                            @Override
                            public void cancal() {

                            }
                        });

                    } else if (tag == 480) {
                        // Passes a literal string, not a resource lookup; the failure path shows a
                        // different literal for the same tag.
                        showPhoneError("phone_number_not_registered_yet");
                    } else if (tag == 492) {
                        FindPasswordByPhoneFragment.this.showPhoneError(getString(R.string.phone_digit_not_enough));
                    } else if (tag == -1) {
                        // A tag of -1 shows the network-error toast instead of the generic coded
                        // message.
                        ToastBuilder.showToast(rootView, getString(R.string.OJ_general_network_error_msg), R.drawable.no_network_toast_icon);
                    } else {
                        String errorMessage = getString(R.string.empty_api_error_message, tag);
                        ToastBuilder.showToast(FindPasswordByPhoneFragment.this.rootView, errorMessage, R.drawable.common_toast_error);
                    }
                }

                public void handleFailure(int tag, int statusCode, Exception error, RegisterVerificationPhoneModel bodyModel) {
                    if (!isFragmentReady()) {
                        return;
                    }
                    dismissLoadingDialog();
                    // Failure handling mirrors the success handling for 499, 492, 480 and -1, but
                    // it never stores a model and never navigates.
                    if (tag == 499 && FindPasswordByPhoneFragment.this.getActivity() instanceof NorviTixSuperActivity) {
                        ApiManagerKt.handle499Error((NorviTixSuperActivity) FindPasswordByPhoneFragment.this.getActivity(), bodyModel, new CaptchaHelper.CaptchaCallback() {
                            @Override
                            public void onReceived(String otp) {
                                sendVerificationCode(otp);
                            }

                            @Override
                            public void cancal() {

                            }
                        });
                    } else if (tag == 492) {
                        FindPasswordByPhoneFragment.this.showPhoneError(getString(R.string.phone_digit_not_enough));
                    } else if (tag == 480) {
                        FindPasswordByPhoneFragment.this.showPhoneError("http_status_code_480");
                    } else if (tag == -1) {
                        ToastBuilder.showToast(rootView, getString(R.string.OJ_general_network_error_msg), R.drawable.no_network_toast_icon);
                    } else {
                        String errorMessage = getString(R.string.empty_api_error_message, tag);
                        ToastBuilder.showToast(FindPasswordByPhoneFragment.this.rootView, errorMessage, R.drawable.common_toast_error);
                    }
                }

            }, this);

        }

    }

    /**
     * Passes the phone number and area code as they are at launch time, plus one flag that tells
     * the verify screen which methods are allowed.
     */
    private void openVerifyIdentity(RegisterVerificationPhoneModel model) {
        Intent intent = new Intent(getActivity(), VerifyIdentityActivity.class);
        if (!TextUtils.isEmpty(model.email))
            intent.putExtra("email", model.email);
        if (quickLoginModel != null) {
            intent.putExtra("ARG_QUICK_LOGIN_MODEL", quickLoginModel);
        }
        intent.putExtra("phoneNum", phoneEdit.getText().toString());
        intent.putExtra("phoneAreaCodeId", phoneAreaCodeId);
        if (getArguments() != null) {
            // Bundle.getBoolean gives false when the key is missing.
            intent.putExtra("request_from_open_job", getArguments().getBoolean("request_from_open_job"));
        }
        // Email only sets verify_by_email, SNS only sets verify_by_thrdparty, and both allowed
        // sets the combined flag. From handleSuccess, the case where neither is allowed never
        // reaches here.
        if (!model.isAllowEmail || !model.isAllowSNS) {
            if (model.isAllowEmail)
                intent.putExtra("verify_by_email", true);
            else if (model.isAllowSNS)
                intent.putExtra("verify_by_thrdparty", true);
        } else {
            intent.putExtra("verify_by_email_or_thrdparty", true);
        }

        startActivityForResult(intent, REQUEST_CODE_VERIFY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // workFlowId falls back to -1 when the extra is missing; a non-OK or data-less result
        // leaves the fragment showing.
        if (requestCode == REQUEST_CODE_CHECK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                openResetPasswordPage(data.getIntExtra("workFlowId", -1), data.getStringExtra("confirmCode"));
            }
        } else if (requestCode == REQUEST_CODE_PASSWORD) {
            // Any result from a password page ends the host activity: OK without data becomes a
            // plain RESULT_OK, OK with data is rebuilt, and anything else is forwarded unchanged.
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    getActivity().setResult(Activity.RESULT_OK);
                } else {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("phoneNum", phoneEdit.getText().toString());
                    // Adds the phone number, plus one value copied from the returned extras;
                    // decryptString builds both the extra key and the key it reads.
                    resultIntent.putExtra(decryptString(new char[]{}, 7 - ExpandableListView.getPackedPositionChild(0L)).intern(),
                            data.getExtras().getString(decryptString(new char[]{}, 8 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern()));
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                }
            } else {
                getActivity().setResult(resultCode, data);
            }
            getActivity().finish();
        } else if (requestCode == REQUEST_CODE_VERIFY) {
            // A cancelled verification keeps the user on this screen so they can try again.
            if (resultCode == Activity.RESULT_CANCELED)
                return;
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }

    }

    private void openResetPasswordPage(int workflowId, String confirmCode) {
        Intent intent;
        Bundle bundle = getArguments();
        // The resetPassword argument picks EditPasswordActivity, which gets the whole config;
        // otherwise ResetPasswordActivity gets the workflow id and confirm code as separate
        // extras.
        if (bundle != null && bundle.getBoolean("resetPassword")) {
            intent = new Intent(getActivity(), EditPasswordActivity.class);
            intent.putExtra("title", "changepassword_passwrodinput_title");
            intent.putExtra("has_password", false);
            intent.putExtra("is_reset_password", true);
            // When getVerifyConfig returns the FindPassword singleton, these setters change that
            // shared object, and the values stay for later uses.
            if ((this.getVerifyConfig() != null)) {
                this.getVerifyConfig().setWorkFlowId(workflowId);
                this.getVerifyConfig().setConfirmCode(confirmCode);
            }
            intent.putExtra("config", getVerifyConfig());
            startActivityForResult(intent, REQUEST_CODE_PASSWORD);
        } else {
            intent = new Intent(getActivity(), ResetPasswordActivity.class);
            intent.putExtra("workFlowId", workflowId);
            intent.putExtra("confirmCode", confirmCode);
            if (getArguments() != null) {
                intent.putExtra("request_from_open_job", getArguments().getBoolean("request_from_open_job"));
            }
            // SHOW_EMAIL_KEY is true when no verificationModel was stored or its email is empty.
            intent.putExtra(ResetPasswordFragment.SHOW_EMAIL_KEY, StringUtils.isEmpty((verificationModel != null ? verificationModel.email : "")));
            startActivityForResult(intent, REQUEST_CODE_PASSWORD);
        }

    }

    /**
     * These four static chars are the key words: C and D go into each update of block[1], and A
     * and E into each update of block[0].
     */
    private static char CIPHER_KEY_A = '\ubff8';
    private static char CIPHER_KEY_C = '\u1a92';
    private static char CIPHER_KEY_D = '\u3364';
    private static char CIPHER_KEY_E = '\u5b66';

    // Decrypts an obfuscated string two chars at a time, with 16 rounds per block.
    private static String decryptString(final char[] message, final int length) {
        // The lock guards the shared DecryptState.index, so concurrent callers cannot move each
        // other's position. message must have an even length, because index+1 is read for every
        // pair.
        String result;
        synchronized (DecryptState.lock) {
            final char[] plainText = new char[message.length];
            DecryptState.index = 0;
            final char[] block = new char[2];
            while (DecryptState.index < message.length) {
                block[0] = message[DecryptState.index];
                block[1] = message[DecryptState.index + 1];
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    // Since + binds tighter than ^, this is (b0+sum) ^ ((b0<<4)+C) ^ ((b0>>>5)+D).
                    // The compound assignment then narrows the result to char, so it wraps modulo
                    // 65536.
                    block[1] -= block[0] + sum ^ (block[0] << 4) + CIPHER_KEY_C ^ (block[0] >>> 5) + CIPHER_KEY_D;
                    block[0] -= block[1] + sum ^ (block[1] << 4) + CIPHER_KEY_A ^ (block[1] >>> 5) + CIPHER_KEY_E;
                    // sum starts at 58224 and drops by 40503 each round, across all 16 rounds of
                    // every pair.
                    sum -= 40503;
                }
                plainText[DecryptState.index] = block[0];
                plainText[DecryptState.index + 1] = block[1];
                DecryptState.index += 2;
            }
            // Only the first length chars are kept, so length must not exceed message.length.
            result = new String(plainText, 0, length);
        }
        return result;
    }
}
