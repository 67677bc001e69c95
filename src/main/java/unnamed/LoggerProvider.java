package unnamed;

import android.content.Context;

/**
 * Holds the one TaggedLogger of the process; init makes it.
 */
public final class LoggerProvider {
    private static TaggedLogger logger;

    private LoggerProvider() {
    }

    public static synchronized void init(Context context) {
        if (logger == null) {
            logger = new TaggedLogger(context.getPackageName());
        }
    }

    public static synchronized TaggedLogger getLogger() {
        return logger;
    }
}
