// Stand-in for the old Criteo SDK's logger, which no registry serves.
package com.criteo.utils;

import android.util.Log;

public class Tracer {
    private Tracer() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
