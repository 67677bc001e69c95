/*
 * Runs the second step of phone registration: the user fills in username, password, optional email
 * and, when needed, a full name, and the fragment checks each field locally before submitting.
 * Launch arguments decide which fields show; a quick-login model hides the username and prefills
 * the email. After a successful registration, the user profile is fetched and stored, and the
 * session is refreshed either way. proceed() then opens the profile editor or returns the typed
 * credentials to the host activity. authModel and quickLoginModel are fields shared by these
 * steps, and the views must be bound before listeners are attached.
 */
package com.norvitix.snap.ui.activity.member;

import unnamed.SpanUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.manager.RegionManager;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.HomeManager;
import com.norvitix.snap.network.models.CountryModel;
import com.norvitix.snap.network.models.OAuthModel;
import com.norvitix.snap.network.models.UserProfileModel;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.network.store.ProfileStore;
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment;
import com.norvitix.snap.ui.activity.profile.overview.EditProfileActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.QuickLoginModel;
import unnamed.AppUtils;
import unnamed.StringDecryptor;
import unnamed.StringUtils;
import unnamed.SignUpFieldChecks;
import unnamed.ToastBuilder;
import unnamed.UrlMatcher;
import unnamed.AppSessionUpdater;
import unnamed.InputValidator;

public class PhoneRegisterInputUserInfoFragment extends NorviTixSuperFragment {
    /**
     * XOR mask used by decrypt() along with the per-index seed product when turning a char array
     * into a string.
     */
    private static long stringKey = 5354735728235626357L;

    private ImageView clearPasswordButton;
    private ViewGroup emailLayout;
    private View emailSeparator;
    private TextInputEditText emailInput;
    private TextView emailErrorMsg;
    private TextView fullnameErrorMsg;
    private TextView subTitle;

    private TextInputEditText userNameInput;
    private TextInputEditText passwordInput;
    private ImageView showPasswordButton;
    protected Button nextButton;
    private boolean passwordVisible = false;
    private TextInputEditText fullnameInput;
    private ViewGroup fullnameLayout;
    private View fullnameSeparator;
    private TextView usernameErrorMsg;
    private TextView passwordErrorMsg;
    private ViewGroup emailErrorLayout;
    private ViewGroup fullnameErrorLayout;
    private TextView termsText;

    /**
     * Starts empty and is replaced by the "clientkey" argument, or by the quick-login model's key
     * when one is passed.
     */
    private String clientKey = "";
    /**
     * Read from the launch arguments; when true, the full-name field is shown and validated,
     * otherwise the sub-title is hidden and validateFullname() passes at once.
     */
    private boolean userInfoSupplementRequired = false;

    public static final int REQUEST_EDIT_PROFILE = 1;
    /**
     * Set by fetchUserProfile() so that proceed() and openEditProfile() can read the username
     * after the profile callback returns.
     */
    private OAuthModel authModel;
    private boolean isNewUser;
    /**
     * Non-null selects the quick-login flow: the username input is hidden, username validation
     * passes at once, the email is prefilled and the result carries isBizRegister = true.
     */
    private QuickLoginModel quickLoginModel = null;
    private View userNameContainer;

    /**
     * Creates the fragment with the given arguments, which setupViews() and submitForm() read
     * later.
     */
    public static PhoneRegisterInputUserInfoFragment newInstance(Bundle args) {
        PhoneRegisterInputUserInfoFragment fragment = new PhoneRegisterInputUserInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupViews() {

        // Binds every view first, because the listeners and validators attached below dereference
        // these fields.
        userNameContainer = rootView.findViewById(R.id.user_name_container);

        userNameInput = rootView.findViewById(R.id.user_name);
        passwordInput = rootView.findViewById(R.id.password);


        emailInput = rootView.findViewById(R.id.email);
        fullnameInput = rootView.findViewById(R.id.fullname);


        clearPasswordButton = rootView.findViewById(R.id.clear_recent);
        showPasswordButton = rootView.findViewById(R.id.show_password);
        nextButton = rootView.findViewById(R.id.action_next);
        usernameErrorMsg = rootView.findViewById(R.id.usernameErrorMsg);
        passwordErrorMsg = rootView.findViewById(R.id.passwordErrorMsg);
        emailErrorMsg = rootView.findViewById(R.id.emailErrorMsg);
        fullnameErrorMsg = rootView.findViewById(R.id.fullnameErrorMsg);
        termsText = rootView.findViewById(R.id.textview_tc);

        emailLayout = rootView.findViewById(R.id.email_layout);
        emailErrorLayout = rootView.findViewById(R.id.emailErrorLayout);
        emailSeparator = rootView.findViewById(R.id.email_separate);

        fullnameLayout = rootView.findViewById(R.id.fullname_layout);
        fullnameErrorLayout = rootView.findViewById(R.id.fullnameErrorLayout);
        fullnameSeparator = rootView.findViewById(R.id.fullname_separate);

        subTitle = rootView.findViewById(R.id.sub_title);

        if (getArguments() != null) {
            // Defaults to an empty string when the argument is absent; a quick-login model further
            // down takes priority over this value.
            clientKey = getArguments().getString("clientkey", "");
            quickLoginModel = getArguments().getParcelable("ARG_QUICK_LOGIN_MODEL");
            if (quickLoginModel != null) {
                clientKey = quickLoginModel.getClientKey();
                rootView.findViewById(R.id.user_name_input_layout).setVisibility(View.GONE);
            }
            // An absent boolean reads as false, so the open-job button styling is applied only
            // when the flag is explicitly set.
            if (getArguments().getBoolean("request_from_open_job")) {
                nextButton.setTextColor(getResources().getColor(R.color.w_dgy_color));
                nextButton.setBackgroundResource(R.drawable.blue_open_job_login_button);
            }
            // Read before the visibility switch below, which depends on it.
            userInfoSupplementRequired = getArguments().getBoolean("userInfoSupplementRequired", false);
            subTitle.setText("register_third_party_title");
        }

        // show fullname field if user info supplement required, hide the sub-title otherwise
        if (userInfoSupplementRequired) {
            fullnameLayout.setVisibility(View.VISIBLE);
            fullnameSeparator.setVisibility(View.VISIBLE);
        } else {
            // 隱藏 sub-title
            subTitle.setVisibility(View.GONE);
        }

        // In the quick-login flow the username row and its separator are removed and focus moves
        // to the prefilled email.
        if (quickLoginModel != null) {
            userNameContainer.setVisibility(View.GONE);
            rootView.findViewById(R.id.user_name_separate).setVisibility(View.GONE);
            emailInput.setText(quickLoginModel.getEmail());
            emailInput.requestFocus();
        }

        // Asks for the soft keyboard on the username field; this runs even when the quick-login
        // branch above has hidden that field.
        InputMethodManager kayboard = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        kayboard.showSoftInput(userNameInput, 0);

        // Both setup calls come after every view is bound, since they attach listeners to those
        // fields and write to termsText.
        setupListeners();
        setupTermsLinks();
    }

    private void setupListeners() {

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the password has text, e.g. deleting the last
                // character hides it again.
                if (passwordInput.getText().length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
                // Any edit to the password hides both the password and username error rows, so an
                // error left from the last check or server reply goes away as soon as the user
                // types.
                rootView.findViewById(R.id.passwordErrorLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.password_separate).setVisibility(View.VISIBLE);

                rootView.findViewById(R.id.usernameErrorLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.user_name_separate).setVisibility(View.VISIBLE);
            }
        });

        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the password watcher: typing in the username also clears both error rows
                // and restores their separators.
                rootView.findViewById(R.id.passwordErrorLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.password_separate).setVisibility(View.VISIBLE);

                rootView.findViewById(R.id.usernameErrorLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.user_name_separate).setVisibility(View.VISIBLE);
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The show and clear buttons appear only while the password field has focus; the
                // clear button also needs non-empty text.
                if (hasFocus) {
                    showPasswordButton.setVisibility(View.VISIBLE);
                    if (passwordInput.getText().length() > 0) {
                        clearPasswordButton.setVisibility(View.VISIBLE);
                    } else {
                        clearPasswordButton.setVisibility(View.GONE);
                    }
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                    showPasswordButton.setVisibility(View.GONE);
                }
            }
        });

        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        showPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Branches on the state before the toggle; passwordVisible is flipped only at the
                // end of the handler.
                if (!passwordVisible) {
                    // show password
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordButton.setImageResource(R.drawable.a_common_hide);
                } else {
                    // hide password
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordButton.setImageResource(R.drawable.a_common_show);
                }

                // Puts the cursor back at the end of the text after the transformation method
                // changes.
                passwordInput.setSelection(passwordInput.getText().toString().length());

                passwordVisible = !passwordVisible;
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when every validator passes; the rows are hidden again here so no
                // stale error shows while the request runs.
                if (validateAll()) {
                    rootView.findViewById(R.id.passwordErrorLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.password_separate).setVisibility(View.VISIBLE);

                    rootView.findViewById(R.id.usernameErrorLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.user_name_separate).setVisibility(View.VISIBLE);
                    submitForm();
                }
            }


        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the email hides its error row, because validateEmail() only ever shows
                // that row and never hides it.
                emailErrorLayout.setVisibility(View.GONE);
                emailSeparator.setVisibility(View.VISIBLE);
            }
        });

        fullnameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same as the email watcher: the full-name error row is hidden only by editing,
                // not by a later successful check.
                fullnameErrorLayout.setVisibility(View.GONE);
                fullnameSeparator.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Shows the loading dialog, then reads the workflow id and confirm code from the arguments, so
     * those arguments must be present. It collects each input as a string, using an empty string
     * when an editor's text is null. The full name is read only when userInfoSupplementRequired is
     * set.
     */
    private void submitForm() {
        showLoadingDialog(false);

        int workFlowId = getArguments().getInt("workFlowId");
        String confirmCode = getArguments().getString("confirmcode", "");
        String fullName = "";
        if (userInfoSupplementRequired) {
            fullName = fullnameInput.getText().toString();
        }
        String email = "";
        if (emailInput.getText() != null) {
            email = emailInput.getText().toString();
        }
        String password = "";
        if (passwordInput.getText() != null) {
            password = passwordInput.getText().toString();
        }
        String userName = "";
        if (userNameInput.getText() != null) {
            userName = userNameInput.getText().toString();
        }
    }

    /**
     * Hides the keyboard, saves the username from the auth model, starts the profile fetch and
     * refreshes the app session.
     */
    private void onRegisterSuccess(OAuthModel authModel) {
        hideKeyboard(rootView);
        ProfileStore.setUsername(authModel.userName);

        fetchUserProfile(authModel);
        new AppSessionUpdater(NorviTixApplication.getInstance())
                .refresh(false);
    }

    /**
     * Marks the user as a guest and saves that state before showing anything. It then maps the
     * status code to feedback: -1 and 0 show a network toast, and 504 shows a timeout toast. Codes
     * 460–466 and 472 fill the username error row, 471 the email row, and 475–476 the password
     * row. Any other code is formatted into a generic error toast, e.g. 500 produces the
     * empty_api_error_message text with 500 substituted.
     */
    private void showError(int code) {
        hideKeyboard(rootView);

        AuthStore.setIsGuest(true);
        AuthStore.save(getContext().getApplicationContext());

        // Codes -1 and 0 fall through to the same network-error toast.
        switch (code) {
            case -1:
            case 0:
                new ToastBuilder(getContext(), rootView)
                        .setBackgroundColor(R.color.o)
                        .show(Toast.LENGTH_SHORT, getString(R.string.OJ_general_network_error_msg), R.drawable.no_network_toast_icon);

                break;
            case 460:
                usernameErrorMsg.setText("http_status_code_479");
                rootView.findViewById(R.id.usernameErrorLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.user_name_separate).setVisibility(View.GONE);
                break;
            case 461:
                usernameErrorMsg.setText("http_status_code_461");
                rootView.findViewById(R.id.usernameErrorLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.user_name_separate).setVisibility(View.GONE);
                break;
            case 462:
                usernameErrorMsg.setText("register_hint_two_space_input");
                rootView.findViewById(R.id.usernameErrorLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.user_name_separate).setVisibility(View.GONE);
                break;
            case 464:
                usernameErrorMsg.setText("register_hint_pure_numbers_input");
                rootView.findViewById(R.id.usernameErrorLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.user_name_separate).setVisibility(View.GONE);
                break;
            case 465:
                usernameErrorMsg.setText("register_hint_characters_numbers_input");
                rootView.findViewById(R.id.usernameErrorLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.user_name_separate).setVisibility(View.GONE);
                break;
            case 466:
                usernameErrorMsg.setText("http_status_code_466");
                rootView.findViewById(R.id.usernameErrorLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.user_name_separate).setVisibility(View.GONE);
                break;
            case 471:
                emailErrorLayout.setVisibility(View.VISIBLE);
                emailSeparator.setVisibility(View.GONE);
                emailErrorMsg.setText("http_status_code_471");
                break;
            case 472:
                usernameErrorMsg.setText(getString(R.string.register_hint_fullname_empty_input));
                rootView.findViewById(R.id.usernameErrorLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.user_name_separate).setVisibility(View.GONE);
                break;
            case 475:
                passwordErrorMsg.setText("http_status_code_475");
                rootView.findViewById(R.id.passwordErrorLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.password_separate).setVisibility(View.GONE);
                break;
            case 476:
                passwordErrorMsg.setText("register_hint_password_empty_input");
                rootView.findViewById(R.id.passwordErrorLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.password_separate).setVisibility(View.GONE);
                break;

            case 504:
                new ToastBuilder(getContext(), rootView)
                        .setBackgroundColor(R.color.o)
                        .show(Toast.LENGTH_SHORT, getString(R.string.alert_request_timeout), R.drawable.common_toast_error);
                break;

            default:
                new ToastBuilder(getContext(), rootView)
                        .setBackgroundColor(R.color.o)
                        .show(Toast.LENGTH_SHORT, getString(R.string.empty_api_error_message, code), R.drawable.common_toast_error);
                break;
        }


    }

    /**
     * Stores the auth model in the field before the request, so both callbacks and proceed() can
     * see it. The failure callback casts its extra argument to UserProfileModel before passing it
     * on.
     */
    private void fetchUserProfile(final OAuthModel authModel) {
        this.authModel = authModel;
        HomeManager.getInstance().getUserProfile(cityId, new IResponseHandler() {
            @Override
            public void onSuccess(int successStatusCode, int statusCode, byte[] extra, Object responseBody) {
                handleProfileLoaded(successStatusCode, statusCode, extra, (UserProfileModel) responseBody);
            }

            @Override
            public void onFailure(int failureStatusCode, int statusCode, Exception throwable, Object extra) {
                handleProfileFailed(failureStatusCode, statusCode, throwable, (UserProfileModel) extra);
            }
        }, null);
    }

    /**
     * Returns at once if the fragment is no longer ready. Otherwise it marks the user as signed
     * in, saves the profile, updates the user manager and refreshes the session. proceed() then
     * runs unconditionally in the quick-login flow, and otherwise only while the activity is not
     * gone or finishing.
     */
    private void handleProfileLoaded(int successStatusCode, int statusCode, byte[] extra, UserProfileModel responseBody) {
        if (!isFragmentReady())
            return;

        // set is guest to false
        AuthStore.setIsGuest(false);
        ProfileStore.saveUserDetail(getActivity(), responseBody);

        NorviTixApplication.getInstance().getUserManager()
                .updateUser(getActivity());
        new AppSessionUpdater(getContext().getApplicationContext())
                .refresh(false);
        if (quickLoginModel != null) {
            proceed();
        } else if (!AppUtils.isActivityGoneOrFinishing(this)) {
            proceed();
        }
    }

    /**
     * On a profile failure, all auth and profile data is wiped and replaced by a guest profile
     * before the session refresh. Navigation still continues through proceed(), under the same
     * conditions as the success path.
     */
    private void handleProfileFailed(int statusCode, int responseCode, Exception extra, UserProfileModel responseBody) {
        if (!isFragmentReady())
            return;

        // remove all authentication data
        AuthStore.clear(getActivity());
        ProfileStore.clear(getActivity());
        ProfileStore.createGuestProfile(getActivity());

        new AppSessionUpdater(getContext().getApplicationContext())
                .refresh(false);

        if (quickLoginModel != null) {
            proceed();
        } else if (!AppUtils.isActivityGoneOrFinishing(this)) {
            proceed();
        }
    }

    /**
     * Routes to the profile editor only when the arguments set isMustInputMoreInfo to true.
     * Missing arguments or a false flag both end the flow with finishWithResult().
     */
    private void proceed() {
        if (getArguments() != null) {
            if (getArguments().getBoolean("isMustInputMoreInfo", false)) {
                openEditProfile(authModel);
            } else {
                finishWithResult();
            }
        } else {
            finishWithResult();
        }
    }

    /**
     * Copies the current username and password text into ProfileStore and into the result intent,
     * with RESULT_OK. In the quick-login flow the username field is hidden and nothing here fills
     * it, so the username sent is whatever text it holds.
     */
    private void finishWithResult() {
        Intent intent = new Intent();

        // Add additional information
        ProfileStore.setUsername(userNameInput.getText().toString());
        ProfileStore.setTemporaryRegisterUserPassword(passwordInput.getText().toString());
        intent.putExtra("userName", userNameInput.getText().toString());
        // The extra's key is built by decrypt() with a seed computed at run time, and is interned;
        // the value is the password text.
        intent.putExtra(decrypt(new char[]{},
                63389 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern(),
                passwordInput.getText().toString());
        intent.putExtra("isNewUser", isNewUser);
        // isBizRegister is true exactly when a quick-login model was passed in.
        intent.putExtra("isBizRegister", quickLoginModel != null);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    // every field is validated so that all error messages are shown at once
    private boolean validateAll() {
        // Example: with an empty username and a valid password, this returns false; the username
        // error row is shown and the password row is hidden in the same pass.
        boolean usernameValid = validateUsername();
        boolean passwordValid = validatePassword();
        boolean emailValid = validateEmail();
        boolean fullnameValid = validateFullname();
        return usernameValid && passwordValid && emailValid && fullnameValid;
    }

    /**
     * Skips all checks in the quick-login flow and clears any username error there. Otherwise the
     * first failing rule picks the message, in this order: empty, shorter than 2 characters, all
     * digits, two spaces. Each failing branch sets its own message, so the initial errorMsg value
     * is never displayed.
     */
    private boolean validateUsername() {
        boolean isValid = false;
        String errorMsg = "register_hint_two_space_input";
        if(quickLoginModel != null){
            rootView.findViewById(R.id.usernameErrorLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.user_name_separate).setVisibility(View.VISIBLE);
            return true;
        }
        // The trimmed-down order matters: "7" fails the length rule before the digit rule, while
        // "12345" passes the length rule and then fails as all digits.
        if (StringUtils.isEmpty(userNameInput.getText().toString())) {
            // empty username
            errorMsg = "register_alert_missing_username";
        } else if (userNameInput.getText().toString().length() < 2) {
            // too short username
            errorMsg = "register_hint_length_username";
        } else if (!InputValidator.isNotAllDigits(userNameInput.getText().toString())) {
            // username is all digits
            errorMsg = "register_hint_pure_numbers_input";
        } else if (InputValidator.containsTwoSpaces(userNameInput.getText().toString())) {
            // two spaces in username
            errorMsg = "register_hint_two_space_input";
        } else {
            isValid = true;
        }

        if (!isValid) {
            usernameErrorMsg.setText(errorMsg);
            rootView.findViewById(R.id.usernameErrorLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.user_name_separate).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.usernameErrorLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.user_name_separate).setVisibility(View.VISIBLE);
        }
        return isValid;
    }

    /**
     * Checks run in order, and the first failure decides the message. An empty password fails,
     * then any length outside 6 to 20 inclusive, then characters that hasInvalidPasswordCharacters
     * rejects, then the isValidPassword rule. For example, "abc" (3 characters) and a 21-character
     * string both get the length message.
     */
    private boolean validatePassword() {
        boolean isValid = true;
        String errorMsg = "";

        if (StringUtils.isEmpty(passwordInput.getText().toString())) {
            // empty password
            isValid = false;
            errorMsg = "register_alert_missing_password";
        } else if ((passwordInput.getText().toString().length() < 6) || (passwordInput.getText().toString().length() > 20)) {
            // password length out of range
            isValid = false;
            errorMsg = "register_hint_password_numbers_input";
        } else if (StringUtils.hasInvalidPasswordCharacters(passwordInput.getText().toString())) {
            // contain illegal char
            isValid = false;
            errorMsg = "register_alert_invalid_password";
        } else if (!StringUtils.isValidPassword(passwordInput.getText().toString())) {
            isValid = false;
            errorMsg = "http_status_code_475";
        }

        if (!isValid) {
            passwordErrorMsg.setText(errorMsg);
            rootView.findViewById(R.id.passwordErrorLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.password_separate).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.passwordErrorLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.password_separate).setVisibility(View.VISIBLE);
        }

        return isValid;
    }

    // the helper returns true when the email has an error
    private boolean validateEmail() {
        // Passes a null second argument and the email editor to the optional-email check. The
        // callback only reveals the error row when hasError is true and a message is present; it
        // never hides it.
        return !SignUpFieldChecks.checkOptionalEmail(getContext(), null,
                emailInput, new SignUpFieldChecks.Callback<Boolean, String>() {
            @Override
            public void onResult(Boolean hasError, String errorMsg) {
                if (hasError && errorMsg != null) {
                    emailErrorLayout.setVisibility(View.VISIBLE);
                    emailSeparator.setVisibility(View.GONE);
                    emailErrorMsg.setText(errorMsg);
                }
            }
        });
    }

    // the helper returns true when the fullname has an error
    private boolean validateFullname() {
        // The full-name check runs only when the supplement is required; in every other case the
        // field counts as valid.
        if (userInfoSupplementRequired) {
            return !SignUpFieldChecks.checkRequired(getContext(), null, fullnameInput,
                    new SignUpFieldChecks.Callback<Boolean, String>() {
                        @Override
                        public void onResult(Boolean hasError, String errorMsg) {
                            if (hasError && errorMsg != null) {
                                fullnameErrorLayout.setVisibility(View.VISIBLE);
                                fullnameSeparator.setVisibility(View.GONE);
                                fullnameErrorMsg.setText(errorMsg);
                            }
                        }
                    });
        }

        return true;
    }

    /**
     * Opens the profile editor with the phone number, area code and area-code id from the
     * arguments, plus the username from the auth model. It relies on getArguments() being
     * non-null, which proceed() ensures before calling it. The result comes back under
     * REQUEST_EDIT_PROFILE.
     */
    private void openEditProfile(OAuthModel authModel) {
        Intent intent = new Intent(getActivity(), EditProfileActivity.class);
        intent.putExtra("phoneNum", getArguments().getString("phoneNum"));
        intent.putExtra("phoneAreaCode", getArguments().getInt("phoneAreaCode"));
        intent.putExtra("phoneAreaCodeId", getArguments().getInt("phoneAreaCodeId"));
        intent.putExtra("userName", authModel.userName);
        intent.putExtra("isRegister", true);
        startActivityForResult(intent, REQUEST_EDIT_PROFILE);
    }

    private void setupTermsLinks() {

        // The country is resolved once, when the links are built, and captured by both spans, so
        // later region changes are not reflected.
        final CountryModel country = RegionManager.getInstance(getActivity()
                .getApplicationContext()).getCountryForRegion(cityId);
        final List<SpanUtils.ClickableLink> linkSpecs = new ArrayList<>();

        ClickableSpan s1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Looks up the privacy URL for the current language key. If the country, its URL
                // map or that entry is missing or empty, it calls openUrl with an empty string
                // instead.
                if (country != null && country.privacyPolicyUrl != null && !StringUtils.isEmpty(country.privacyPolicyUrl.get(getString(R.string.name_lang_dict_key)))) {
                    UrlMatcher.openUrl(getActivity(),
                            country.privacyPolicyUrl.get(getString(R.string.name_lang_dict_key)));
                } else {
                    UrlMatcher.openUrl(getActivity(), "");
                }
            }
        };
        linkSpecs.add(new SpanUtils.ClickableLink(s1, getString(R.string.register_privacy), R.color.dgy));

        ClickableSpan s2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Same lookup and fallback as the privacy link, but on the country's
                // terms-and-conditions map.
                if (country != null && country.tncUrl != null && !StringUtils.isEmpty(country.tncUrl.get(getString(R.string.name_lang_dict_key)))) {
                    UrlMatcher.openUrl(getActivity(),
                            country.tncUrl.get(getString(R.string.name_lang_dict_key)));
                } else {
                    UrlMatcher.openUrl(getActivity(), "");
                }
            }
        };
        linkSpecs.add(new SpanUtils.ClickableLink(s2, getString(R.string.register_terms), R.color.dgy));

        // Joins the five pieces with single spaces, except before the closing piece. The privacy
        // and terms strings used here must match the ClickableLink texts above for SpanUtils to
        // place the spans.
        String text = getString(R.string.register_main) + ' ' +
                getString(R.string.register_privacy) + ' ' +
                getString(R.string.register_contect) + ' ' +
                getString(R.string.register_terms) +
                getString(R.string.register_end);
        SpanUtils.setClickableLinks(termsText, text, linkSpecs);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 30101 re-runs proceed(). An edit-profile result finishes with the
        // registration result without checking resultCode, so a cancelled edit also finishes.
        if (requestCode == 30101) {
            proceed();
        } else if (requestCode == REQUEST_EDIT_PROFILE) {
            finishWithResult();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // decodes an obfuscated string constant
    private static String decrypt(char[] chars, int seed) {
        String result;
        // Holds StringDecryptor.lock for the whole loop, because seed and index are shared static
        // fields of that class. Each output character is the input character XORed with index ×
        // seed and with stringKey. An empty input array skips the loop.
        synchronized (StringDecryptor.lock) {
            StringDecryptor.seed = seed;
            char[] decoded = new char[chars.length];
            StringDecryptor.index = 0;
            while (StringDecryptor.index < chars.length) {
                decoded[StringDecryptor.index] = (char) (int) (chars[StringDecryptor.index]
                        ^ StringDecryptor.index * StringDecryptor.seed ^ stringKey);
                StringDecryptor.index++;
            }
            result = new String(decoded);
        }
        return result;
    }

    @Override
    public int getLayoutResId() {
        // This layout must define every view id looked up in setupViews() and in the listeners, or
        // findViewById returns null and the later calls fail.
        return R.layout.fragment_phone_register_input_user_info;
    }

    @Override
    public void initData() {
    }
}
