// Stand-in for part of the app's mobile-services library module (com.norvitix.snap.mobile and
// mobile.gms: not in this tree, its classes reach the code only under these obfuscated names).
// This one is the module initialiser NorviTixApplication calls with itself; it keeps the
// application context.
package unnamed;

import android.content.Context;

public final class getNavigationMode {

    private static volatile Context appContext;

    public static void getPort(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private getNavigationMode() {
    }
}
