package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Posts what the user does (following someone, ...) to the social accounts the user chose to share
 * to in the sharing settings ("shared_preference_default_sharing_setting").
 */
public class ShareManager {

    public enum ShareAction {
        FOLLOW
    }

    private final Context context;

    public ShareManager(Context context) {
        this.context = context;
    }

    /**
     * Posts the content to Facebook when sharing to Facebook is on and the user is signed in to it.
     */
    public void share(ShareContent content, ShareAction action) {
        SharedPreferences prefs = context.getSharedPreferences("shared_preference_default_sharing_setting", Context.MODE_PRIVATE);
        if (prefs.getBoolean("shared_preference_sharing_setting_facebook", false)
                && FacebookService.getInstance().isLoggedIn(context)) {
            FacebookService.getInstance().postFeed(context, content);
        }
    }
}
