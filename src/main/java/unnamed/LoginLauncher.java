package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Sends a guest of the Snap app to sign-in, and keeps the app-session flag telling whether the
 * session's data (guest bookmarks, living city) changed since the last sign-in or sign-out.
 */
public final class LoginLauncher {
    /** The Snap app's sign-in screen (register, log in, SNS sign-in). */
    private static final String LOGIN_ACTIVITY = "com.norvitix.snap.activity.login.RegisterLoginActivity";
    private static final String SESSION_PREFS = "application_session";
    private static final String KEY_SESSION_CHANGED = "session_changed";

    private LoginLauncher() {
    }

    /** An action for signed-in users only: guests must sign in first. */
    public static boolean needsLogin(Context context) {
        return OpenSnapAuth.isGuest();
    }

    /** Opens the sign-in screen straight on its login choices. */
    public static void launch(Context context) {
        launch(context, false);
    }

    /**
     * Opens the sign-in screen; with showBenefit it opens on the page telling what signing in
     * brings. It opens with isBenefit set, so the page offers close instead of "browse as guest".
     */
    public static void launch(Context context, boolean showBenefit) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, LOGIN_ACTIVITY);
        intent.putExtra("showBenefit", showBenefit);
        intent.putExtra("isBenefit", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Set after guest bookmarks or the living city change; cleared when a sign-in or sign-out completes. */
    public static void setSessionChanged(Context context, boolean changed) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_SESSION_CHANGED, changed).apply();
    }
}
