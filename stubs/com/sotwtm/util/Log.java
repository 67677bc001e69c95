package com.sotwtm.util;

/**
 * Stand-in for the logging library com.sotwtm.util.Log, which no registry here serves: the calls
 * the apps make, written through android.util.Log with a default tag and a minimum level.
 */
public final class Log {
    private static String defaultTag = "Log";
    private static int logLevel = android.util.Log.VERBOSE;

    private Log() {
    }

    public static void setDefaultLogTag(String tag) {
        defaultTag = tag;
    }

    /** Levels as android.util.Log's; a level above ASSERT (e.g. 100) silences everything. */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static void write(int level, String tag, String msg, Throwable tr) {
        if (level < logLevel) {
            return;
        }
        String text = tr == null ? String.valueOf(msg) : msg + '\n' + android.util.Log.getStackTraceString(tr);
        android.util.Log.println(level, tag, text);
    }

    public static void v(String msg) { write(android.util.Log.VERBOSE, defaultTag, msg, null); }
    public static void v(String tag, String msg) { write(android.util.Log.VERBOSE, tag, msg, null); }
    public static void d(String msg) { write(android.util.Log.DEBUG, defaultTag, msg, null); }
    public static void d(String tag, String msg) { write(android.util.Log.DEBUG, tag, msg, null); }
    public static void d(String msg, Throwable tr) { write(android.util.Log.DEBUG, defaultTag, msg, tr); }
    public static void i(String msg) { write(android.util.Log.INFO, defaultTag, msg, null); }
    public static void i(String tag, String msg) { write(android.util.Log.INFO, tag, msg, null); }
    public static void w(String msg) { write(android.util.Log.WARN, defaultTag, msg, null); }
    public static void w(String tag, String msg) { write(android.util.Log.WARN, tag, msg, null); }
    public static void w(String msg, Throwable tr) { write(android.util.Log.WARN, defaultTag, msg, tr); }
    public static void w(String tag, String msg, Throwable tr) { write(android.util.Log.WARN, tag, msg, tr); }
    public static void e(String msg) { write(android.util.Log.ERROR, defaultTag, msg, null); }
    public static void e(String tag, String msg) { write(android.util.Log.ERROR, tag, msg, null); }
    public static void e(String msg, Throwable tr) { write(android.util.Log.ERROR, defaultTag, msg, tr); }
    public static void e(String tag, String msg, Throwable tr) { write(android.util.Log.ERROR, tag, msg, tr); }
    public static void wtf(String msg) { write(android.util.Log.ASSERT, defaultTag, msg, null); }
}
