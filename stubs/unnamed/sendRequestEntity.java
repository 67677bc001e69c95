// Stand-in for part of the app's mobile-services library module (com.norvitix.snap.mobile and
// mobile.gms: not in this tree, its classes reach the code only under these obfuscated names).
// This one is the module's global switch that NorviTixApplication turns off at start.
package unnamed;

public final class sendRequestEntity {

    public static volatile boolean getPath;

    private sendRequestEntity() {
    }
}
