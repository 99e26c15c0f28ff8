/*
 * Static readers of device, OS and app facts. Most take a Context and read its resources or
 * package manager, while getDeviceId and getAppId go through the SdkContext singleton.
 * isVersionChanged and saveAppVersion share the version kept in TrackingPreferences, so a caller
 * compares before saving; saving a version first makes the check false for that same version.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.weltalin.android.mobileinsight.core.SdkContext;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;

/**
 * Device, OS and app facts reported in headers and payloads.
 */
public class DeviceInfo {

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * versionName of this package, or null when the package manager cannot tell it.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks only for the basic PackageInfo; versionName itself is null when the
            // manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsType() {
        return "Android";
    }

    public static Map<String, Integer> getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A new map on each call, holding the current display metrics in pixels.
        Map<String, Integer> size = new HashMap<String, Integer>();
        size.put("width", metrics.widthPixels);
        size.put("height", metrics.heightPixels);
        return size;
    }

    public static String getUserAgentString() {
        return UserAgent.getUserAgent();
    }

    public static String getDeviceId() {
        // Reads the stored temporary UUID through the context held by SdkContext, not one passed
        // in.
        return TrackingPreferences.getTemporaryUuid(SdkContext.getInstance().getContext());
    }

    public static String getAppId() {
        return SdkContext.getInstance().getAppId();
    }

    /**
     * A first run, with no version stored yet, is not a change.
     */
    public static boolean isVersionChanged(Context context, String version) {
        String saved = TrackingPreferences.getAppVersion(context);
        // Example: saved "1.0" with version "1.1" gives true, a null saved value gives false, and
        // a null version against saved "1.0" gives true.
        return saved != null && !saved.equals(version);
    }

    public static void saveAppVersion(Context context, String version) {
        TrackingPreferences.setAppVersion(context, version);
    }
}
