package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Rules of the registration screens.
 */
public final class RegisterRules {

    private RegisterRules() {
    }

    /**
     * Whether the fragment's activity is gone or already finishing, so the registration must not
     * move on from its screen.
     */
    public static boolean isActivityGoneOrFinishing(Fragment fragment) {
        return fragment.getActivity() == null || fragment.getActivity().isFinishing();
    }
}
