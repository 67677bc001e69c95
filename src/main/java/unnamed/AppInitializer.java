package unnamed;

import android.app.Application;

import com.android.volley.toolbox.Volley;

/**
 * Start-up work shared by both apps, run once the app's environment is chosen: it gives the
 * static stores (OpenSnapAuth, UserPrefs) their context, sets up the request queue of the API
 * clients (ApiClient) and analytics.
 */
public class AppInitializer {
    private static AppInitializer instance;

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public static void initialize(Application application) {
        getInstance().init(application);
    }

    public void init(Application application) {
        ContextHolder.init(application);
        if (ApiClient.getQueue() == null) {
            ApiClient.setQueue(Volley.newRequestQueue(application));
        }
        AnalyticsTracker.getInstance().setup(application);
    }
}
