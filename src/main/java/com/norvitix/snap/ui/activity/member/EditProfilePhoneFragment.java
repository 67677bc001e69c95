/*
 * Changes the profile's phone number. Once the base screen accepts the input, it posts the chosen
 * country id and number to the phone verification call with the purpose "changePhone", then acts
 * on the status code. A 499 runs a captcha and resends with the token it yields. 200, 493 and 494
 * store the returned model and move to the verification step, passing that code. Other codes show
 * a message or toast. When a result with request code 1 and RESULT_OK comes back, the area code
 * id, phone code and number are passed to the activity and the screen closes.
 */
package com.norvitix.snap.ui.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvitix.snap.R;
import com.norvitix.snap.network.ApiManagerKt;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.PhoneManager;
import com.norvitix.snap.network.models.RegisterVerificationPhoneModel;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;
import com.sotwtm.util.Log;

import org.json.JSONObject;

import unnamed.CaptchaHelper;
import unnamed.StringUtils;
import unnamed.ToastBuilder;

public class EditProfilePhoneFragment extends InputPhoneFragment {
    public static EditProfilePhoneFragment newInstance(Bundle bundle) {
        EditProfilePhoneFragment fragment = new EditProfilePhoneFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setupViews() {
        super.setupViews();
        nextButton.setText("button_submit");
    }

    @Override
    protected void onInputValid(String message) {
        // The first attempt carries no captcha token; a token is passed only when
        // sendVerificationCode is called again from the 499 captcha callback.
        sendVerificationCode(null);
    }

    protected void sendVerificationCode(String token) {

        // Nothing is sent and nothing is shown when no area is selected or the number field is
        // empty.
        if (selectedArea == null
                || StringUtils.isEmpty(phoneEdit.getText().toString())) {
            return;
        }
        showLoadingDialog(false);
        JSONObject postParams = new JSONObject();
        // JSONObject.put can throw JSONException; such a failure is only logged, and the request
        // still goes out with whatever fields were put.
        try {
            postParams.put("countryId", phoneAreaCodeId);
            postParams.put("phone", phoneEdit.getText().toString());
        } catch (Exception e) {
            Log.e("Error", e);
        }
        // Passes the JSON body, the purpose "changePhone", the region, a null argument and the
        // token (null on the first try), with the handler and this fragment.
        PhoneManager.getInstance().sendPhoneVerificationCode(postParams.toString(), "changePhone", regionId, null,token, new IResponseHandler<RegisterVerificationPhoneModel>() {
            @Override
            public void onFailure(int statusCode, int headerCode, Exception e, RegisterVerificationPhoneModel data) {
                if (isFragmentReady()) {
                    dismissLoadingDialog();
                    // A 499 is handled here as on the success path, but only when the host is a
                    // NorviTixSuperActivity. Otherwise it falls through the chain to the generic
                    // toast; for example, a 499 under another activity shows the
                    // empty_api_error_message toast formatted with 499.
                    if (statusCode == 499 && getActivity() instanceof NorviTixSuperActivity){
                        ApiManagerKt.handle499Error((NorviTixSuperActivity) getActivity(),  data, new CaptchaHelper.CaptchaCallback() {
                            @Override
                            public void onReceived(String regToken) {
                                // Each captcha round starts a fresh request with the new token,
                                // and another 499 would start another captcha.
                                sendVerificationCode(regToken);
                            }

                            @Override
                            public void cancal() {

                            }
                        });
                    }else if (statusCode == 492) {
                        showMessage("tablemap_booking_phone_number_hint", null);
                    }else if(statusCode == -1){
                        // A status of -1 is shown as a network error rather than as an API error.
                        ToastBuilder.showToast(rootView, getString(R.string.OJ_general_network_error_msg), R.drawable.no_network_toast_icon);
                    }else {
                        ToastBuilder.showToast(rootView, getString(R.string.empty_api_error_message,statusCode), R.drawable.common_toast_error);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, int headerCode, byte[] binaryData, RegisterVerificationPhoneModel data) {
                if (isFragmentReady()) {
                    dismissLoadingDialog();
                    // With null data none of the status branches below run, so even a 200 without
                    // a body ends in the generic toast formatted with 200.
                    if(data!=null){
                        if (statusCode == 499 && getActivity() instanceof NorviTixSuperActivity){
                            ApiManagerKt.handle499Error((NorviTixSuperActivity) getActivity(),  data, new CaptchaHelper.CaptchaCallback() {
                                @Override
                                public void onReceived(String regToken) {
                                    sendVerificationCode(regToken);
                                }

                                @Override
                                public void cancal() {

                                }
                            });
                        }else if(statusCode == 200) {
                            // The model is kept in verificationModel, the same field the 493 and
                            // 494 branches set, before the verification step opens.
                            verificationModel = data;
                            navigateToVerification("changePhone", 200,token);
                        }else if(statusCode == 490){
                            // A 490 shows a message only when the arguments carry a "userName";
                            // otherwise nothing visible happens and the dialog is already gone.
                            if(getArguments()!=null){
                                String userName = getArguments().getString("userName");
                                if(userName!=null){
                                    showMessage("registration_exp_verify_account_tips2"+userName, null);
                                }
                            }
                        }else if(statusCode == 493) {
                            verificationModel = data;
                            navigateToVerification("changePhone", 493,token);
                        }else if(statusCode == 494) {
                            verificationModel = data;
                            navigateToVerification("changePhone",494,token);
                        }else if(statusCode == 492) {
                            showMessage("tablemap_booking_phone_number_hint", null);
                        }else if(statusCode == -1){
                            ToastBuilder.showToast(rootView, getString(R.string.OJ_general_network_error_msg), R.drawable.no_network_toast_icon);
                        }else {
                            ToastBuilder.showToast(rootView, getString(R.string.empty_api_error_message,statusCode), R.drawable.common_toast_error);
                        }
                    }else{
                        if(statusCode == -1){
                            ToastBuilder.showToast(rootView, getString(R.string.OJ_general_network_error_msg), R.drawable.no_network_toast_icon);
                        }else {
                            ToastBuilder.showToast(rootView, getString(R.string.empty_api_error_message, statusCode), R.drawable.common_toast_error);
                        }
                    }
                }
            }
        },this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled; any other result leaves the screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("phoneAreaCodeId", phoneAreaCodeId);
            // The "phoneCode" extra is left out when no area is selected. The "" + turns the area
            // code into a String extra.
            if(selectedArea != null){
                intent.putExtra("phoneCode", "" + selectedArea.phoneAreaCode);
            }
            intent.putExtra("phoneNum", phoneEdit.getText().toString());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().onBackPressed();
        }
    }
}
