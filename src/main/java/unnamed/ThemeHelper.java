package unnamed;

import android.app.Activity;
import android.util.TypedValue;

/**
 * Gives an activity that does not use the app's action bar theme (e.g. PushActivity) the theme's
 * status bar color.
 */
public class ThemeHelper {

    public static void applyTheme(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, value, true)) {
            activity.getWindow().setStatusBarColor(value.data);
        }
    }
}
