package unnamed;

/**
 * Told when a dialog (e.g. CommonLoadingFragment) shows and when it goes away.
 */
public interface DialogStateListener {

    void onDialogShown();

    void onDialogDismissed();
}
