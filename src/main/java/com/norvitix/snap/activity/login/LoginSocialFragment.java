/*
 * Shows the Facebook and Google sign-in buttons below the login form and routes their results
 * back. onAttach registers this fragment with the host RegisterLoginActivity as the receiver of
 * activity results, and builds one non-cancelable progress dialog that both buttons and the
 * LoginResultHandler share; onDetach unregisters it. A button click shows the dialog and starts
 * the matching provider's login. handleResult passes the returned result to that provider and
 * dismisses the dialog when the user cancelled.
 */
package com.norvitix.snap.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvitix.snap.R;

import android.support.v7.app.AlertDialog;
import unnamed.AnalyticsTracker;
import android.app.ProgressDialog;
import unnamed.FacebookService;
import unnamed.GoogleLoginService;
import unnamed.LoginType;

public class LoginSocialFragment extends SuperSocialFragment implements RegisterLoginActivity.OnLoginFragmentActivityResult {
    FrameLayout btnFacebookLogin;
    FrameLayout btnGoogleLogin;
    /**
     * Tag that LoginFragment uses to find or add this fragment in the activity's fragment manager.
     */
    public final static String TAG = "LoginSocialFragment";

    public static LoginSocialFragment newInstance() {
        return new LoginSocialFragment();
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 goes to the Google service and every other code to Facebook. On a
        // cancelled result the dialog is dismissed here, so the dialog shown by the click does not
        // stay on screen.
        if(requestCode == 0) {
            GoogleLoginService.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_CANCELED) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        } else {
            FacebookService.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_CANCELED) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a RegisterLoginActivity, or the cast that follows throws.
        super.onAttach(activity);
        ((RegisterLoginActivity)getActivity()).setOnFragmentActivityResult(this);

        // Built before the view exists, so the result handler already holds it when a button is
        // tapped.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        resultHandler = new LoginResultHandler(getActivity());
        resultHandler.setProgressDialog(progressDialog);
    }

    @Override
    public void onDetach() {
        // Unregistering stops the activity from forwarding results to this detached fragment.
        super.onDetach();
        ((RegisterLoginActivity)getActivity()).setOnFragmentActivityResult(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_social, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnFacebookLogin = (FrameLayout)(view.findViewById(R.id.btnFacebookLogin));
        btnGoogleLogin = (FrameLayout)(view.findViewById(R.id.btnGoogleLogin));

        if(btnFacebookLogin != null){
            btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // track the sign-up click
                    AnalyticsTracker.getInstance().track(getActivity(), "Others", "SignUp_Fb", "sr:login");
                    // Login starts only when the dialog exists; each click passes a new Handler
                    // created on the main thread.
                    if(progressDialog != null) {
                        progressDialog.show();
                        FacebookService.getInstance().login(getActivity(), new Handler(), LoginType.LOGIN_TYPE_NORMAL_LOGIN);
                    }
                }
            });
        }

        if(btnGoogleLogin != null){
            btnGoogleLogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(progressDialog != null) {
                        progressDialog.show();
                        GoogleLoginService.getInstance().signIn(getActivity(), new Handler(), LoginType.LOGIN_TYPE_NORMAL_LOGIN);
                    }
                }
            });
        }
    }

    private void showErrorDialog() {

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Error)
                .setMessage(R.string.Connection_fail)
                .setPositiveButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void fbClick() {
        // Triggers the same path as a tap, including the analytics call; does nothing before the
        // view is created.
        if(btnFacebookLogin != null) {
            btnFacebookLogin.performClick();
        }
    }

    @Override
    public void gClick() {
        // Same as fbClick for the Google button, which has no tracking call.
        if(btnGoogleLogin != null) {
            btnGoogleLogin.performClick();
        }
    }
}
