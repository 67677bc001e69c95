/*
 * Hosts RegionAndLanguageFragment and tells its caller whether the language or region changed. The
 * fragment receives the launching intent's extras unchanged. initContent records the language and
 * region id from the app settings as a baseline. When the set-region flag is present,
 * onBackPressed compares the settings with that baseline and sets RESULT_OK on any difference
 * before the normal back handling finishes the activity. The same flag decides whether the toolbar
 * back button is shown.
 */
package com.norvitix.snap.ui.activity.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;

public class RegionAndLanguageActivity extends NorviTixSuperActivity {
    public static final int REQUEST_REGION_AND_LANGUAGE = 2;
    /**
     * Boolean extra key read by both this activity and RegionAndLanguageFragment to detect the
     * set-region flow.
     */
    public static final String ACTION_SET_REGION_AND_LANGUAGE_REQUEST = "ACTION_SET_REGION_AND_LANGUAGE_REQUEST";
    private boolean isSetRegionRequest = false;
    private String initialLanguage;
    private int initialRegionId;
    /**
     * Stays null when the intent has no extras; getIntentExtras exposes it to other code.
     */
    private Bundle intentExtras = null;

    @Override
    public void initContent(Bundle bundle) {

        if (getIntent() != null) {
            isSetRegionRequest = getIntent().getBooleanExtra(ACTION_SET_REGION_AND_LANGUAGE_REQUEST, false);
            if( getIntent().getExtras() != null) {
                intentExtras = getIntent().getExtras();
            }
        }
        RegionAndLanguageFragment regionAndLanguageFragment = new RegionAndLanguageFragment();
        regionAndLanguageFragment.setArguments(getIntent().getExtras());
        setContentView(R.layout.activity_region_and_language);
        getSupportFragmentManager().beginTransaction().add(R.id.container, regionAndLanguageFragment).commit();

        // Baseline for the change check in onBackPressed.
        initialLanguage = NorviTixApplication.getInstance().getSettings().getLanguage();
        initialRegionId = NorviTixApplication.getInstance().getSettings().getRegionId();
    }

    public Bundle getIntentExtras() {
        return intentExtras;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // The back button is shown only in the set-region flow.
        setBackButtonVisible(isSetRegionRequest);
    }

    @Override
    public void onBackPressed() {
        if (isSetRegionRequest) {
            // A different language string or a different region id counts as a change. With no
            // change the result is not set, so the caller gets the Activity default,
            // RESULT_CANCELED.
            if (!initialLanguage.equals(NorviTixApplication.getInstance().getSettings().getLanguage()) ||
                    initialRegionId != NorviTixApplication.getInstance().getSettings().getRegionId()) {
                setResult(RESULT_OK);
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    public Context getBaseContext() {
        return super.getBaseContext();
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }
}
