package net.nend.android.file;

import android.util.Log;

/**
 * Log output of the file helpers: an error is logged with its cause, never thrown.
 */
public class i {
    private static final String TAG = "nend.file";

    public static void a(String message, Throwable e) {
        // Written at error level under the fixed tag, with the stack trace of e.
        Log.e(TAG, message, e);
    }
}
