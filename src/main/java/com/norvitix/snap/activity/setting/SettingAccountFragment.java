/*
 * Shows the account's user name, embeds the social account list as a child fragment and handles
 * logout. On logout, the API is first asked to drop the auth token and the social accounts are
 * logged out. AuthManager then logs out the account using the living city and the guest bookmarks.
 * Success restarts the main activity with the current intent's data and extras; failure opens the
 * register/login screen in a cleared task. City, region, language and the Wi-Fi MAC address are
 * read when the view is created and reused by the logout click.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.login.RegisterLoginActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;

import unnamed.GuestBookmarks;
import unnamed.UserPrefs;
import unnamed.CityManager;
import unnamed.UploadManager;
import unnamed.LoginLauncher;
import unnamed.LanguageManager;
import unnamed.CountryCode;
import unnamed.ResponseCallback;
import unnamed.DeviceUtils;
import unnamed.AuthManager;
import unnamed.NorviTixApiClient;
import unnamed.PushRegistrar;
import unnamed.StringUtils;
import unnamed.UploadConfig;
import unnamed.LocalDataManager;

/**
 * Show the account detail
 */
public class SettingAccountFragment extends OpenSnapSuperFragment {

    private TextView mTextViewUsername;
    private Button mButtonLogout;
    /**
     * Captured in onViewCreated and sent with the drop-token request.
     */
    private int mCityId;
    private int mRegionId;
    private String mLanguageCode;

    /**
     * Child fragment in the social content frame; logout also calls its logout method.
     */
    private SettingSocialAccountListFragment settingSocialAccountListFragment;
    private UploadManager mPhotoUploadManager;

    /**
     * Creates the upload manager on first use from the local data helper and the default upload
     * config, then returns the cached instance.
     */
    private UploadManager getPhotoUploadManager() {
        if (mPhotoUploadManager == null){
            mPhotoUploadManager = UploadManager.getInstance(
                    getActivity(),
                    LocalDataManager.getInstance(getActivity()).getOpenHelper(),
                    UploadConfig.getDefault());
        }
        return mPhotoUploadManager;
    }
    public SettingAccountFragment() {
    }

    public static SettingAccountFragment newInstance() {
        SettingAccountFragment fragment = new SettingAccountFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextViewUsername = (TextView) view.findViewById(R.id.setting_account_username);
        mButtonLogout = (Button) view.findViewById(R.id.setting_account_logout_btn);
        // Looks up an existing child first, so a recreated fragment reuses the restored child
        // instead of adding a second one to the same frame.
        settingSocialAccountListFragment = (SettingSocialAccountListFragment) getChildFragmentManager().findFragmentById(R.id.setting_social_content_frame);
        if (settingSocialAccountListFragment == null) {
            settingSocialAccountListFragment = SettingSocialAccountListFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.setting_social_content_frame, settingSocialAccountListFragment).commit();
        }

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.setting_logging_out_dialog_message));
        // An empty or missing name shows an empty label.
        if (!StringUtils.isEmpty(UserPrefs.getName())) {
            mTextViewUsername.setText(UserPrefs.getName());
        } else {
            mTextViewUsername.setText("");
        }

        CityManager cityManager = CityManager.getInstance(getActivity().getApplicationContext());
        mCityId = cityManager.getLivingCityId();
        mRegionId = cityManager.getRegionIdOfCity(mCityId);
        mLanguageCode = LanguageManager.getInstance(getActivity().getApplicationContext()).getLanguage().getLangCode();

        // Read once from the current Wi-Fi connection and kept as a final value for the click
        // handler.
        WifiManager mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        final String macAddress = wifiInfo.getMacAddress();




        mButtonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                try {
                    // The session flag is set to false, then to true after the token drop and the
                    // social logout; the success callback sets it to false again. Any exception
                    // here is only printed, and logout continues below.
                    LoginLauncher.setSessionChanged(getActivity(), false);
                    NorviTixApiClient.getInstance().dropAuthToken(getActivity(),
                            mCityId, mRegionId, DeviceUtils.getApiLevel(), PushRegistrar.getRegistrationId(getActivity()), DeviceUtils.getDeviceModel(),
                            macAddress, mLanguageCode, CountryCode.HK, null);

                    LoginLauncher.setSessionChanged(getActivity(), true);
                    settingSocialAccountListFragment.logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs whether or not the block above threw. It uses the living city id read again
                // at click time rather than mCityId.
                AuthManager.getInstance().logoutAccount(getActivity(), CityManager.getInstance(getActivity()).getLivingCityId(), GuestBookmarks.get(getActivity()), new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, int type, byte[] responseData, Object rawResponse) {
                        // Stops when the fragment is detached, because every later step needs the
                        // activity.
                        if (getActivity() == null) {
                            return;
                        }
                        LoginLauncher.setSessionChanged(getActivity(), false);
                        // The new intent copies the current intent's data and any extras. NEW_TASK
                        // with CLEAR_TOP reuses an existing main activity in the task and removes
                        // the activities above it.
                        Intent intent = new Intent();
                        intent.setData(getActivity().getIntent().getData());
                        if (getActivity().getIntent().getExtras() != null) {
                            intent.putExtras(getActivity().getIntent().getExtras());
                        }
                        intent.setClass(getActivity(), OpenSnapMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, int type, Exception error, Object rawResponse) {
                        // Acts only while the superclass reports the fragment as available.
                        if (isFragmentAvailable()) {
                            progressDialog.dismiss();
                            Intent intent = new Intent();
                            // NEW_TASK with CLEAR_TASK empties the task, so the login screen
                            // becomes its only activity. The extras set action to "logout",
                            // showBenefit to true and isBenefit to false.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setClass(getActivity(), RegisterLoginActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("action", "logout");
                            bundle.putBoolean("showBenefit", true);
                            bundle.putBoolean("isBenefit", false);
                            intent.putExtras(bundle);

                            startActivity(intent);
                            getActivity().finish();
                        }

                    }
                });
            }
        });

    }

    /**
     * Shows the account title while attached; onDetach switches the title back to the settings
     * title.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A restored fragment is attached before its activity has set up its action bar.
        if (((OpenSnapSuperActivity) getActivity()).getSupportActionBar() != null) {
            ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.account_page_title);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.main_navigation_drawer_settings);
    }

}
