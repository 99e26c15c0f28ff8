package jp.co.weltalin.android.mobileinsight.util;

/**
 * Unix time in seconds, the unit of the config TTL, the send interval and the event times.
 */
public class TimeUtil {

    public static long currentTime() {
        // Integer division truncates: 1500 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    public static long nowSeconds() {
        return currentTime();
    }

    public static long now() {
        return currentTime();
    }
}
