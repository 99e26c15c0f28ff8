// Stand-in for the old Criteo SDK's stored values, which no registry serves: kept in
// SharedPreferences; a value never stored reads as "".
package com.criteo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceDataUtils {
    public static final String LMT = "LMT";
    public static final String GAID = "GAID";
    public static final String GAID_NATIVE = "GAID_NATIVE";
    public static final String TIMESTAMP_NATIVE = "TIMESTAMP_NATIVE";
    private static final String DISPLAY_AD_HEIGHT = "DISPLAY_AD_HEIGHT";
    private static final String DISPLAY_AD_CREATIVE = "DISPLAY_AD_CREATIVE";
    private static final String PREFERENCES = "criteo";

    private PreferenceDataUtils() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static String get(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    static void set(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void clearStoreByKey(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    public static String getLMT(Context context) {
        return get(context, LMT);
    }

    public static void setLMT(Context context, String lmt) {
        set(context, LMT, lmt);
    }

    public static String getGAID(Context context) {
        return get(context, GAID);
    }

    public static void setGAID(Context context, String gaid) {
        set(context, GAID, gaid);
    }

    public static String getGaidNative(Context context) {
        return get(context, GAID_NATIVE);
    }

    public static void setGaidNative(Context context, String gaid) {
        set(context, GAID_NATIVE, gaid);
    }

    public static String getTimestampNative(Context context) {
        return get(context, TIMESTAMP_NATIVE);
    }

    public static void setTimestampNative(Context context, String timestamp) {
        set(context, TIMESTAMP_NATIVE, timestamp);
    }

    public static void setDisplayAdHeight(Context context, String height) {
        set(context, DISPLAY_AD_HEIGHT, height);
    }

    public static void setDisplayAdCreative(Context context, String url) {
        set(context, DISPLAY_AD_CREATIVE, url);
    }

    public static String getDisplayAdCreative(Context context) {
        return get(context, DISPLAY_AD_CREATIVE);
    }
}
