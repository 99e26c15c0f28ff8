// Stand-in for the old Criteo SDK's creative cache, which no registry serves: one creative per
// cache name, ad type and zone, kept in SharedPreferences; an empty cache reads as "".
package com.criteo.utils;

import android.content.Context;

import com.criteo.Criteo;

public class CriteoCacheHelper {
    private CriteoCacheHelper() {
    }

    private static String key(String name, Criteo.ADType adType, String zoneId) {
        return name + "." + adType + "." + zoneId;
    }

    public static StringBuilder retrieveDfpBanner(Context context, String name, Criteo.ADType adType, String zoneId) {
        return new StringBuilder(PreferenceDataUtils.get(context, key(name, adType, zoneId)));
    }

    public static void saveDfpBanner(Context context, String name, String creative, Criteo.ADType adType, String zoneId) {
        PreferenceDataUtils.set(context, key(name, adType, zoneId), creative);
    }

    public static StringBuilder retrieveDfpInterstitial(Context context, String name, Criteo.ADType adType, String zoneId) {
        return retrieveDfpBanner(context, name, adType, zoneId);
    }

    public static void saveDfpInterstitial(Context context, String name, String creative, Criteo.ADType adType, String zoneId) {
        saveDfpBanner(context, name, creative, adType, zoneId);
    }
}
