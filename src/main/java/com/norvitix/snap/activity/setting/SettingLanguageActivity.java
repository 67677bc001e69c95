/*
 * Hosts SettingLanguageFragment under a toolbar with an up arrow. On first creation it adds the
 * fragment with a tag. On recreation it looks up the restored fragment by that tag so the back
 * press can still reach it. Back is delegated to the fragment's backToSetting, which sets the
 * result and finishes.
 */
package com.norvitix.snap.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

public class SettingLanguageActivity extends OpenSnapSuperActivity{

    private SettingLanguageFragment mSettingLanguageFragment;
    private static final String TAG_SETTING_LANGUAGE_FRAGMENT = "SETTING_LANGUAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.setting_main_lang));

        if (savedInstanceState == null) {
            mSettingLanguageFragment = SettingLanguageFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.setting_container, mSettingLanguageFragment, TAG_SETTING_LANGUAGE_FRAGMENT)
                    .commit();
        } else {
            mSettingLanguageFragment = (SettingLanguageFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAG_SETTING_LANGUAGE_FRAGMENT);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour; the fragment decides the activity result and
        // finishes the activity itself.
        mSettingLanguageFragment.backToSetting();
    }


}
