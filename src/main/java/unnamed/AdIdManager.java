package unnamed;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sotwtm.util.Log;

/**
 * Reads the device's advertising id off the main thread (Play services' AdvertisingIdClient)
 * and hands it to the callback: null when Play services cannot give one.
 */
public class AdIdManager {
    public interface AdIdCallback {
        void onAdId(String adId);
    }

    private static AdIdManager instance;

    public static synchronized AdIdManager getInstance() {
        if (instance == null) {
            instance = new AdIdManager();
        }
        return instance;
    }

    public void getAdId(Context context, final AdIdCallback callback) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String adId = null;
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    adId = info != null ? info.getId() : null;
                } catch (Exception e) {
                    Log.e("Error on reading advertising id", e);
                }
                callback.onAdId(adId);
            }
        }).start();
    }
}
