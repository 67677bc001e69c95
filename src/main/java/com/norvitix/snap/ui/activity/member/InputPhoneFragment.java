/*
 * Collects a phone number and an email for registration, checks them, and hands a valid entry to
 * the subclass or opens the SMS verification screen. setupViews finds the views and wires the
 * terms text, switches and listeners. initData then resolves one phone area from the embedded
 * list, the arguments and RegionManager, and shows it in a disabled spinner. initData needs the
 * views that setupViews has found. The fields selectedArea, phoneCode and phoneAreaCodeId are kept
 * together by initData, the spinner callback and setupPhoneAreaSpinner, and both validation and
 * navigateToVerification read them.
 */
package com.norvitix.snap.ui.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.manager.RegionManager;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.MetaDataManager;
import com.norvitix.snap.network.models.PhoneAreaModel;
import com.norvitix.snap.network.models.RegisterVerificationPhoneModel;
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment;
import com.sotwtm.util.Log;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.DeviceUtils;
import unnamed.PhoneVerifyConfig;
import unnamed.PhoneAreaAdapter;
import unnamed.QuickLoginModel;
import unnamed.SpanUtils;
import unnamed.StringUtils;
import unnamed.UrlMatcher;

public abstract class InputPhoneFragment extends NorviTixSuperFragment implements View.OnClickListener {

    /**
     * Embedded area table, each entry with its dial code, id and allowed phone length range. It is
     * parsed in initData only to find the entry whose countryCode is "hk", which becomes the
     * starting selectedArea (852, exactly 8 digits).
     */
    private static final String PHONE_AREA_JSON = "[{\"countryCode\":\"hk\",\"isORActive\":true,\"maxLenPhone\":8,\"minLenPhone\":8,\"names\":{\"sc\":\"香港\",\"tc-tw\":\"香港\",\"th\":\"Hong Kong\",\"ja\":\"Hong Kong\",\"en\":\"Hong Kong\",\"id\":\"Hong Kong\",\"tc\":\"香港\"},\"phoneAreaCode\":852,\"phoneAreaCodeId\":1},{\"countryCode\":\"mo\",\"isORActive\":true,\"maxLenPhone\":8,\"minLenPhone\":8,\"names\":{\"sc\":\"澳门\",\"tc-tw\":\"澳門\",\"th\":\"Macau\",\"ja\":\"Macau\",\"en\":\"Macau\",\"id\":\"Macau\",\"tc\":\"澳門\"},\"phoneAreaCode\":853,\"phoneAreaCodeId\":2},{\"countryCode\":\"cn\",\"isORActive\":true,\"maxLenPhone\":11,\"minLenPhone\":11,\"names\":{\"sc\":\"中国\",\"tc-tw\":\"中國\",\"th\":\"China\",\"ja\":\"China\",\"en\":\"China\",\"id\":\"China\",\"tc\":\"中國\"},\"phoneAreaCode\":86,\"phoneAreaCodeId\":3},{\"countryCode\":\"jp\",\"isORActive\":true,\"maxLenPhone\":11,\"minLenPhone\":10,\"names\":{\"sc\":\"日本\",\"tc-tw\":\"日本\",\"th\":\"Japan\",\"ja\":\"Japan\",\"en\":\"Japan\",\"id\":\"Japan\",\"tc\":\"日本\"},\"phoneAreaCode\":81,\"phoneAreaCodeId\":4},{\"countryCode\":\"tw\",\"isORActive\":true,\"maxLenPhone\":10,\"minLenPhone\":9,\"names\":{\"sc\":\"台湾\",\"tc-tw\":\"台灣\",\"th\":\"Taiwan\",\"ja\":\"Taiwan\",\"en\":\"Taiwan\",\"id\":\"Taiwan\",\"tc\":\"台灣\"},\"phoneAreaCode\":886,\"phoneAreaCodeId\":5},{\"countryCode\":\"th\",\"isORActive\":true,\"maxLenPhone\":10,\"minLenPhone\":9,\"names\":{\"sc\":\"泰国\",\"tc-tw\":\"泰國\",\"th\":\"Thailand\",\"ja\":\"Thailand\",\"en\":\"Thailand\",\"id\":\"Thailand\",\"tc\":\"泰國\"},\"phoneAreaCode\":66,\"phoneAreaCodeId\":6},{\"countryCode\":\"sg\",\"isORActive\":true,\"maxLenPhone\":8,\"minLenPhone\":8,\"names\":{\"sc\":\"新加坡\",\"tc-tw\":\"新加坡\",\"th\":\"Singapore\",\"ja\":\"Singapore\",\"en\":\"Singapore\",\"id\":\"Singapore\",\"tc\":\"新加坡\"},\"phoneAreaCode\":65,\"phoneAreaCodeId\":7},{\"countryCode\":\"id\",\"isORActive\":true,\"maxLenPhone\":12,\"minLenPhone\":10,\"names\":{\"sc\":\"印尼\",\"tc-tw\":\"印尼\",\"th\":\"Indonesia\",\"ja\":\"Indonesia\",\"en\":\"Indonesia\",\"id\":\"Indonesia\",\"tc\":\"印尼\"},\"phoneAreaCode\":62,\"phoneAreaCodeId\":9},{\"countryCode\":\"my\",\"isORActive\":true,\"maxLenPhone\":11,\"minLenPhone\":9,\"names\":{\"sc\":\"马来西亚\",\"tc-tw\":\"馬來西亞\",\"th\":\"Malaysia\",\"ja\":\"Malaysia\",\"en\":\"Malaysia\",\"id\":\"Malaysia\",\"tc\":\"馬來西亞\"},\"phoneAreaCode\":60,\"phoneAreaCodeId\":10},{\"countryCode\":\"ph\",\"isORActive\":true,\"maxLenPhone\":11,\"minLenPhone\":10,\"names\":{\"sc\":\"菲律宾\",\"tc-tw\":\"菲律賓\",\"th\":\"Philippines\",\"ja\":\"Philippines\",\"en\":\"Philippines\",\"id\":\"Philippines\",\"tc\":\"菲律賓\"},\"phoneAreaCode\":63,\"phoneAreaCodeId\":14}]";

    /**
     * Request code for the verification activity started by navigateToVerification; subclasses
     * compare results against it.
     */
    public static final int REQUEST_CODE_VERIFY_PHONE = 1;
    /**
     * Bundle key for the masked "+code 123****" line shown as the verification screen's subtitle.
     */
    public static final String KEY_SUB_TITLE = "subTitle";

    protected Button nextButton;

    /**
     * Dial code without "+", for example 852. It is set from the arguments or the chosen area and
     * matched against phoneAreaCode to find the spinner row.
     */
    protected int phoneCode;

    protected TextInputLayout phoneLayout;
    protected AppCompatSpinner phoneCodeSpinner;
    protected TextInputEditText phoneEdit;
    /** Tips around the phone code, hidden until a screen shows them (a quick login's fixed phone). */
    protected View tipBeforePhoneCode;
    protected View tipAfterPhoneCode;

    protected int regionId;
    /**
     * Id of the chosen area; -1 means none is known yet, and setupPhoneAreaSpinner then takes it
     * from selectedArea or the first listed area.
     */
    protected int phoneAreaCodeId = -1;

    protected View tncContainer;

    // term and conditions switches
    protected SwitchCompat tnc1Switch;
    protected SwitchCompat tnc2Switch;

    /**
     * Area whose min and max phone lengths isPhoneValid applies; null makes every phone entry
     * invalid.
     */
    protected PhoneAreaModel selectedArea;
    /**
     * Candidate areas; initData narrows this to a single entry before the spinner is built.
     */
    protected List<PhoneAreaModel> phoneAreas;
    /**
     * Set from outside this class; navigateToVerification does nothing while it is null and reads
     * its workflow id, message and cool-down from it.
     */
    public RegisterVerificationPhoneModel verificationModel;

    /**
     * Created in setupPhoneAreaSpinner; the spinner callback reads areas back from it by position.
     */
    private PhoneAreaAdapter phoneAreaAdapter;

    /**
     * Quick-login data from the arguments; when present, its phone code and number are copied into
     * the arguments in initData and passed on to verification.
     */
    protected QuickLoginModel quickLoginModel;
    protected String bizService;

    protected TextInputLayout emailLayout;
    protected EditText emailEdit;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_phone_registration;
    }

    @Override
    public void setupViews() {
        // The hint gets a " *" suffix that SpanUtils marks as required in the R.color.o colour;
        // the email hint below is built the same way.
        phoneLayout = rootView.findViewById(R.id.phone_input_layout);
        phoneLayout.setHint(
                SpanUtils.applyRequiredMark(getString(R.string.OJ_app_registration_phone_number) + " *", "*",
                        getResources().getColor(R.color.o))
        );
        phoneCodeSpinner = rootView.findViewById(R.id.phono_code);
        // Dropdown width is the screen width less twice DisplayUtils.dpToPx of 16, leaving an
        // equal margin on each side.
        phoneCodeSpinner.setDropDownWidth(DeviceUtils.getScreenWidth(getContext())
                                              - (int) (DisplayUtils.dpToPx(getContext(), 16) * 2));
        phoneEdit = rootView.findViewById(R.id.phono_num);
        tipBeforePhoneCode = rootView.findViewById(R.id.tip_before_phone_code);
        tipAfterPhoneCode = rootView.findViewById(R.id.tip_after_phone_code);
        nextButton = rootView.findViewById(R.id.action_next);

        // Focus goes to the phone field at once, which also triggers the focus listener set later
        // in setupListeners to show the keyboard.
        phoneEdit.requestFocus();
        phoneEdit.setFocusable(true);
        phoneEdit.setFocusableInTouchMode(true);
        // Puts the cursor after any existing text; initData repeats this after it may fill the
        // field from the arguments.
        phoneEdit.setSelection(phoneEdit.getText() != null ? phoneEdit.getText().toString().length() : 0);

        tncContainer = rootView.findViewById(R.id.register_tnc);

        tncText = rootView.findViewById(R.id.textview_tc);

        //email loading
        emailLayout = rootView.findViewById(R.id.email_input_layout);
        emailEdit = rootView.findViewById(R.id.email);

        emailLayout.setHint(SpanUtils.applyRequiredMark(
                getString(R.string.OJ_app_registration_email_address) + " *",
                "*", getResources().getColor(R.color.o)));

        // setupTerms runs before setupListeners and needs tncText, which is found just above.
        setupTerms();
        setupListeners();
    }

    @Override
    public void initData() {
        // Default region, replaced by the "regionId" argument when arguments exist.
        regionId = DEFAULT_REGION_ID;
        List<PhoneAreaModel> list = new Gson().fromJson(
                PHONE_AREA_JSON,
                new TypeToken<List<PhoneAreaModel>>(){}.getType()
        );
        // Stops at the first "hk" entry; null entries or entries without a countryCode are
        // skipped.
        for (int i = 0; i < list.size(); i++) {
            PhoneAreaModel model = list.get(i);
            if (model != null && model.countryCode != null) {
                if (model.countryCode.equalsIgnoreCase("hk")) {
                    selectedArea = model;
                    break;
                }
            }
        }

        if (getArguments() != null) {
            // A quick-login model overrides "phoneCode" and "phoneNum" in the arguments
            // themselves, so the general reading below picks up its values and later reads of the
            // arguments see them too.
            quickLoginModel = getArguments().getParcelable("ARG_QUICK_LOGIN_MODEL");
            if (quickLoginModel != null){
                getArguments().putInt("phoneCode", quickLoginModel.getPhoneCode());
                getArguments().putString("phoneNum", quickLoginModel.getPhone());
            }
            if (getArguments().getParcelableArrayList("phoneAreaList") != null) {
                phoneAreas = (List) getArguments().getParcelableArrayList("phoneAreaList");
            }

            regionId = getArguments().getInt("regionId", DEFAULT_REGION_ID);
            phoneAreaCodeId = getArguments().getInt("phoneAreaCodeId", -1);
            // "phoneCode" may be stored as an int or as a string. Bundle.getInt returns the -1
            // default when the key holds a string, so a string value falls through to the parsing
            // branch.
            if (getArguments().getInt("phoneCode", -1) != -1) {
                phoneCode = getArguments().getInt("phoneCode", -1);
            } else {
                if (getArguments().getString("phoneCode") != null) {
                    // A leading "+" is stripped before parsing, so "+853" and "853" both give 853.
                    // Text that is not a number makes Integer.parseInt throw
                    // NumberFormatException.
                    if (getArguments().getString("phoneCode").contains("+")) {
                        phoneCode = Integer.parseInt(
                                getArguments().getString("phoneCode").replace("+", ""));
                    } else {
                        phoneCode = Integer.parseInt(getArguments().getString("phoneCode"));
                    }
                } else {
                    // No phone code in the arguments: fall back to the "hk" entry's code, 852.
                    if (selectedArea != null) {
                        phoneCode = selectedArea.phoneAreaCode;
                    }
                }
            }
            bizService = getArguments().getString("ARG_BIZSERVICE");

            if (getArguments().getString("phoneNum") != null) {
                phoneEdit.setText(getArguments().getString("phoneNum"));
            }
            if (getArguments().getString("email") != null) {
                emailEdit.setText(getArguments().getString("email"));
            }
        } else {
            if (selectedArea != null) {
                phoneCode = selectedArea.phoneAreaCode;
            }
        }
        phoneEdit.setSelection(phoneEdit.getText() != null ? phoneEdit.getText().toString().length() : 0);

        // Areas passed in the arguments win; RegionManager is consulted only when none were passed
        // or the list was empty.
        if (phoneAreas == null || phoneAreas.size() == 0) {
            phoneAreas = RegionManager.getInstance(NorviTixApplication.getInstance()).getPhoneAreas();
        }
        // The area is matched first by id and then by dial code. The code match runs second and
        // also rewrites phoneAreaCodeId, so the code decides when both are given. For example, id
        // 2 with code 852 ends on the 852 entry if the list has it.
        if (phoneAreaCodeId != -1 && phoneAreas != null && !phoneAreas.isEmpty()) {
            for (PhoneAreaModel model : phoneAreas) {
                if (model.phoneAreaCodeId == phoneAreaCodeId) {
                    selectedArea = model;
                    break;
                }
            }
        }
        // phoneCode is usually positive here because it defaults to 852. If no area has that code,
        // selectedArea stays at the id match or the "hk" entry.
        if (phoneCode > 0 && phoneAreas != null) {
            for (PhoneAreaModel model : phoneAreas) {
                if (model.phoneAreaCode == phoneCode) {
                    selectedArea = model;
                    phoneAreaCodeId = model.phoneAreaCodeId;
                    break;
                }
            }
        }
        // The list is cut down to the resolved area alone. Because it is no longer null,
        // loadPhoneAreas goes straight to setupPhoneAreaSpinner, and the spinner offers only that
        // single choice.
        phoneAreas = new ArrayList<>();
        phoneAreas.add(selectedArea);
        loadPhoneAreas();


        // The "request_from_open_job" flag only restyles the next button's text colour and
        // background.
        if (getArguments() != null && getArguments().getBoolean("request_from_open_job", false)) {
            nextButton.setTextColor(
                    AppCompatResources.getColorStateList(NorviTixApplication.getInstance(), R.color.openjob_disabled_text_color));
            nextButton.setBackgroundResource(R.drawable.blue_open_job_login_button);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the next button's id is acted on. Other views sharing this listener, such as the
        // area row, fall through without effect.
        if (view.getId() == R.id.action_next) {
            boolean isPhoneError = false;
            boolean isEmailError = false;
            // Phone and email are both checked before anything returns, so both errors can show at
            // once. The phone message tells an empty field apart from a wrong length.
            if (!isPhoneValid()) {
                int phoneLength = phoneEdit.getText() != null ? phoneEdit.getText().toString().length() : 0;

                if (phoneLength == 0) {
                    showPhoneError(getString(R.string.OJ_app_registration_error_phone_no_required));
                } else {
                    showPhoneError(getString(R.string.OJ_app_registration_error_phone_no));
                }
                isPhoneError = true;
            }

            if (isEmailInvalid()){
                String errMsg;
                if (StringUtils.isEmpty(emailEdit.getText().toString())) {
                    errMsg = getString(R.string.OJ_app_registration_error_email_required);
                } else if (!StringUtils.isValidEmail(emailEdit.getText().toString())) {
                    errMsg = getString(R.string.OJ_app_registration_error_email);
                } else {
                    errMsg = "Error";
                }
                showEmailError(errMsg);
                isEmailError = true;
            }

            // On success both error rows are hidden and their separators restored before the
            // subclass takes over through onInputValid.
            if (!isPhoneError && !isEmailError) {
                rootView.findViewById(R.id.phone_separate).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.phone_error_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.email_separate).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.email_error_layout).setVisibility(View.GONE);

                onInputValid(null);
            }
        }
    }

    /**
     * Email is required: an empty value counts as invalid as well as one that
     * StringUtils.isValidEmail rejects.
     */
    private boolean isEmailInvalid() {
        return StringUtils.isEmpty(emailEdit.getText().toString())
                || !StringUtils.isValidEmail(emailEdit.getText().toString());
    }

    /**
     * Called by onClick with null once phone and email pass; the subclass decides the next step.
     */
    protected abstract void onInputValid(String message);

    protected void setupListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit clears the phone error by swapping the error row back to the separator,
                // undoing showPhoneError.
                rootView.findViewById(R.id.phone_separate).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.phone_error_layout).setVisibility(View.GONE);
            }
        });

        phoneEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneEdit, 0);
            }
        });

        nextButton.setOnClickListener(this);

        // Keeps selectedArea, phoneCode and phoneAreaCodeId in step with the spinner row. It reads
        // through phoneAreaAdapter, so it relies on setupPhoneAreaSpinner having set the adapter.
        phoneCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                rootView.findViewById(R.id.phone_separate).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.phone_error_layout).setVisibility(View.GONE);
                selectedArea = phoneAreaAdapter.getPhoneArea(i);
                phoneCode = selectedArea.phoneAreaCode;
                phoneAreaCodeId = selectedArea.phoneAreaCodeId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        rootView.findViewById(R.id.phono_code_layout).setOnClickListener(this);

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears both the TextInputLayout error and the custom email error row that
                // showEmailError shows.
                emailLayout.setError(null);
                emailLayout.setErrorEnabled(false);
                rootView.findViewById(R.id.email_separate).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.email_error_layout).setVisibility(View.GONE);
            }
        });
    }

    /**
     * With no list, the areas are fetched through MetaDataManager and only those with isORActive
     * set are kept before the spinner is built. On failure a toast is shown and the spinner is
     * left unset.
     */
    private void loadPhoneAreas() {
        if (phoneAreas == null) {
            showLoadingDialog(false);
            MetaDataManager.getInstance().getPhoneAreaCode(new IResponseHandler<List<PhoneAreaModel>>() {
                @Override
                public void onSuccess(int requestCode, int resultCode, byte[] data, List<PhoneAreaModel> list) {
                    dismissLoadingDialog();
                    phoneAreas = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isORActive) {
                            phoneAreas.add(list.get(i));
                        }
                    }
                    setupPhoneAreaSpinner();
                }

                @Override
                public void onFailure(int requestCode, int resultCode, Exception error, List<PhoneAreaModel> data) {
                    dismissLoadingDialog();
                    Toast.makeText(getContext(), getString(R.string.OJ_general_network_error_msg), Toast.LENGTH_SHORT).show();
                    Log.v("RegionManger", "updatePhoneCountry API Fail");

                }
            });
        } else {
            setupPhoneAreaSpinner();
        }
    }

    private void setupPhoneAreaSpinner() {
        if (phoneAreas != null && phoneAreas.size() > 0) {
            // With no known id, the id and code come from selectedArea, or from the first listed
            // area when none is selected.
            if (phoneAreaCodeId == -1) {
                if (selectedArea != null){
                    phoneAreaCodeId = selectedArea.phoneAreaCodeId;
                    phoneCode = selectedArea.phoneAreaCode;
                }else {
                    phoneAreaCodeId = phoneAreas.get(0).phoneAreaCodeId;
                    phoneCode = phoneAreas.get(0).phoneAreaCode;
                }
            }

            int selectedItem = -1;
            // There is no break, so if several areas share the dial code, the last one wins. For
            // example, code 853 with the single list [Macau] gives selectedItem 0.
            for (int i = 0; i < phoneAreas.size(); i++) {
                if (phoneCode == phoneAreas.get(i).phoneAreaCode) {
                    selectedArea = phoneAreas.get(i);
                    phoneAreaCodeId = phoneAreas.get(i).phoneAreaCodeId;
                    selectedItem = i;
                }
            }
            // No area carries the current code: the typed number is cleared and the area whose
            // countryCode matches RegionManager's country for DEFAULT_REGION_ID is chosen instead.
            if (selectedItem == -1) {
                phoneEdit.setText("");
                for (int i = 0; i < phoneAreas.size(); i++) {
                    if (RegionManager.getInstance(NorviTixApplication.getInstance()).getCountryCode(DEFAULT_REGION_ID).equals(this.phoneAreas.get(i).countryCode)) {
                        selectedArea = phoneAreas.get(i);
                        phoneAreaCodeId = phoneAreas.get(i).phoneAreaCodeId;
                        selectedItem = i;
                    }
                }
            }
            phoneAreaAdapter = new PhoneAreaAdapter(getContext(), phoneAreas);
            phoneCodeSpinner.setAdapter(phoneAreaAdapter);
            phoneCodeSpinner.setSelection(selectedItem);
            // Disabled, so the user cannot change the resolved area from the spinner.
            phoneCodeSpinner.setEnabled(false);
        }
    }

    /**
     * Length must lie within the selected area's inclusive range. For Japan (10 to 11),
     * "0901234567" with 10 digits passes and 9 digits fail; for Hong Kong only exactly 8 passes.
     */
    protected boolean isPhoneValid() {
        return selectedArea != null &&
                (phoneEdit.getText() != null ? phoneEdit.getText().toString().length() : 0) >= selectedArea.minLenPhone
                && phoneEdit.getText().toString().length() <= selectedArea.maxLenPhone;
    }

    /**
     * Hides the separator and shows the error row with the message; the phone text watcher and
     * spinner callback reverse this.
     */
    public void showPhoneError(String message) {
        rootView.findViewById(R.id.phone_separate).setVisibility(View.GONE);
        TextView messageTextView = rootView.findViewById(R.id.phone_error_message);
        messageTextView.setText(message);
        rootView.findViewById(R.id.phone_error_layout).setVisibility(View.VISIBLE);
    }

    protected void showEmailError(String message) {
        rootView.findViewById(R.id.email_separate).setVisibility(View.GONE);
        TextView messageTextView = rootView.findViewById(R.id.email_error_message);
        messageTextView.setText(message);
        rootView.findViewById(R.id.email_error_layout).setVisibility(View.VISIBLE);
    }

    /**
     * The phoneNo argument is sent as "type", and the value "register" adds the OverridePhone
     * flag. A null phoneNo would throw at the equals call.
     */
    public void navigateToVerification(String phoneNo, int code, String requestId) {
        if (verificationModel == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), RegisterVerificationPhoneActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("phoneAreaCodeId", phoneAreaCodeId);
        bundle.putString("phoneNum", phoneEdit.getText() != null ? phoneEdit.getText().toString() : null);
        if (selectedArea != null) {
            bundle.putInt("phoneCode", selectedArea.phoneAreaCode);
        }
        bundle.putInt("regionId", regionId);
        bundle.putInt("workFlowId", verificationModel.userWorkFlowId);
        // Builds the masked subtitle from the first three typed characters, so the field needs at
        // least three characters. For example, 852 with "91234567" gives "+852 912****".
        String to = "+" + selectedArea.phoneAreaCode + " " + phoneEdit.getText().toString().substring(0,3) + "****";
        bundle.putString(KEY_SUB_TITLE, getString(R.string.tablemap_sms_verification_description, to));
        bundle.putString("type", phoneNo);
        bundle.putString("captchaRequestId", requestId);
        bundle.putString("message", verificationModel.getMessage());
        // Flags, client key, quick-login model and open-job flag from this screen's arguments are
        // forwarded unchanged so the verification screen sees the same context.
        if (getArguments() != null) {
            bundle.putBoolean("isMustInputMoreInfo", getArguments().getBoolean("isMustInputMoreInfo", false));
            bundle.putBoolean("userInfoSupplementRequired", getArguments().getBoolean("userInfoSupplementRequired", false));
            bundle.putString("clientkey", getArguments().getString("clientkey", ""));
            if (quickLoginModel!=null)
                bundle.putParcelable("ARG_QUICK_LOGIN_MODEL", quickLoginModel);
            bundle.putBoolean("request_from_open_job", getArguments().getBoolean("request_from_open_job",false));
        }
        if (phoneNo.equals("register")) {
            bundle.putString("OverridePhone", "overridePhone");
        }
        bundle.putInt("code", code);
        bundle.putInt("coolDownTimeInSeconds",verificationModel.coolDownTimeInSeconds);

        intent.putExtras(bundle);

        // Started for result with REQUEST_CODE_VERIFY_PHONE, so the result comes back to this
        // fragment.
        startActivityForResult(intent, REQUEST_CODE_VERIFY_PHONE);
    }

    /**
     * Terms text view, found in setupViews and filled by setupTerms with the clickable policy and
     * terms links.
     */
    private TextView tncText;
    private void setupTerms() {
        // Without an activity this returns before the switches are looked up, so tnc1Switch and
        // tnc2Switch stay null.
        if (getActivity() == null) {
            return;
        }
        String privacyUrl = getString(R.string.OJ_app_pp_url);
        String tncUrl = getString(R.string.OJ_app_tandc_url);
        List<SpanUtils.ClickableLink> links = new ArrayList<>();
        // Each link checks for an activity again at click time, because the click can come after
        // the fragment has lost its activity.
        ClickableSpan privacyUrlClickable = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (getActivity() == null) {
                    return;
                }
                UrlMatcher.openUrl(getActivity(), privacyUrl);
            }
        };
        links.add(new SpanUtils.ClickableLink(privacyUrlClickable, getString(R.string.OJ_app_register_privacy_policy), R.color.b_gy));
        ClickableSpan termUrlClickable = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (getActivity() == null) {
                    return;
                }
                UrlMatcher.openUrl(getActivity(), tncUrl);
            }
        };
        links.add(new SpanUtils.ClickableLink(termUrlClickable, getString(R.string.OJ_app_register_tnc), R.color.b_gy));

        String text = getString(R.string.OJ_app_registration_terms_message);
        // SpanUtils turns the two link labels inside the terms message into clickable spans in the
        // R.color.b_gy colour.
        SpanUtils.setClickableLinks(tncText,text, links);

        // setup term and conditions switches
        tnc1Switch = rootView.findViewById(R.id.tnc1);
        tnc2Switch =rootView.findViewById(R.id.tnc2);
        // set default state to be on
        tnc1Switch.setChecked(true);
        tnc2Switch.setChecked(true);

        // remove the switch backgrounds
        tnc1Switch.setBackground(null);
        tnc2Switch.setBackground(null);

        // switch track and thumb colors
        tnc1Switch.setTrackTintList(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{} // unchecked
        }, new int[]{
                0xFF6575FF, // checked track color
                0xFFE5E5E5  // unchecked track color
        }));
        tnc2Switch.setTrackTintList(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{} // unchecked
        }, new int[]{
                0xFF6575FF, // checked track color
                0xFFE5E5E5  // unchecked track color
        }));

        tnc1Switch.setThumbTintList(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{} // unchecked
        }, new int[]{
                0xFF6575FF, // checked thumb color
                0xFFE5E5E5  // unchecked thumb color
        }));
        tnc2Switch.setThumbTintList(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{} // unchecked
        }, new int[]{
                0xFF6575FF, // checked thumb color
                0xFFE5E5E5  // unchecked thumb color
        }));

        // apply the style
        getActivity().setTheme(R.style.open_job_switch_style);
    }


    /**
     * Returns the "config" parcelable from the arguments. requireArguments throws when there are
     * no arguments; that exception is caught, so the result is null then, as it is when the key is
     * absent.
     */
    public PhoneVerifyConfig getVerifyConfig() {
        try {
            return requireArguments().getParcelable("config");
        }catch (Exception e){
            return null;
        }
    }
}
