package com.norvitix.snap.manager;

import android.content.Context;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.network.store.ProfileStore;

/**
 * The signed-in user as the rest of the app knows it (NorviTixApplication.getUserManager()).
 */
public class UserManager {

    /**
     * A user's profile was just stored (ProfileStore): the analytics helper, which took the stored
     * user at the app's start, takes this one.
     */
    public void updateUser(Context context) {
        NorviTixApplication.getInstance().getAnalyticsHelper().setUserId(ProfileStore.getSsoUserId());
    }
}
