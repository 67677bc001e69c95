package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ToggleButton;

import java.util.List;

/**
 * Posts what the user does (following someone, ...) to the social accounts the user chose to share
 * to in the sharing settings ("shared_preference_default_sharing_setting").
 */
public class ShareManager {

    public enum ShareAction {
        FOLLOW
    }

    /**
     * A panel of share toggles (the upload page's Facebook, Twitter and Weibo switches).
     */
    public interface AccountToggles {
        ToggleButton getToggleButtonFacebook();

        ToggleButton getToggleButtonTwitter();

        ToggleButton getToggleButtonWeibo();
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

    /**
     * Adds the accounts switched on in the panel ("facebook", "twitter", "weibo") to the accounts
     * an uploaded photo is shared to; a missing panel adds none.
     */
    public void shareToAccounts(AccountToggles toggles, List<String> accounts) {
        if (toggles == null) {
            return;
        }
        if (isOn(toggles.getToggleButtonFacebook())) accounts.add("facebook");
        if (isOn(toggles.getToggleButtonTwitter())) accounts.add("twitter");
        if (isOn(toggles.getToggleButtonWeibo())) accounts.add("weibo");
    }

    private static boolean isOn(ToggleButton toggle) {
        return toggle != null && toggle.isChecked();
    }
}
