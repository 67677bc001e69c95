/*
 * Drives the email-or-username and password login form. onViewCreated binds the two text fields
 * from the host activity's layout and the other views from this fragment's layout, wires their
 * listeners, and ensures a LoginSocialFragment sits in container_fb. Tapping login checks that
 * both fields are non-empty, shows a progress dialog, and hands the credentials, the living city's
 * region id and the guest bookmarks to AuthManager. Success restarts the main activity in a fresh
 * task, while failure shows either a connection dialog or the inline error panel. setErrorVisible
 * fades that panel in or out and runs again on every edit and focus change, so a shown error
 * disappears once the user reacts.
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
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapApplication;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.login.forgetpassword.ForgetPasswordActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.progressDialog.OpenSnapProgressDialog;

import unnamed.GuestBookmarks;
import unnamed.ApiCallback;
import android.support.v7.app.AlertDialog;
import unnamed.AuthManager;
import unnamed.CityManager;
import unnamed.DisplayUtils;
import unnamed.LoginLauncher;
import unnamed.StringUtils;

/**
 * Implements TextWatcher itself, so a single afterTextChanged serves both fields and tells them
 * apart by comparing the Editable it receives.
 */
public class LoginFragment extends OpenSnapSuperFragment implements TextWatcher{
    protected Button loginBtn;
    protected Button forgetPasswordBtn;

    /**
     * Created on the first login attempt and reused for later ones; both API callbacks dismiss it.
     */
    private OpenSnapProgressDialog mProgressDialog;

    /**
     * Both fields are looked up in the host activity's view hierarchy, not in this fragment's
     * inflated layout, so they stay null until onViewCreated has run.
     */
    protected EditText mUsernameEditText;
    protected EditText mPasswordEditText;

    /**
     * Clears the username field; focus and text changes show it, and it is hidden again when the
     * field loses focus or becomes empty.
     */
    private ImageView errorClearButton;
    private ImageView passwordClearButton;
    private RelativeLayout errorLayout;
    private TextView errorLabel;
    private TextView passwordShowLabel;
    private FrameLayout errorButton;
    private TextView errorButtonText;
    private LoginSocialFragment loginSocialFragment;
    /**
     * Ten density-independent pixels converted to whole pixels for the current screen, set at the
     * end of onViewCreated.
     */
    private int tenDp;


    /**
     * Host activity cast in onAttach; onEditorTextFocus is called on it whenever either field
     * gains focus.
     */
    private RegisterLoginFragment.RegisterCoordinatorListener mRegisterCoordinatorListener;

    /**
     * The error button switches between these two handlers in setErrorButton. The register handler
     * is installed by default at the end of onViewCreated.
     */
    private View.OnClickListener errorButtonRegisterOnClick;
    private View.OnClickListener errorButtonForgetPasswordOnClick;

    /**
     * Set through setLoginErrorButtonListener; when it is unset, the register handler does
     * nothing.
     */
    private LoginErrorButtonListener loginErrorButtonListener;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * The only caller here passes 0 as selectedItem, together with the current username text.
     */
    public interface LoginErrorButtonListener {
        public void onLoginErrorButtonClick(int selectedItem, String email);
    }

    public void setLoginErrorButtonListener(LoginErrorButtonListener listener) {
        loginErrorButtonListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast makes a host without the interface fail at attach time, with a message naming
        // the activity, rather than at the first focus callback.
        try {
            mRegisterCoordinatorListener = (RegisterLoginFragment.RegisterCoordinatorListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RegisterCoordinatorListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        return view;
    }

    /**
     * Passes the hide flag on to the social fragment if one exists. When isHide is false and
     * isFragmentAvailable reports true, it also closes the soft keyboard for both fields and drops
     * their focus.
     */
    public void notifySocialFragment(boolean isHide){
        if(loginSocialFragment!=null) {
            loginSocialFragment.notifySocialFragment(isHide);
        }
        if(!isHide && isFragmentAvailable()) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mUsernameEditText.getWindowToken(), 0);
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);

            // Clearing focus fires the focus listeners, which hide the clear buttons and the error
            // panel.
            mUsernameEditText.clearFocus();
            mPasswordEditText.clearFocus();
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginBtn = ((Button)view.findViewById(R.id.btnLogin));
        // These lookups go through the activity, so its layout must contain txtEmail and
        // txtPassword, or the listener setup below throws on null.
        mUsernameEditText = ((EditText)getActivity().findViewById(R.id.txtEmail));
        mPasswordEditText = ((EditText) getActivity().findViewById(R.id.txtPassword));
        forgetPasswordBtn = ((Button) view.findViewById(R.id.btnForgetPassword));
        errorLabel = (TextView) view.findViewById(R.id.current_error);
        errorLayout = (RelativeLayout) view.findViewById(R.id.error_layout);
        errorButton = (FrameLayout) view.findViewById(R.id.error_button);
        errorClearButton = (ImageView) view.findViewById(R.id.txtEmailClear);
        passwordShowLabel = (TextView) view.findViewById(R.id.txtPasswordShow);
        passwordClearButton = (ImageView) view.findViewById(R.id.txtPasswordClear);
        errorButtonText = (TextView) view.findViewById(R.id.error_btn_text);

        errorClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUsernameEditText != null) {
                    // Clearing the text also triggers afterTextChanged, which hides this button;
                    // the error panel is hidden explicitly as well.
                    mUsernameEditText.getEditableText().clear();
                    setErrorVisible(false, "","");
                }
            }
        });

        passwordShowLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field counts as masked only when its input type is exactly class text plus
                // password variation; any other type is switched to masked. Example: a revealed
                // field (class text plus visible-password variation) fails this test, so it goes
                // back to masked and gets a half-transparent label.
                if(mPasswordEditText.getInputType() == InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordShowLabel.setText(getString(R.string.login_edit_text_password_hide));
                    passwordShowLabel.setAlpha(1.0f);
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordShowLabel.setText(getString(R.string.login_edit_text_password_show));
                    passwordShowLabel.setAlpha(0.5f);
                }
                // Changing the input type can reset the typeface of a password field, so the
                // typeface is copied from the username field again to keep the two looking alike.
                mPasswordEditText.setTypeface(mUsernameEditText.getTypeface());
                mPasswordEditText.setSelection(mPasswordEditText.getText().length()); // move the cursor back to the end
            }
        });

        // The same typeface copy is done once at setup, before any toggle has happened.
        mPasswordEditText.setTypeface(mUsernameEditText.getTypeface());
        mPasswordEditText.addTextChangedListener(this);

        // A social fragment is added to container_fb only when none is already present; a restored
        // one has no view yet. LoginSocialFragment.TAG identifies it in the fragment manager.
        loginSocialFragment = (LoginSocialFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(LoginSocialFragment.TAG);
        // One with a view sits in the container of an earlier view of this page, so it is replaced.
        if (loginSocialFragment != null && loginSocialFragment.getView() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(loginSocialFragment).commit();
            loginSocialFragment = null;
        }

        // show social fragment
        if (loginSocialFragment == null) {
            // Reached when no fragment carries the tag or the old one was removed above; the add
            // is committed asynchronously.
            loginSocialFragment = LoginSocialFragment.newInstance();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container_fb, loginSocialFragment, LoginSocialFragment.TAG)
                    .commit();
        }

        // The click, focus and text wiring inside this block depends on the login button existing
        // in the layout; the clear-button, error-button and tenDp setup after it does not.
        if(loginBtn != null){
            loginBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The checks run in order, so with both fields empty only the username message
                    // shows. The empty first argument makes setErrorVisible show the message as
                    // given and hide the error button.
                    if (StringUtils.isEmpty(mUsernameEditText.getText().toString())) {
                        setErrorVisible(true, "",getString(R.string.login_email_username_empty));
                        return;
                    }

                    if (StringUtils.isEmpty(mPasswordEditText.getText().toString())) {
                        setErrorVisible(true, "",getString(R.string.register_password_empty));
                        return;
                    }

                    if (mProgressDialog == null) {
                        mProgressDialog = new OpenSnapProgressDialog(getActivity());
                    }
                    mProgressDialog.show();

                    // The region id comes from the city the user lives in, and both field values
                    // are read at click time.
                    AuthManager.getInstance().loginWithCredentials(getActivity(),
                            CityManager.getInstance(getActivity()).getRegionIdOfCity(CityManager.getInstance(getActivity()).getLivingCityId())
                            , mUsernameEditText.getText().toString(),
                            mPasswordEditText.getText().toString(),
                            GuestBookmarks.get(getActivity()), new ApiCallback() {
                                @Override
                                public void onSuccess(int statusCode, int subCode, byte[] body, Object tag) {
                                    // Nothing is done if the fragment has left its activity by the
                                    // time the response arrives.
                                    if(getActivity() == null) {
                                        return;
                                    }
                                    // Resets the session-changed flag and the global refresh flag
                                    // before the main screen starts.
                                    LoginLauncher.setSessionChanged(getActivity(), false);
                                    mProgressDialog.dismiss();
                                    SnapApplication.sNeedRefresh = false;
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), OpenSnapMainActivity.class);
                                    // NEW_TASK together with CLEAR_TASK removes every activity in
                                    // the task, so Back cannot return to the login screens;
                                    // finishing this activity ends it at once as well.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    getActivity().finish();
                                }

                                @Override
                                public void onFailure(int statusCode, int subCode, Exception e, Object tag) {
                                    if(getActivity() == null) {
                                        return;
                                    }
                                    // Status -1 leads to the connection-failure dialog. Any other
                                    // status passes the exception message to the inline panel as
                                    // an error code, which selects both the displayed text and the
                                    // error button.
                                    if (statusCode == -1) {
                                        mProgressDialog.dismiss();
                                        showErrorDialog();
                                    } else {
                                        mProgressDialog.dismiss();
                                        setErrorVisible(true,e.getMessage(),"");
                                    }
                                }
                            });
                }
            });

            forgetPasswordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ForgetPasswordActivity.class);
                    startActivity(intent);
                }
            });

            // Every focus change, in or out, first hides the error panel. Gaining focus shows the
            // clear button only if the field already has text, and it notifies the host activity.
            mUsernameEditText.setFocusableInTouchMode(true);
            mUsernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setErrorVisible(false, "", "");
                    if(!hasFocus){
                        errorClearButton.setVisibility(View.GONE);
                    } else {
                        if (mUsernameEditText.getEditableText().toString().length() > 0) {
                            errorClearButton.setVisibility(View.VISIBLE);
                        }
                        if (mRegisterCoordinatorListener != null) {
                            mRegisterCoordinatorListener.onEditorTextFocus();
                        }
                    }
                }
            });

            mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setErrorVisible(false, "", "");
                    if(!hasFocus){
                        passwordClearButton.setVisibility(View.GONE);
                    } else {
                        if (mPasswordEditText.getEditableText().toString().length() > 0) {
                            passwordClearButton.setVisibility(View.VISIBLE);
                        }
                        if (mRegisterCoordinatorListener != null) {
                            mRegisterCoordinatorListener.onEditorTextFocus();
                        }
                    }
                }
            });


            // The fragment receives changes from both fields, which is why afterTextChanged
            // compares Editables to learn which one changed.
            mUsernameEditText.addTextChangedListener(this);
            mPasswordEditText.addTextChangedListener(this);
        }

        passwordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPasswordEditText != null) {
                    mPasswordEditText.getEditableText().clear();
                }
            }
        });

        // The username is read when the click happens, so the callback gets whatever is typed at
        // that moment.
        errorButtonRegisterOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginErrorButtonListener != null) {
                    loginErrorButtonListener.onLoginErrorButtonClick(0, mUsernameEditText.getEditableText().toString());
                }
            }
        };

        // Reuses the forget-password button's own handler, which opens ForgetPasswordActivity.
        errorButtonForgetPasswordOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forgetPasswordBtn != null) {
                    forgetPasswordBtn.performClick();
                }
            }
        };

        // Register mode is the default until setErrorButton switches it.
        errorButton.setOnClickListener(errorButtonRegisterOnClick);

        tenDp = DisplayUtils.dpToPxRounded(getActivity(), 10);
    }

    /**
     * Shows or hides the inline error panel with a half-second fade. When showing, a non-empty
     * message is displayed as given; otherwise error is treated as a code and turned into text by
     * StringUtils.getErrorMessage. The code also picks the error button: 530 gives register, 531
     * gives forget password, and any other code or an empty one hides the button. Example:
     * setErrorVisible(true, "531", "") shows the looked-up text with a forget-password button.
     */
    public void setErrorVisible(boolean visible, String error ,String message) {
        if(visible) {
            if (!StringUtils.isEmpty(message)){
                errorLabel.setText(message);
            } else {
                errorLabel.setText(StringUtils.getErrorMessage(getActivity(), error));
            }

            Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
            errorLabel.measure(defaultDisplay.getWidth(), defaultDisplay.getHeight());

            if (!StringUtils.isEmpty(error)) {
                    errorButton.setVisibility(View.VISIBLE);
                    if (error.equals("530")) {
                        setErrorButton(true);
                    } else if (error.equals("531")) {
                        setErrorButton(false);
                    } else {
                        errorButton.setVisibility(View.GONE);
                    }
            } else {
                errorButton.setVisibility(View.GONE);
            }
            // When showing, the panel becomes visible and the username field takes the
            // login_xp_100 height as the fade-in starts.
            errorLayout.animate()
                    .setDuration(500)
                    .alpha(1.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // Skips the layout change if the fragment was detached during the
                            // animation, because getResources would throw on a detached fragment.
                            if (isAdded() && getResources() != null) {
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.login_xp_100));
                                mUsernameEditText.setLayoutParams(layoutParams);
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else {
            // Hiding reverses the show step only after the fade-out ends, so the panel stays in
            // place while it fades, and the username field goes back to the login_xp_150 height.
            errorLayout.animate()
                .setDuration(500)
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (isAdded() && getResources() != null) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.login_xp_150));
                            errorLayout.setVisibility(View.GONE);
                            mUsernameEditText.setLayoutParams(layoutParams);
                        }
                    }
                });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * An identity comparison tells which field changed. An empty username field removes its clear
     * button from the layout, while an empty password field only makes its button invisible, so
     * that button keeps its space. Every edit then hides the error panel.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s == mUsernameEditText.getEditableText()) {
            if (mUsernameEditText.getEditableText().toString().length() == 0) {
                errorClearButton.setVisibility(View.GONE);
            } else {
                errorClearButton.setVisibility(View.VISIBLE);
            }
        } else if (s == mPasswordEditText.getEditableText()) {
            if (mPasswordEditText.getEditableText().toString().length() == 0) {
                passwordClearButton.setVisibility(View.INVISIBLE);
            } else {
                passwordClearButton.setVisibility(View.VISIBLE);
            }
        }
        setErrorVisible(false,"","");
    }

    /**
     * Used when the login call fails with status -1. OK only closes the dialog, and Back cannot
     * dismiss it.
     */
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

    /**
     * Ignored until onViewCreated has bound the field. Setting the text fires afterTextChanged,
     * which updates the clear button and hides the error panel.
     */
    public void setEnteredString(String string) {
        if (mUsernameEditText != null) {
            mUsernameEditText.setText(string);
        }
    }

    /**
     * Relabels the error button and attaches one of the two stored handlers. true means register;
     * false forwards to the forget-password button.
     */
    private void setErrorButton(boolean isRegister) {
        if(isRegister) {
            errorButtonText.setText(getString(R.string.register_tab_title));
            if (errorButtonRegisterOnClick != null) {
                errorButton.setOnClickListener(errorButtonRegisterOnClick);
            } else {
                errorButton.setOnClickListener(null);
            }
        } else {
            errorButtonText.setText(getString(R.string.forget_password));
            if (errorButtonRegisterOnClick != null) {
                errorButton.setOnClickListener(errorButtonForgetPasswordOnClick);
            } else {
                errorButton.setOnClickListener(null);
            }
        }
    }
}
