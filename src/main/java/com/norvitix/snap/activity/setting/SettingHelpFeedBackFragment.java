/*
 * Collects a help and feedback form and posts it, along with device and app details, to the
 * contact API. Name and email come from UserPrefs, and when stored they are shown locked. The
 * enquiry type is picked in a dialog list. The comment is edited in SettingBioActivity and comes
 * back through onActivityResult. Every input change calls updateSubmitButtonState, which
 * recomputes canSubmit. The Done menu item calls sendHelpFeedback, which does nothing until
 * canSubmit is true. The API callback hides the progress bar and shows a result dialog whose
 * confirm button pops this fragment off the back stack.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.Language;
import unnamed.LanguageManager;
import unnamed.NorviTixApiClient;
import unnamed.StringUtils;
import unnamed.UserPrefs;
import android.support.v7.app.AlertDialog;

public class SettingHelpFeedBackFragment extends OpenSnapSuperFragment {

    /**
     * Passed to startActivityForResult when opening the comment editor, then matched in
     * onActivityResult to recognise that editor's reply.
     */
    public static final int REQUEST_CODE_SETTING_FEEDBACK_COMMENT = 1311;

    /**
     * True only when a non-empty comment and an enquiry type are both set. It is recomputed by
     * updateSubmitButtonState and checked first in sendHelpFeedback.
     */
    boolean canSubmit;
    /**
     * -1 means no type chosen yet; otherwise it holds the 1-based option index that is sent to the
     * server.
     */
    private int mEnquiryTypePosition = -1;
    private String mName;
    private String mEmail;
    private String mComment;

    /**
     * Built in initEvents. The adapter wraps this list and is reused by every enquiry dialog
     * opened.
     */
    private List<String> enquiryTypeOptionsList;
    private ArrayAdapter<String> enquiryAdapter;

    private EditText mEditTextName;
    private EditText mEditTextEmail;
    private TextView mTextViewEnquiryType;
    private LinearLayout mLayoutEnquiryType;
    private LinearLayout mLayoutComment;
    private TextView mCommentTextName;
    private ProgressBar progressBarIndeterminate;
    /**
     * Captured in onAttach and restored in onDetach.
     */
    private CharSequence mPrevTitle;

    public SettingHelpFeedBackFragment() {
    }

    public static SettingHelpFeedBackFragment newInstance() {
        SettingHelpFeedBackFragment fragment = new SettingHelpFeedBackFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Submission starts blocked until both a comment and an enquiry type exist.
        canSubmit = false;
        // Without this, onCreateOptionsMenu is not called and the Done item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_help_and_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditTextName = (EditText) view.findViewById(R.id.setting_help_feedback_name_text);
        mEditTextEmail = (EditText) view.findViewById(R.id.setting_help_feedback_email_text);
        mTextViewEnquiryType = (TextView) view.findViewById(R.id.setting_help_feedback_enquiry_type_text);
        mLayoutEnquiryType = (LinearLayout) view.findViewById(R.id.setting_help_feedback_enquiry_type_linear_layout);
        mLayoutComment = (LinearLayout) view.findViewById(R.id.setting_help_feedback_comment);
        mCommentTextName = (TextView) view.findViewById(R.id.setting_help_feedback_comment_text);
        progressBarIndeterminate = (ProgressBar) view.findViewById(R.id.progress_bar_indeterminate);
        mName = UserPrefs.getName();
        mEmail = UserPrefs.getEmail();
        // A stored name is shown and the field disabled; an empty name leaves the field editable
        // for the user to type in.
        if (!StringUtils.isEmpty(mName)) {
            mEditTextName.setText(mName);
            mEditTextName.setEnabled(false);
        }
        if (!StringUtils.isEmpty(mEmail)) {
            mEditTextEmail.setText(mEmail);
            mEditTextEmail.setEnabled(false);
        }
        mEditTextEmail.setText(mEmail);
        // Must run after the findViewById calls above, since it attaches listeners to those views.
        initEvents();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The title of the screen this one was opened from (About's, from About), for onDetach.
        if (((OpenSnapSuperActivity) activity).getSupportActionBar() != null) {
            mPrevTitle = ((OpenSnapSuperActivity) activity).getSupportActionBar().getTitle();
        }
    }

    /**
     * Puts the previous title, or else the settings title, back on the host action bar as this
     * screen goes away.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mPrevTitle != null) {
            ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
        } else {
            ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.main_navigation_drawer_settings);
        }
    }

    /**
     * Builds the enquiry options, wires the enquiry-type and comment click handlers, then sets the
     * initial canSubmit.
     */
    private void initEvents() {
        // The add order fixes each option's position: questions 0, opinion 1, unknown 2. These are
        // later sent as 1, 2 and 3.
        enquiryTypeOptionsList = new ArrayList<>();
        enquiryTypeOptionsList.add(getString(R.string.help_and_feedback_enquiry_options_questions));
        enquiryTypeOptionsList.add(getString(R.string.help_and_feedback_enquiry_options_opinion));
        enquiryTypeOptionsList.add(getString(R.string.help_and_feedback_enquiry_options_unknown));

        enquiryAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.select_dialog_singlechoice, enquiryTypeOptionsList);

        mLayoutEnquiryType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh dialog is created on every tap, but the same adapter and option list are
                // reused.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_help_feedback_enquiry_type);
                dialog.setTitle(getString(R.string.help_and_feedback_page_enquiry_type_text));

                ListView lv = (ListView) dialog.findViewById(R.id.dialog_option_list);
                lv.setAdapter(enquiryAdapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mTextViewEnquiryType.setText(enquiryTypeOptionsList.get(position));
                        // Switches the label from its placeholder look to normal text once a real
                        // choice exists.
                        mTextViewEnquiryType.setTextAppearance(getActivity(), R.style.DefaultText);
                        // Stored 1-based; for example, tapping "opinion" at position 1 stores 2,
                        // which is later sent as "2".
                        mEnquiryTypePosition = position + 1;
                        updateSubmitButtonState();
                        dialog.dismiss();
                    }
                });

                dialog.setCancelable(true);
                dialog.show();

            }
        });

        mLayoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current comment goes in under "user_bio" so the editor starts from it. The
                // extra flag marks the editor as being used for a feedback comment.
                Intent intent = new Intent(getActivity(), SettingBioActivity.class);
                intent.putExtra("user_bio", mComment);
                intent.putExtra("is_feedback_comment", true);
                startActivityForResult(intent, REQUEST_CODE_SETTING_FEEDBACK_COMMENT);
            }
        });

        updateSubmitButtonState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so this screen shows only the items
        // from menu_done.
        menu.clear();
        inflater.inflate(R.menu.menu_done, menu);
        super.onCreateOptionsMenu(menu, inflater);
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.help_and_feedback_page_title);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.menu_done) {
            // Done triggers a send attempt; the call returns at once while canSubmit is false.
            sendHelpFeedback();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves the previous comment and its label untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SETTING_FEEDBACK_COMMENT) {
                mComment = data.getStringExtra("user_bio");
                // An empty returned comment brings back the placeholder text in grey, and
                // canSubmit then becomes false.
                if (!StringUtils.isEmpty(mComment)) {
                    mCommentTextName.setText(mComment);
                    mCommentTextName.setTextAppearance(getActivity(), R.style.DefaultText);
                } else {
                    mCommentTextName.setText(R.string.help_and_feedback_page_comment_text);
                    mCommentTextName.setTextAppearance(getActivity(), R.style.GreyColorText);
                }
                updateSubmitButtonState();
            }
        }
    }

    /**
     * Example: a comment "Hi" with mEnquiryTypePosition still -1 gives false; the same comment
     * with a type of 2 gives true.
     */
    private void updateSubmitButtonState() {
        if (StringUtils.isEmpty(mComment) || mEnquiryTypePosition == -1) {
            canSubmit = false;
        } else {
            canSubmit = true;
        }
    }

    private void showResultDialog(Boolean result) {
        // The success message is shown only when result is Boolean.TRUE; false or null shows the
        // failure message.
        new AlertDialog.Builder(getActivity())
                .setMessage(result == Boolean.TRUE ? R.string.help_and_feedback_callback_sucess : R.string.help_and_feedback_callback_fail)
                .setPositiveButton(R.string.help_and_feedback_callback_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (SettingHelpFeedBackFragment.this != null && SettingHelpFeedBackFragment.this.getFragmentManager() != null) {
                            // Confirming closes the feedback screen by popping it from the
                            // fragment back stack.
                            SettingHelpFeedBackFragment.this.getFragmentManager().popBackStack();
                        }
                    }
                }).create().show();
    }

    /**
     * Reads the form and device details, then posts them asynchronously. The progress bar shows
     * until a callback hides it.
     */
    private void sendHelpFeedback() {
        if (!canSubmit) {
            return;
        }
        progressBarIndeterminate.setVisibility(View.VISIBLE);
        // The values are read from the fields again because an unlocked field may have been typed
        // into since it was prefilled.
        mName = mEditTextName.getText().toString();
        mEmail = mEditTextEmail.getText().toString();
        // The version stays empty if the package lookup throws; the exception is caught so the
        // request still goes out.
        String versionName = "";
        try {
            PackageInfo packageInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The region id is derived from the saved living city's id.
        City detectedCity = CityManager.getInstance(getActivity()).getLivingCity();
        int regionId = CityManager.getInstance(getActivity()).getRegionIdOfCity(detectedCity.getCityId());
        Language language = LanguageManager.getInstance(getActivity()).getUiLocale();
        // Arguments in order: region id as text, language code, name, email, city name in the UI
        // locale, enquiry number, comment, an empty string, device model, API level, the
        // os.version property, screen size as width x height (for example "1080x1920"), and app
        // version name.
        NorviTixApiClient.getInstance().postContactUs(getActivity(),
                regionId + "",
                LanguageManager.getInstance(getActivity()).getLanguage().getLangCode(),
                mName,
                mEmail,
                detectedCity.getCityName(language),
                String.valueOf(mEnquiryTypePosition),
                mComment,
                "",
                DeviceUtils.getDeviceModel(),
                String.valueOf(DeviceUtils.getApiLevel()), System.getProperty("os.version"),
                DeviceUtils.getScreenWidth(getActivity()) + "x" + DeviceUtils.getScreenHeight(getActivity()),
                versionName,
                new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int callId, int httpStatusCode, byte[] rawData, Boolean data) {
                        // The response can arrive after the fragment has left its activity; in
                        // that case the UI is not touched.
                        if (getActivity() == null) {
                            return;
                        }
                        progressBarIndeterminate.setVisibility(View.GONE);
                        //success
                        showResultDialog(data);
                    }

                    @Override
                    public void onFailure(int callId, int httpStatusCode, Exception e, Boolean data) {
                        if (getActivity() == null) {
                            return;
                        }
                        progressBarIndeterminate.setVisibility(View.GONE);
                        //fail
                        showResultDialog(data);
                    }
                });

        // The request is already queued, so clearing the comment here sets canSubmit to false. A
        // further Done press then does nothing until a new comment comes back from the editor.
        mComment = "";
        updateSubmitButtonState();
    }
}
