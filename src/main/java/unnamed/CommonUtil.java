package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Steps shared by the member screens.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * Whether the fragment's activity is gone or already finishing: true when there is nothing
     * left for the screen to do, false when it should close with its result (e.g. after a changed
     * password).
     */
    public static boolean isActivityGoneOrFinishing(Fragment fragment) {
        return fragment.getActivity() == null || fragment.getActivity().isFinishing();
    }
}
