package unnamed;

/** The Snap app's own URI scheme for deep links (besides the http(s) form). */
public final class DeepLinkScheme {
    public static final String SCHEME = "opensnap";

    private DeepLinkScheme() {
    }
}
