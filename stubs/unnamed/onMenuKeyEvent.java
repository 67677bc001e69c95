// Stand-in for part of the app's mobile-services library module (com.norvitix.snap.mobile and
// mobile.gms: not in this tree, its classes reach the code only under these obfuscated names).
// This one is the ads listener NorviTixApplication registers with setDefaultDisplayHomeAsUpEnabled;
// the module's listener calls are not in this tree, so it has no members.
package unnamed;

public class onMenuKeyEvent implements setDefaultDisplayHomeAsUpEnabled.Listener {
}
