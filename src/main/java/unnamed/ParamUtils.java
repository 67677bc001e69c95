package unnamed;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Lookups in a request's name/value parameter list.
 */
public final class ParamUtils {

    private ParamUtils() {
    }

    public static boolean containsParam(List<NameValuePair> params, String name) {
        return find(params, name) != null;
    }

    /**
     * The value of the first parameter with this name, or null when there is none.
     */
    public static String getParamValue(List<NameValuePair> params, String name) {
        NameValuePair pair = find(params, name);
        return pair != null ? pair.getValue() : null;
    }

    private static NameValuePair find(List<NameValuePair> params, String name) {
        if (params == null || name == null) {
            return null;
        }
        for (NameValuePair pair : params) {
            if (pair != null && name.equals(pair.getName())) {
                return pair;
            }
        }
        return null;
    }
}
