/*
 * Caps strings at 64 or 255 characters and checks lengths against fixed bounds: at least 10, and
 * over 256. digest hands the value and key to CustomerIdEncoder.
 */
package jp.co.weltalin.android.mobileinsight.util;

public class LengthLimits {

    public static String truncate(String value) {
        return truncateTo(value, 64);
    }

    public static String truncateLong(String value) {
        return truncateTo(value, 255);
    }

    public static boolean isAtLeastMinimum(int length) {
        return isAtLeast(length, 10);
    }

    public static String digest(String value, String key) {
        return CustomerIdEncoder.encode(value, key);
    }

    public static boolean isOverMaximum(int length) {
        return isGreaterThan(length, 256);
    }

    /**
     * Cuts only when the length reaches max. A 300-character value with max 255 keeps characters 0
     * to 254, and at exactly max the result equals the input. A null value throws
     * NullPointerException.
     */
    private static String truncateTo(String value, int max) {
        return isAtLeast(value.length(), max) ? value.substring(0, max) : value;
    }

    private static boolean isAtLeast(int value, int limit) {
        return value >= limit;
    }

    private static boolean isGreaterThan(int value, int limit) {
        return value > limit;
    }
}
