/*
 * Every public level and alias method ends in print, which drops the message while the shared flag
 * is off. Otherwise print writes the message under one tag, with any throwable's stack trace
 * appended after a newline. The aliases map e to error, d to debug, infoWithCause to info,
 * logException to error and logMessage to debug.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.util.Log;

/**
 * SDK log output through android.util.Log, written only while setEnabled(true) is in force.
 */
public class Logger {
    private static final String TAG = "MobileInsight";
    /**
     * Volatile, so a setEnabled call on one thread is seen by logging on others; since it starts
     * false, nothing is written until it is turned on.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void e(String message) {
        error(message);
    }

    public static void d(String message, Throwable t) {
        debug(message, t);
    }

    public static void error(String message) {
        print(Log.ERROR, message, null);
    }

    public static void error(String message, Throwable t) {
        print(Log.ERROR, message, t);
    }

    public static void warn(String message) {
        print(Log.WARN, message, null);
    }

    public static void warn(String message, Throwable t) {
        print(Log.WARN, message, t);
    }

    public static void info(String message) {
        print(Log.INFO, message, null);
    }

    public static void info(String message, Throwable t) {
        print(Log.INFO, message, t);
    }

    public static void infoWithCause(String message, Throwable t) {
        info(message, t);
    }

    public static void debug(String message) {
        print(Log.DEBUG, message, null);
    }

    public static void debug(String message, Throwable t) {
        print(Log.DEBUG, message, t);
    }

    public static void verbose(String message) {
        print(Log.VERBOSE, message, null);
    }

    public static void verbose(String message, Throwable t) {
        print(Log.VERBOSE, message, t);
    }

    public static void logException(String message, Throwable t) {
        error(message, t);
    }

    public static void logMessage(String message) {
        debug(message);
    }

    private static void print(int priority, String message, Throwable t) {
        // The flag is checked at each call, so callers still build their message strings while
        // logging is off.
        if (!enabled) {
            return;
        }
        if (t != null) {
            // Log.println takes no throwable, so the trace is folded into the message text.
            message = message + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, TAG, message);
    }
}
