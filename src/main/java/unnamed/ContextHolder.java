package unnamed;

import android.content.Context;

/**
 * Holds the application context, set once per process start (SnapApplication.attachBaseContext),
 * for the static stores that read their saved state without being handed a context.
 */
public final class ContextHolder {
    private static Context context;

    private ContextHolder() {
    }

    public static void init(Context context) {
        ContextHolder.context = context;
    }

    public static Context get() {
        return context;
    }
}
