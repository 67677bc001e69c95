// Stand-in for part of the app's mobile-services library module (com.norvitix.snap.mobile and
// mobile.gms: not in this tree, its real class names are lost; these are named by their use).
// This one is the module's global switch that NorviTixApplication turns off at start.
package unnamed;

public final class MobileServiceSwitch {

    public static volatile boolean enabled;

    private MobileServiceSwitch() {
    }
}
