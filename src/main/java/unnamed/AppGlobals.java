package unnamed;

/** Process-wide values handed between the app's screens and the mini-program SDK. */
public final class AppGlobals {
    /** The business service the current mini-program flow runs for; null when none. */
    public static String bizService;

    private AppGlobals() {
    }
}
