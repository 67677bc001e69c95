package unnamed;

import android.util.Patterns;

/**
 * Checks on the parts of links.
 */
public class UrlUtils {

    /** True when the text is a host name such as "www.example.com" (not a path or a short code). */
    public static boolean isHost(String text) {
        return !StringUtils.isEmpty(text) && Patterns.DOMAIN_NAME.matcher(text).matches();
    }
}
