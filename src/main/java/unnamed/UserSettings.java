package unnamed;

import android.content.Context;

import com.norvitix.snap.network.store.ProfileStore;

/**
 * The signed-in user's flags kept on the device, in ProfileStore's storage (ProfileStore keeps
 * its copy in memory until its next save).
 */
public class UserSettings {
    private final Context context;

    public UserSettings(Context context) {
        this.context = context;
    }

    /** Stores whether the user's password is weak (the app then asks for a new one). */
    public void setWeakPasswordFlag(boolean weak) {
        context.getSharedPreferences(ProfileStore.STORE_FILE, Context.MODE_PRIVATE).edit()
                .putBoolean(ProfileStore.IS_WEAK_PASSWORD, weak).apply();
    }
}
