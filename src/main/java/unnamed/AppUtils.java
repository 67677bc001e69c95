package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Checks of the app's screens.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Whether the fragment's activity is gone or already finishing: the screen is then not closed
     * a second time.
     */
    public static boolean isActivityGoneOrFinishing(Fragment fragment) {
        return fragment.getActivity() == null || fragment.getActivity().isFinishing();
    }
}
