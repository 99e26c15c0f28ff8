/*
 * Keeps one screen orientation per process in a static field, with every access synchronized on
 * the class. saveOrientation records the current value, and isOrientationChanged compares against
 * it, answering false until the first save.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;

/**
 * Remembers the screen orientation seen at the last browser-open check, for this process only.
 */
public class ActivityUtils {
    private static Integer savedOrientation;

    public static synchronized boolean isOrientationUnset() {
        return savedOrientation == null;
    }

    public static synchronized void saveOrientation(Context context) {
        savedOrientation = orientation(context);
    }

    public static synchronized boolean isOrientationChanged(Context context) {
        // orientation() returns an int, so the Integer is unboxed and values, not references, are
        // compared.
        return savedOrientation != null && savedOrientation != orientation(context);
    }

    private static int orientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
