package unnamed;

import com.norvitix.snap.network.models.ApplicationInfoModel;

/**
 * Holds the app configuration the server last sent (maintenance mode, account links, ...); null
 * until it has been loaded.
 */
public class AppInfoStore {

    private static final AppInfoStore INSTANCE = new AppInfoStore();

    private volatile ApplicationInfoModel applicationInfo;

    public static AppInfoStore getInstance() {
        return INSTANCE;
    }

    public ApplicationInfoModel getApplicationInfo() {
        return applicationInfo;
    }
}
