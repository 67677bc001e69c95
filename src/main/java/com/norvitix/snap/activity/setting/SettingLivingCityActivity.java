/*
 * Hosts SettingLivingCityFragment under a toolbar with an up arrow. The fragment is added only on
 * first creation, because after recreation the fragment manager restores it. Back just finishes,
 * so the activity result is whatever the fragment set, or the default cancelled result otherwise.
 */
package com.norvitix.snap.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

public class SettingLivingCityActivity extends OpenSnapSuperActivity {

    private SettingLivingCityFragment mSettingLivingCityFragment;
    private static final String TAG_SETTING_LIVING_CITY_FRAGMENT = "SETTING_LIVING_CITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.setting_main_selectCity));

        if (savedInstanceState == null) {
            mSettingLivingCityFragment = SettingLivingCityFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.setting_container, mSettingLivingCityFragment, TAG_SETTING_LIVING_CITY_FRAGMENT)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing directly keeps any result the fragment has already set, or leaves the default
        // RESULT_CANCELED.
        finish();
    }

}
