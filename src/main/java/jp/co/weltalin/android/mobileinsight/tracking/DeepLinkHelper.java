/*
 * Reads the "ymi_trackid" and "gclid" query parameters from a deep-link Uri and stores each one
 * found in TrackingPreferences. A null Uri yields null for both, so nothing is stored. The getters
 * never use their context argument.
 */
package jp.co.weltalin.android.mobileinsight.tracking;

import android.content.Context;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public class DeepLinkHelper {

    private static String trackIdParam = "ymi_trackid";
    private static String gclIdParam = "gclid";

    /**
     * Each parameter is stored on its own; a missing one leaves its stored value unchanged. For
     * example, "?gclid=abc" updates only the gclid.
     */
    public static void handleDeepLink(Context context, Uri data) {
        String trackId = getTrackId(context, data);
        String gclId = getGclId(context, data);
        if (trackId != null) {
            Logger.verbose("deep link trackID: " + trackId);
            TrackingPreferences.setTrackId(context, trackId);
        }
        if (gclId != null) {
            Logger.verbose("deep link gclID: " + gclId);
            TrackingPreferences.setGclId(context, gclId);
        }
    }

    /**
     * Uri.getQueryParameter returns an empty string for a parameter given without a value, as in
     * "?gclid=". That string is non-null, so it counts as present here and handleDeepLink stores
     * it.
     */
    public static boolean hasDeepLinkParams(Context context, Uri data) {
        return hasTrackId(context, data) || hasGclId(context, data);
    }

    private static boolean hasTrackId(Context context, Uri data) {
        return getTrackId(context, data) != null;
    }

    private static boolean hasGclId(Context context, Uri data) {
        return getGclId(context, data) != null;
    }

    /**
     * Uri.getQueryParameter returns the first decoded value. It throws
     * UnsupportedOperationException for a non-hierarchical Uri such as a mailto: link.
     */
    public static String getTrackId(Context context, Uri data) {
        if (data == null) return null;
        return data.getQueryParameter(trackIdParam);
    }

    public static String getGclId(Context context, Uri data) {
        if (data == null) return null;
        return data.getQueryParameter(gclIdParam);
    }

}
