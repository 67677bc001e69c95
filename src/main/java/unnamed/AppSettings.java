package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * The NorviTix app's settings, held by NorviTixApplication.getSettings(): chosen region and
 * country, language, first-launch and notification-permission flags, curl logging. Values are
 * kept in SharedPreferences and read into memory on creation and on refresh.
 */
public class AppSettings {

    private static final String PREFS_NAME = "norvitix_settings";
    private static final String KEY_REGION_ID = "regionId";
    private static final String KEY_COUNTRY_ID = "countryId";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_FIRST_LAUNCH = "isFirstLaunch";
    private static final String KEY_NOTIFICATION_PERMISSION_REQUESTED = "isNotificationPermissionRequested";
    private static final String KEY_CURL_LOGGING = "enableCurlLogging";
    private static final String KEY_OPEN_JOB_ENTRY = "isOpenJobEntry";
    private static final String KEY_REGISTRATION_PENDING = "isRegistrationPending";

    private final Context context;
    private int regionId;
    private int countryId;
    private String language;
    private boolean firstLaunch;
    private boolean notificationPermissionRequested;
    private boolean curlLogging;
    private boolean openJobEntry;
    private boolean registrationPending;

    public AppSettings(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        refresh(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads every value again from storage.
     */
    public synchronized void refresh(Context context) {
        SharedPreferences prefs = prefs();
        // Region 0 of country 1 (Hong Kong) until the user picks one.
        regionId = prefs.getInt(KEY_REGION_ID, 0);
        countryId = prefs.getInt(KEY_COUNTRY_ID, 1);
        language = prefs.getString(KEY_LANGUAGE, null);
        firstLaunch = prefs.getBoolean(KEY_FIRST_LAUNCH, true);
        notificationPermissionRequested = prefs.getBoolean(KEY_NOTIFICATION_PERMISSION_REQUESTED, false);
        curlLogging = prefs.getBoolean(KEY_CURL_LOGGING, false);
        openJobEntry = prefs.getBoolean(KEY_OPEN_JOB_ENTRY, false);
        registrationPending = prefs.getBoolean(KEY_REGISTRATION_PENDING, false);
    }

    /**
     * A user signed in (by a one-time code): the settings are read again, as after the splash
     * screen's sign-in, so the screens that follow see what the sign-in stored.
     */
    public void onUserLogin(Context context) {
        refresh(context);
    }

    public synchronized int getRegionId() {
        return regionId;
    }

    public synchronized void setRegionId(int regionId) {
        this.regionId = regionId;
        prefs().edit().putInt(KEY_REGION_ID, regionId).apply();
    }

    public synchronized int getCountryId() {
        return countryId;
    }

    public synchronized void setCountryId(int countryId) {
        this.countryId = countryId;
        prefs().edit().putInt(KEY_COUNTRY_ID, countryId).apply();
    }

    public synchronized boolean isFirstLaunch() {
        return firstLaunch;
    }

    public synchronized void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
        prefs().edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    public synchronized boolean isNotificationPermissionRequested() {
        return notificationPermissionRequested;
    }

    public synchronized void setNotificationPermissionRequested(boolean requested) {
        this.notificationPermissionRequested = requested;
        prefs().edit().putBoolean(KEY_NOTIFICATION_PERMISSION_REQUESTED, requested).apply();
    }

    public synchronized boolean isCurlLoggingEnabled() {
        return curlLogging;
    }

    public synchronized void setCurlLoggingEnabled(boolean enabled) {
        this.curlLogging = enabled;
        prefs().edit().putBoolean(KEY_CURL_LOGGING, enabled).apply();
    }

    /**
     * Whether the user came in through the job entry, so a login goes on to the job landing.
     */
    public synchronized boolean isOpenJobEntry() {
        return openJobEntry;
    }

    public synchronized void setOpenJobEntry(boolean openJobEntry) {
        this.openJobEntry = openJobEntry;
        prefs().edit().putBoolean(KEY_OPEN_JOB_ENTRY, openJobEntry).apply();
    }

    /**
     * Whether a registration was started and not yet completed.
     */
    public synchronized boolean isRegistrationPending() {
        return registrationPending;
    }

    public synchronized void setRegistrationPending(boolean registrationPending) {
        this.registrationPending = registrationPending;
        prefs().edit().putBoolean(KEY_REGISTRATION_PENDING, registrationPending).apply();
    }

    /**
     * The languages the app offers (R.array.locales), keyed by their name in their own language.
     */
    public HashMap<String, Locale> getSupportedLanguages() {
        HashMap<String, Locale> languages = new HashMap<>();
        for (String entry : context.getResources().getStringArray(R.array.locales)) {
            String[] parts = entry.split("_");
            Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
            languages.put(locale.getDisplayName(locale), locale);
        }
        return languages;
    }

    /**
     * The chosen language's name; until one is chosen, that of the language that best fits the
     * device.
     */
    public synchronized String getLanguage() {
        if (language != null) {
            return language;
        }
        Locale appLocale = NorviTixApplication.getInstance().getAppLocale();
        return appLocale.getDisplayName(appLocale);
    }

    public synchronized void setLanguage(String language) {
        this.language = language;
        prefs().edit().putString(KEY_LANGUAGE, language).apply();
    }

    /**
     * The Locale of the chosen language, or the best fit for the device when none is chosen.
     */
    public Locale getLocale() {
        Locale locale = getSupportedLanguages().get(getLanguage());
        return locale != null ? locale : NorviTixApplication.getInstance().getAppLocale();
    }
}
