/*
 * Sets up process-wide services when the app starts and holds the app-level state that screens
 * reach through getInstance. attachBaseContext installs MultiDex and gives each non-main process
 * its own WebView data directory. onCreate then routes the mini-program SDK launch screen to a
 * shared loading dialog, builds the analytics helper between two core-service init calls, sets
 * logging and registers activity callbacks. Those callbacks keep activityStack and currentActivity
 * up to date, and emptying the stack triggers MobileServiceCleanup. The locale and time zone
 * helpers read the lazily created AppSettings, and most of them lock on this application instance.
 */
package com.norvitix.snap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.facebook.react.MPSDKAsyncReactActivity;
import com.norvitix.mpsdk.MPSDK;
import com.norvitix.mpsdk.common.MPSDKImpl;
import com.norvitix.snap.ui.activity.jobs.rn.MpSdkHostHandlers;
import com.norvitix.mpsdk.interfaces.ILaunchScreen;
import com.norvitix.snap.ad.GaAppLifecycleObserver;
import com.norvitix.snap.manager.RegionManager;
import com.norvitix.snap.manager.UserManager;
import com.norvitix.snap.network.ApiManager;
import com.norvitix.snap.network.CountryEnum;
import com.norvitix.snap.network.LoggerUtil;
import com.norvitix.snap.network.manager.CountryUrlMapping;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.network.store.ProfileStore;
import com.norvitix.snap.network.utils.DeviceUtil;
import com.norvitix.snap.ui.activity.base.CommonLoadingFragment;
import com.norvitix.snap.ui.activity.splashscreen.SplashScreenActivity;
import com.norvitix.snap.ui.activity.widget.NetworkImageView;
import com.norvitix.snap.util.analytics.FirebaseAnalyticsHelper;
import com.norvitix.snap.util.analytics.ThirdPartyAnalyticsHelperBase;
import com.sotwtm.util.Log;

import dagger.hilt.android.HiltAndroidApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.MediaFiles;
import unnamed.MobileServiceCleanup;
import unnamed.MobileServiceContext;
import unnamed.AppAdsListener;
import unnamed.MobileServiceSwitch;
import unnamed.AdsServiceHolder;
import unnamed.CoreServiceAfterAnalytics;
import unnamed.CoreServiceBeforeAnalytics;
import unnamed.AppSettings;

@HiltAndroidApp
public class NorviTixApplication extends Application {

    public static boolean flag = false;
    private static NorviTixApplication instance;
    private static final List<Locale> localeList = new ArrayList<>();
    private static final List<Locale> cachedLocales = new ArrayList<>();
    /**
     * Kept in creation order. An activity leaves the list when it pauses while finishing, or when
     * it is destroyed. It can therefore be removed twice, and the second remove finds nothing and
     * changes nothing.
     */
    private final ArrayList<Activity> activityStack = new ArrayList<Activity>();
    private Activity currentActivity;
    private int retryCount;

    private AppSettings settings;
    private final UserManager userManager = new UserManager();
    private GaAppLifecycleObserver lifecycleObserver;
    private ThirdPartyAnalyticsHelperBase analyticsHelper;

    /**
     * Returns null until onCreate has run, because instance is only assigned there.
     */
    public static NorviTixApplication getInstance() {
        synchronized (NorviTixApplication.class) {
            return instance;
        }
    }

    /**
     * Calls finish on each tracked activity of the React host type. The activities leave
     * activityStack later, through the pause and destroy callbacks, not inside this loop.
     */
    public void finishReactActivities() {
        for (Activity activity : activityStack) {
            if (activity instanceof MPSDKAsyncReactActivity) {
                activity.finish();
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed straight after the base context is attached, before other startup
        // code can load classes from secondary dex files.
        MultiDex.install(base);
        configureWebViewProcess();
    }

    /**
     * Keeps at most one loading dialog per activity under the CommonLoadingFragment tag. If one
     * already exists with the same cancelable flag, it is kept and the call returns. If its flag
     * differs, it is dismissed and replaced. showNow commits at once, so a later lookup by tag
     * finds the new dialog. Any failure, such as showing after the activity saved its state, is
     * only logged.
     */
    private void showLoadingDialog(AppCompatActivity activity, boolean cancelable) {
        Log.d(getClass().getSimpleName() + ": showLoadingDialog Cancelable: " + cancelable);
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(CommonLoadingFragment.class.getName());
            if (fragment instanceof DialogFragment) {
                Log.w("Dismiss previous dialog - " + fragment);
                if (((DialogFragment) fragment).isCancelable() == cancelable) {
                    Log.d("Already showing loading dialog with cancelable: " + cancelable);
                    return;
                }
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
            CommonLoadingFragment commonLoadingFragment = new CommonLoadingFragment();
            // Example: with firstLaunchStarted false and isFirstLaunch false the dialog is
            // transparent. If either flag is true, it is opaque.
            commonLoadingFragment.setTransparent(!SplashScreenActivity.firstLaunchStarted && !getInstance().getSettings().isFirstLaunch());
            commonLoadingFragment.setCancelable(cancelable);
            commonLoadingFragment.showNow(fm, CommonLoadingFragment.class.getName());
        } catch (Exception e) {
            Log.e("Error on show loading dialog", e);
        }
    }

    /**
     * Looks the dialog up by the same tag showLoadingDialog uses, and does nothing if there is
     * none. dismissAllowingStateLoss lets this run even after the activity has saved its state.
     */
    private void dismissLoadingDialog(AppCompatActivity activity) {
        Log.d(getClass().getSimpleName() + ": dismissLoadingDialog");
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag(CommonLoadingFragment.class.getName());
        if (fragment instanceof DialogFragment) {
            try {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            } catch (Exception e) {
                Log.e("Error on dismissLoadingDialog", e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so the launch screen and analytics callbacks that call
        // getInstance().getSettings() find the application.
        instance = this;

        // The mini-program SDK the app opens its screens in.
        if (MPSDK.getInstance() == null) {
            MPSDK.setInstance(new MPSDKImpl(this));
        }
        MpSdkHostHandlers.register(MPSDK.getInstance());
        MPSDK.getInstance().setLaunchScreen(new ILaunchScreen() {
            @Override
            public void show(Activity activity, boolean isFetchDataTimeout) {
                showLoadingDialog((AppCompatActivity) activity, false);
            }
            @Override
            public void hide(Activity activity) {
                // The dismissal is posted to the main thread after 0 ms during a first launch and
                // 2000 ms otherwise. A failure at that point, such as an activity that is already
                // gone, is dropped.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        dismissLoadingDialog((AppCompatActivity) activity);
                    } catch (Exception ignored) {
                    }
                }, (SplashScreenActivity.firstLaunchStarted || getInstance().getSettings().isFirstLaunch()) ? 0 : 2000);
            }
        });

        NetworkImageView.init(this);
        CoreServiceBeforeAnalytics.get().init(this, true);
        analyticsHelper = new FirebaseAnalyticsHelper(new ThirdPartyAnalyticsHelperBase.CountryInfoProvider() {
            @Override
            public CountryEnum getCountry() {
                // Reads the region id from settings on every call, so a region change is picked up
                // without rebuilding the helper.
                return CountryUrlMapping.mapping(getSettings().getRegionId());
            }

            @Override
            public String getScreenPrefix() {
                String region = RegionManager.getInstance(NorviTixApplication.this).getCountryCode(getSettings().getRegionId());
                // A region with no country code gives an empty prefix. Otherwise the code is
                // upper-cased with English rules, so "hk" becomes "HK" whatever the device locale
                // is.
                return region != null ? region.toUpperCase(Locale.ENGLISH) : "";
            }

            @Override
            public String getScreenPrefix(int countryIdFromSnap) {
                RegionManager regionManager = RegionManager.getInstance(NorviTixApplication.this);
                // Converts the given country id to a CountryEnum, then to the key that
                // getCountryCode takes.
                String region = regionManager.getCountryCode(
                        CountryUrlMapping.mappingByCountryEnum(CountryUrlMapping.mappingByCountryId(countryIdFromSnap)));
                return region != null ? region.toUpperCase(Locale.ENGLISH) : "";
            }
        }, new ThirdPartyAnalyticsHelperBase.OAuthTokenProvider() {
            @Override
            public String getToken() {
                // The token is read on every request rather than captured once, so a refreshed
                // token is used.
                return AuthStore.getOAuthAccessToken();
            }
        });
        CoreServiceAfterAnalytics.get().init(this, true);
        // The user id is read once here, so a later sign-in is not passed on by this call.
        analyticsHelper.setUserId(ProfileStore.getSsoUserId());
        analyticsHelper.setDeviceId(DeviceUtil.getDeviceUUID(this));

        // This resource flag chooses log level 100 for production and 2 otherwise. It also turns
        // WebView remote debugging on only outside production.
        boolean isProduction = getResources().getBoolean(R.bool.is_production);
        if (isProduction) {
            Log.setLogLevel(100);
        } else {
            Log.setLogLevel(2);
        }

        // A WebView failure here is only logged, so the rest of startup still runs.
        try {
            WebView.setWebContentsDebuggingEnabled(!isProduction);
        } catch (Exception e) {
            Log.e("Error on enabling web debug", e);
        }
        Log.setDefaultLogTag("Norvitix");

        LoggerUtil.init(this);
        MobileServiceSwitch.enabled = false;
        MobileServiceContext.init(this);
        // Curl logging never survives a restart: if it is set, it is switched off at each startup.
        if (getSettings().isCurlLoggingEnabled()) {
            getSettings().setCurlLoggingEnabled(false);
        }
        // Registered in onCreate, which runs before any activity is created, so activityStack sees
        // the first activity.
        registerLifecycleCallbacks();

        MediaFiles.init(getMediaDir(), false);

        AdsServiceHolder.setListener(new AppAdsListener());

        // Register the GA app lifecycle observer on the process lifecycle
        lifecycleObserver = new GaAppLifecycleObserver(this);
        // Tied to the whole process lifecycle rather than to one activity. It is kept in a field
        // so getLifecycleObserver can return it.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }

    private void configureWebViewProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            String packageName = getPackageName();
            // On API 28 and later, a process whose name differs from the package name (for example
            // "pkg:worker" against "pkg") uses its process name as the suffix. This is called from
            // attachBaseContext, so it runs before this process creates any WebView.
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);             // secondary processes need their own WebView data directory
            }
        }
    }
    public AppSettings getSettings() {
        // Created once, lazily, under the instance lock, so concurrent first callers share one
        // AppSettings.
        synchronized (this) {
            if (settings == null) {
                settings = new AppSettings(this);
            }
            return settings;
        }
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityStack.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set on each resume and not cleared anywhere else, so it can still point at a
                // paused or finished activity.
                currentActivity = activity;
                StringBuilder sb = new StringBuilder();
                for (Activity a : activityStack) {
                    // Adds a comma only between names, so a stack of A then B logs "A,B".
                    if (!sb.toString().isEmpty()) {
                        sb.append(",");
                    }
                    sb.append(a.getClass().getSimpleName());
                }
                Log.d("activitiesStack", sb.toString());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // A finishing activity is removed at pause, before its destroy callback arrives.
                if (activity.isFinishing()) {
                    activityStack.remove(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
                // When the last tracked activity is destroyed, MobileServiceCleanup is released
                // with this application.
                if (activityStack.isEmpty()) {
                    MobileServiceCleanup.getInstance().release(getInstance());
                }
            }
        });
    }

    /**
     * Reads this application's own configuration. After updateLocale has applied the saved locale,
     * it therefore returns that locale rather than the device one. On API 24 and later it returns
     * the first entry of the list.
     */
    public Locale getSystemLocale() {
        synchronized (this) {
            Configuration configuration = getResources().getConfiguration();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Log.d("getSystemLocale=" + configuration.locale);
                return configuration.locale;
            } else {
                Log.d("getSystemLocale=" + configuration.getLocales());
                return configuration.getLocales().get(0);
            }
        }
    }

    public Locale getAppLocale() {
        synchronized (this) {

            // A static cache filled from R.array.locales once per process, and refilled only if it
            // is empty.
            List<Locale> localeList = NorviTixApplication.localeList;
            if (localeList.isEmpty()) {
                loadLocales(localeList, R.array.locales);
            }
            return pickBestLocale(localeList);
        }
    }

    /**
     * The supported locale that best fits the device: same language and country, else same
     * language, else the first one. An empty list gives the device locale.
     */
    private Locale pickBestLocale(List<Locale> supported) {
        // Example: with supported [en_US, zh_HK] and device en_GB, no entry matches exactly, so
        // the language match en_US is returned. A device set to fr_FR also gets en_US, as the
        // first entry.
        Locale device = getSystemLocale();
        if (supported.isEmpty()) {
            return device;
        }
        for (Locale locale : supported) {
            if (locale.getLanguage().equals(device.getLanguage()) && locale.getCountry().equals(device.getCountry())) {
                return locale;
            }
        }
        for (Locale locale : supported) {
            if (locale.getLanguage().equals(device.getLanguage())) {
                return locale;
            }
        }
        return supported.get(0);
    }

    /**
     * Example: "zh_HK" becomes Locale("zh","HK") and "en" becomes Locale("en"). With three or more
     * parts, the first three are language, country and variant, and the rest are dropped. The list
     * is cleared first so a reload never duplicates entries.
     */
    private void loadLocales(List<Locale> localeList, int id) {
        synchronized (this) {
            localeList.clear();
            String[] locales = getResources().getStringArray(id);
            for (String locale : locales) {
                String[] localeSplit = locale.split("_");
                if (localeSplit.length > 2) {
                    localeList.add(new Locale(localeSplit[0], localeSplit[1], localeSplit[2]));
                } else if (localeSplit.length > 1) {
                    localeList.add(new Locale(localeSplit[0], localeSplit[1]));
                } else {
                    localeList.add(new Locale(localeSplit[0]));
                }
            }
        }
    }

    /**
     * Country ids map to fixed GMT offsets that never shift for daylight saving. Unlisted country
     * ids, for example 3, 6 or 9, fall back to the device default zone.
     */
    public TimeZone getTimeZoneForCountry() {
        synchronized (this) {
            TimeZone timeZone;
            // Example: country id 4 gives GMT+7:00 and 12 gives GMT+9:00. Ids 0, 1, 2, 5, 7 and 10
            // all give GMT+8:00.
            switch (getSettings().getCountryId()) {
                case 0:
                case 1:
                case 2:
                    timeZone = TimeZone.getTimeZone("GMT+8:00");
                    break;
                case 4:
                    timeZone = TimeZone.getTimeZone("GMT+7:00");
                    break;
                case 5:
                case 7:
                    timeZone = TimeZone.getTimeZone("GMT+8:00");
                    break;
                case 8:
                    timeZone = TimeZone.getTimeZone("GMT+7:00");
                    break;
                case 10:
                    timeZone = TimeZone.getTimeZone("GMT+8:00");
                    break;
                case 12:
                    timeZone = TimeZone.getTimeZone("GMT+9:00");
                    break;
                default:
                    timeZone = TimeZone.getDefault();
                    break;
            }
            return timeZone;
        }
    }

    /**
     * Changes the given context's resources in place and also sets the JVM default Locale, which
     * affects every later Locale.getDefault caller.
     */
    public void setLocale(Context context, Locale locale) {
        synchronized (this) {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Uses a single-entry LocaleList, so no fallback languages are kept.
                configuration.setLocales(new LocaleList(locale));
                Log.d("setSystemLocale=" + locale);
                Log.d("setSystemLocale=" + configuration.getLocales());
            } else {
                configuration.locale = locale;
            }
            Locale.setDefault(locale);


            // Applies the changed configuration, so strings read afterwards through these
            // resources resolve in the new locale.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public void updateLocale(Context context) {
        synchronized (this) {
            Locale deviceLocale = getSystemLocale();

            Locale settingLocale = getSettings().getLocale();

            Log.d("setLanguage Device Locale=" + deviceLocale + ", Setting Locale=" + settingLocale);
            // Applied to both the passed context and the application, so both resolve strings in
            // the saved locale. This must come before the getString call below so the
            // Accept-Language header uses the new language.
            setLocale(context, settingLocale);
            setLocale(this, settingLocale);

            // Country names are reloaded after the switch so they appear in the new language.
            RegionManager.getInstance(getApplicationContext()).loadCountryNames();
            ApiManager.setAcceptLanguage(getString(R.string.accept_language));
        }
    }

    public boolean hasMatchingActivity() {
        for (Activity activity : activityStack) {
            if (matchesActivity(activity)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesActivity(Activity activity) {
        return false;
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

    public File getMediaDir() {
        // Only builds the path under the cache directory; the directory is not created here.
        File file = new File(getCacheDir(), "media");
        return file;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    /**
     * The analytics helper set up in onCreate, which sends screens and events.
     */
    public ThirdPartyAnalyticsHelperBase getAnalyticsHelper() {
        return analyticsHelper;
    }

    /**
     * Get the GA app lifecycle observer
     */
    public GaAppLifecycleObserver getLifecycleObserver() {
        return lifecycleObserver;
    }

    /**
     * Returns the live list, not a copy, so callers see later changes and can alter the tracked
     * activities.
     */
    public ArrayList<Activity> getActivityStack() {
        return activityStack;
    }
}
