// Stand-in for part of the app's mobile-services library module (com.norvitix.snap.mobile and
// mobile.gms: not in this tree, its real class names are lost; these are named by their use).
// This one holds the ads service (MobileServiceCoreInitProvider registers GoogleAdsManager) and
// the ads listener NorviTixApplication registers. Ads are a plain stand-in here: without a
// registered service, nothing is reloaded and no consent dialog is shown.
package unnamed;

import android.app.Activity;

import java.util.HashMap;

public final class AdsServiceHolder {

    public interface Listener {
    }

    public interface ConsentCallback {
        void onResult(boolean curlEnabled);
    }

    public interface AdsService {
        /** Reloads the ads set-up, e.g. after the region changed. */
        void reload();

        /** Asks the user for ads consent; the callback gets the answer. */
        void requestConsent(Activity activity, String userId, int themeType, boolean nonPersonalAds,
                     HashMap<String, String> targeting, ConsentCallback callback);
    }

    public static final Registry registry = new Registry();

    private static volatile AdsService service;
    private static volatile Listener listener;

    public static final class Registry {
        public void register(AdsService implementation) {
            service = implementation;
        }
    }

    public static void setListener(Listener adsListener) {
        listener = adsListener;
    }

    public static AdsService get() {
        AdsService registered = service;
        return registered != null ? registered : NO_ADS;
    }

    private static final AdsService NO_ADS = new AdsService() {
        @Override
        public void reload() {
        }

        @Override
        public void requestConsent(Activity activity, String userId, int themeType, boolean nonPersonalAds,
                            HashMap<String, String> targeting, ConsentCallback callback) {
        }
    };

    private AdsServiceHolder() {
    }
}
