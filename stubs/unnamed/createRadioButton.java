// Stand-in for part of the app's mobile-services library module (com.norvitix.snap.mobile and
// mobile.gms: not in this tree, its classes reach the code only under these obfuscated names).
// This one is the module's clean-up that NorviTixApplication runs when its last activity is
// destroyed; the module holds nothing in this tree, so there is nothing to release.
package unnamed;

import android.app.Application;

public final class createRadioButton {

    private static final createRadioButton INSTANCE = new createRadioButton();

    public static createRadioButton getPath() {
        return INSTANCE;
    }

    public void getHost(Application application) {
    }

    private createRadioButton() {
    }
}
