package unnamed;

/**
 * The Snap session server's client. Its language is set with the other API clients' when the
 * user picks one (ApiClient keeps it for the requests).
 */
public class SnapSessionApi extends ApiClient {

    private static SnapSessionApi instance;

    public static synchronized SnapSessionApi getInstance() {
        if (instance == null) {
            instance = new SnapSessionApi();
        }
        return instance;
    }

    private SnapSessionApi() {
    }
}
