/*
 * Stores the app language in effect when the screen first opens and carries it across recreation
 * in the saved-instance bundle. The fragment does the actual language change; this activity only
 * compares the stored value with the current setting when the user goes back.
 */
package com.norvitix.snap.ui.activity.settings.language;

import android.os.Bundle;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;

/**
 * Hosts SettingLanguageFragment. Going back reports RESULT_OK when the language differs from the
 * one stored when the screen opened.
 */
public class SettingLanguageActivity extends NorviTixSuperActivity {

    private static final String KEY_INITIAL_LANGUAGE = "initial_language";

    private String initialLanguage;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.common_activity);
        String currentLanguage = NorviTixApplication.getInstance().getSettings().getLanguage();
        // After a recreation such as a rotation, the value saved by onSaveInstanceState is used
        // rather than the current setting, so a language picked before the recreation still counts
        // as a change.
        initialLanguage = savedInstanceState == null ? currentLanguage
                : savedInstanceState.getString(KEY_INITIAL_LANGUAGE, currentLanguage);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and adding it again would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new SettingLanguageFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_INITIAL_LANGUAGE, initialLanguage);
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setTitle(R.string.OJ_app_language_setup_title);
    }

    @Override
    public void onBackPressed() {
        // Example: the screen opens with "en" and the user picks another language, so RESULT_OK is
        // set. If the user picks a language and then switches back to "en", no result is set.
        if (!initialLanguage.equals(NorviTixApplication.getInstance().getSettings().getLanguage())) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
