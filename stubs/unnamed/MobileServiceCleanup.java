// Stand-in for part of the app's mobile-services library module (com.norvitix.snap.mobile and
// mobile.gms: not in this tree, its real class names are lost; these are named by their use).
// This one is the module's clean-up that NorviTixApplication runs when its last activity is
// destroyed; the module holds nothing in this tree, so there is nothing to release.
package unnamed;

import android.app.Application;

public final class MobileServiceCleanup {

    private static final MobileServiceCleanup INSTANCE = new MobileServiceCleanup();

    public static MobileServiceCleanup getInstance() {
        return INSTANCE;
    }

    public void release(Application application) {
    }

    private MobileServiceCleanup() {
    }
}
