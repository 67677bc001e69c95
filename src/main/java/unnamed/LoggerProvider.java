package unnamed;

import android.content.Context;

/**
 * Holds the one Logger3 of the process; init makes it.
 */
public final class LoggerProvider {
    private static Logger3 logger;

    private LoggerProvider() {
    }

    public static synchronized void init(Context context) {
        if (logger == null) {
            logger = new Logger3(context.getPackageName());
        }
    }

    public static synchronized Logger3 getLogger() {
        return logger;
    }
}
