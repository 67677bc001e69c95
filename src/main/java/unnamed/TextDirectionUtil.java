/*
 * Reports whether a locale's text runs right to left, returning 1 for right to left and 0
 * otherwise. A helper chosen once at class load does the check. On API 17 and above it defers to
 * LayoutDirectionUtils. Below that it uses the locale's script, or the first character of the
 * locale's own display name when no script is defined.
 */
package unnamed;

import android.os.Build;

import java.util.Locale;

public class TextDirectionUtil {

    /**
     * Set once in the static block, so the choice never changes while the app runs.
     */
    private static DirectionHelper helper;
    static {
        if (Build.VERSION.SDK_INT >= 17) {
            helper = new Api17DirectionHelper();
        } else {
            helper = new DirectionHelper();
        }
    }

    public static final Locale ROOT_LOCALE = new Locale("", "");

    private static String ARABIC_SCRIPT = "Arab";

    private static String HEBREW_SCRIPT = "Hebr";

    public static int isRtl(Locale locale) {
        return helper.isRtl(locale);
    }

    static class DirectionHelper {

        private DirectionHelper() {}

        public int isRtl(Locale locale) {
            // Null and the root locale count as left to right.
            if (locale == null || locale.equals(ROOT_LOCALE)) {
                return 0;
            
            } else {
                String script = LocaleScript.getScript(locale);
                if (script == null) {   // Locales without explicitly defined script
                    return detectRtl(locale);

                } else if (script.equalsIgnoreCase(ARABIC_SCRIPT)
                        || script.equalsIgnoreCase(HEBREW_SCRIPT)) {
                    return 1;

                } else {
                    return 0;

                }
            }
        }

        /*
         * Determine the direction by looking at the first displayed character of the locale and
         * return the compatible orientation flag.
         */
        private static int detectRtl(Locale locale) {
            // Directions other than the two right-to-left classes give 0. For example, Arabic's
            // display name starts with an Arabic letter, whose directionality is
            // RIGHT_TO_LEFT_ARABIC, so it gives 1.
            switch (Character.getDirectionality(locale.getDisplayName(locale).charAt(0))) {
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    return 1;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    return 0;
            }
            return 0;
        }
    }

    static class Api17DirectionHelper extends DirectionHelper {

        private Api17DirectionHelper() {
            super();
        }

        @Override
        public int isRtl(Locale locale) {
            return LayoutDirectionUtils.getLayoutDirection(locale);
        }
    }
}
