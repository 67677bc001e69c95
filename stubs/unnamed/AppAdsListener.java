// Stand-in for part of the app's mobile-services library module (com.norvitix.snap.mobile and
// mobile.gms: not in this tree, its real class names are lost; these are named by their use).
// This one is the ads listener NorviTixApplication registers with AdsServiceHolder;
// the module's listener calls are not in this tree, so it has no members.
package unnamed;

public class AppAdsListener implements AdsServiceHolder.Listener {
}
