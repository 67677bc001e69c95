/*
 * Lets the user edit either a profile bio or a feedback comment in one text field with a live
 * character counter. onCreate reads the arguments packed by newInstance. onViewCreated then sets
 * the field and counter up for the chosen mode and puts the earlier text back. When the home item
 * is pressed, backToSetting compares the edited text with the starting text. If it changed, a bio
 * (not a comment) is sent to the server and the text is handed back to the calling activity as its
 * result, and the activity is then finished.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;

import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.NorviTixApiClient;
import unnamed.StringUtils;
import unnamed.UserPrefs;

public class SettingBioFragment extends OpenSnapSuperFragment {

    private String mUserBio;
    private String mSnapUserId;
    private TextView mTextViewCounter;
    private EditText mEditTextBio;
    /**
     * Character cap applied only in feedback mode; in bio mode this class sets no length filter on
     * the field.
     */
    private final int FEEDBACK_MAX_COUNT = 300;
    private ProgressBar mProgressBar;
    /**
     * Suffix of the counter text: it stays "/500" in bio mode and becomes "/300" in feedback mode,
     * so a 12-character comment shows "12/300".
     */
    private String dividerString = "/500";
    /**
     * True when the field holds a feedback comment rather than the bio; it switches the hint,
     * length cap and counter suffix, and backToSetting skips the server update.
     */
    private boolean isFeedbackComment;

    /**
     * Packs the starting text, the user id and the mode flag under the same keys that onCreate
     * reads back.
     */
    public static SettingBioFragment newInstance(String userBio, String snapUserId, boolean isFeedbackComment) {
        SettingBioFragment fragment = new SettingBioFragment();
        Bundle args = new Bundle();
        args.putString("user_bio", userBio);
        args.putString("snap_user_id", snapUserId);
        args.putBoolean("is_feedback_comment", isFeedbackComment);
        fragment.setArguments(args);

        return fragment;
    }

    public SettingBioFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mUserBio = bundle.getString("user_bio");
            // A missing bio becomes an empty string so the equals check in backToSetting has a
            // string to compare against.
            if (mUserBio == null) {
                mUserBio = "";
            }
            mSnapUserId = bundle.getString("snap_user_id");
            isFeedbackComment = bundle.getBoolean("is_feedback_comment");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.snap_fragment_setting_bio, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditTextBio = (EditText) view.findViewById(R.id.edit_text_bio);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mTextViewCounter = (TextView) view.findViewById(R.id.text_view_counter);
        if (isFeedbackComment) {
            mEditTextBio.setHint(getString(R.string.comment_here));
            mEditTextBio.setFilters(new InputFilter[]{new InputFilter.LengthFilter(FEEDBACK_MAX_COUNT)});
            dividerString = "/" + FEEDBACK_MAX_COUNT;
        }
        // Shows the length before any saved text is put in; the watcher added below keeps it
        // current afterwards.
        mTextViewCounter.setText(String.valueOf(mEditTextBio.length()) + dividerString);
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Uses the full new length, so pasting 40 characters into an empty bio field moves
                // the counter from "0/500" to "40/500" in one step.
                mTextViewCounter.setText(String.valueOf(charSequence.length()) + dividerString);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // The watcher is attached before the saved bio is set, so setting it also refreshes the
        // counter.
        mEditTextBio.addTextChangedListener(textWatcher);
        if (!StringUtils.isEmpty(mUserBio)){
            mEditTextBio.setText(mUserBio);
        }
        mEditTextBio.requestFocus();
        mEditTextBio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of the listed IME actions, or an Enter key event, closes the soft keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_NONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_NULL || event.getAction() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm=(InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning true for every action consumes it, so the editor's own action handling
                // never runs.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; only the home item triggers anything.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                backToSetting();
                break;
            default:
                break;
        }

        return handled;
    }


    /**
     * When the text equals the starting text nothing is sent and no result is set, but the
     * activity is still finished.
     */
    protected void backToSetting() {
        if (!mUserBio.equals(mEditTextBio.getText().toString())){
            if (!isFeedbackComment) {
                int registeredRegionId = CityManager.getRegionIdOfCountry(UserPrefs.getRegisterCountry());
                String regionId = String.valueOf(registeredRegionId);
                // Bio mode only: the new bio is sent together with the current language code, with
                // null as the last argument.
                NorviTixApiClient.getInstance()
                        .setUserSettingInfo(getActivity(), LanguageManager.getInstance(getActivity()).getLanguage().getLangCode(),
                                mEditTextBio.getText().toString(), null);
            }
            // The edited text goes back under the same "user_bio" key used for the argument, with
            // RESULT_OK, so the caller can show the new value.
            Intent intent = new Intent();
            intent.putExtra("user_bio", mEditTextBio.getText().toString());
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
    }

}
