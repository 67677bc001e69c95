/*
 * Shows the current app language and region on two buttons and lets the user change either one
 * through a picker activity. setupViews reads both values from the app settings, and it may write
 * the region and country ids back so they match the region name it displays. A successful pick
 * from either picker restarts the app at the splash screen in a new task. The done button does one
 * of three things. In the set-region flow it sets a result. On first launch it opens login, with
 * skip allowed. Otherwise it opens the job landing route through MPSDK and finishes.
 */
package com.norvitix.snap.ui.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvitix.mpsdk.MPSDK;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.manager.RegionManager;
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment;
import com.norvitix.snap.ui.activity.jobs.rn.MpSdkRouteName;
import com.norvitix.snap.ui.activity.member.ORLoginActivity;
import com.norvitix.snap.ui.activity.settings.language.SettingLanguageActivity;
import com.norvitix.snap.ui.activity.settings.region.RegionPickerActivity;
import com.norvitix.snap.ui.activity.splashscreen.SplashScreenActivity;
import unnamed.StringUtils;


public class RegionAndLanguageFragment extends NorviTixSuperFragment implements View.OnClickListener {


    /**
     * Request codes must differ so onActivityResult can route results; language and region results
     * share one branch.
     */
    private static final int REQUEST_LOGIN = 0;
    private static final int REQUEST_LANGUAGE = 1;
    private static final int REQUEST_REGION = 2345;
    private Button languageButton;
    private Button locationButton;
    private Button doneButton;
    private TextView languageLabel;
    private TextView locationLabel;
    /**
     * Set only after a successful language or region pick; read by the done button in the
     * set-region flow.
     */
    private boolean hasChanged;
    private boolean fromSetRegion = false;

    @Override
    public void setupViews() {
        if (getArguments() != null) {
            fromSetRegion = getArguments().getBoolean(RegionAndLanguageActivity.ACTION_SET_REGION_AND_LANGUAGE_REQUEST, false);
        }
        languageButton = (Button) rootView.findViewById(R.id.button_language);
        locationButton = (Button) rootView.findViewById(R.id.button_location);
        doneButton = (Button) rootView.findViewById(R.id.button_done);
        languageButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        languageLabel = (TextView) rootView.findViewById(R.id.textview_language_lbl);
        locationLabel = (TextView) rootView.findViewById(R.id.textview_location_lbl);

        doneButton.setOnClickListener(this);

        String language = NorviTixApplication.getInstance().getSettings().getLanguage();
        languageButton.setText(language);

        getActivity().setTitle(R.string.OJ_app_language_setup_title);

        int cityId = NorviTixApplication.getInstance().getSettings().getRegionId();
        // A non-empty current country name means RegionManager has a region, so its region id and
        // the matching country id are copied into settings. An empty name falls back to the name
        // for the stored region id.
        String locale = RegionManager.getInstance(getActivity()).getCurrentCountryName();

        if (StringUtils.isEmpty(locale)) {
            locale = RegionManager.getInstance(getActivity()).getCountryName(cityId);
        } else {
            int regionId = RegionManager.getInstance(getActivity()).getRegionId();
            NorviTixApplication.getInstance().getSettings().setRegionId(regionId);
            NorviTixApplication.getInstance().getSettings().setCountryId(RegionManager.getInstance(getActivity()).getCountryId(regionId));
        }
        // fall back to Hong Kong when no region name is available
        if (StringUtils.isEmpty(locale)) {
            locale = getString(R.string.country_name_hk);
            // The stored ids are reset together with the fallback label so settings agree with
            // what the button shows.
            NorviTixApplication.getInstance().getSettings().setRegionId(0);
            NorviTixApplication.getInstance().getSettings().setCountryId(1);
        }
       locationButton.setText(locale);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_LOGIN:
                // Both a successful login and the skip action end this screen with RESULT_OK. Any
                // other result leaves the screen open.
                if (resultCode == Activity.RESULT_OK || resultCode == R.id.action_skip) {
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                }
                break;
            case REQUEST_LANGUAGE:
            case REQUEST_REGION:
                // A canceled pick changes nothing. A successful one refreshes the labels, then
                // clears the task and relaunches from the splash screen.
                if (getActivity() != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        hasChanged = true;
                        refreshViews();

                        Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                        // These flags are separate bits, so + gives the same value as |.
                        // Clearing the task restarts the app under the new language or region.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // This screen is finished after the restart intent is started.
                        getActivity().finish();
                    }
                }
                break;
        }
    }

    /**
     * Re-reads language and region from settings, and reloads the labels and title from resources
     * so they follow any locale change. The region name comes from the stored region id here, not
     * from the current-country lookup that setupViews uses.
     */
    private void refreshViews() {
        String language = NorviTixApplication.getInstance().getSettings().getLanguage();
        languageButton.setText(language);

        int cityId = NorviTixApplication.getInstance().getSettings().getRegionId();
        String currentLocation = RegionManager.getInstance(getActivity().getApplicationContext()).getCountryName(cityId);
        locationButton.setText(currentLocation);

        languageLabel.setText(R.string.OJ_app_language_setup_title);
        locationLabel.setText("setting_select_location");
        getActivity().setTitle(R.string.OJ_app_language_setup_title);
        doneButton.setText(R.string.done);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_region_language;
    }

    private void startSettingLanguage() {
        Intent intent = new Intent(getActivity(), SettingLanguageActivity.class);
        startActivityForResult(intent, REQUEST_LANGUAGE);
    }

    private void openRegionPicker() {
        Intent intent = new Intent(getActivity(), RegionPickerActivity.class);
        // Tags the picker launch with the source "Others".
        intent.putExtra("GASource", "Others");
        startActivityForResult(intent, REQUEST_REGION);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_language:
                startSettingLanguage();
                break;
            case R.id.button_location:
                openRegionPicker();
                break;
            case R.id.button_done:
                // Done does nothing while the language button is empty.
                if (!StringUtils.isEmpty(languageButton.getText().toString())) {
                    if (fromSetRegion) {

                        // In the set-region flow only the result is set here: RESULT_OK if a pick
                        // succeeded, else RESULT_CANCELED. The activity is not finished.
                        if(hasChanged){
                            getActivity().setResult(Activity.RESULT_OK);
                        }else {
                            getActivity().setResult(Activity.RESULT_CANCELED);
                        }
                        break;
                    }
                    // First launch goes to login with skipping allowed, and its result returns
                    // under REQUEST_LOGIN. Later launches open the job landing route and close
                    // this screen.
                    if (NorviTixApplication.getInstance().getSettings().isFirstLaunch()) {
                        Intent intent = new Intent(getContext(), ORLoginActivity.class);
                        intent.putExtra("request_from_open_job", true);
                        intent.putExtra("isSkip", true);
                        startActivityForResult(intent, REQUEST_LOGIN);
                    } else {
                        MPSDK.getInstance().openAppNonNew("openjob", MpSdkRouteName.JobLanding.toString());
                        getActivity().finish();
                    }
                }
                break;
            default:
                break;
        }
    }
}
