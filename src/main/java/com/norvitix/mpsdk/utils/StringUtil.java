/*
 * Treats null and whitespace-only strings as empty.
 */
package com.norvitix.mpsdk.utils;

public class StringUtil {
    public static boolean isStringEmpty(String s) {
        return (s == null) || s.trim().length() <= 0;
    }
}
