package unnamed;

/**
 * Where the photo upload calls go: the app's API server (ServerConfig.getBaseUrl, read on each
 * call so that a change of server applies at once).
 */
public class UploadConfig {
    private static final UploadConfig DEFAULT = new UploadConfig();

    public static UploadConfig getDefault() {
        return DEFAULT;
    }

    public String getServerUrl() {
        return ServerConfig.getBaseUrl();
    }
}
