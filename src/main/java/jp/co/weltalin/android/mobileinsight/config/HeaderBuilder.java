/*
 * Builds the tracker request headers from the SDK context, reading every value fresh on each call.
 * The app ID, the time and the SDK version are always sent. The advertising ID, app version,
 * temporary UUID, OS version and OS type are added only when non-empty.
 */
package jp.co.weltalin.android.mobileinsight.config;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import jp.co.weltalin.android.mobileinsight.core.SdkContext;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.AdvertisingInfo;
import jp.co.weltalin.android.mobileinsight.util.DeviceInfo;
import jp.co.weltalin.android.mobileinsight.util.TimeUtil;

public class HeaderBuilder {
    public static HashMap<String, String> buildHeaders(SdkContext sdkContext) {
        String appId = sdkContext.getAppId();
        Context context = sdkContext.getContext();

        HashMap<String, String> headers = new HashMap<String, String>();
        // The app ID is put even when it is null or empty, unlike the optional headers below.
        headers.put("X-TRACKER-APPID", appId);

        String idfa = AdvertisingInfo.getAdvertisingId(context);
        // Optional values are left out rather than sent empty.
        if (!TextUtils.isEmpty(idfa)) {
            headers.put("X-TRACKER-IDFA", idfa);
        }

        String appVersion = DeviceInfo.getAppVersion(context);
        if (!TextUtils.isEmpty(appVersion)) {
            headers.put("X-TRACKER-APPVERSION", appVersion);
        }

        String tempUuid = TrackingPreferences.getTemporaryUuid(context);
        if (!TextUtils.isEmpty(tempUuid)) {
            headers.put("X-TRACKER-TEMPORARY_UUID", tempUuid);
        }

        String osVersion = DeviceInfo.getOsVersion();
        if (!TextUtils.isEmpty(osVersion)) {
            headers.put("X-TRACKER-OSVERSION", osVersion);
        }

        long currentSeconds = TimeUtil.currentTime();
        // The time is taken when the map is built, not when the request is sent.
        headers.put("X-TRACKER-UNIXTIME", String.valueOf(currentSeconds));

        String osType = DeviceInfo.getOsType();
        if (!TextUtils.isEmpty(osType)) {
            headers.put("X-TRACKER-OS-TYPE", osType);
        }
        headers.put("X-TRACKER-SDK-VERSION", "3.8.4");

        return headers;
    }
}
