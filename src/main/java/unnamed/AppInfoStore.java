package unnamed;

import android.content.Context;
import android.content.Intent;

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

    /**
     * Updates the app configuration of the region at app start (AppAssetsUpdateService). The tree
     * holds no client call or endpoint for it, so nothing is fetched: the store keeps what it has
     * and the callback hears "callback_update_app_info" with status false.
     */
    public void load(Context context, int regionId, IntentCallback<Intent> callback) {
        if (callback != null) {
            callback.onResult(new Intent("callback_update_app_info").putExtra("status", false).putExtra("statuscode", -1));
        }
    }
}
