/*
 * Shows the splash fragments, starts the asset-update service and waits for its local broadcast on
 * "broadcast_splash_screen" to decide where to go next. On success, a logged-in user goes straight
 * to the main screen. A guest with a launch data Uri is first logged in as a guest. Anyone else
 * goes to the register/login screen. Failure, force-update and update-reminder statuses show
 * dialogs that cannot be cancelled. The receiver is registered in onCreate and unregistered in
 * onDestroy, and the launch intent's data and extras are forwarded to the main screen.
 */
package com.norvitix.snap.activity.splashscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.login.RegisterLoginActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.service.AppAssetsUpdateIntentService;

import unnamed.GuestBookmarks;
import android.support.v7.app.AlertDialog;
import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.AuthManager;
import unnamed.CityManager;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LoginLauncher;
import unnamed.Logger;
import unnamed.OpenSnapAuth;

public class SplashScreenActivity extends OpenSnapSuperActivity {
    private BroadcastReceiver mSplashScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra carries an UpdateStatus ordinal, which is mapped back through values(). A
            // missing extra reads as 1, meaning values()[1].
            int status = intent.getIntExtra("status", 1);
            AppAssetsUpdateIntentService.UpdateStatus updateStatus = AppAssetsUpdateIntentService.UpdateStatus.values()[status];
            if (updateStatus == AppAssetsUpdateIntentService.UpdateStatus.Success) {
                serverInfoSuccess();
            } else if (updateStatus == AppAssetsUpdateIntentService.UpdateStatus.Fail) {
                showErrorDialog();
            } else if (updateStatus == AppAssetsUpdateIntentService.UpdateStatus.ForceUpdate) {
                String message = intent.getStringExtra("message");
                String url = intent.getStringExtra("url");
                showForceUpdateDialog(message, url);
            } else if (updateStatus == AppAssetsUpdateIntentService.UpdateStatus.UpdateReminder) {
                String message = intent.getStringExtra("message");
                String url = intent.getStringExtra("url");
                showUpdateReminderDialog(message, url);
            } else {
                // Any status other than the four handled ones is treated like a failure.
                showErrorDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        // Fragments are added only on first creation. After a recreation the fragment manager
        // restores them, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_root, new SplashScreenFragment()).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.logo_root, new SplashScreenLogoFragment()).commit();
        }

        AnalyticsTracker.getInstance().setup(this);
        AnalyticsTracker.getInstance().trackEvent(this, "Others", "App.Start");

        Logger.info("AppInit", "Starting intent services");
        startService(new Intent(this, AppAssetsUpdateIntentService.class));
        // The receiver is registered with LocalBroadcastManager, so it only hears broadcasts sent
        // within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSplashScreenReceiver, new IntentFilter("broadcast_splash_screen"));
    }

    /**
     * Picks the next screen once the assets are ready. A logged-in user goes to the main screen. A
     * launch with a data Uri tries a guest login first. Everything else goes to the welcome page.
     */
    private void serverInfoSuccess() {
        if (OpenSnapAuth.isLoggedIn()) {
            Intent openMainPage = new Intent();
            openMainPage.setClass(SplashScreenActivity.this, OpenSnapMainActivity.class);
            // NEW_TASK together with CLEAR_TOP makes the main screen the top of its task, clearing
            // any existing instance above it.
            openMainPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The launch Uri and extras are passed on, so the main screen can act on the deep link
            // that started the app.
            openMainPage.setData(getIntent().getData());
            if (getIntent().getExtras() != null) {
                openMainPage.putExtras(getIntent().getExtras());
            }
            startActivity(openMainPage);
            SplashScreenActivity.this.finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        } else if (getIntent().getData() != null) {
            AnalyticsTracker.getInstance().trackEvent(SplashScreenActivity.this, "Others", "BrowseNow");
            AuthManager.getInstance().loginAsGuest(SplashScreenActivity.this, CityManager.getInstance(SplashScreenActivity.this).getLivingCityId(), GuestBookmarks.get(SplashScreenActivity.this), new ApiCallback<Object>() {
                @Override
                public void onSuccess(int statusCode, int internalErrorCode, byte[] rawBody, Object responseData) {
                    // The session flag is cleared before the main screen opens.
                    LoginLauncher.setSessionChanged(SplashScreenActivity.this, false);
                    Intent i = new Intent();
                    i.setData(getIntent().getData());
                    if (getIntent().getExtras() != null) {
                        i.putExtras(getIntent().getExtras());
                    }
                    i.setClass(SplashScreenActivity.this, OpenSnapMainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    SplashScreenActivity.this.finish();
                    SplashScreenActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }

                @Override
                public void onFailure(int statusCode, int internalErrorCode, Exception e, Object errorResponseData) {
                    // If the guest login fails, the user is sent to the welcome page instead.
                    openWelcomePage();
                }
            });
        } else {
            openWelcomePage();
        }
    }

    /**
     * Opens the register/login screen with showBenefit true and isBenefit false.
     */
    private void openWelcomePage(){
        Intent welcome = new Intent();
        welcome.setClass(SplashScreenActivity.this, RegisterLoginActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("showBenefit", true);
        b.putBoolean("isBenefit", false);
        welcome.putExtras(b);
        startActivity(welcome);
        SplashScreenActivity.this.finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected boolean isSplashScreen() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, so the receiver does not
        // outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSplashScreenReceiver);
        super.onDestroy();
    }

    /**
     * The dialog cannot be dismissed by back or outside taps. Its only button closes the app's
     * splash screen.
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.Error)
                .setMessage(R.string.Connection_fail)
                .setPositiveButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The single button opens the update URL and closes the splash screen, so the user has no way
     * to continue into the app.
     */
    private void showForceUpdateDialog(String message, final String url) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * OK opens the update URL and closes the splash screen. The negative button carries on as if
     * the status had been Success.
     */
    private void showUpdateReminderDialog(String message, final String url) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getText(R.string.enlarge_delete_dialog_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        serverInfoSuccess();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
