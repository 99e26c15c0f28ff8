package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Advertising id lookups through Google Play services. They block, so call them off the main
 * thread; any failure reads as "no id".
 */
public class AdvertisingInfo {

    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info info = getInfo(context);
        return info == null ? null : info.getId();
    }

    public static boolean isAdvertisingOptOut(Context context) {
        AdvertisingIdClient.Info info = getInfo(context);
        // With no answer, the user is taken as not opted out.
        return info != null && info.isLimitAdTrackingEnabled();
    }

    /**
     * Every call asks Play services again, so the id and the opt-out flag come from separate
     * lookups.
     */
    private static AdvertisingIdClient.Info getInfo(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            Logger.verbose("Advertising ID lookup failed.", e);
            return null;
        }
    }
}
