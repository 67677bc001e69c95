// Stand-in for part of the app's mobile-services library module (com.norvitix.snap.mobile and
// mobile.gms: not in this tree, its classes reach the code only under these obfuscated names).
// This one holds the ads service (MobileServiceCoreInitProvider registers GoogleAdsManager) and
// the ads listener NorviTixApplication registers. Ads are a plain stand-in here: without a
// registered service, nothing is reloaded and no consent dialog is shown.
package unnamed;

import android.app.Activity;

import java.util.HashMap;

public final class setDefaultDisplayHomeAsUpEnabled {

    public interface Listener {
    }

    public interface ConsentCallback {
        void onResult(boolean curlEnabled);
    }

    public interface AdsService {
        /** Reloads the ads set-up, e.g. after the region changed. */
        void getHost();

        /** Asks the user for ads consent; the callback gets the answer. */
        void getHost(Activity activity, String userId, int themeType, boolean nonPersonalAds,
                     HashMap<String, String> targeting, ConsentCallback callback);
    }

    public static final Registry getHost = new Registry();

    private static volatile AdsService service;
    private static volatile Listener listener;

    public static final class Registry {
        public void getHost(AdsService implementation) {
            service = implementation;
        }
    }

    public static void getPort(Listener adsListener) {
        listener = adsListener;
    }

    public static AdsService WebAddress() {
        AdsService registered = service;
        return registered != null ? registered : NO_ADS;
    }

    private static final AdsService NO_ADS = new AdsService() {
        @Override
        public void getHost() {
        }

        @Override
        public void getHost(Activity activity, String userId, int themeType, boolean nonPersonalAds,
                            HashMap<String, String> targeting, ConsentCallback callback) {
        }
    };

    private setDefaultDisplayHomeAsUpEnabled() {
    }
}
