/*
 * Assembles the JSON body of an event upload. buildPayload fills three sections: meta, with
 * identifiers read from advertising info and tracking preferences plus app data; environment, with
 * screen, locale, carrier, version, network and device fields; and user, with the stored profile
 * segment and the encoded customer id. addEvents then parses a stored event array string and
 * attaches it under "event". JSON errors in either public method are rethrown as
 * MobileInsightException. Most string fields fall back to an empty string, while values left null,
 * such as the install referrer, SIM country and language, drop their key.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.config.ConfigManager;
import jp.co.weltalin.android.mobileinsight.config.Configuration2;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.model.UserProfile;
import jp.co.weltalin.android.mobileinsight.util.AdvertisingInfo;
import jp.co.weltalin.android.mobileinsight.util.CustomerIdEncoder;
import jp.co.weltalin.android.mobileinsight.util.DeviceInfo;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.PermissionChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayloadBuilder {

    /**
     * All three sections are built before any is put, so a JSON failure in one section discards
     * the whole payload.
     */
    public static JSONObject buildPayload(Context context, String clientId) throws MobileInsightException {
        JSONObject payload = new JSONObject();
        try {
            JSONObject meta = buildMeta(context, clientId);
            JSONObject environment = buildEnvironment(context);
            JSONObject user = buildUser(context);
            payload.put("meta", meta);
            payload.put("environment", environment);
            payload.put("user", user);
        } catch (JSONException e) {
            throw new MobileInsightException("Failed to parse JSON", e);
        }
        return payload;
    }

    /**
     * json must be the text of a JSON array, such as the string EventLogStore keeps; malformed
     * text throws and leaves payload without an "event" key.
     */
    public static void addEvents(JSONObject payload, String json) throws MobileInsightException {
        try {
            JSONArray events = new JSONArray(json);
            payload.put("event", events);
        } catch (JSONException e) {
            throw new MobileInsightException("Failed to parse JSON", e);
        }
    }

    private static JSONObject buildMeta(Context context, String clientId) throws JSONException {
        JSONObject identifier = buildIdentifiers(context);
        JSONObject app = buildAppInfo(context, clientId);

        JSONObject meta = new JSONObject();
        meta.put("identifier", identifier);
        meta.put("app", app);
        return meta;
    }

    private static JSONObject buildIdentifiers(Context context) throws JSONException {
        // Null or empty identifiers below are turned into empty strings so their keys are always
        // present; temporary_uuid is used as read, so a null value leaves its key out.
        String idfa = AdvertisingInfo.getAdvertisingId(context);
        if (TextUtils.isEmpty(idfa)) {
            idfa = "";
        }
        boolean idfaOptOut = AdvertisingInfo.isAdvertisingOptOut(context);

        String bcookie = TrackingPreferences.getWebBcookie(context);
        if (TextUtils.isEmpty(bcookie)) {
            bcookie = "";
        }

        String ucookie = TrackingPreferences.getUserCookie(context);
        if (TextUtils.isEmpty(ucookie)) {
            ucookie = "";
        }

        String fp = TrackingPreferences.getFbeacon(context);
        if (TextUtils.isEmpty(fp)) {
            fp = "";
        }

        String temporaryUuid = TrackingPreferences.getTemporaryUuid(context);

        String ymiTrackId = TrackingPreferences.getTrackId(context);
        if (TextUtils.isEmpty(ymiTrackId)) {
            ymiTrackId = "";
        }

        String gclid = TrackingPreferences.getGclId(context);
        if (TextUtils.isEmpty(gclid)) {
            gclid = "";
        }

        // Stays null unless a config exists and enables the referrer; JSONObject.put with a null
        // value removes the key, so install_referer is then absent from the identifier object.
        String installReferrer = null;
        Configuration2 config = ConfigManager.getInstance().getConfig();
        if (config != null && config.isUseReferrer()) {
            installReferrer = TrackingPreferences.getInstallReferrerParam(context);
        }

        JSONObject identifier = new JSONObject();
        identifier.put("idfa", idfa);
        identifier.put("idfa_optout", idfaOptOut);

        identifier.put("bcookie", bcookie);
        identifier.put("ucookie", ucookie);
        identifier.put("fp", fp);
        // permanent_uuid and idfv are sent as fixed empty strings.
        identifier.put("permanent_uuid", "");

        identifier.put("temporary_uuid", temporaryUuid);
        identifier.put("idfv", "");
        identifier.put("ymi_trackid", ymiTrackId);

        identifier.put("gclid", gclid);
        identifier.put("install_referer", installReferrer);

        return identifier;
    }

    private static JSONObject buildAppInfo(Context context, String clientId) throws JSONException {
        String bundleId = context.getPackageName();
        if (TextUtils.isEmpty(bundleId)) {
            bundleId = "";
        }
        // Caps the browser-open count at 255; for example, a stored 300 is sent as 255 and 12
        // stays 12.
        int obCount = Math.min(255, TrackingPreferences.getBrowserOpenCount(context));

        JSONObject app = new JSONObject();
        app.put("bundleid", bundleId);
        // clientId must be a decimal integer string; otherwise Integer.valueOf throws
        // NumberFormatException, which buildPayload does not catch as a JSON error.
        app.put("id", Integer.valueOf(clientId));
        app.put("ob_count", obCount);
        return app;
    }
    private static JSONObject buildEnvironment(Context context) throws JSONException {
        int os = 2; // Android: os = 2

        // Both values are unboxed into int, so the map needs "width" and "height" entries.
        Map<String, Integer> screenSize = DeviceInfo.getScreenSize(context);
        int layoutW = screenSize.get("width");
        int layoutH = screenSize.get("height");
        Locale locale = DeviceInfo.getLocale(context);
        String mcc = getMobileCountryCode(context);
        String sdkVersion = "3.8.4";
        String version = DeviceInfo.getAppVersion(context);
        if (TextUtils.isEmpty(version)) {
            version = "";
        }
        String osVersion = DeviceInfo.getOsVersion();
        String userAgent = DeviceInfo.getUserAgentString();
        int networkType = getNetworkType(context);
        String cc = getSimCountryCode(context);
        String lang = getLanguage(context);
        String model = getModel();
        String build = Build.ID;

        JSONObject environment = new JSONObject();
        environment.put("layout_w", layoutW);
        environment.put("layout_h", layoutH);
        environment.put("locale", locale);
        environment.put("mcc", mcc);
        environment.put("sdk_version", sdkVersion);
        environment.put("app_version", version);
        environment.put("os_version", osVersion);
        environment.put("os", os);
        environment.put("ua", userAgent);
        // Despite the key name, the value is the three-way code from getNetworkType, not a
        // boolean.
        environment.put("wifi", networkType);
        // cc and lang may be null, and put then removes the key instead of storing a null.
        environment.put("cc", cc);
        environment.put("lang", lang);
        environment.put("model", model);
        environment.put("build_id", build);
        environment.put("system_name", "Android");
        return environment;
    }

    private static JSONObject buildUser(Context context) throws JSONException {
        JSONObject segment = buildSegment(context);
        JSONObject identifier = buildCustomerIdentifier(context);
        JSONObject user = new JSONObject();
        user.put("segment", segment);
        user.put("identifier", identifier);
        return user;
    }

    private static JSONObject buildSegment(Context context) throws JSONException {
        // Reloads the profile from preferences on each call; buildCustomerIdentifier loads it
        // again on its own.
        UserDataStore userDataStore = UserDataStore.getInstance(context);
        UserProfile userProfile = userDataStore.loadUserData();

        // A missing profile and a stored gender of -1 both become the unknown-gender constant.
        int gender = userProfile != null ? userProfile.getGender() : -1;
        if (gender == -1) {
            gender = MIUserData.GENDER_UNKNOWN; // 未設定の場合のデフォルト
        }

        String birth = userProfile != null ? userProfile.getBirthYear() : null;
        if (TextUtils.isEmpty(birth)) {
            birth = "";
        }

        String attribute = userProfile != null ? userProfile.getAttribute() : null;
        if (TextUtils.isEmpty(attribute)) {
            attribute = "";
        }

        String mailAddress = userProfile != null ? userProfile.getMailAddress() : null;
        if (TextUtils.isEmpty(mailAddress)) {
            mailAddress = "";
        }

        JSONObject attributes = new JSONObject();
        // A non-empty attribute map becomes a nested JSON object; otherwise an empty object is
        // sent, so the "attributes" key is always present.
        if (userProfile.getAttributes() != null && !userProfile.getAttributes().isEmpty()) {
            attributes = new JSONObject(userProfile.getAttributes());
        }

        JSONObject segment = new JSONObject();
        segment.put("gender", gender);
        segment.put("birth", birth);
        segment.put("attribute", attribute);
        segment.put("attributes", attributes);
        segment.put("mail_address", mailAddress);
        return segment;
    }

    private static JSONObject buildCustomerIdentifier(Context context) throws JSONException {
        UserDataStore userDataStore = UserDataStore.getInstance(context);
        UserProfile userProfile = userDataStore.loadUserData();
        String customerId = userProfile != null ? userProfile.getCustomerId() : null;
        if (TextUtils.isEmpty(customerId)) {
            customerId = "";
        }
        // The id, or an empty string when unset, always goes through CustomerIdEncoder before it
        // is sent.
        customerId = CustomerIdEncoder.encode(customerId);
        JSONObject identifier = new JSONObject();
        identifier.put("customer_id", customerId);
        return identifier;
    }


    private static String getMobileCountryCode(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only null is replaced with an empty string; an empty operator string is returned as it
        // is.
        String operator = telephonyManager.getSimOperator();
        if (operator == null) {
            operator = ""; // MCC=国番号+MNC=通信キャリア
        }
        return operator;
    }

    /**
     * Gets the type of network.
     *
     * @param context the android context
     * @return 0 for Wi-Fi, 1 for mobile, 2 otherwise
     */
    private static int getNetworkType(Context context) {
        // Without the network-state permission, the result is 2 and the connectivity service is
        // not queried.
        if (!PermissionChecker.hasPermission(context)) {
            Logger.error("Not allow permission: ACCESS_NETWORK_STATE");
            return 2;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing or disconnected active network also gives 2.
        if (networkInfo != null && networkInfo.isConnected()) {
            // Below FROYO the type is taken from the type name; from FROYO to below M from the
            // active network's type constant; from M on from the active Network's info.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                String networkClass = networkInfo.getTypeName();
                // Type names are compared ignoring case, so "wifi" and "WIFI" both give 0.
                if (networkClass.equalsIgnoreCase("WIFI")) {
                    return 0;
                } else if (networkClass.equalsIgnoreCase("MOBILE")) {
                    return 1;
                } else {
                    return 2;
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return getLegacyNetworkType(connectivityManager);
            } else {
                return getModernNetworkType(connectivityManager);
            }
        }
        return 2;
    }

    /**
     * Gets the legacy network type.
     *
     * @param connectivityManager the connectivity manager
     * @return the network type
     */
    private static int getLegacyNetworkType(ConnectivityManager connectivityManager) {
        // Reads the active network info again and maps plain mobile and each of the DUN, HIPRI,
        // MMS and SUPL subtypes to 1.
        @SuppressWarnings("deprecation")
        int type = connectivityManager.getActiveNetworkInfo().getType();
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return 0;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Gets the modern network type.
     *
     * @param connectivityManager the connectivity manager
     * @return the network type
     */
    private static int getModernNetworkType(ConnectivityManager connectivityManager) {
        // The active network, whose info is null once it has gone.
        Network network = connectivityManager.getActiveNetwork();
        NetworkInfo networkInfo = network == null ? null : connectivityManager.getNetworkInfo(network);
        if (networkInfo != null) {
            @SuppressWarnings("deprecation")
            int type = networkInfo.getType();
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    return 0;
                // Only plain mobile and DUN give 1 on this path; HIPRI, MMS and SUPL fall to 2,
                // unlike the legacy mapping.
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    return 1;
                default:
                    return 2;
            }
        } else {
            return 2;
        }
    }

    /**
     * Gets the SIM country code (ISO 3166-1 alpha-2)
     *
     * @param context the android context
     * @return the country code, or null if it is empty
     */
    private static String getSimCountryCode(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = telephonyManager.getSimCountryIso();
        // An empty ISO code becomes null, which makes buildEnvironment leave out the cc key.
        if (TextUtils.isEmpty(simCountry)) {
            simCountry = null;
        }
        return simCountry;
    }

    /**
     * Gets the language(ISO-639-1)
     *
     * @param context the android context
     * @return the value of language
     */
    private static String getLanguage(Context context) {
        Locale locale = DeviceInfo.getLocale(context);
        // A null locale or an empty language returns null, which leaves out the lang key.
        if (locale == null) {
            return null;
        }
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        // toLowerCase() with no argument applies the default locale's case rules.
        return language.toLowerCase();
    }

    /**
     * Gets the value of device model
     *
     * @return the value of device model
     */
    private static String getModel() {
        return Build.MODEL;
    }

}
