package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Steps shared by the member screens.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * A changed password on the fragment's screen: true when there is nothing left for the screen
     * to do (its activity is gone or already finishing), false when it should close with its
     * result.
     */
    public static boolean handlePasswordChanged(Fragment fragment) {
        return fragment.getActivity() == null || fragment.getActivity().isFinishing();
    }
}
