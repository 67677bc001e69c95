package com.norvitix.snap.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvitix.snap.R;

import unnamed.AnalyticsTracker;
import unnamed.FacebookService;
import unnamed.GoogleLoginService;
import unnamed.LoginType;

/**
 * Facebook and Google sign-up buttons shown inside RegisterFragment. Like LoginSocialFragment it
 * takes the activity results that RegisterLoginActivity forwards while it is attached.
 */
public class RegisterSocialFragment extends SuperSocialFragment implements RegisterLoginActivity.OnLoginFragmentActivityResult {
    FrameLayout btnFacebookLogin;
    FrameLayout btnGoogleLogin;

    public static RegisterSocialFragment newInstance() {
        return new RegisterSocialFragment();
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is Google's, every other one Facebook's.
        if (requestCode == 0) {
            GoogleLoginService.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
        } else {
            FacebookService.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_CANCELED && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((RegisterLoginActivity) getActivity()).setOnFragmentActivityResult(this);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        resultHandler = new LoginResultHandler(getActivity());
        resultHandler.setProgressDialog(progressDialog);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((RegisterLoginActivity) getActivity()).setOnFragmentActivityResult(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_social, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnFacebookLogin = (FrameLayout) view.findViewById(R.id.btnFacebookLogin);
        btnGoogleLogin = (FrameLayout) view.findViewById(R.id.btnGoogleLogin);

        btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsTracker.getInstance().track(getActivity(), "Others", "SignUp_Fb", "sr:register");
                progressDialog.show();
                FacebookService.getInstance().login(getActivity(), new Handler(), LoginType.LOGIN_TYPE_NORMAL_LOGIN);
            }
        });

        btnGoogleLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progressDialog.show();
                GoogleLoginService.getInstance().signIn(getActivity(), new Handler(), LoginType.LOGIN_TYPE_NORMAL_LOGIN);
            }
        });
    }

    @Override
    public void fbClick() {
        if (btnFacebookLogin != null) {
            btnFacebookLogin.performClick();
        }
    }

    @Override
    public void gClick() {
        if (btnGoogleLogin != null) {
            btnGoogleLogin.performClick();
        }
    }
}
