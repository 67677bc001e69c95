/*
 * Runs the app's start-up path: it shows a splash fragment, signs in as a guest when no token is
 * stored, asks once for notification permission, and then routes either to the region and language
 * picker on first launch or to the job landing route through MPSDK. onCreate starts the asset
 * update service and sets the first-launch flags. initContent builds the splash and, right away or
 * after a delay, drives the login and permission steps. Every route ends in startNextScreen, and
 * the picker's result comes back through onActivityResult. The settings flags for first launch and
 * for notification requests are shared with the rest of the app.
 */
package com.norvitix.snap.ui.activity.splashscreen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.norvitix.mpsdk.MPSDK;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.network.ApiManager;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.AccountManager;
import com.norvitix.snap.network.models.AccountType;
import com.norvitix.snap.network.models.OAuthModel;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.service.AppAssetsUpdateService;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;
import com.norvitix.snap.ui.activity.jobs.rn.MpSdkRouteName;
import com.norvitix.snap.ui.activity.settings.RegionAndLanguageActivity;
import com.norvitix.snap.ui.enums.GAActionGroupEnum;
import com.norvitix.snap.ui.enums.GAActionNameEnum;
import com.norvitix.snap.util.analytics.orga.ORGAHelper;
import com.sotwtm.util.Log;

import unnamed.AppInitializer;

public class SplashScreenActivity extends NorviTixSuperActivity {

    /**
     * Request code for the region and language picker; onActivityResult matches it to tell that
     * result apart from others.
     */
    private static final int REQUEST_REGION = 0;

    /**
     * Static, so once set it stays true for the life of the process, across later instances of
     * this activity.
     */
    public static boolean firstLaunchStarted = false;

    /**
     * Registered in a field initializer because the Activity Result API needs registration before
     * the activity is started.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onNotificationPermissionResult);

    /**
     * The grant result is ignored: a grant and a denial both go on to the next screen.
     */
    private void onNotificationPermissionResult(boolean isGranted) {
        startNextScreen();
    }

    private void requestNotificationPermissionAndProceed() {
        // Skips the prompt when it was already shown once, or below Android 13 (TIRAMISU), where
        // POST_NOTIFICATIONS is not a runtime permission.
        if(NorviTixApplication.getInstance().getSettings().isNotificationPermissionRequested() || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startNextScreen();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            startNextScreen();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            // The requested flag is stored before the launch, so later starts take the first
            // branch and the prompt appears at most once; both this branch and the next do the
            // same.
            NorviTixApplication.getInstance().getSettings().setNotificationPermissionRequested(true);
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            NorviTixApplication.getInstance().getSettings().setNotificationPermissionRequested(true);
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Attaches the analytics helper and runs AppInitializer, then routes by the first-launch
     * setting; both the permission paths and the login callbacks end here.
     */
    private void startNextScreen() {
        ORGAHelper.getInstance().attach(this);
        AppInitializer.getInstance().init(NorviTixApplication.getInstance());
        if(NorviTixApplication.getInstance().getSettings().isFirstLaunch()) {
            Intent intent = new Intent(SplashScreenActivity.this, RegionAndLanguageActivity.class);
            // Clears the task so the picker becomes the root screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Forwards the splash intent's extras, if any, to the picker.
            if(SplashScreenActivity.this.getIntent() != null && SplashScreenActivity.this.getIntent().getExtras() != null) {
                intent.putExtras(SplashScreenActivity.this.getIntent().getExtras());
            }
            // The picker's answer arrives in onActivityResult under REQUEST_REGION.
            SplashScreenActivity.this.startActivityForResult(intent, REQUEST_REGION);
        } else {
            // Returning users go straight to the job landing route, and the splash closes.
            MPSDK.getInstance().openAppNonNew("openjob", MpSdkRouteName.JobLanding.toString());
            SplashScreenActivity.this.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_REGION) {
            // The first-launch flag is cleared only on RESULT_OK; if the picker is cancelled, the
            // splash still finishes but the next start shows the picker again.
            if (resultCode == RESULT_OK) {
                NorviTixApplication.getInstance().getSettings().setFirstLaunch(false);
                MPSDK.getInstance().openAppNonNew("openjob", MpSdkRouteName.JobLanding.toString());
            }
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The region lists, phone area codes and the session are brought up to date in the background.
        startService(new Intent(this, AppAssetsUpdateService.class));

        try {

            // On first launch, marks firstLaunchStarted and sets the API Accept-Language from the
            // string resource.
            if (NorviTixApplication.getInstance().getSettings().isFirstLaunch()) {
                firstLaunchStarted = true;
                setupActivity(false, true);
                ApiManager.setAcceptLanguage(getString(R.string.accept_language));
            }
        } catch (Exception ex) {
            Log.e("Error", ex);
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {

        setContentView(R.layout.splashscreen_activity);

        // Checks isFinishing first because it may run after a 2000 ms delay, when the activity
        // could already be closing.
        Runnable showSplashRunnable = new Runnable() {
            public void run() {
                if (!isFinishing()) {

                    SplashScreenFragment fragment = new SplashScreenFragment();
                    // The fragment receives the same extras the splash was started with.
                    fragment.setArguments(SplashScreenActivity.this.getIntent().getExtras());

                    // commitAllowingStateLoss avoids an exception if the delayed run happens after
                    // the state was saved.
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
                    // Locks portrait only below Android 8 (O).
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        SplashScreenActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    overridePendingTransition(0, 0);

                    // Logs an app-start event whose label joins city, language, version and
                    // device, for example "CityID:3; Lang:en; Ver:…; Device:…".
                    NorviTixApplication.getInstance().getAnalyticsHelper().trackEvent(SplashScreenActivity.this.getApplicationContext(), GAActionGroupEnum.Others.getGaTagName(), GAActionNameEnum.APPSTART.getGaTagName(), "CityID:" + SplashScreenActivity.this.cityId + "; Lang:" + SplashScreenActivity.this.getApplicationContext().getString(R.string.accept_language) + "; Ver:" + ApiConstants.APP_VERSION + "; Device:" + Build.DEVICE);
                    // A guest with no access token is first logged in as a guest for the stored
                    // region id, sent as a string.
                    if (AuthStore.getIsGuest() && AuthStore.getOAuthAccessToken() == null) {
                        AccountManager.getInstance().performUserLogin(SplashScreenActivity.this.getApplicationContext(), null, null, AccountType.Guest, (NorviTixApplication.getInstance().getSettings().getRegionId()) + "", new IResponseHandler<OAuthModel>() {
                            @Override
                            public void onSuccess(int messageId, int command, byte[] data, OAuthModel oAuthModel) {
                                onLoginSuccess(messageId, command, data, oAuthModel);
                            }

                            @Override
                            public void onFailure(int messageId, int command, Exception error, OAuthModel oAuthModel) {
                                onLoginFailure(messageId, command, error, oAuthModel);
                            }

                            public void onLoginSuccess(int messageId, int command, byte[] data, OAuthModel response) {
                                // On success the guest state is saved and the settings are
                                // reloaded before moving on.
                                AuthStore.setIsGuest(true);
                                AuthStore.save(NorviTixApplication.getInstance());
                                NorviTixApplication.getInstance().getSettings().refresh(NorviTixApplication.getInstance());
                                if (!SplashScreenActivity.this.isFinishing()) {
                                    SplashScreenActivity.this.requestNotificationPermissionAndProceed();
                                }
                            }

                            // A failed guest login does not stop start-up; it proceeds the same
                            // way as a success.
                            public void onLoginFailure(int messageId, int command, Exception error, OAuthModel response) {
                                if (!SplashScreenActivity.this.isFinishing()) {
                                    SplashScreenActivity.this.requestNotificationPermissionAndProceed();
                                }
                            }
                        });
                    } else {

                        SplashScreenActivity.this.requestNotificationPermissionAndProceed();
                    }
                }
            }
        };

        // Runs at once when firstLaunchStarted is set or the launch is not the first; the 2000 ms
        // delay applies only when settings report a first launch but firstLaunchStarted is still
        // false.
        if (firstLaunchStarted || !NorviTixApplication.getInstance().getSettings().isFirstLaunch()) {
            showSplashRunnable.run();
        } else {
            getHandler().postDelayed(showSplashRunnable, 2000);
        }
    }

    @Override
    public void finish() {
        overridePendingTransition(0, 0);
        super.finish();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public Context getApplicationContext() {

        return super.getApplicationContext();
    }

    @Override
    public Context getBaseContext() {

        return super.getBaseContext();
    }

    @Override
    public Resources getResources() {

        return super.getResources();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
