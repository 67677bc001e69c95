package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Rules of the registration screens.
 */
public final class RegisterRules {

    private RegisterRules() {
    }

    /**
     * Whether the screen of the fragment has a task under way that takes it on (its activity is
     * gone or already finishing), so the registration must not move on from it.
     */
    public static boolean hasPendingTask(Fragment fragment) {
        return fragment.getActivity() == null || fragment.getActivity().isFinishing();
    }
}
