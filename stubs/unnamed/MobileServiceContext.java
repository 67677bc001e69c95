// Stand-in for part of the app's mobile-services library module (com.norvitix.snap.mobile and
// mobile.gms: not in this tree, its real class names are lost; these are named by their use).
// This one is the module initialiser NorviTixApplication calls with itself; it keeps the
// application context.
package unnamed;

import android.content.Context;

public final class MobileServiceContext {

    private static volatile Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private MobileServiceContext() {
    }
}
