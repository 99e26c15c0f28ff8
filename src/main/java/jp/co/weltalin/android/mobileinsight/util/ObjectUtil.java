/*
 * equal is the one comparison; isEqual and areEqual return exactly its result.
 */
package jp.co.weltalin.android.mobileinsight.util;

import java.util.Arrays;

/**
 * Null-safe equality and hashing: two nulls are equal.
 */
public class ObjectUtil {

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqual(Object a, Object b) {
        return equal(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return equal(a, b);
    }

    /**
     * Arrays.hashCode gives 1 for no values, and a null value adds 0 to the hash.
     */
    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
