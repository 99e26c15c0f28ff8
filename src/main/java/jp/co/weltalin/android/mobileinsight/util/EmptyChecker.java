/*
 * Same result as StringUtils.isEmpty: true for null or a zero-length string.
 */
package jp.co.weltalin.android.mobileinsight.util;

public class EmptyChecker {

    public static boolean isEmpty(String value) {
        return StringUtils.isEmpty(value);
    }
}
