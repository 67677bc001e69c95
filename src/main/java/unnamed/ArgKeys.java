package unnamed;

/** Argument (Bundle) keys shared between screens. */
public final class ArgKeys {
    /** A web page to open once the screen is done. */
    public static final String WEB_URL = "ARG_WEB_URL";

    private ArgKeys() {
    }
}
