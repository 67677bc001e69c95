/*
 * Runs the account sign-up page: the user enters an email, a username and a password, which are
 * checked locally as they type, when a field loses focus and again on submit, and are then sent to
 * the registration API with the user's city, region and country ids from CityManager. On success
 * the main activity is started as the root of a fresh task and the host activity finishes; on
 * failure, server error codes are mapped onto the field whose error row should open, or into a
 * dialog. Every error row opens and closes through errorLayoutAnimate, which also swaps the height
 * of the matching edit text. The host activity must implement RegisterCoordinatorListener, and the
 * public methods that touch views assume onViewCreated has already looked them up.
 */
package com.norvitix.snap.activity.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapApplication;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.setting.SnapInternalWebViewActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.progressDialog.OpenSnapProgressDialog;

import unnamed.GuestBookmarks;
import unnamed.ApiCallback;
import android.support.v7.app.AlertDialog;
import unnamed.CityManager;
import unnamed.DisplayUtils;
import unnamed.LoginLauncher;
import unnamed.NorviTixApiClient;
import unnamed.StringUtils;
import unnamed.AnalyticsTracker;

/**
 * The fragment is its own TextWatcher, so one afterTextChanged serves all three fields and tells
 * them apart by comparing Editable references.
 */
public class RegisterFragment extends OpenSnapSuperFragment implements TextWatcher {

    private Button mButtonSubmit;
    private EditText mEditTextEmail;
    private EditText mEditTextUsername;
    private EditText mEditTextPassword;
    private CheckBox mReceiveEmailCheckBox;
    private CheckBox mTCCheckBox;
    private TextView mTCCheckBoxLabel;
    /**
     * Created on the first submit that passes local checks and reused for every later submit.
     */
    private OpenSnapProgressDialog mProgressDialog;

    /**
     * Taken from the host activity in onAttach and told whenever any of the three fields gains
     * focus.
     */
    private RegisterLoginFragment.RegisterCoordinatorListener mRegisterCoordinatorListener;
    /**
     * Optional; while it is null, tapping an error button does nothing.
     */
    private RegisterErrorButtonListener mRegisterErrorButtonListener;

    /**
     * Held here but added through the activity's fragment manager, so its lifetime follows the
     * activity rather than this fragment.
     */
    private RegisterSocialFragment registerSocialFragment;

    //error layout
    private RelativeLayout emailErrorLayout, usernameErrorLayout;
    private LinearLayout passwordErrorLayout;
    private TextView emailErrorLabel, usernameErrorLabel, passwordErrorLabel;
    private FrameLayout emailErrorButton, usernameErrorButton;
    private ImageView emailTick, usernamelTick, passwordTick;
    /**
     * Built in onViewCreated and attached to a tick icon only when its field is non-empty and
     * invalid, through setTickImage.
     */
    private View.OnClickListener emailClearOnClickListener, usernameClearOnClickListener, passwordClearOnClickListener;
    /**
     * Pixel size of 10dp, rounded, set at the end of onViewCreated; it stays 0 until then.
     */
    private int tenDp = 0;

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        return fragment;
    }

    /**
     * Receives an error code and the text of the field whose error button was tapped; both buttons
     * in this class pass 1, so only the text tells the fields apart.
     */
    public interface RegisterErrorButtonListener {
        public void onRegisterErrorButtonClick(int error, String text);
    }

    public void setRegisterErrorButtonListener(RegisterErrorButtonListener registerErrorButtonListener) {
        mRegisterErrorButtonListener = registerErrorButtonListener;
    }

    /**
     * Throws a ClassCastException naming the activity when the host does not implement
     * RegisterCoordinatorListener, so a wrong host fails at attach time instead of on the first
     * focus change.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mRegisterCoordinatorListener = (RegisterLoginFragment.RegisterCoordinatorListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RegisterCoordinatorListener");
        }
    }

    @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    /**
     * Passes the flag on to the social fragment, if there is one. When hiding and
     * isFragmentAvailable returns true, it closes the soft keyboard for each field's window and
     * clears their focus.
     */
    public void notifySocialFragment(boolean show) {
        if (registerSocialFragment != null) {
            registerSocialFragment.notifySocialFragment(show);
        }

        if (!show && isFragmentAvailable()) {
            ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditTextEmail.getWindowToken(), 0);
            ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditTextUsername.getWindowToken(), 0);
            ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditTextPassword.getWindowToken(), 0);
            // Clearing focus runs each field's focus listener with hasFocus false, so the field
            // that had focus is checked again and its error row may open while the page is hidden.
            mEditTextEmail.clearFocus();
            mEditTextUsername.clearFocus();
            mEditTextPassword.clearFocus();
        }
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mButtonSubmit = (Button) view.findViewById(R.id.register_button_done);
        mEditTextEmail = (EditText) view.findViewById(R.id.register_edittext_email);
        mEditTextUsername = (EditText) view.findViewById(R.id.register_edittext_username);
        mEditTextPassword = (EditText) view.findViewById(R.id.register_edittext_password);
        mReceiveEmailCheckBox = (CheckBox) view.findViewById(R.id.register_checkbox_receive_mail);
        mTCCheckBox = (CheckBox) view.findViewById(R.id.register_checkbox_tc);
        mTCCheckBoxLabel = (TextView) view.findViewById(R.id.register_checkbox_tc_label);

        //error layout
        emailErrorLayout = (RelativeLayout) view.findViewById(R.id.email_error_layout);
        emailErrorButton = (FrameLayout) view.findViewById(R.id.email_error_button);
        usernameErrorLayout = (RelativeLayout) view.findViewById(R.id.username_error_layout);
        usernameErrorButton = (FrameLayout) view.findViewById(R.id.username_error_button);
        passwordErrorLayout = (LinearLayout) view.findViewById(R.id.password_error_layout);
        emailErrorLabel = (TextView) view.findViewById(R.id.email_error_label);
        usernameErrorLabel  = (TextView) view.findViewById(R.id.username_error_label);
        passwordErrorLabel = (TextView) view.findViewById(R.id.password_error_label);
        emailTick = (ImageView) view.findViewById(R.id.email_tick_icon);
        usernamelTick = (ImageView) view.findViewById(R.id.username_tick_icon);
        passwordTick = (ImageView) view.findViewById(R.id.password_tick_icon);

        // The email field gives up focus first and can then take focus again on touch, so the
        // keyboard does not open on its own when the page appears.
        mEditTextEmail.clearFocus();
        mEditTextEmail.setFocusableInTouchMode(true);

        // Added through the activity's fragment manager under a fixed tag, so it belongs to the
        // activity rather than this fragment. A restored instance under that tag (no view yet) is
        // reused.
        registerSocialFragment = (RegisterSocialFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("RegisterSocialFragment");
        // One with a view sits in the container of an earlier view of this page, so it is replaced.
        if (registerSocialFragment != null && registerSocialFragment.getView() != null) {
            // commit is asynchronous, so the removal and the add below run as separate queued
            // transactions in that order.
            getActivity().getSupportFragmentManager().beginTransaction().remove(registerSocialFragment).commit();
            registerSocialFragment = null;
        }
        // A new social fragment is created only when none was found or the old one was just
        // removed.
        if (registerSocialFragment == null) {
            registerSocialFragment = RegisterSocialFragment.newInstance();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_introduce_register_social_layout, registerSocialFragment, "RegisterSocialFragment")
                    .commit();
        }
        // Unchecking the terms box disables submit and checking it enables it again, through
        // checkSubmitBtn.
        mTCCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                checkSubmitBtn();
            }

        });

        // Fields are checked in order: email, username, then password. The first failure opens
        // that field's error row and returns, so later fields keep whatever error state they
        // already had. Each field that passes has its row closed before the next field is checked.
        mButtonSubmit.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(final View v) {

                if(StringUtils.isEmpty(mEditTextEmail.getText().toString())){
                    emailErrorLabel.setText(R.string.register_email_empty);
                    showEmailErrorLabel(true);
                    return;
                }
                boolean isValidEmail = StringUtils.isValidEmail(mEditTextEmail.getText().toString()) && !StringUtils.isEmpty(mEditTextEmail.getText().toString());
                if(!isValidEmail){
                    emailErrorLabel.setText(R.string.register_email_checking_invalid_mail);
                    showEmailErrorLabel(true);
                    return;
                }

                showEmailErrorLabel(false);

                if(StringUtils.isEmpty(mEditTextUsername.getText().toString())){
                    usernameErrorLabel.setText(R.string.register_username_empty);
                    showUsernameErrorLabel(true);
                    return;
                }
                // Only the four failure values below block submit; any other result, including
                // SUCCUSS_USERNAME, lets the check go on to the password.
                StringUtils.UsernameResult usernameResult = StringUtils.validateUsername(mEditTextUsername.getText().toString());
                if(usernameResult == StringUtils.UsernameResult.FAIL_USERNAME_2_18){
                    usernameErrorLabel.setText(R.string.register_username_checking_invaild_2_18);
                    showUsernameErrorLabel(true);
                    return;
                }
                if(usernameResult == StringUtils.UsernameResult.FAIL_USERNAME_2_SPACE){
                    usernameErrorLabel.setText(R.string.register_username_checking_invaild_2_space);
                    showUsernameErrorLabel(true);
                    return;
                }
                if(usernameResult == StringUtils.UsernameResult.FAIL_USERNAME_ONLY_DIGITAL){
                    usernameErrorLabel.setText(R.string.register_username_checking_invaild_number);
                    showUsernameErrorLabel(true);
                    return;
                }
                if(usernameResult == StringUtils.UsernameResult.FAIL_USERNAME_SYMBOLS){
                    usernameErrorLabel.setText(R.string.register_username_checking_invaild);
                    showUsernameErrorLabel(true);
                    return;
                }
                showUsernameErrorLabel(false);

                if(StringUtils.isEmpty(mEditTextPassword.getText().toString())){
                    passwordErrorLabel.setText(R.string.register_password_empty);
                    showPasswordErrorLabel(true);
                    return;
                }
                // The same flag is reused here to hold the password result.
                isValidEmail = StringUtils.isValidPassword(mEditTextPassword.getText().toString()) && !StringUtils.isEmpty(mEditTextPassword.getText().toString());
                if(!isValidEmail){
                    passwordErrorLabel.setText(R.string.register_password_checking_invaild);
                    showPasswordErrorLabel(true);
                    return;
                }
                showPasswordErrorLabel(false);
                if (mProgressDialog == null) {
                    mProgressDialog = new OpenSnapProgressDialog(getActivity());
                }
                mProgressDialog.show();
                // All three ids come from the user's living city; country and region are looked up
                // from it. Each is sent as a decimal string, so a city id of 12 goes out as "12".
                int cityId = CityManager.getInstance(getActivity()).getLivingCityId();
                int countryId = CityManager.getInstance(getActivity()).getCountryOfCity(cityId).getCountryId();
                int regionId = CityManager.getInstance(getActivity()).getRegionIdOfCity(cityId);
                // Sends the username, password, email, the marketing opt-in and the guest
                // bookmarks along with the location ids. The callbacks below report the result.
                NorviTixApiClient.getInstance().registerNorviTixAccount(getActivity(), countryId + "", regionId + "", cityId + "", mEditTextUsername.getText()
                                .toString(), mEditTextPassword.getText().toString(),
                        mEditTextEmail.getText().toString(), mReceiveEmailCheckBox.isChecked(), GuestBookmarks.get(getActivity()),  new ApiCallback() {
                            @Override
                            public void onSuccess(int apiId, int httpCode, byte[] rawData, Object object) {
                                // The callback may arrive after the fragment has left its
                                // activity; returning early skips every UI step, including
                                // dismissing the dialog.
                                if (getActivity() == null) return;
                                mProgressDialog.dismiss();
                                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Thanksyou");
                                // Both the application refresh flag and the login session-changed
                                // flag are cleared before the main activity starts.
                                SnapApplication.sNeedRefresh = false;
                                LoginLauncher.setSessionChanged(getActivity(), false);
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), OpenSnapMainActivity.class);
                                // NEW_TASK together with CLEAR_TASK makes the main activity the
                                // only one in a new task, and finish removes this host, so Back
                                // cannot return to the sign-up page.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                getActivity().finish();
                            }

                            @Override
                            public void onFailure(int errorCode, int apiId, Exception exception, Object object) {
                                if (getActivity() == null) return;
                                // errorCode -1 shows the connection dialog, and 200 means the
                                // server answered with an error carried in the exception. Any
                                // other code shows nothing, but still runs the session and dialog
                                // steps at the end.
                                if (errorCode == -1) {
                                    showErrorDialog();
                                }
                                if (errorCode == 200) {
                                    if (exception != null && exception.getMessage() != null) {
                                        // The display text is resolved once from the server code.
                                        // Only the generic branches below use it; the 514 and 518
                                        // branches show fixed strings instead.
                                        String errorMessage = StringUtils.getErrorMessage(
                                                getActivity(), exception.getMessage());
                                        // the exception message carries the server's error code
                                        if (exception.getMessage().equals("514")) {
                                            // 514: the email is already taken. Only this branch
                                            // and 518 show the error button, which hands the
                                            // entered text to mRegisterErrorButtonListener.
                                            emailErrorLabel.setText(R.string.register_email_checking_already_taken);
                                            emailTick.setVisibility(View.INVISIBLE);
                                            emailErrorButton.setVisibility(View.VISIBLE);
                                            showEmailErrorLabel(true);
                                        } else if (exception.getMessage().equals("518")) {
                                            usernameErrorLabel.setText(R.string.register_username_checking_already_taken);
                                            usernamelTick.setVisibility(View.INVISIBLE);
                                            usernameErrorButton.setVisibility(View.VISIBLE);
                                            showUsernameErrorLabel(true);
                                        } else if(exception.getMessage().equals("512") || exception.getMessage().equals("513")) {
                                            // 512 and 513 go under the email field with the
                                            // server's text, and no error button is shown.
                                            emailErrorLabel.setText(errorMessage);
                                            emailTick.setVisibility(View.INVISIBLE);
                                            showEmailErrorLabel(true);
                                        } else if(exception.getMessage().equals("508") || exception.getMessage().equals("515") || exception.getMessage().equals("516") || exception.getMessage().equals("517") || exception.getMessage().equals("532") || exception.getMessage().equals("533")) {
                                            // These six codes are username problems and show the
                                            // server's text under the username field.
                                            usernameErrorLabel.setText(errorMessage);
                                            usernamelTick.setVisibility(View.INVISIBLE);
                                            showUsernameErrorLabel(true);
                                        } else if(exception.getMessage().equals("521") || exception.getMessage().equals("522")) {
                                            // 521 and 522 are password problems shown under the
                                            // password field.
                                            passwordErrorLabel.setText(errorMessage);
                                            passwordTick.setVisibility(View.INVISIBLE);
                                            showPasswordErrorLabel(true);
                                        } else {
                                            // Codes not listed above open a plain dialog with the
                                            // server's message, and its OK button only closes it.
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(getActivity().getString(R.string.Error))
                                                    .setMessage(errorMessage)
                                                    .setPositiveButton(R.string.OK,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        final DialogInterface dialog,
                                                                        final int which) {
                                                                }
                                                            }).create().show();
                                        }

                                    }
                                }
                                // Cleared on failure as well as on success.
                                LoginLauncher.setSessionChanged(getActivity(), false);
                                // The dialog is dismissed, and the same instance is shown again
                                // on the next submit.
                                mProgressDialog.dismiss();
                            }
                        });
            }
        });


        // Registered once per view; all three fields report to this fragment's afterTextChanged.
        mEditTextEmail.addTextChangedListener(this);
        mEditTextUsername.addTextChangedListener(this);
        mEditTextPassword.addTextChangedListener(this);


        // Gaining focus closes the email error row. Losing focus opens it only for non-empty
        // invalid text, so blurring an empty field leaves the row as it was.
        mEditTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    showEmailErrorLabel(false);
                    if(mRegisterCoordinatorListener!=null) {
                        mRegisterCoordinatorListener.onEditorTextFocus();
                    }
                } else {
                    if(!StringUtils.isValidEmail(mEditTextEmail.getText().toString())) {
                        if(mEditTextEmail.getText().toString().length() > 0) {
                            emailErrorLabel.setText(R.string.register_email_checking_invalid_mail);
                            showEmailErrorLabel(true);
                        }
                    } else {
                        showEmailErrorLabel(false);
                    }
                }
            }
        });
        // Losing focus with an empty username changes nothing. Otherwise the same four failure
        // values as on submit pick the message, and any other result closes the row.
        mEditTextUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    showUsernameErrorLabel(false);
                    if(mRegisterCoordinatorListener!=null) {
                        mRegisterCoordinatorListener.onEditorTextFocus();
                    }
                } else {
                    if(mEditTextUsername.getText().toString().length() > 0) {
                        StringUtils.UsernameResult usernameResult = StringUtils.validateUsername(mEditTextUsername.getText().toString());
                        if(usernameResult == StringUtils.UsernameResult.FAIL_USERNAME_2_18){
                            usernameErrorLabel.setText(R.string.register_username_checking_invaild_2_18);
                            showUsernameErrorLabel(true);
                        } else if(usernameResult == StringUtils.UsernameResult.FAIL_USERNAME_2_SPACE){
                            usernameErrorLabel.setText(R.string.register_username_checking_invaild_2_space);
                            showUsernameErrorLabel(true);
                        } else if(usernameResult == StringUtils.UsernameResult.FAIL_USERNAME_ONLY_DIGITAL){
                            usernameErrorLabel.setText(R.string.register_username_checking_invaild_number);
                            showUsernameErrorLabel(true);
                        } else if(usernameResult == StringUtils.UsernameResult.FAIL_USERNAME_SYMBOLS) {
                            usernameErrorLabel.setText(R.string.register_username_checking_invaild);
                            showUsernameErrorLabel(true);
                        } else {
                            showUsernameErrorLabel(false);
                        }
                    }
                }
            }
        });
        // Unlike the other two fields, gaining focus here does not close the password error row.
        // Losing focus closes it when the field is empty or valid.
        mEditTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if(mRegisterCoordinatorListener!=null) {
                        mRegisterCoordinatorListener.onEditorTextFocus();
                    }
                } else {
                    if(mEditTextPassword.getText().toString().length() > 0) {
                        if (!StringUtils.isValidPassword(mEditTextPassword.getText().toString())){
                            passwordErrorLabel.setText(R.string.register_password_checking_invaild);
                            showPasswordErrorLabel(true);
                        } else {
                            showPasswordErrorLabel(false);
                        }
                    } else {
                        showPasswordErrorLabel(false);
                    }
                }
            }
        });

        // The email and username buttons both send code 1 with their own field's current text.
        emailErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRegisterErrorButtonListener != null) {
                    mRegisterErrorButtonListener.onRegisterErrorButtonClick(1, mEditTextEmail.getEditableText().toString());
                }
            }
        });

        usernameErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRegisterErrorButtonListener != null) {
                    mRegisterErrorButtonListener.onRegisterErrorButtonClick(1, mEditTextUsername.getEditableText().toString());
                }
            }
        });

        // Clearing the text runs afterTextChanged, which hides the tick icon because the field is
        // now empty; the error row is then closed as well.
        emailClearOnClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mEditTextEmail != null) {
                    mEditTextEmail.getEditableText().clear();
                    showEmailErrorLabel(false);
                }
            }
        };

        usernameClearOnClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mEditTextUsername != null) {
                    mEditTextUsername.getEditableText().clear();
                    showUsernameErrorLabel(false);
                }
            }
        };

        passwordClearOnClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mEditTextPassword != null) {
                    mEditTextPassword.getEditableText().clear();
                    showPasswordErrorLabel(false);
                }
            }
        };


        // The marketing opt-in starts unchecked and the terms box starts checked. When that
        // changes the terms box's state, the listener above runs and enables submit.
        mReceiveEmailCheckBox.setChecked(false);
        mTCCheckBox.setChecked(true);

        String text = getString(R.string.register_tc_pp);
        String tTC = getString(R.string.register_tc);
        String tPP = getString(R.string.register_pp);
        String confText = String.format(text, tTC, tPP);
        SpannableString confStr = new SpannableString(confText);
        ClickableSpan tcClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The terms URL is read when the link is tapped, from the country of the living
                // city at that moment, so a city change takes effect without rebuilding the label.
                CityManager cityManager = CityManager.getInstance(getActivity());
                String url = cityManager.getCountryOfCity(cityManager.getLivingCityId()).getTermsOfServiceUrl();
                Intent intent = new Intent(getActivity(), SnapInternalWebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        };

        ClickableSpan ppClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Same lookup as the terms link, using the privacy policy URL instead.
                CityManager cityManager = CityManager.getInstance(getActivity());
                String url = cityManager.getCountryOfCity(cityManager.getLivingCityId()).getPrivacyPolicyUrl();
                Intent intent = new Intent(getActivity(), SnapInternalWebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        };
        confStr.setSpan(tcClickableSpan,
                confText.indexOf(tTC),
                confText.indexOf(tTC) + tTC.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        confStr.setSpan(ppClickableSpan,
                confText.lastIndexOf(tPP),
                confText.lastIndexOf(tPP) + tPP.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTCCheckBoxLabel.setText(confStr);
        // Without LinkMovementMethod, the TextView does not pass taps to its ClickableSpans.
        mTCCheckBoxLabel.setMovementMethod(LinkMovementMethod.getInstance());
        tenDp = DisplayUtils.dpToPxRounded(getActivity(), 10);

    }

    /**
     * Showing keeps the error button's current visibility, but hiding always hides it, so the
     * button appears only after a 514 response and goes away with the row.
     */
    public void showEmailErrorLabel(boolean show) {
        if (show) {
            errorLayoutAnimate(emailErrorLayout, mEditTextEmail, true);
        } else {
            errorLayoutAnimate(emailErrorLayout, mEditTextEmail, false);
            emailErrorButton.setVisibility(View.GONE);
        }
    }

    public void showUsernameErrorLabel(boolean show) {
        if (show) {
            errorLayoutAnimate(usernameErrorLayout, mEditTextUsername, true);
        } else {
            errorLayoutAnimate(usernameErrorLayout, mEditTextUsername, false);
            usernameErrorButton.setVisibility(View.GONE);
        }
    }

    /**
     * The password row has no error button, so only the row is shown or hidden.
     */
    public void showPasswordErrorLabel(boolean show) {
        if (show) {
            errorLayoutAnimate(passwordErrorLayout, mEditTextPassword, true);
        } else {
            errorLayoutAnimate(passwordErrorLayout, mEditTextPassword, false);
        }
    }

    /**
     * Fades the error row's alpha over 500 ms. When showing, at the start of the fade, the row
     * becomes visible and the edit text takes the taller register height. When hiding, at the end
     * of the fade, the row is removed from layout and the edit text returns to the normal login
     * height. The new RelativeLayout.LayoutParams replace the old ones entirely, so any rules or
     * margins they carried are dropped. The isAdded check avoids calling getResources after the
     * fragment has been detached.
     */
    private void errorLayoutAnimate(final View errorLayout, final View editTextLayout, boolean animate) {
        if (animate) {
            errorLayout.animate().setDuration(500).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (isAdded() && getResources() != null) {
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.login_register_edittext_height));
                        editTextLayout.setLayoutParams(param);
                        errorLayout.setVisibility(View.VISIBLE);
                    }

                }

            });
        } else {
            errorLayout.animate().setDuration(500).alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (isAdded() && getResources() != null) {
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.login_edittext_height));
                        errorLayout.setVisibility(View.GONE);
                        editTextLayout.setLayoutParams(param);
                    }
                }
            });
        }
    }

    /**
     * Keeps the submit button's enabled state equal to the terms box's checked state.
     */
    public void checkSubmitBtn() {
        boolean currentCheckBox = mTCCheckBox.isChecked();
        if (currentCheckBox) {
            mButtonSubmit.setEnabled(true);
        } else {
            mButtonSubmit.setEnabled(false);
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * For each field, valid text shows the pass icon with no click action, non-empty invalid text
     * shows the clear icon wired to that field's clear listener, and empty text hides the icon.
     * For email and username it is hidden with GONE; for password it is INVISIBLE, which keeps its
     * space in the layout.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if(s == mEditTextEmail.getEditableText()) {
            if (StringUtils.isValidEmail(mEditTextEmail.getEditableText().toString())) {
                setTickImage(emailTick, null, true);
            } else if (!StringUtils.isEmpty(mEditTextEmail.getEditableText().toString())) {
                setTickImage(emailTick, emailClearOnClickListener, false);
            } else {
                emailTick.setVisibility(View.GONE);
            }
        }
        if(s == mEditTextUsername.getEditableText()) {
            if (StringUtils.validateUsername(mEditTextUsername.getEditableText().toString()) == StringUtils.UsernameResult.SUCCUSS_USERNAME) {
                setTickImage(usernamelTick, null, true);
            } else if (!StringUtils.isEmpty(mEditTextUsername.getEditableText().toString())) {
                setTickImage(usernamelTick, usernameClearOnClickListener, false);
            } else {
                usernamelTick.setVisibility(View.GONE);
            }
        }
        if(s == mEditTextPassword.getEditableText()) {
            if (StringUtils.isValidPassword(mEditTextPassword.getEditableText().toString())) {
                setTickImage(passwordTick, null, true);
            } else if (!StringUtils.isEmpty(mEditTextPassword.getEditableText().toString())) {
                setTickImage(passwordTick, passwordClearOnClickListener, false);
            } else {
                passwordTick.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The dialog cannot be dismissed with Back or an outside tap, only through OK, which does
     * nothing except close it.
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Error)
                .setMessage(R.string.Connection_fail)
                .setPositiveButton(getText(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                            }
                        }).setCancelable(false).show();
    }

    /**
     * A pass removes any click listener. A failure sets a listener only when action is non-null,
     * so a null action leaves the previous listener in place. Either way the icon ends up visible,
     * unless imageView is null, in which case nothing happens.
     */
    public void setTickImage(ImageView imageView, View.OnClickListener action, boolean pass) {
        if (imageView != null) {
            if (pass) {
                imageView.setImageResource(R.drawable.icon_alert_right);
                imageView.setOnClickListener(null);
            } else {
                imageView.setImageResource(R.drawable.registration_field_clear);
                if (action != null) {
                    imageView.setOnClickListener(action);
                }
            }
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setText runs afterTextChanged, so the tick icon of the filled field updates at once. The
     * edit text fields are looked up in onViewCreated, so this must run after it.
     */
    public void setEnteredString(String text, boolean isEmail) {
        if(isEmail) {
            mEditTextEmail.setText(text);
        }  else {
            mEditTextUsername.setText(text);
        }
    }
}
