/*
 * Null and emptiness checks over strings and varargs; isInvalidArgument gives exactly the result
 * of hasNull.
 */
package jp.co.weltalin.android.mobileinsight.util;

import java.util.List;

/**
 * Argument checks used by the public entry points.
 */
public class StringUtils {

    public static boolean isInvalidArgument(Object... args) {
        return hasNull(args);
    }

    public static boolean hasNull(Object... args) {
        // With no arguments the loop never runs and the result is false; the first null ends the
        // scan.
        for (Object arg : args) {
            if (arg == null) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isAnyEmpty(String... values) {
        for (String value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the key must be non-empty, and any non-null value passes, so ("k", "") is valid while
     * ("", "v") is not.
     */
    public static boolean isInvalid(String key, String value) {
        return isEmpty(key) || value == null;
    }

    public static boolean isInvalid(String key, List<String> value) {
        return isEmpty(key) || value == null;
    }
}
