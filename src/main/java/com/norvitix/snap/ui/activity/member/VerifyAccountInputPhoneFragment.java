/*
 * Lets a user submit a phone number for account verification and routes the server's reply. When
 * the parent form's checks pass, onInputValid starts a request with no token. The response
 * handlers then open the verification step, show a message or toast, or run the 499 relogin flow
 * and resend with the new token. A RESULT_OK from the screen opened next shows a one-button dialog
 * whose OK passes RESULT_OK up and closes the activity. Choosing any options menu item, shown as a
 * done item retitled to skip, does the same at once.
 */
package com.norvitix.snap.ui.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.network.ApiManagerKt;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.PhoneManager;
import com.norvitix.snap.network.models.RegisterVerificationPhoneModel;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;
import com.norvitix.snap.ui.activity.base.SingleButtonConfirmDialogFragment;
import com.sotwtm.util.Log;

import org.json.JSONObject;

import unnamed.CaptchaHelper;
import unnamed.StringUtils;
import unnamed.ToastBuilder;

public class VerifyAccountInputPhoneFragment extends InputPhoneFragment
{
    /**
     * The arguments are read later: on a 490 reply, handleSuccess takes "userName" from them.
     */
    public static VerifyAccountInputPhoneFragment newInstance(Bundle bundle)
    {
        VerifyAccountInputPhoneFragment fragment = new VerifyAccountInputPhoneFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Opting in to the options menu is what makes onPrepareOptionsMenu and
        // onOptionsItemSelected below get called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupViews()
    {
        super.setupViews();
        // Running after super keeps this label even if the parent setupViews sets one. The text is
        // a literal key string, not a resource lookup.
        nextButton.setText("button_submit");
    }

    @Override
    protected void onInputValid(String message)
    {
        // A first attempt carries no token; only the 499 relogin path supplies one.
        sendPhoneVerification(null);
    }

    /**
     * Does nothing unless a phone area is selected and the phone field is non-empty. The token is
     * sent as given. After a relogin the method calls itself again with the refreshed token.
     */
    protected void sendPhoneVerification(final String token)
    {
        if (selectedArea != null && !StringUtils.isEmpty(phoneEdit.getText().toString()))
        {
            // Both handlers dismiss this dialog, but only while isFragmentReady() holds.
            showLoadingDialog(false);

            JSONObject jsonRequest = new JSONObject();
            // A failure while building the body is only logged, and the request is still sent with
            // whatever fields were put.
            try
            {
                jsonRequest.put("countryId", phoneAreaCodeId);
                jsonRequest.put("phone", phoneEdit.getText().toString());
            }
            catch (Exception e)
            {
                Log.e("Error", e);
            }

            // Both handlers check for 499, 492, -1 and other codes. The success handler also
            // checks for 200, 490, 493 and 494.
            PhoneManager.getInstance().sendPhoneVerificationCode(jsonRequest.toString(), "changePhone", regionId, null, token, new IResponseHandler()
            {
                @Override
                public void onFailure(int statusCode, int apiTaskCode, Exception exception, Object model)
                {
                    handleFailure(statusCode, apiTaskCode, exception, (RegisterVerificationPhoneModel) model);
                }

                @Override
                public void onSuccess(int statusCode, int apiTaskCode, byte[] rawData, Object model)
                {
                    handleSuccess(statusCode, apiTaskCode, rawData, (RegisterVerificationPhoneModel) model);
                }

                public void handleSuccess(int statusCode, int apiTaskCode, byte[] rawData, RegisterVerificationPhoneModel model)
                {
                    // A reply that arrives when the fragment is not ready is dropped entirely,
                    // including the dialog dismissal.
                    if (isFragmentReady())
                    {
                        dismissLoadingDialog();
                        if (model != null)
                        {
                            // 499 is handled only when hosted in an NorviTixSuperActivity.
                            // Otherwise it reaches the generic error toast with its code.
                            // Cancelling the relogin leaves the form as it is.
                            if (statusCode == 499 && getActivity() instanceof NorviTixSuperActivity)
                            {
                                ApiManagerKt.handle499Error((NorviTixSuperActivity) getActivity(), model, new CaptchaHelper.CaptchaCallback()
                                {
                                    @Override
                                    public void onReceived(String newToken)
                                    {
                                        // Retries the whole request with the refreshed token, so a
                                        // second 499 starts another relogin round.
                                        sendPhoneVerification(newToken);
                                    }

                                    @Override
                                    public void cancal()
                                    {
                                        // Do nothing
                                    }
                                });
                            }
                            else if (statusCode == 200)
                            {
                                // 200, 493 and 494 all store the model and open verification. Each
                                // passes its own status, so that step can tell them apart, along
                                // with the token this request used.
                                verificationModel = model;
                                navigateToVerification("changePhone", 200, token);
                            }
                            else if (statusCode == 490)
                            {
                                // The user name from the arguments is appended directly to the
                                // literal key string.
                                showMessage("registration_exp_verify_account_tips2" + getArguments().getString("userName"), null);
                            }
                            else if (statusCode == 493)
                            {
                                verificationModel = model;
                                navigateToVerification("changePhone", 493, token);
                            }
                            else if (statusCode == 494)
                            {
                                verificationModel = model;
                                navigateToVerification("changePhone", 494, token);
                            }
                            else if (statusCode == 492)
                            {
                                showMessage("tablemap_booking_phone_number_hint", null);
                            }
                            else if (statusCode == -1)
                            {
                                // -1 is treated as a network failure and shown with the no-network
                                // icon.
                                ToastBuilder.showToast(rootView, getString(R.string.OJ_general_network_error_msg), R.drawable.no_network_toast_icon);
                            }
                            else
                            {
                                // Any other code is formatted into the generic error string. For
                                // example, 500 yields that message filled with 500.
                                ToastBuilder.showToast(rootView, getString(R.string.empty_api_error_message, statusCode), R.drawable.common_toast_error);
                            }
                        }
                        else
                        {
                            // With no model, only the network-or-other split applies. Even 200 or
                            // 499 then ends in the generic error toast with its code.
                            if (statusCode == -1)
                            {
                                ToastBuilder.showToast(rootView, getString(R.string.OJ_general_network_error_msg), R.drawable.no_network_toast_icon);
                            }
                            else
                            {
                                ToastBuilder.showToast(rootView, getString(R.string.empty_api_error_message, statusCode), R.drawable.common_toast_error);
                            }
                        }
                    }
                }

                // Unlike handleSuccess, a failure never moves on to verification. Any code other
                // than 499, 492 or -1 gives the generic error toast.
                public void handleFailure(int statusCode, int apiTaskCode, Exception exception, RegisterVerificationPhoneModel model)
                {
                    if (isFragmentReady())
                    {
                        dismissLoadingDialog();
                        if (statusCode == 499 && getActivity() instanceof NorviTixSuperActivity)
                        {
                            ApiManagerKt.handle499Error((NorviTixSuperActivity) getActivity(), model, new CaptchaHelper.CaptchaCallback()
                            {
                                @Override
                                public void onReceived(String newToken)
                                {
                                    sendPhoneVerification(newToken);
                                }

                                @Override
                                public void cancal()
                                {
                                    // Do nothing
                                }
                            });
                        }
                        else if (statusCode == 492)
                        {
                            showMessage("tablemap_booking_phone_number_hint", null);
                        }
                        else if (statusCode == -1)
                        {
                            ToastBuilder.showToast(rootView, getString(R.string.OJ_general_network_error_msg), R.drawable.no_network_toast_icon);
                        }
                        else
                        {
                            ToastBuilder.showToast(rootView, getString(R.string.empty_api_error_message, statusCode), R.drawable.common_toast_error);
                        }
                    }
                }
            }, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. Any activity that returns RESULT_OK to this fragment
        // shows the dialog, whatever the request code.
        if (resultCode == NorviTixSuperActivity.RESULT_OK)
        {
            SingleButtonConfirmDialogFragment dialogFragment = new SingleButtonConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("message", "phone_updated_and_login_success");
            dialogFragment.setArguments(bundle);
            // Finishing waits for the OK tap, so the caller of this activity receives RESULT_OK
            // only after the user confirms.
            dialogFragment.setOkClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getActivity().setResult(NorviTixSuperActivity.RESULT_OK);
                    getActivity().finish();
                }
            });
            // The dialog is added by its class-name tag through the activity's fragment manager.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(dialogFragment, SingleButtonConfirmDialogFragment.class.getName()).commit();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // The guard stops repeated prepare calls from inflating a second done item.
        if (menu.findItem(R.id.action_done) == null)
        {
            getActivity().getMenuInflater().inflate(R.menu.done, menu);
        }
        // The title is set on every prepare, so the done item always reads as skip.
        menu.findItem(R.id.action_done).setTitle(R.string.login_skip);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu item counts as skip: the activity reports RESULT_OK and finishes, whether or
        // not a phone was submitted.
        getActivity().setResult(NorviTixSuperActivity.RESULT_OK);
        getActivity().finish();
        return super.onOptionsItemSelected(item);
    }
}
