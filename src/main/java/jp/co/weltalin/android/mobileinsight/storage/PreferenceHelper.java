/*
 * Null-tolerant wrappers around SharedPreferences: opening a private preferences file by name,
 * reading and writing single typed values, and copying all entries of one file into another.
 * getSharedPreferences logs a warning and returns null for a null context. The get, put and remove
 * helpers accept that null, returning a fixed default or doing nothing, so callers that route
 * through them do not throw. Every write ends in a synchronous commit().
 */
package jp.co.weltalin.android.mobileinsight.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import jp.co.weltalin.android.mobileinsight.util.Logger;

public class PreferenceHelper {
    public static SharedPreferences getSharedPreferences(Context context, String fileName) {
        // A null context yields null instead of an exception; the helpers below then fall back to
        // defaults.
        if (context == null) {
            Logger.warn("Failed to get SharedPreferences");
            return null;
        }
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getString(SharedPreferences preferences, String key) {
        if (preferences == null) return null;
        // Unset keys read as null here, unlike the "" defaults used in AppPreferences and
        // UserPreferences.
        return preferences.getString(key, null);
    }

    public static void remove(SharedPreferences preferences, String key) {
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void putString(SharedPreferences preferences, String key, String value) {
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static long getLong(SharedPreferences preferences, String key) {
        if (preferences == null) return 0;
        return preferences.getLong(key, 0L);
    }

    public static void putLong(SharedPreferences preferences, String key, long value) {
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static int getInt(SharedPreferences preferences, String key) {
        if (preferences == null) return 0;
        return preferences.getInt(key, 0);
    }

    public static void putInt(SharedPreferences preferences, String key, int value) {
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static boolean getBoolean(SharedPreferences preferences, String key) {
        if (preferences == null) return false;
        // The two defaults differ: an absent key reads true, but a null preferences object reads
        // false. A fresh install with a valid context gets true; a null context gets false.
        return preferences.getBoolean(key, true);
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Replaces the destination's contents with the source's entries: clear() and every put go into
     * one editor and are applied by a single commit. Only Boolean, Float, Integer, Long and String
     * values are copied, so string-set entries from getAll() are dropped. Neither argument is
     * null-checked.
     */
    public static void copyPreferences(SharedPreferences source, SharedPreferences destination) {
        SharedPreferences.Editor editor = destination.edit();
        editor.clear();
        for (Map.Entry<String, ?> entry : source.getAll().entrySet()) {
            Logger.debug("copying value:" + entry);
            Object value = entry.getValue();
            String key = entry.getKey();

            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                editor.putString(key, ((String) value));
            }
        }
        editor.commit();
    }
}
