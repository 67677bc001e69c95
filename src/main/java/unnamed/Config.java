package unnamed;

/** App-wide constants of the Snap screens. */
public final class Config {
    /** Page size of the list requests: a full page means more may follow. */
    public static final int API_LIMIT_ITEM_COUNT = 20;

    private Config() {
    }
}
