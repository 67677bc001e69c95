/*
 * Returns the layout direction, left-to-right or right-to-left, that Android's TextUtils derives
 * from the given locale.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Locale;

public class LayoutDirectionUtils {
    public static int getLayoutDirection(Locale displayLocale) {
        return TextUtils.getLayoutDirectionFromLocale(displayLocale);
    }
}
