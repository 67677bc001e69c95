package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The apps' one analytics facade: screen views and events (category, action, optional label),
 * sent through Firebase Analytics in the way FirebaseAnalyticsHelper sends them (event name from
 * the action with dots and hyphens turned into underscores, category and label as parameters).
 * A null context (a detached fragment's activity) uses the one given to setup, if any.
 */
public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    private Context appContext;
    private String appLanguage;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /** Keeps the application context for calls made without one. */
    public void setup(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /** The app language sent with every screen and event from now on. */
    public void setAppLanguage(String language) {
        appLanguage = language;
    }

    // Screens

    public void trackScreen(Context context, String screenName) {
        sendScreen(context, screenName, null, -1);
    }

    /** A screen of the given type (the number the screen's caller gives, e.g. its tab). */
    public void trackScreen(Context context, String screenName, int type) {
        sendScreen(context, screenName, null, type);
    }

    /** A screen shown by the given fragment or activity, sent as the screen class. */
    public void trackScreen(Context context, String screenName, Object screenOwner) {
        sendScreen(context, screenName, screenOwner, -1);
    }

    public void trackFragment(Context context, String screenName, Object fragment) {
        sendScreen(context, screenName, fragment, -1);
    }

    public void trackPage(Context context, String screenName, Object fragment) {
        sendScreen(context, screenName, fragment, -1);
    }

    public void trackPageView(Context context, String screenName) {
        sendScreen(context, screenName, null, -1);
    }

    public void sendScreenView(Context context, String screenName, Object fragment) {
        sendScreen(context, screenName, fragment, -1);
    }

    public void sendScreenViewWithType(Context context, String screenName, int type) {
        sendScreen(context, screenName, null, type);
    }

    // Events; the two-argument forms name a screen.

    public void trackEvent(Context context, String screenName) {
        sendScreen(context, screenName, null, -1);
    }

    public void trackEvent(Context context, String category, String action) {
        sendEvent(context, category, action, null);
    }

    public void trackEvent(Context context, String category, String action, String label) {
        sendEvent(context, category, action, label);
    }

    public void track(Context context, String screenName) {
        sendScreen(context, screenName, null, -1);
    }

    public void track(Context context, String category, String action) {
        sendEvent(context, category, action, null);
    }

    public void track(Context context, String category, String action, String label) {
        sendEvent(context, category, action, label);
    }

    public void trackEventWithoutLabel(Context context, String category, String action) {
        sendEvent(context, category, action, null);
    }

    public void sendEventWithLabel(Context context, String category, String action, String label) {
        sendEvent(context, category, action, label);
    }

    public void sendEvent(Context context, String category, String action) {
        sendEvent(context, category, action, null);
    }

    public void sendEvent(Context context, String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("category", category);
        if (label != null) {
            params.putString("label", label);
        }
        log(context, action.replaceAll("[.\\-\\s]", "_"), params);
    }

    private void sendScreen(Context context, String screenName, Object screenOwner, int type) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        if (screenOwner != null) {
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenOwner.getClass().getSimpleName());
        }
        if (type >= 0) {
            params.putInt("type", type);
        }
        log(context, FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    private void log(Context context, String event, Bundle params) {
        Context target = context != null ? context : appContext;
        if (target == null) {
            return;
        }
        if (appLanguage != null) {
            params.putString("language", appLanguage);
        }
        FirebaseAnalytics.getInstance(target).logEvent(event, params);
    }
}
