/*
 * Shows the entry screen that offers guest browsing, registration, login and social sign-in, and
 * turns the guest choice into a guest session before opening the main activity. onCreate reads
 * isBenefit and action from the arguments set by newInstance. onViewCreated binds the views and
 * listeners, then either shows a close button (benefit mode) or the skip path, where a stored
 * preference decides between showing the welcome dialog and skipping at once. Register, login and
 * social taps go to the host activity through BenefitFragmentInteraction, which is held from
 * onAttach to onDetach. The skip listener holds the guest-login code and is also triggered with
 * performClick from onResume, onViewCreated and onWelcomeDialogClosed.
 */
package com.norvitix.snap.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.welcome.WelcomeDialogFragment;

import unnamed.GuestBookmarks;
import android.support.v7.app.AlertDialog;
import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import unnamed.AuthManager;
import unnamed.CityManager;
import unnamed.LoginLauncher;
import unnamed.StringUtils;

public class BenefitFragment extends OpenSnapSuperFragment {

    public static final String TAG = "BenefitFragment";
    /**
     * Passed to socialLoginOnClick so the host can tell which social button was tapped: 0 for the
     * Facebook button, 1 for the Google button.
     */
    public static final int SOCIAL_LOGIN_TYPE_FB = 0;
    public static final int SOCIAL_LOGIN_TYPE_G = 1;

    private TextView textViewSkip;
    private ImageView imageViewClose;
    private FrameLayout btnGoogleSignIn;
    private FrameLayout btnFbSignIn;
    private TextView textViewRegister;
    private TextView textViewLogin;
    /**
     * Background layer made visible in skip mode and hidden again after a logout resume or when
     * the connection error dialog is acknowledged.
     */
    private FrameLayout bkScreen;
    /**
     * When true the skip path is off: skip is hidden and a close button that calls onBackPressed
     * is shown instead.
     */
    private boolean isBenefit;
    /**
     * The host activity, cast in onAttach; it stays null if the host does not implement the
     * interface, and it is cleared again in onDetach.
     */
    private BenefitFragmentInteraction benefitFragmentInteraction;
    /**
     * Only the value "logout" has an effect, checked in onResume.
     */
    private String action;

    private ProgressDialog loadingDialog;

    public BenefitFragment() {

    }

    /**
     * Values go into the arguments bundle rather than fields so they are still there when the
     * system recreates the fragment through the empty constructor.
     */
    public static BenefitFragment newInstance(boolean isBenefit, String action) {
        BenefitFragment fragment = new BenefitFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBenefit", isBenefit);
        bundle.putString("action", action);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments isBenefit stays false and action stays null, which onResume passes
        // through StringUtils.isEmpty before comparing.
        if (getArguments() != null) {
            isBenefit = getArguments().getBoolean("isBenefit", false);
            action = getArguments().getString("action", "");
        }

        // loading view
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setTitle(getString(R.string.app_name));
        loadingDialog.setMessage(getString(R.string.loading));
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".WelcomePage");

        // Returning with action "logout" starts a fresh guest session straight away and hides the
        // background layer; this runs on every resume while action is still "logout".
        if (!StringUtils.isEmpty(action) && action.equals("logout")) {
            textViewSkip.performClick();
            if (bkScreen != null) {
                bkScreen.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof BenefitFragmentInteraction) {
            benefitFragmentInteraction = (BenefitFragmentInteraction) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        benefitFragmentInteraction = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_benefit, null, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewSkip = (TextView) view.findViewById(R.id.benefit_textview_skip);
        imageViewClose = (ImageView) view.findViewById(R.id.benefit_imageview_close);
        btnGoogleSignIn = (FrameLayout) view.findViewById(R.id.google_sign_in_button_container);
        btnFbSignIn = (FrameLayout) view.findViewById(R.id.fb_sign_in_button_container);
        textViewRegister = (TextView) view.findViewById(R.id.benefit_textview_reg);
        textViewLogin = (TextView) view.findViewById(R.id.benefit_textview_login);
        bkScreen = (FrameLayout) view.findViewById(R.id.bk_screen);

        textViewSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a guest session for the current living city and sends the bookmarks saved
                // as a guest; the loading dialog stays up until a callback runs.
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Others", "BrowseNow");
                loadingDialog.show();
                AuthManager.getInstance().loginAsGuest(getActivity(),
                        CityManager.getInstance(getActivity()).getLivingCityId(), GuestBookmarks.get(getActivity()), new ApiCallback() {
                            @Override
                            public void onSuccess(int statusCode, int errorCode, byte[] rawData, Object data) {

                                // The callback can arrive after the fragment has left its
                                // activity, and every step below needs getActivity().
                                if (null == getActivity())
                                    return;

                                LoginLauncher.setSessionChanged(getActivity(), false);
                                Intent intent = new Intent();
                                // Copies the launching intent's data and extras onto the main
                                // activity intent, so a link that opened this screen is still
                                // delivered after guest login.
                                intent.setData(getActivity().getIntent().getData());
                                if (null != getActivity().getIntent().getExtras()) {
                                    intent.putExtras(getActivity().getIntent().getExtras());
                                }
                                intent.setClass(getActivity(), OpenSnapMainActivity.class);
                                // NEW_TASK with CLEAR_TOP, followed by finish(), leaves the main
                                // activity on top without this login activity behind it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                getActivity().finish();
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onFailure(int statusCode, int errorCode, Exception ex, Object data) {
                                // On failure the loading dialog is closed and a non-cancelable
                                // error dialog is shown; its OK button hides the background layer.
                                if (isFragmentAvailable()) {
                                    loadingDialog.dismiss();
                                    showErrorDialog();
                                }
                            }
                        });
            }
        });

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != getActivity()) {
                    getActivity().onBackPressed();
                }
            }
        });
        textViewRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != benefitFragmentInteraction) {
                    // Index 0 is sent from the register text and 1 from the login text; the host
                    // decides what each index shows.
                    benefitFragmentInteraction.runRegisterLoginFragmentAnimation(0);
                }
            }
        });

        textViewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != benefitFragmentInteraction) {
                    benefitFragmentInteraction.runRegisterLoginFragmentAnimation(1);
                }
            }
        });

        btnFbSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                benefitFragmentInteraction.socialLoginOnClick(SOCIAL_LOGIN_TYPE_FB);
            }
        });

        btnGoogleSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                benefitFragmentInteraction.socialLoginOnClick(SOCIAL_LOGIN_TYPE_G);
            }
        });

        if (isBenefit) {
            textViewSkip.setVisibility(View.GONE);
            imageViewClose.setVisibility(View.VISIBLE);
        } else {
            bkScreen.setVisibility(View.VISIBLE);
            textViewSkip.setVisibility(View.VISIBLE);
            imageViewClose.setVisibility(View.GONE);

            // The welcome_dialog preferences default show_dialog to true; when it is false the
            // guest login starts at once through performClick, with no user input.
            SharedPreferences sharedPref = getActivity().getSharedPreferences("welcome_dialog", Context.MODE_PRIVATE);
            boolean shouldShow = sharedPref.getBoolean("show_dialog", true);
            if (shouldShow) {
                initWelcomeDialog();
            } else {
                textViewSkip.performClick();
            }
        }

    }

    /**
     * Shown in the child fragment manager and made non-cancelable, so back presses and outside
     * taps do not dismiss it.
     */
    private void initWelcomeDialog() {
        WelcomeDialogFragment welcomeDialogFragment = WelcomeDialogFragment.newInstance();
        welcomeDialogFragment.show(getChildFragmentManager(), null);
        welcomeDialogFragment.setCancelable(false);
    }

    /**
     * Continues with the guest login through the skip button; the null check covers a call that
     * arrives before onViewCreated has bound the views.
     */
    public void onWelcomeDialogClosed() {
        if (null != textViewSkip) {
            textViewSkip.performClick();
        }
    }

    /**
     * Needs a live activity to build the dialog; it is non-cancelable, so the user must press OK,
     * which hides the background layer.
     */
    private void showErrorDialog() {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.Error)
                    .setMessage(R.string.Connection_fail)
                    .setPositiveButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (bkScreen != null) {
                                bkScreen.setVisibility(View.GONE);
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();

        }
    }

    /**
     * Implemented by the host activity, which receives the register or login index and one of the
     * social login type constants.
     */
    public interface BenefitFragmentInteraction {
        void runRegisterLoginFragmentAnimation(int index);

        void socialLoginOnClick(int socialType);
    }
}
