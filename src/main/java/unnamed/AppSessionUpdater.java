package unnamed;

import android.content.Context;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.network.store.AuthStore;

/**
 * Brings the app in line with a session that the member screens just changed (a registration's
 * sign-in, or its failure that left a guest): the session in AuthStore is saved and the app's
 * settings read again, as the splash screen does after its sign-in.
 */
public class AppSessionUpdater {
    private final Context context;

    public AppSessionUpdater(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @param force false at every caller; the session is saved and the settings read again
     *              either way
     */
    public void refresh(boolean force) {
        AuthStore.save(context);
        NorviTixApplication.getInstance().getSettings().refresh(context);
    }
}
