/*
 * Collects an email address for the profile and asks the server to send a verification mail to it,
 * reusing the input screen of its base class. submit validates the field, disables the button
 * behind a loading dialog and sends the request; the callback restores the button. When the
 * callback's return value is 200, a one-button dialog appears, and its OK hands the entered email
 * back to the calling activity as RESULT_OK and closes the screen. Any other value shows the
 * server's message as the field error.
 */
package com.norvitix.snap.ui.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.base.SingleButtonConfirmDialogFragment;

import unnamed.EmailSendRequest;

public class EditProfileEmailFragment extends InputEmailFragment {
    public static EditProfileEmailFragment newInstance(Bundle bundle) {
        EditProfileEmailFragment fragment = new EditProfileEmailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setupViews() {
        super.setupViews();
        subtitleView.setText(R.string.enter_email_tips);
    }

    @Override
    protected void submit() {
        // validateEmail returns true when the input is bad and has already shown the error in the
        // layout, so nothing is sent.
        if (validateEmail()) return;
        submitButton.setText(R.string.confirm_and_send_button);
        submitButton.setEnabled(false);
        submitButton.setTextColor(getResources().getColor(R.color.dgy));
        showLoadingDialog(false);
        new EmailSendRequest(getActivity(), emailInput.getText().toString(), regionId, this,  (resultMessage, returnVal) -> {
            // The request is asynchronous, so all handling of its result is skipped unless
            // isFragmentReady holds when it arrives.
            if (isFragmentReady()) {
                dismissLoadingDialog();
                submitButton.setEnabled(true);
                // The restored text colour follows the "request_from_open_job" argument, matching
                // the open-job styling that the base class applies in initData.
                if(getArguments()!=null
                        && getArguments().getBoolean("request_from_open_job",false)){
                    submitButton.setTextColor(getResources().getColor(R.color.w));
                }else{
                    submitButton.setTextColor(getResources().getColor(R.color.br));
                }
                if (returnVal == 200) {
                    SingleButtonConfirmDialogFragment singleButtonConfirmDialogFragment = new SingleButtonConfirmDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", getString(R.string.verification_email_sent_toast_message));
                    singleButtonConfirmDialogFragment.setArguments(bundle);
                    singleButtonConfirmDialogFragment.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // The field is read when OK is tapped, so the extra holds whatever
                            // text the field has at that moment.
                            intent.putExtra("email", emailInput.getText().toString());;
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().onBackPressed();
                        }
                    });
                    // commitAllowingStateLoss lets the dialog be added even when the callback
                    // arrives after the activity has saved its state.
                    getActivity().getSupportFragmentManager().beginTransaction().add(singleButtonConfirmDialogFragment, SingleButtonConfirmDialogFragment.class.getName()).commitAllowingStateLoss();
                } else {
                    // On any return value other than 200, the message from the response is shown
                    // under the field. The base class's text watcher clears it on the next edit.
                    emailInputLayout.setErrorEnabled(true);
                    emailInputLayout.setError(resultMessage);
                }
            }
        }).send(null);
    }
}
