// Stand-in for part of the app's mobile-services library module (com.norvitix.snap.mobile and
// mobile.gms: not in this tree, its real class names are lost; these are named by their use).
// This one holds a core service: MobileServiceCoreInitProvider registers the implementation,
// NorviTixApplication initialises it before its analytics helper. Without a registered implementation nothing is initialised.
package unnamed;

import android.content.Context;

public final class CoreServiceBeforeAnalytics {

    public interface Service {
        void init(Context context, boolean debug);
    }

    public static final Registry registry = new Registry();

    private static volatile Service service;

    public static final class Registry {
        public void register(Service implementation) {
            service = implementation;
        }
    }

    public static Service get() {
        Service registered = service;
        return registered != null ? registered : (context, debug) -> { };
    }

    private CoreServiceBeforeAnalytics() {
    }
}
