/*
 * Opened from a push notification; it reads the intent extras and passes control on, finishing
 * itself on every path. When or_type parses to 51, it opens the job landing route through MPSDK
 * with the "url" extra as the deep link. It reuses the first MPSDKAsyncReactActivity found on the
 * application's activity stack if there is one. Every other case starts SplashScreenActivity with
 * the extras plus the parsed region id. regionId is set in onCreate and later read by
 * startSplashScreen, so the parse has to happen before that call.
 */
package com.norvitix.snap.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.facebook.react.MPSDKAsyncReactActivity;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.jobs.rn.MpSdkRouteName;
import com.norvitix.snap.ui.activity.splashscreen.SplashScreenActivity;
import com.sotwtm.util.Log;

import java.util.ArrayList;

import com.norvitix.mpsdk.MPSDK;
import unnamed.ThemeHelper;

public class PushActivity extends Activity {
    /**
     * Extra key whose value arrives as a string and is parsed to an int.
     */
    public static final String OR_TYPE_KEY = "or_type";
    public static final int CONSTANT_18 = 18;
    public static final int CONSTANT_10001 = 10001;
    public static final int CONSTANT_10025 = 10025;
    public static final int CONSTANT_105 = 105;
    public static final int CONSTANT_10026 = 10026;
    public static final int CONSTANT_10010 = 10010;
    public static final int CONSTANT_10009 = 10009;
    public static final int CONSTANT_10011 = 10011;
    public static final int CONSTANT_19 = 19;
    public static final int CONSTANT_10023 = 10023;
    public static final int CONSTANT_10027 = 10027;
    /**
     * Stays -1 when the "regionId" extra is missing or is not a number.
     */
    private int regionId = -1;
    public static final int JOB_LANDING_TYPE = 51;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_push);

        ThemeHelper.applyTheme(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Region id is passed on to the splash screen as "deepLinkRegionID".
            try {
                // A missing key yields "-1"; a non-numeric value such as "abc" throws, the catch
                // logs it and regionId keeps -1.
                regionId = Integer.parseInt(extras.getString("regionId", "-1"));
            } catch (Exception e) {
                Log.e("Error", e);
            }
            if (extras.containsKey(OR_TYPE_KEY)) {
                // Stays 0 if parsing fails, so an unparsable or_type goes to the splash screen.
                // For example "51" opens job landing, while "abc" gives 0 and goes to the splash
                // screen.
                int type = 0;
                try {
                    type = Integer.parseInt(extras.getString(OR_TYPE_KEY));
                } catch (Exception e) {
                    Log.e("Error", e);
                }
                if (type == JOB_LANDING_TYPE) {
                    // The scan stops at the first matching activity in list order; a null list
                    // leaves sdkRNActivity null.
                    ArrayList<Activity> activityList = NorviTixApplication.getInstance().getActivityStack();

                    MpSdkRouteName routeName = MpSdkRouteName.JobLanding;
                    MPSDKAsyncReactActivity sdkRNActivity = null;
                    if (activityList != null) {
                        for (Activity activity : activityList) {
                            if (activity instanceof MPSDKAsyncReactActivity) {
                                sdkRNActivity = (MPSDKAsyncReactActivity) activity;
                                break;
                            }
                        }
                    }

                    // The "url" extra is passed as the "deeplink" value and is null if absent.
                    String opwProductId = extras.getString("url");
                    Bundle bundle = new Bundle();
                    bundle.putString("deeplink", opwProductId);
                    // Uses the overload that takes the existing activity when one was found;
                    // otherwise it uses the one without an activity.
                    if (sdkRNActivity != null) {
                        MPSDK.getInstance().openAppNonNew(sdkRNActivity, "openjob", routeName.toString(), bundle);
                    } else {
                        MPSDK.getInstance().openAppNonNew("openjob", routeName.toString(), bundle);
                    }
                    // This path finishes without opening the splash screen, so regionId is not
                    // used here.
                    finish();
                } else {
                    startSplashScreen(extras);
                }
            } else {
                startSplashScreen(extras);
            }
        } else {
            // With no extras the splash screen starts without any extras, so "deepLinkRegionID" is
            // not added.
            startSplashScreen(null);
        }
    }

    private void startSplashScreen(Bundle bundle) {
        Intent it = new Intent();
        it.setClass(this, SplashScreenActivity.class);
        // CLEAR_TOP removes activities above an existing SplashScreenActivity in its task rather
        // than stacking another instance; NEW_TASK launches it in a new task if no task for it
        // exists yet.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            // The region id is added to the caller's bundle before the bundle is copied into the
            // intent, so it travels with the other extras.
            bundle.putInt("deepLinkRegionID", regionId);
            it.putExtras(bundle);
        }
        startActivity(it);
        finish();
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
