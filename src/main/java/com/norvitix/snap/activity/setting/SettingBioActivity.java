/*
 * Hosts the bio editor fragment under a toolbar with an up button. The title reads as a comment or
 * as the bio setting, depending on a launch extra. On first creation, the bio text, the feedback
 * flag and the stored user id go into a new fragment; after recreation the fragment is found again
 * by its tag. Back is handed to the fragment, and the keyboard is then hidden from any focused
 * view.
 */
package com.norvitix.snap.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

import unnamed.UserPrefs;

public class SettingBioActivity extends OpenSnapSuperActivity {
    private static final String TAG_SETTING_BIO_FRAGMENT = "SETTING_BIO";

    private SettingBioFragment mSettingBioFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_frame_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Defaults used when the intent has no extras: no bio and the bio title.
        String bio = null;
        boolean isFeedbackComment = false;

        if (getIntent().getExtras() != null) {
            bio = getIntent().getExtras().getString("user_bio");
            isFeedbackComment = getIntent().getExtras().getBoolean("is_feedback_comment");
        }

        if (isFeedbackComment) {
            getSupportActionBar().setTitle(getString(R.string.comment));
        } else {
            getSupportActionBar().setTitle(getString(R.string.setting_main_bio));
        }

        // The fragment is added only when there is no saved state, because the fragment manager
        // restores the tagged fragment itself.
        if (savedInstanceState == null) {
            mSettingBioFragment = SettingBioFragment.newInstance(bio, UserPrefs.getUserId(), isFeedbackComment);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, mSettingBioFragment, TAG_SETTING_BIO_FRAGMENT)
                    .commit();
        } else {
            mSettingBioFragment = (SettingBioFragment) getSupportFragmentManager().findFragmentByTag(TAG_SETTING_BIO_FRAGMENT);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving this screen depends on backToSetting.
        mSettingBioFragment.backToSetting();
        View v = getCurrentFocus();
        if (v != null) {
            // hide the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
