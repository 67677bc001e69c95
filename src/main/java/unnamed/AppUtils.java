package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Checks of the app's screens.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Whether a close of the fragment's screen is already active (its activity gone or
     * finishing): the screen is then not closed a second time.
     */
    public static boolean isActive(Fragment fragment) {
        return fragment.getActivity() == null || fragment.getActivity().isFinishing();
    }
}
