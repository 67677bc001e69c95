/*
 * Shows the signed-in user's profile in an edit form, records edits in a single changed flag, and
 * on the menu action sends bio, full name, title and birth-year range through UserPrefManager.
 * setupViews binds the views and attaches listeners; initData reads them, so it relies on
 * setupViews having run first. initData also fills the spinners, prefills phone and username from
 * the arguments and, outside registration, fetches the profile for a full load. Taps on the email,
 * phone and username rows fetch the profile again, and applyProfile then decides which editor
 * activity to open; their results return through onActivityResult. The isRegister argument
 * switches the save and leave paths between ending registration with doFlush and returning a
 * result to the calling activity.
 */
package com.norvitix.snap.ui.activity.profile.overview;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.manager.RegionManager;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.HomeManager;
import com.norvitix.snap.network.manager.UserPrefManager;
import com.norvitix.snap.network.models.PhoneAreaModel;
import com.norvitix.snap.network.models.UserProfileModel;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.network.store.ProfileStore;
import com.norvitix.snap.ui.activity.base.CommonConfirmDialogFragment;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment;
import com.norvitix.snap.ui.activity.member.EditProfileEmailActivity;
import com.norvitix.snap.ui.activity.member.EditProfilePhoneActivity;
import com.norvitix.snap.ui.activity.widget.NoDefaultSelectedSpinner;
import com.norvitix.snap.ui.enums.PhoneConfirmStatusEnum;
import com.sotwtm.util.Log;

import java.util.List;

import org.json.JSONObject;

import unnamed.ToastBuilder;
import unnamed.StringUtils;
import unnamed.DisplayUtils;

public class EditProfileFragment extends NorviTixSuperFragment
        implements View.OnClickListener {

    /**
     * Request codes used with startActivityForResult and matched in onActivityResult; results for
     * REQUEST_BIO and REQUEST_USERNAME are handled there too.
     */
    public final static int REQUEST_EMAIL = 1;
    public final static int REQUEST_PHONE = 2;
    public final static int REQUEST_BIO = 3;
    public final static int REQUEST_USERNAME = 4;

    /**
     * Phone area entry id, -1 until it comes from the arguments, a region lookup in applyProfile,
     * or the phone editor result; it is forwarded to the phone editor.
     */
    protected int phoneAreaCodeId = -1;
    /**
     * Null until known. From the arguments or a profile it holds digits only, and "+" is added
     * when it is displayed or sent; after a phone editor result it already holds a leading "+".
     */
    private String phoneAreaCode;
    private String phoneNumber;
    private String email;
    private String[] appellationOptions;
    private String[] birthdayOptions;
    private NoDefaultSelectedSpinner birthSpinner;
    private AppCompatSpinner prefixSpinner;

    private ScrollView scrollView;
    private TextView usernameText,emailText;
    private TextInputEditText fullNameInput;
    private TextInputLayout fullNameInputLayout;
    private TextInputLayout bioInputLayout;

    /**
     * Parallel to birthdayOptions: the label at index x has the id birthdayIds[x], and a spinner
     * position is turned into ageId through this array.
     */
    int[] birthdayIds;

    /**
     * Set by applyProfile and null until the first successful fetch; onClick and saveProfile check
     * for null before reading it.
     */
    private UserProfileModel userProfile;

    /**
     * Sent as "usertitle"; it equals the title spinner position plus one, so position 0 gives 1
     * and position 1 gives 2.
     */
    private int userTitle = 1;
    /**
     * Sent as "bornyearrangeid"; stays -1 until a spinner pick or a loaded profile supplies an id.
     */
    private int ageId = -1;
    /**
     * Set by the text watchers, the spinner listeners and a bio result; cleared after a full load
     * and after a successful save. onOptionsItemSelected uses it to choose between saving and
     * finishing.
     */
    private boolean changed = false;

    private TextView bioCountText;
    private ImageView emailOkIcon;
    private ImageView phoneOkIcon;
    private ImageView fullNameOkIcon;
    private ImageView usernameOkIcon;
    private TextInputEditText bioInput;
    private String bio;
    private TextView phoneNumberText;

    private TextView prefixHintText;
    private TextView birthHintText;

    public EditProfileFragment() {
    }

    /**
     * initData reads these argument keys: phoneAreaCode (int), phoneNum, phoneAreaCodeId, userName
     * and isRegister.
     */
    public static EditProfileFragment newInstance(Bundle bundle) {
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds every view field, then calls setupListeners last, because the listeners use the fields
     * bound here.
     */
    @Override
    public void setupViews() {
        scrollView = rootView.findViewById(R.id.scroll_view);
        emailText = rootView.findViewById(R.id.email);
        phoneNumberText = rootView.findViewById(R.id.phono_num);
        usernameText = rootView.findViewById(R.id.username);
        fullNameInput = rootView.findViewById(R.id.fullname);
        fullNameInputLayout = rootView.findViewById(R.id.fullname_input_layout);
        prefixSpinner = rootView.findViewById(R.id.prefix);
        birthSpinner = rootView.findViewById(R.id.birth);
        bioInput = rootView.findViewById(R.id.bio);
        bioCountText = rootView.findViewById(R.id.bio_count);
        bioInputLayout = rootView.findViewById(R.id.bio_input_layout);
        emailOkIcon = rootView.findViewById(R.id.email_ok);
        phoneOkIcon = rootView.findViewById(R.id.phone_ok);
        fullNameOkIcon = rootView.findViewById(R.id.full_name_ok);
        usernameOkIcon = rootView.findViewById(R.id.user_name_ok);

        // to shift focus to scrollview
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        // Touching the scroll area takes focus away from the text inputs, which also runs the bio
        // focus listener; returning false leaves the event to normal scrolling.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        prefixHintText = rootView.findViewById(R.id.prefix_hint);
        birthHintText = rootView.findViewById(R.id.birth_hint);

        setupListeners();
    }

    /**
     * The listeners only mark edits and update hints and the counter; nothing is sent until the
     * menu action.
     */
    private void setupListeners() {
        fullNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for any text change, including setText from applyProfile, which is why
                // applyProfile clears changed afterwards. Clearing the error removes a message
                // left by a failed save.
                rootView.findViewById(R.id.full_name_separate).setVisibility(VISIBLE);
                changed = true;
                fullNameInputLayout.setError(null);
                fullNameInputLayout.setErrorEnabled(false);
            }
        });

        bioInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length against 500; for example, 12 characters
                // show "(12/500)".
                bio = bioInput.getText().toString();
                bioCountText.setText("(" + bioInput.getText().toString().length() + "/500)");
                changed = true;

            }
        });

        // A focused field gets one hint style; losing focus switches back only when the field is
        // empty, so a filled field keeps the focused style.
        bioInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    bioInputLayout.setHintTextAppearance(R.style.DGY13N);
                } else {
                    if (bioInput.getText().length() == 0) {
                        bioInputLayout.setHintTextAppearance(R.style.BR16N);
                    }
                }
            }
        });

        // These rows route to onClick; full name and bio are edited in place and need no row
        // handler.
        this.rootView.findViewById(R.id.email_input_layout_bg).setOnClickListener(this);
        this.rootView.findViewById(R.id.phone_input_layout_bg).setOnClickListener(this);
        this.rootView.findViewById(R.id.prefix_input_layout).setOnClickListener(this);
        this.rootView.findViewById(R.id.birth_input_layout_bg).setOnClickListener(this);
        this.rootView.findViewById(R.id.user_name_input_layout_bg).setOnClickListener(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_edit_profile;
    }

    @Override
    public void initData() {

        // Without this call the fragment's onPrepareOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);

        appellationOptions = getResources().getStringArray(R.array.login_appellation_array);
        prefixSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, appellationOptions));
        prefixSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // changed is set only when the value actually differs. setSelection(1) below is
                // paired with userTitle = 2, so when its callback arrives with position 1 it gives
                // 2, which matches, and changed stays false.
                if (userTitle != position + 1) {
                    changed = true;
                }
                userTitle = position + 1;
                prefixHintText.setTextAppearance(getContext(), R.style.DGY13N);
                prefixHintText.setPadding(0, DisplayUtils.dpToPxRounded(getContext(), 8), 0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselects position 1 (title 2) as the default before any profile is loaded.
        prefixSpinner.setSelection(1);
        userTitle = 2;

        // No adapter is set on the birth spinner here; it is attached when the row is tapped or
        // when a loaded age id matches, so the field starts empty.
        birthdayOptions = getResources().getStringArray(R.array.login_birthday_array);
        birthdayIds = getResources().getIntArray(R.array.login_birthday_id);

        birthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same test as the title: position 3, for example, gives birthdayIds[3], and
                // changed is set only if that differs from the current ageId.
                if (ageId != birthdayIds[position]) {
                    changed = true;
                }
                ageId = birthdayIds[position];
                birthHintText.setTextAppearance(getContext(), R.style.DGY13N);
                birthHintText.setPadding(0, DisplayUtils.dpToPxRounded(getContext(), 8), 0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Arguments prefill phone and username so these rows show values before any fetch, or
        // without one during registration.
        if (getArguments() != null) {
            // -1 marks an absent area code; the code is stored as digits without "+".
            if (getArguments().getInt("phoneAreaCode", -1) != -1) {
                phoneAreaCode = "" + getArguments().getInt("phoneAreaCode");
            }
            phoneNumber = getArguments().getString("phoneNum");
            // A missing key gives getInt's default of 0, not -1.
            phoneAreaCodeId = getArguments().getInt("phoneAreaCodeId");

            if (getArguments().getString("userName") != null) {
                usernameText.setText(getArguments().getString("userName"));
                rootView.findViewById(R.id.user_name_hint).setVisibility(VISIBLE);
                usernameText.setTextColor(getResources().getColor(R.color.dgy));
                // During registration, a username passed in counts as confirmed and shows its ok
                // icon.
                if (getArguments().getBoolean("isRegister", false))
                    usernameOkIcon.setVisibility(VISIBLE);
            }

            if (phoneAreaCode != null && phoneNumber != null) {
                // Area code 44 and number 5550100 display as "+44 5550100" followed by three
                // spaces.
                phoneNumberText.setText
                        ("+" + phoneAreaCode + " " + phoneNumber + "   ");
                rootView.findViewById(R.id.phone_hint).setVisibility(VISIBLE);
                phoneNumberText.setTextColor(getResources().getColor(R.color.dgy));
                phoneOkIcon.setVisibility(VISIBLE);
            }
        }
        // The full fetch is skipped only when isRegister is true; otherwise loadProfile runs with
        // fullLoad set.
        if (getArguments() == null || (getArguments() != null && getArguments().
                getBoolean("isRegister", false) == false)) {
            loadProfile(AuthStore.getOAuthSSOUserID(), false, true, false);
        }

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The save menu is inflated when it is not already present. During registration its
        // action is retitled "done".
        if (menu.findItem(R.id.action_save) == null) {
            this.getActivity().getMenuInflater().inflate(R.menu.save, menu);
        }

         if (getArguments() != null &&
                (getArguments().getBoolean("isRegister", false) == true)) //show done in register process
        {
              menu.findItem(R.id.action_save).setTitle("done");
        }
    }

    //update user profile info
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item lands here. Unsaved edits go to saveProfile, which on success ends the
        // screen itself; with no edits the activity finishes at once, showing a toast first during
        // registration.
        if(changed) {
            saveProfile();
        }
        else if (getArguments() != null &&
                (getArguments().getBoolean("isRegister", false) == true)) //show done in register process
        {
            Toast.makeText(getContext(), "registration_exp_sms_verify_successful", Toast.LENGTH_LONG).show();

            this.getActivity().finish();
        }
        else {
            this.getActivity().finish();
        }

        // The super result is returned on every branch, even when the activity is already
        // finishing.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and OK results without an Intent, change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_EMAIL: {
                // After an email change the profile is treated as unverified, so a tap on the
                // email row fetches again and can open the editor; the icon follows on the next
                // applyProfile.
                userProfile.isEmailVerified = false;
            }
            break;
            case REQUEST_PHONE: {
                // The code is stored with "+", adding it when absent; "44" becomes "+44" and is
                // shown directly as "+44 5550100".
                phoneAreaCode = data.getStringExtra("phoneCode");
                if (phoneAreaCode.indexOf("+") == -1) {
                    phoneAreaCode = "+" + phoneAreaCode;
                }
                phoneNumber = data.getStringExtra("phoneNum");
                // Falls back to -1 when the editor returns no id.
                phoneAreaCodeId = data.getIntExtra("phoneAreaCodeId", -1);

                phoneNumberText.setText(phoneAreaCode + " " + phoneNumber + "   ");
                rootView.findViewById(R.id.phone_hint).setVisibility(VISIBLE);
                phoneNumberText.setTextColor(getResources().getColor(R.color.dgy));
                phoneOkIcon.setVisibility(VISIBLE);

            }
            break;
            case REQUEST_BIO: {
                // Writing the bio also triggers the bio watcher, which updates the counter and the
                // bio field.
                changed = true;
                bio = data.getStringExtra("bio");
                bioInput.setText(bio);
            }
            break;
            case REQUEST_USERNAME: {
                // The activity's result is set to OK, and the profile is marked as no longer
                // editable and as edited by the user. The new name is only displayed, because
                // saveProfile sends no username field.
                getActivity().setResult(Activity.RESULT_OK);
                userProfile.isUsernameEditable = false;
                userProfile.isUsernameEditedByUser = true;

                usernameText.setText(data.getStringExtra("name"));
                usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                usernameOkIcon.setVisibility(VISIBLE);
                rootView.findViewById(R.id.user_name_hint).setVisibility(VISIBLE);
                ToastBuilder toastBuilder = new ToastBuilder
                        (getContext(), rootView);
                toastBuilder.show(
                        Toast.LENGTH_SHORT, "myor_changed_username_successful_toast",
                        R.drawable.success_toast_icon);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_input_layout_bg:
                // A verified email row does nothing. Otherwise a fresh profile is fetched and
                // applyProfile checks the verification again before opening the editor.
                if (userProfile != null && userProfile.isEmailVerified) {
                    break;
                }

                loadProfile(AuthStore.getOAuthSSOUserID(), true, false, false);

                break;
            case R.id.phone_input_layout_bg:
                // Fetches first so applyProfile can ask before replacing an existing number.
                loadProfile(AuthStore.getOAuthSSOUserID(), false, false, false);
                break;
            case R.id.prefix_input_layout:
                // The whole title row opens the spinner dropdown.
                prefixSpinner.performClick();
                break;
            case R.id.birth_input_layout_bg:
                // The adapter is attached on the first tap, so the spinner shows nothing until the
                // user opens it or a profile supplies an age id.
                if (birthSpinner.getAdapter() == null) {
                    birthSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, birthdayOptions));
                }
                birthSpinner.performClick();

                break;
            case R.id.user_name_input_layout_bg:
                // With editUsername set, applyProfile opens no editor and only refreshes the rows
                // and icons from the fetched profile.
                loadProfile(AuthStore.getOAuthSSOUserID(), false, false, true);
                break;
        }
    }


    /**
     * Passes the email stored by the last applyProfile, or null if the profile had none, together
     * with cityId.
     */
    private void startEditEmailActivity() {
        Intent intent = new Intent(getActivity(), EditProfileEmailActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("regionId", cityId);
        startActivityForResult(intent, REQUEST_EMAIL);
    }


    /**
     * Opens the phone editor with the current values; only the area code id is always sent.
     */
    private void startEditPhoneActivity() {
        Intent intent = new Intent(getActivity(), EditProfilePhoneActivity.class);
        intent.putExtra("phoneAreaCodeId", phoneAreaCodeId);
        // A code stored as digits is sent as "+" plus the digits; empty code or number extras are
        // left out.
        if (!StringUtils.isEmpty(phoneAreaCode)) {
            intent.putExtra("phoneCode", "+" + phoneAreaCode);
        }
        if (!StringUtils.isEmpty(phoneNumber)) {
            intent.putExtra("phoneNum", phoneNumber);
        }
        // The username is passed only when its hint is visible, meaning a username is being shown.
        if (rootView.findViewById(R.id.user_name_hint).getVisibility() == VISIBLE) {
            intent.putExtra("userName", usernameText.getText().toString());
        }
        intent.putExtra("regionId", cityId);
        startActivityForResult(intent, REQUEST_PHONE);
    }


    private void saveProfile() {
        JSONObject userInfo = new JSONObject();

        try {
            // Title and range id are sent as strings, for example userTitle 2 as "2" and an unset
            // ageId as "-1". If put throws, the error is logged and whatever was built so far is
            // sent.
            userInfo.put("bio", bioInput.getText().toString());
            userInfo.put("fullname", fullNameInput.getText().toString());
            userInfo.put("usertitle", "" + userTitle);
            userInfo.put("bornyearrangeid", "" + ageId);

        } catch (Exception e) {
            Log.e("Error", e);
        }
        // The loading dialog stays up until a callback dismisses it; both callbacks return early
        // when the fragment is not ready.
        showLoadingDialog(false);
        // The register country comes from the fetched profile, or "" when none has been fetched,
        // as in registration.
        UserPrefManager.getInstance().updateUserInfo(userInfo.toString(), cityId, userProfile != null ?
                        userProfile.getRegisterCountry() : "",
                new IResponseHandler() {
                    @Override
                    public void onSuccess(int i, int statusCode, byte[] bytes, Object o) {
                        // The response object is cast to a local that shadows the userProfile
                        // field.
                        UserProfileModel userProfile = (UserProfileModel) o;
                        // Nothing is touched when isFragmentReady() returns false.
                        // applyProfile uses the same check.
                        if (isFragmentReady() == false) {
                            return;
                        }
                        // Cleared first, so a later menu action finishes instead of sending the
                        // data again.
                        changed = false;
                        dismissLoadingDialog();

                        if (getArguments() != null &&
                                (getArguments().getBoolean("isRegister", false) == true)) {
                            Toast.makeText(getContext(),  "registration_exp_sms_verify_successful",Toast.LENGTH_LONG).show();

                        }
                        // The returned profile is stored locally and settings are refreshed before
                        // either exit path.
                        ProfileStore.saveUserDetail(EditProfileFragment.this.getActivity(), userProfile);
                        NorviTixApplication.getInstance().getSettings()
                                .refresh(EditProfileFragment.this.getActivity());


                        // Registration clears the pending flag and calls doFlush; a normal edit
                        // returns OK with the saved bio as the "bio" extra and finishes.
                        if (getArguments() != null &&
                                (getArguments().getBoolean("isRegister", false) == true)) //show done in register process
                        {
                            NorviTixApplication.getInstance().
                                    getSettings().setRegistrationPending(false);
                            ((NorviTixSuperActivity) getActivity()).doFlush();
                        } else { //update profile process
                            Intent intent = new Intent();
                            intent.putExtra("bio", userProfile.getAbout());
                            getActivity().setResult(Activity.RESULT_OK, intent);

                            getActivity().finish();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, int i, Exception e, Object o) {
                        UserProfileModel userProfile = (UserProfileModel) o;
                        if (isFragmentReady() == false) {
                            return;
                        }

                        dismissLoadingDialog();
                        // -1 gives a network toast, 473 is shown as an error on the full name
                        // field, and any other code gives a toast containing that code.
                        if (statusCode == -1) {
                            ToastBuilder.showToast(rootView, getString(R.string.OJ_general_network_error_msg), R.drawable.no_network_toast_icon);
                        } else if (statusCode == 473) {
                            // The error is cleared again by the full name watcher on the next
                            // edit.
                            fullNameInputLayout.setError("http_status_code_473");
                            fullNameInputLayout.setErrorEnabled(true);

                            fullNameInput.requestFocus();
                            fullNameInput.setFocusableInTouchMode(true);
                            fullNameInput.setFocusable(true);
                        } else {
                            ToastBuilder.showToast(rootView, getString(R.string.empty_api_error_message, statusCode),
                                    R.drawable.common_toast_error);
                        }
                    }
                }, this);
    }

    /**
     * Fetches the profile for the given id and hands it to applyProfile. fullLoad fills the form.
     * Otherwise openEmailEditor chooses the email editor over the phone editor, and editUsername
     * (the username row) opens neither.
     */
    public void loadProfile(String id, final boolean openEmailEditor, final boolean fullLoad, final boolean editUsername) {
        HomeManager.getInstance().getUserProfileWithSsoId(cityId, id, new IResponseHandler<UserProfileModel>() {
            @Override
            public void onSuccess(int statusCode, int subCode, byte[] data, UserProfileModel profile) {
                // A null profile and onFailure both drop the response, and no loading dialog is
                // shown, so a failed row tap has no visible effect.
                if (profile != null) {
                    applyProfile(profile, openEmailEditor, fullLoad, editUsername);
                }
            }

            @Override
            public void onFailure(int statusCode, int subCode, Exception error, UserProfileModel profile) {
            }
        }, this);
    }

    private void applyProfile(UserProfileModel userProfile, boolean openEmailEditor, boolean fullLoad, boolean editUsername) {

        // The callback can arrive after the fragment is no longer ready; in that case nothing is
        // touched.
        if (isFragmentReady() == false) {
            return;
        }
        // Kept for onClick, onActivityResult and saveProfile, which read it later.
        this.userProfile = userProfile;
        if (!StringUtils.isEmpty(userProfile.getEmail())) {
            emailText.setText(userProfile.getEmail());
            rootView.findViewById(R.id.email_hint).setVisibility(VISIBLE);
            emailText.setTextColor(getResources().getColor(R.color.dgy));
            email = userProfile.getEmail();
        }
        if (!StringUtils.isEmpty(userProfile.getPhone())) {
            StringBuilder phone = new StringBuilder();
            // An area code of 0 means none: the number is shown without a prefix, and
            // phoneAreaCode keeps its previous value.
            if (userProfile.getPhoneAreaCode() != 0) {
                phoneAreaCode = "" + userProfile.getPhoneAreaCode();
                phone.append("+").append(userProfile.getPhoneAreaCode()).append(" ");
                // The id of the first region entry with the same code is used; a null list or no
                // match leaves phoneAreaCodeId unchanged.
                List<PhoneAreaModel> phoneAreaCodeCountTM = RegionManager.getInstance(getActivity().getApplicationContext()).getPhoneAreas();

                if (phoneAreaCodeCountTM != null) {
                    for (PhoneAreaModel phoneAreaModel : phoneAreaCodeCountTM) {
                        if (phoneAreaModel.phoneAreaCode == userProfile.getPhoneAreaCode()) {
                            phoneAreaCodeId = phoneAreaModel.phoneAreaCodeId;
                            break;
                        }
                    }
                }

            }
            phoneNumber = userProfile.getPhone();
            // Code 44 and phone 5550100 give "+44 5550100" followed by three spaces.
            phone.append(userProfile.getPhone()).append("   ");
            phoneNumberText.setText(phone.toString());
            rootView.findViewById(R.id.phone_hint).setVisibility(VISIBLE);
            phoneNumberText.setTextColor(getResources().getColor(R.color.dgy));
            phoneOkIcon.setVisibility(VISIBLE);
        }

        // Only a full load fills bio, full name, username and both spinners; the email and phone
        // rows above are refreshed on every call.
        if (fullLoad) {
            if (!StringUtils.isEmpty(this.userProfile.getAbout())) {
                bioInput.setText(this.userProfile.getAbout());
            }


            // Full name is filled only when the field is empty, so text the user has already typed
            // survives a reload.
            if (StringUtils.isEmpty(fullNameInput.getText().toString()) && !StringUtils.isEmpty(userProfile.getFullname())) {
                fullNameInput.setText(userProfile.getFullname());
                fullNameInputLayout.setHint(getString(R.string.register_fullname));
            }

            if (!StringUtils.isEmpty(userProfile.getUsername())) {
                usernameText.setText(userProfile.getUsername());
                rootView.findViewById(R.id.user_name_hint).setVisibility(VISIBLE);
                usernameText.setTextColor(getResources().getColor(R.color.dgy));

            }
            // Reset after the setText calls above, whose watchers set changed, so loaded data does
            // not count as an edit.
            changed = false;

            //////////////// title spinner//////////////
            prefixHintText.setTextAppearance(getContext(), R.style.DGY13N);
            prefixHintText.setPadding(0, DisplayUtils.dpToPxRounded(getContext(), 8), 0, 0);
            // A title within range selects position title-1; title 3 selects position 2, for
            // example. A title beyond the options still sets userTitle but leaves the spinner
            // where it is, and a title of 0 or below resets to the default position 1, title 2.
            if (this.userProfile.getUserTitle() > 0) {
                userTitle = this.userProfile.getUserTitle();
                if (this.userProfile.getUserTitle() - 1 >= 0 && this.userProfile.getUserTitle() - 1 < appellationOptions.length) {
                    prefixSpinner.setSelection(userTitle - 1);
                }
            } else {
                prefixSpinner.setSelection(1);
                userTitle = 2;
            }

            //////////// age spinner//////////////
            birthHintText.setTextAppearance(getContext(), R.style.DGY13N);
            birthHintText.setPadding(0, DisplayUtils.dpToPxRounded(getContext(), 8), 0, 0);
            // The adapter is attached on a match and the matching index is selected; the loop does
            // not stop, so duplicate ids end on the last one. An id not in the list sets ageId but
            // leaves the spinner empty.
            if (this.userProfile.getAgeId() > 0) {
                ageId = this.userProfile.getAgeId();
                for (int x = 0; x < birthdayIds.length; x++) {
                    if (this.userProfile.getAgeId() == birthdayIds[x]) {
                        if (birthSpinner.getAdapter() == null) {
                            birthSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, birthdayOptions));
                        }
                        birthSpinner.setSelection(x);
                    }
                }
            }


        } else {
            // Calls from row taps: the email editor opens only when the email is unverified, the
            // phone path continues below, and a username tap opens nothing.
            if (openEmailEditor) {
                if (!userProfile.isEmailVerified) {
                    startEditEmailActivity();
                }
            } else if (!editUsername) {
                // When any phone status other than NoPhoneInput is set, the user confirms before
                // the editor opens; the editor opens only on the positive button.
                if (userProfile.getPhoneConfirmStatus()
                        != PhoneConfirmStatusEnum.NoPhoneInput.value()) {
                    CommonConfirmDialogFragment dialogFragment = new CommonConfirmDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "personal_info_replace_existing_number_dialog");
                    dialogFragment.setArguments(bundle);
                    dialogFragment.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startEditPhoneActivity();
                        }
                    });

                    // commitAllowingStateLoss lets the dialog be added even after the activity's
                    // state has been saved.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(dialogFragment, CommonConfirmDialogFragment.class.getName())
                            .commitAllowingStateLoss();
                } else {
                    startEditPhoneActivity();
                }
            }
        }
        // The icons are always reset from the profile here, overriding icons set from the
        // arguments or earlier results.
        if (userProfile.isEmailVerified) {
            emailOkIcon.setVisibility(VISIBLE);
        } else {
            emailOkIcon.setVisibility(GONE);
        }
        // The phone icon shows only for active status, even when a number is displayed.
        if (userProfile.getPhoneConfirmStatus() ==
                PhoneConfirmStatusEnum.active.value()) {
            phoneOkIcon.setVisibility(VISIBLE);
        } else {
            phoneOkIcon.setVisibility(GONE);
        }
        if (userProfile.isUsernameEditedByUser) {
            usernameOkIcon.setVisibility(VISIBLE);
        } else {
            usernameOkIcon.setVisibility(GONE);
        }
    }

    /**
     * Asks before leaving. The leave listener stores the shown username and phone
     * locally before doFlush.
     */
    public void showCancelDialog() {
        CommonConfirmDialogFragment dialogFragment = new CommonConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.more_about_you_detail_cancel_alert));
        bundle.putString("positiveBtnString", "alert_stay");
        bundle.putString("negativeBtnString", "alert_leave_now");
        dialogFragment.setArguments(bundle);
        // The negative button is the one labelled for leaving, set by negativeBtnString above.
        dialogFragment.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only username, phone and area code are set; phoneAreaCode holds digits such as
                // "44", which parse to 44.
                UserProfileModel profile = new UserProfileModel();
                profile.setUsername(usernameText.getText().toString());
                profile.setPhone(phoneNumber);
                if (phoneAreaCode != null) {
                    profile.setPhoneAreaCode(Integer.parseInt(phoneAreaCode));
                }
                ProfileStore.saveUserDetail(EditProfileFragment.this
                        .getActivity(), profile);
                NorviTixApplication.getInstance().getSettings()
                        .refresh(EditProfileFragment.this.getActivity());

                ((NorviTixSuperActivity) getActivity()).doFlush();

            }
        });

        getActivity().getSupportFragmentManager().beginTransaction()
                .add(dialogFragment, CommonConfirmDialogFragment.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * Returns true from the first edit after the last full load or successful save.
     */
    public boolean hasChanges() {
        return changed;
    }
}
