/*
 * Decides what happens once the inherited phone verification succeeds. The "register" type opens
 * the user-info screen for a result, and any result that screen returns goes straight back through
 * the host activity. Every other type hands the workflow id and confirm code straight back to the
 * caller.
 */
package com.norvitix.snap.ui.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class RegisterVerificationPhoneFragment extends VerificationPhoneFragment {
	/**
	 * This request code is sent with the launch of the user-info screen.
	 */
	private static final int REQUEST_CODE_INPUT_USER_INFO = 1;


	public static RegisterVerificationPhoneFragment newInstance(
			final Bundle bundle) {
		final RegisterVerificationPhoneFragment fragment = new RegisterVerificationPhoneFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void setupViews() {
		super.setupViews();

	}

	@Override
	public void initData() {
		super.initData();

        // The inherited subtitle view is overwritten only when the arguments carry a non-empty
        // "subTitle".
        if (!TextUtils.isEmpty(getArguments().getString("subTitle"))) {
            subTitle.setText(getArguments().getString("subTitle"));
        }

	}

	@Override
	protected void onPhoneVerified() {
        // Every type value other than "register" returns the verification data immediately with
        // RESULT_OK.
        if(getArguments().getString("type").equals("register")){
            openInputUserInfo();
        } else {
            Intent intent = new Intent();
            intent.putExtra("workFlowId", workFlowId);
            intent.putExtra("confirmCode", confirmCode);
            // The result is set before onBackPressed so it is already in place when the host
            // closes.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().onBackPressed();
        }

	}

	private void openInputUserInfo() {
		Intent intent = new Intent(getActivity(),PhoneRegisterInputUserInfoActivity.class);
		intent.putExtra("workFlowId", workFlowId);
		intent.putExtra("confirmcode", confirmCode);
        // The optional flags default to false and the client key defaults to an empty string, so a
        // missing argument never reaches the next screen as null.
        if(getArguments()!=null){
            intent.putExtra("isMustInputMoreInfo", getArguments().getBoolean("isMustInputMoreInfo",false));
            intent.putExtra("userInfoSupplementRequired", getArguments().getBoolean("userInfoSupplementRequired",false));
            intent.putExtra("clientkey", getArguments().getString("clientkey",""));
            intent.putExtra("request_from_open_job", getArguments().getBoolean("request_from_open_job"));
        }
		// The phone number, area code and area code id come from fields the parent verification
		// fragment holds.
		intent.putExtra("phoneNum", phoneNum);
		intent.putExtra("phoneAreaCode", phoneCode);
		intent.putExtra("phoneAreaCodeId", phoneAreaCodeId);
		startActivityForResult(intent,REQUEST_CODE_INPUT_USER_INFO);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code and data from the user-info screen are relayed unchanged, whatever the
		// request code, but only while the fragment is still attached to an activity.
		if(getActivity()!=null){
			getActivity().setResult(resultCode, data);
			getActivity().onBackPressed();
		}
	}


}
