package unnamed;

import android.content.Context;

/**
 * Small app preferences of the Snap screens: the newest news id the user has already seen
 * (the activities screen's red dot shows while the server reports a newer one).
 */
public class SnapPreferences {
    private static final String PREFS_NAME = "snap_preferences";
    private static final String KEY_MAX_ID = "news_max_id";

    private static SnapPreferences instance;

    public static synchronized SnapPreferences getInstance() {
        if (instance == null) {
            instance = new SnapPreferences();
        }
        return instance;
    }

    public void setMaxId(Context context, int maxId) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_MAX_ID, maxId).apply();
    }

    /** The given news id is newer than the newest one seen. */
    public boolean hasUnseenMaxId(Context context, int maxId) {
        return maxId > context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_MAX_ID, 0);
    }
}
