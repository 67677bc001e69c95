// Stand-in for part of the app's mobile-services library module (com.norvitix.snap.mobile and
// mobile.gms: not in this tree, its classes reach the code only under these obfuscated names).
// This one holds a core service: MobileServiceCoreInitProvider registers the implementation,
// NorviTixApplication initialises it. Without a registered implementation nothing is initialised.
package unnamed;

import android.content.Context;

public final class setHomeActionContentDescription {

    public interface Service {
        void getHost(Context context, boolean debug);
    }

    public static final Registry getPort = new Registry();

    private static volatile Service service;

    public static final class Registry {
        public void getAuthInfo(Service implementation) {
            service = implementation;
        }
    }

    public static Service getPort() {
        Service registered = service;
        return registered != null ? registered : (context, debug) -> { };
    }

    private setHomeActionContentDescription() {
    }
}
