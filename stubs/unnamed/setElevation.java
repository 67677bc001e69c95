// Stand-in for part of the app's mobile-services library module (com.norvitix.snap.mobile and
// mobile.gms: not in this tree, its classes reach the code only under these obfuscated names).
// This one holds a core service: MobileServiceCoreInitProvider registers the implementation,
// NorviTixApplication initialises it. Without a registered implementation nothing is initialised.
package unnamed;

import android.content.Context;

public final class setElevation {

    public interface Service {
        void getPort(Context context, boolean debug);
    }

    public static final Registry getPath = new Registry();

    private static volatile Service service;

    public static final class Registry {
        public void getHost(Service implementation) {
            service = implementation;
        }
    }

    public static Service getPort() {
        Service registered = service;
        return registered != null ? registered : (context, debug) -> { };
    }

    private setElevation() {
    }
}
