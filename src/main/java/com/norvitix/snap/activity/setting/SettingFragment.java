/*
 * Shows the settings screen as a list of rows in a WaterfullView, each row a
 * SettingWaterfulViewItem bound to a click listener built in initEvents. For signed-in users,
 * creating the view starts two downloads: one for the user's profile and one for the settings
 * lists. Their results are kept in fields and handed to sub-screens when a row is tapped. Most
 * rows send a guest to login; otherwise a row opens either an activity for a result or a fragment
 * that replaces this one on the back stack. Results from the bio, city and language activities
 * update row subtitles, and a host activity that implements UpdateSettingListener is told when
 * settings have loaded or need a reload.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel;
import com.norvitix.snap.lib.network.models.api.UserGetInfoApiModel;
import com.norvitix.snap.lib.network.models.api.UserListSettingApiModel;

import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.LoginLauncher;
import unnamed.MultiTypeListAdapter;
import unnamed.NorviTixApiClient;
import unnamed.OpenSnapAuth;
import unnamed.SnapUserApi;
import unnamed.ApiCallback;
import unnamed.UserPrefs;

/**
 * Keeps the downloaded models and the locally edited bio in fields, so row clicks, activity
 * results and network callbacks all read and update the same state.
 */
public class SettingFragment extends OpenSnapSuperFragment {
    public static final String TAG = "SettingFragment";

    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * tell which editor returned.
     */
    public static final int REQUEST_CODE_SETTING_BIO = 1211;
    public static final int REQUEST_CODE_SETTING_LIVING_CITY = 1212;
    public static final int REQUEST_CODE_SETTING_LANGUAGE = 1213;
    public static final int REQUEST_CODE_SETTING_SHARE = 1214;

    /**
     * Bio text from the bio editor or from the profile download; null until one of them supplies
     * it. A value set locally wins over a download that arrives later.
     */
    private String mBio = null;
    /**
     * Set true once the settings-list request ends, whether it succeeded or failed, and passed on
     * to the push notification screen.
     */
    private boolean mRequestFinished = false;

    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;
    private WaterfullView settingWaterFullView;
    /**
     * Profile model from the user info download; null until that request succeeds.
     */
    private UserGetInfoApiModel userInfoApiModel;
    /**
     * Settings model holding the sharing, notification and privacy sections; stays null if the
     * download fails or never runs, as for a guest.
     */
    private UserListSettingApiModel userListSettingApiModel;
    private MultiTypeListAdapter mAdapter;

    /**
     * These rows are kept as fields because their subtitles change after creation, from activity
     * results or the profile download.
     */
    private SettingWaterfulViewItem settingBioWaterfulViewItem;
    private SettingWaterfulViewItem settingLivingCityWaterfulViewItem;
    private SettingWaterfulViewItem settingLanguageWaterfulViewItem;

    private String livingCityName;
    private String languageName;


    /**
     * Builds the fragment with an empty argument bundle; nothing is read back from it.
     */
    public static SettingFragment newInstance() {

        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared managers are fetched with the application context; onViewCreated reads the
        // living city and the language from them.
        mCityDetectionManager = CityManager.getInstance(getActivity().getApplicationContext());
        mLanguageManager = LanguageManager.getInstance(getActivity().getApplicationContext());
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is set only when the host implements UpdateSettingListener; otherwise it
        // stays null, and every notify call below checks for null first.
        if (activity instanceof UpdateSettingListener) {
            mListener = (UpdateSettingListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that callbacks arriving after detach do not reach the old activity.
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Cancels SnapUserApi work registered under this fragment, which is the same object passed
        // as the second argument to loadUserListSetting.
        SnapUserApi.getInstance().cancel(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view each time the fragment resumes.
        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Setting");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks the activity to rebuild its options menu for this screen.
        getActivity().invalidateOptionsMenu();

        // Starts the downloads before the view exists; the profile handler later writes to the bio
        // row and the adapter, which onViewCreated creates. Because a replaced fragment gets a new
        // view when it is popped back, this runs again on each return from a sub-screen.
        downloadSettingInfo();

        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settingWaterFullView = (WaterfullView) getActivity().findViewById(R.id.setting_waterfulview);

        // Must run before the rows are built: each row receives the listener field's value at
        // construction, so rows built first would hold null listeners.
        initEvents();

        // These are the starting subtitles; onActivityResult replaces them when the city or
        // language editor returns.
        livingCityName = mCityDetectionManager.getLivingCity().getCityName(mLanguageManager.getUiLocale());
        languageName = mLanguageManager.getLanguage().getDisplayName();

        // Rows are added in display order; the bio, city and language rows are also kept in fields
        // for later subtitle updates.
        mAdapter = new MultiTypeListAdapter();
        settingBioWaterfulViewItem = new SettingWaterfulViewItem(getString(R.string.setting_main_bio), bioClickedListener);
        mAdapter.add(settingBioWaterfulViewItem);
        mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_share), sharingClickedListener));
        mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_push), pushNotifClickedListener));
        mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_privacy), privacyClickedListener));
        settingLivingCityWaterfulViewItem = new SettingWaterfulViewItem(getString(R.string.setting_main_selectCity), livingCityName, livingCityClickedListener);
        mAdapter.add(settingLivingCityWaterfulViewItem);

        settingLanguageWaterfulViewItem = new SettingWaterfulViewItem(getString(R.string.setting_main_lang), languageName, languageClickedListener);

        mAdapter.add(settingLanguageWaterfulViewItem);
        mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_help), helpClickedListener));
        mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_blocked), blockedClickedListener));
        // The account row shows the stored user name as its subtitle.
        mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_account), UserPrefs.getName(), accountClickedListener));
        mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_about), aboutClickedListener));
        // If reading the package info throws, the version and build rows are not added, but the
        // list is still attached below.
        try {
            String versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            int versionCode = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionCode;

            mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_version), versionName, versionClickedListener));
            // versionCode is an int, so appending an empty string makes it the subtitle text; for
            // example, 42 becomes "42".
            mAdapter.add(new SettingWaterfulViewItem(getString(R.string.setting_main_build), versionCode + "", buildClickedListener));
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        settingWaterFullView.setAdapter(mAdapter);
    }

    /**
     * Assigns the row click listeners. Of these, only the language and about handlers work for
     * guests; the rest send a guest to login.
     */
    private void initEvents() {

        // this is the callback for bio view item
        bioClickedListener = new SettingWaterfulViewItem.IteViewClickedListener() {

            @Override
            public void onClick() {

                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(getActivity());
                } else {
                    // The editor is seeded with the downloaded bio when the profile model has a
                    // user, otherwise with the locally known bio; with neither, no extra is sent.
                    final Intent intent = new Intent(getActivity(), SettingBioActivity.class);
                    if ((userInfoApiModel != null) && (userInfoApiModel.user != null)) {
                        intent.putExtra("user_bio", userInfoApiModel.user.Bio);
                    } else if (mBio != null) {
                        intent.putExtra("user_bio", mBio);
                    }
                    startActivityForResult(intent, REQUEST_CODE_SETTING_BIO);
                }

            }
        };

        // this is the callback for sharing view item
        sharingClickedListener = new SettingWaterfulViewItem.IteViewClickedListener() {

            @Override
            public void onClick() {
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(getActivity());
                } else {
                    // Each section screen gets its part of the settings model if the download
                    // produced it, or null when the model, userSetting or section is missing, so
                    // the screen can open before or without the download.
                    if ((userListSettingApiModel != null) && (userListSettingApiModel.userSetting != null) && (userListSettingApiModel.userSetting.userSharing != null)) {
                        addFragmentToBackStack(SettingShareFragment.newInstance(userListSettingApiModel.userSetting.userSharing), null);
                    } else {
                        addFragmentToBackStack(SettingShareFragment.newInstance(null), null);
                    }
                }
            }
        };

        // this is the callback for push notification
        pushNotifClickedListener = new SettingWaterfulViewItem.IteViewClickedListener() {

            @Override
            public void onClick() {
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(getActivity());
                } else {
                    if ((userListSettingApiModel != null) && (userListSettingApiModel.userSetting != null) && (userListSettingApiModel.userSetting.userNotification != null)) {
                        // Also passes mRequestFinished: a null section with false means the
                        // request had not ended yet, and with true it means it ended without that
                        // section. The tag lets the fragment manager find this fragment by name.
                        addFragmentToBackStack(SettingPushNotificationFragment.newInstance(userListSettingApiModel.userSetting.userNotification, mRequestFinished), "SettingPushNotificationFragment");
                    } else {
                        addFragmentToBackStack(SettingPushNotificationFragment.newInstance(null, mRequestFinished), "SettingPushNotificationFragment");
                    }
                }
            }
        };

        // this is the callback for privacy
        privacyClickedListener = new SettingWaterfulViewItem.IteViewClickedListener() {
            @Override
            public void onClick() {
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(getActivity());
                } else {
                    if ((userListSettingApiModel != null) && (userListSettingApiModel.userSetting != null) && (userListSettingApiModel.userSetting.userPrivacy != null)) {
                        addFragmentToBackStack(SettingPrivacyFragment.newInstance(userListSettingApiModel.userSetting.userPrivacy), null);
                    } else {
                        addFragmentToBackStack(SettingPrivacyFragment.newInstance(null), null);
                    }
                }
            }
        };

        // this is the callback for living city
        livingCityClickedListener = new SettingWaterfulViewItem.IteViewClickedListener() {

            @Override
            public void onClick() {
                // The event is tracked before the guest check, so a guest's tap is counted too.
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Others", "Location.Toggle");
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(getActivity());
                } else {

                    final Intent intent = new Intent(getActivity(),
                            SettingLivingCityActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SETTING_LIVING_CITY);
                }
            }
        };

        // this is the callback for choosing different languages
        languageClickedListener = new SettingWaterfulViewItem.IteViewClickedListener() {

            @Override
            public void onClick() {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Others", "Lang.Toggle");
                // Opens the language picker for every user, guest or not.
                final Intent intent = new Intent(getActivity(), SettingLanguageActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SETTING_LANGUAGE);
            }
        };


        blockedClickedListener = new SettingWaterfulViewItem.IteViewClickedListener() {
            @Override
            public void onClick() {
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(getActivity());
                } else {
                    addFragmentToBackStack(SettingBlockedUserFragment.newInstance(), null);
                }
            }
        };

        accountClickedListener = new SettingWaterfulViewItem.IteViewClickedListener() {
            @Override
            public void onClick() {
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(getActivity());
                } else {
                    addFragmentToBackStack(SettingAccountFragment.newInstance(), null);
                }
            }
        };

        helpClickedListener = new SettingWaterfulViewItem.IteViewClickedListener() {
            @Override
            public void onClick() {
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(getActivity());
                } else {
                    addFragmentToBackStack(SettingHelpFeedBackFragment.newInstance(), null);
                }
            }
        };

        aboutClickedListener = new SettingWaterfulViewItem.IteViewClickedListener() {
            @Override
            public void onClick() {
                addFragmentToBackStack(SettingAboutFragment.newInstance(), null);
            }
        };

    }

    /**
     * Swaps the given fragment into the main content container and records the transaction on the
     * back stack, so Back returns to this screen.
     */
    private void addFragmentToBackStack(Fragment fragment, String tag) {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Fades in on entering and fades out when popped; the exit and pop-enter slots use 0,
        // meaning no animation.
        fragmentTransaction.setCustomAnimations(R.anim.view_fade_in, 0, 0,
                R.anim.view_fade_out);
        // The tag is for looking the fragment up later; the back-stack entry itself is unnamed.
        fragmentTransaction.replace(R.id.main_content, fragment, tag).addToBackStack((String)null).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled, and each branch reads extras from data, so an OK
        // result must come with an Intent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SETTING_BIO) {
                // The new bio goes into both mBio and the profile model, because the bio click
                // handler prefers the model and would otherwise reopen the editor with the old
                // text.
                mBio = data.getStringExtra("user_bio");
                if ((userInfoApiModel != null) && (userInfoApiModel.user != null)) {
                    userInfoApiModel.user.Bio = mBio;
                }
                settingBioWaterfulViewItem.setSubTitle(mBio);
                mAdapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_CODE_SETTING_LIVING_CITY) {
                livingCityName = data.getStringExtra("living_city_name");
                // need_to_reload defaults to false when the extra is missing, so the host is told
                // to reload only when the city editor explicitly asks.
                boolean isNeedToGetLanguages = data.getBooleanExtra("need_to_reload", false);
                settingLivingCityWaterfulViewItem.setSubTitle(livingCityName);
                mAdapter.notifyDataSetChanged();

                if (isNeedToGetLanguages) {
                    if (null != mListener) {
                        mListener.onSettingUpdated();
                    }
                }
            } else if (requestCode == REQUEST_CODE_SETTING_LANGUAGE) {
                // Same flow as the city branch: update the subtitle, refresh the list, then notify
                // the host only if a reload was requested.
                languageName = data.getStringExtra("language_name");
                boolean needToReload = data.getBooleanExtra("need_to_reload", false);
                settingLanguageWaterfulViewItem.setSubTitle(languageName);
                mAdapter.notifyDataSetChanged();
                if (needToReload) {
                    if (null != mListener) {
                        mListener.onSettingUpdated();
                    }
                }
            }
        }
    }

    /**
     * Replaces the cached sharing section, so the sharing row passes the new value on its next
     * click. Only the model is checked for null; its userSetting must already be non-null.
     */
    public void updateSharingSetting(UserFollowApiModel.UserSharingModel userSharingModuel) {
        if (userListSettingApiModel != null) {
            userListSettingApiModel.userSetting.userSharing = userSharingModuel;
        }
    }

    /**
     * Replaces the cached privacy section under the same rule: the model may be null, but its
     * userSetting may not.
     */
    public void updatePrivacySetting(UserFollowApiModel.UserPrivacyModel userPrivacyModuel) {
        if (userListSettingApiModel != null) {
            userListSettingApiModel.userSetting.userPrivacy = userPrivacyModuel;
        }
    }

    /*********************
     * interface + listener
     */
    public interface UpdateSettingListener {

        /**
         * Called when the city or language editor reports that a reload is needed.
         */
        void onSettingUpdated();

        /**
         * Called when the settings-list request ends; on failure, the argument is whatever model
         * was cached before, possibly null.
         */
        void onSettingInfoFinished(UserListSettingApiModel resultUserListSettingApiModel);

        void reloadSettingInfo();
    }


    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private UpdateSettingListener mListener;

    /**
     * **********************************************
     * snap loader
     */
    public void downloadSettingInfo() {
        // Guests trigger no download, so both models stay null and mRequestFinished stays false.
        if (!OpenSnapAuth.isGuest()) {

            NorviTixApiClient.getInstance().getUserSettingInfo(getActivity(), UserPrefs
                            .getSsoUserId(), LanguageManager.getInstance(getActivity()).getLanguage().getLangCode(),
                    new ApiCallback<UserGetInfoApiModel>() {

                        @Override
                        public void onSuccess(int requestType, int dataType, byte[] rawData, UserGetInfoApiModel parsedObject) {
                            // A null activity means the fragment has been detached, so the result
                            // is dropped.
                            if (getActivity() == null)
                                return;

                            // The model is stored even when it carries no bio.
                            userInfoApiModel = parsedObject;

                            if ((parsedObject != null) && (parsedObject.user != null) && (parsedObject.user.Bio != null)) {
                                settingBioWaterfulViewItem.setSubTitle(userInfoApiModel.user.Bio);
                                // a bio edited locally takes precedence over the downloaded one
                                String parsedBio = parsedObject.user.Bio;
                                // Example: the user saves "B" in the editor before a response with
                                // "A" arrives. mBio is "B", so the model is overwritten with "B"
                                // and the row shows "B". If mBio were still null, "A" would be
                                // adopted instead.
                                if (mBio == null) {
                                    mBio = parsedBio;
                                } else {
                                    parsedObject.user.Bio = mBio;
                                }

                                // This replaces the subtitle set above, so in both branches the
                                // row ends up showing mBio.
                                settingBioWaterfulViewItem.setSubTitle(mBio);
                                settingBioWaterfulViewItem.setListener(bioClickedListener);
                                mAdapter.notifyDataSetChanged();

                            } else {
                                // A missing model, user or bio is only logged; the row keeps
                                // whatever subtitle it had.
                                Log.e(TAG, "null in parsedObject.user.Bio");
                            }
                        }

                        @Override
                        public void onFailure(int requestType, int dataType, Exception exception, UserGetInfoApiModel errorObject) {
                            if (getActivity() == null)
                                return;
                        }
                    });

            SnapUserApi.getInstance().loadUserListSetting(getActivity(), this,
                    new ApiCallback<UserListSettingApiModel>() {

                        @Override
                        public void onSuccess(int requestType, int dataType, byte[] rawData, UserListSettingApiModel parsedObject) {
                            // Stores the settings model for the section rows and marks the request
                            // as done before telling the host.
                            userListSettingApiModel = parsedObject;
                            mRequestFinished = true;
                            if (null != mListener) {
                                mListener.onSettingInfoFinished(userListSettingApiModel);
                            }
                        }

                        @Override
                        public void onFailure(int requestType, int dataType, Exception exception, UserListSettingApiModel errorObject) {
                            // A failure still marks the request as done and hands the host the
                            // previously cached model, which is null if there was none.
                            mRequestFinished = true;
                            if (null != mListener) {
                                mListener.onSettingInfoFinished(userListSettingApiModel);
                            }
                        }
                    });
        }
    }

    /**
     * The rows in onViewCreated read these listener fields; initEvents assigns them, so it must
     * run first.
     */
    private SettingWaterfulViewItem.IteViewClickedListener bioClickedListener;
    private SettingWaterfulViewItem.IteViewClickedListener sharingClickedListener;
    private SettingWaterfulViewItem.IteViewClickedListener pushNotifClickedListener;
    private SettingWaterfulViewItem.IteViewClickedListener privacyClickedListener;
    private SettingWaterfulViewItem.IteViewClickedListener livingCityClickedListener;
    private SettingWaterfulViewItem.IteViewClickedListener languageClickedListener;
    private SettingWaterfulViewItem.IteViewClickedListener blockedClickedListener;
    private SettingWaterfulViewItem.IteViewClickedListener accountClickedListener;
    private SettingWaterfulViewItem.IteViewClickedListener helpClickedListener;
    private SettingWaterfulViewItem.IteViewClickedListener aboutClickedListener;
    private SettingWaterfulViewItem.IteViewClickedListener versionClickedListener;
    private SettingWaterfulViewItem.IteViewClickedListener buildClickedListener;




}
