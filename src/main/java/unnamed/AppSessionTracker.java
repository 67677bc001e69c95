package unnamed;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports the start of an app session (the splash's asset update) to the analytics facade.
 */
public class AppSessionTracker {
    private static AppSessionTracker instance;

    public static synchronized AppSessionTracker getInstance() {
        if (instance == null) {
            instance = new AppSessionTracker();
        }
        return instance;
    }

    public void track(Context context) {
        AnalyticsTracker.getInstance().trackEvent(context, "Session", FirebaseAnalytics.Event.APP_OPEN);
    }
}
