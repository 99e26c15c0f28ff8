/*
 * Persists tracking state in the "YJ_MOBILEINSIGHT_PREFERENCE" file: counters, timestamps,
 * cookies, identifiers, event logs, referrer data and attribution fields. Each public accessor
 * binds one fixed key to a typed read or write helper. Those helpers route through
 * PreferenceHelper, so a null context gives null, 0 or false on read and drops writes. An unset
 * key reads as null, 0 or true. migratePreferences works on the SharedPreferences objects
 * directly: it moves data out of the "YJ_APPTRACKING_PREFERENCE" file and keeps only some stored
 * events.
 */
package jp.co.weltalin.android.mobileinsight.storage;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingPreferences {

    public static int getBrowserOpenCount(Context context) {
        // Reads 0 both when the count was never written and when the context is null.
        return readInt(context, "BROWSER_OPEN_COUNT");
    }

    public static void setBrowserOpenCount(Context context, int number) {
        writeInt(context, "BROWSER_OPEN_COUNT", number);
    }

    public static long getBrowserOpenLatestTimestamp(Context context) {
        return readLong(context, "BROWSER_OPEN_LATEST_TIMESTAMP");
    }

    public static void setBrowserOpenLatestTimestamp(Context context, long timestamp) {
        writeLong(context, "BROWSER_OPEN_LATEST_TIMESTAMP", timestamp);
    }

    /**
     * String values read as null when unset, not as "".
     */
    public static String getWebBcookie(Context context) {
        return readString(context, "WEB_BCOOKIE");
    }

    public static void setWebBcookie(Context context, String cookie) {
        writeString(context, "WEB_BCOOKIE", cookie);
    }

    public static String getUserCookie(Context context) {
        return readString(context, "USER_COOKIE");
    }

    public static void setUserCookie(Context context, String cookie) {
        writeString(context, "USER_COOKIE", cookie);
    }

    public static String getTrackId(Context context) {
        return readString(context, "TRACK_ID");
    }

    public static void setTrackId(Context context, String trackId) {
        writeString(context, "TRACK_ID", trackId);
    }

    /**
     * gclidをストレージから取得する
     */
    public static String getGclId(Context context) {
        return readString(context, "GCL_ID");
    }

    public static void setGclId(Context context, String gclId) {
        writeString(context, "GCL_ID", gclId);
    }

    public static void clearGclId(Context context) {
        // After removal, getGclId returns null again.
        removeKey(context, "GCL_ID");
    }

    public static String getTemporaryUuid(Context context) {
        return readString(context, "TEMPORARY_UUID");
    }

    public static void setTemporaryUuid(Context context, String uuid) {
        writeString(context, "TEMPORARY_UUID", uuid);
    }

    public static String getAppVersion(Context context) {
        return readString(context, "APP_VERSION");
    }

    public static void setAppVersion(Context context, String version) {
        writeString(context, "APP_VERSION", version);
    }

    public static void setLastSendLogTimestamp(Context context, long timestamp) {
        writeLong(context, "LAST_SEND_LOG_TIMESTAMP", timestamp);
    }

    public static long getLastSessionStartLogTimestamp(Context context) {
        return readLong(context, "LAST_SESSION_START_LOG_TIMESTAMP");
    }

    public static void setLastSessionStartLogTimestamp(Context context, long timestamp) {
        writeLong(context, "LAST_SESSION_START_LOG_TIMESTAMP", timestamp);
    }

    public static long getLastSessionEndLogTimestamp(Context context) {
        return readLong(context, "LAST_SESSION_END_LOG_TIMESTAMP");
    }

    public static void setLastSessionEndLogTimestamp(Context context, long timestamp) {
        writeLong(context, "LAST_SESSION_END_LOG_TIMESTAMP", timestamp);
    }

    public static boolean getAppFirstStart(Context context) {
        // An absent key reads true through PreferenceHelper.getBoolean, so this returns true until
        // false is stored; a null context reads false.
        return readBoolean(context, "APP_FIRST_START");
    }

    public static void setAppFirstStart(Context context, boolean flag) {
        writeBoolean(context, "APP_FIRST_START", flag);
    }

    public static boolean getFirstConfigurationLoding(Context context) {
        // Same true default for an absent key as getAppFirstStart.
        return readBoolean(context, "FIRST_CONFIGURATION_LODING");
    }

    public static void setFirstConfigurationLoding(Context context, boolean flag) {
        writeBoolean(context, "FIRST_CONFIGURATION_LODING", flag);
    }

    public static long getEventLogSequence(Context context) {
        // Starts at 0 when no sequence has been stored.
        return readLong(context, "EVENT_LOG_SEQUENCE");
    }

    public static void setEventLogSequence(Context context, long sequence) {
        writeLong(context, "EVENT_LOG_SEQUENCE", sequence);
    }

    /**
     * Holds JSON array text; migratePreferences rewrites this key with the filtered array of old
     * events.
     */
    public static String getEventLog(Context context) {
        return readString(context, "EVENT_LOG");
    }

    public static void setEventLog(Context context, String log) {
        writeString(context, "EVENT_LOG", log);
    }

    public static String getRecentEventLog(Context context) {
        return readString(context, "RECENT_EVENT_LOG");
    }

    public static void setRecentEventLog(Context context, String json) {
        writeString(context, "RECENT_EVENT_LOG", json);
    }

    public static String getInstallReferrerParam(Context context) {
        return readString(context, "INSTALL_REFERRER_PARAM");
    }

    /**
     * 流入パラメータを設定する
     *
     * @param value 流入パラメータ（解析処理は行わない）
     */
    public static void setInstallReferrerParam(Context context, String value) {
        // Passing null removes the key, because SharedPreferences treats a null string as a
        // removal.
        writeString(context, "INSTALL_REFERRER_PARAM", value);
    }

    public static void clearInstallReferrerParam(Context context) {
        removeKey(context, "INSTALL_REFERRER_PARAM");
    }

    public static String getFbeacon(Context context){
        return readString(context, "FBEACON");}

    public static void setFbeacon(Context context, String value){
        writeString(context, "FBEACON", value);
    }

    public static void migratePreferences(Context context) {
        Logger.debug("Migrating check");
        // The helpers' null checks are bypassed here, so a null context throws
        // NullPointerException at the contains call.
        SharedPreferences oldPreference = PreferenceHelper.getSharedPreferences(context, "YJ_APPTRACKING_PREFERENCE");
        SharedPreferences newPreferences = TrackingPreferences.getPreferences(context);

        // The copy runs only when the old file has APP_FIRST_START and the new one does not. The
        // copy commits before the event log is parsed, so after a JSONException the new file
        // already has the key; the old file is then left uncleared and the copy is not retried.
        if (oldPreference.contains("APP_FIRST_START") && !newPreferences.contains("APP_FIRST_START")) {
            Logger.info("Migrating data");
            try {
                // The copy clears the new file first, so anything already stored there is replaced
                // by the old entries.
                PreferenceHelper.copyPreferences(oldPreference, newPreferences);

                // EVENT_LOG has just been copied as raw text; if non-empty it is parsed again and
                // overwritten with the filtered array.
                String eventJson = oldPreference.getString("EVENT_LOG", "");
                Logger.debug("old event json string:" + eventJson);
                if (!eventJson.isEmpty()) {
                    JSONArray eventJsonArray = new JSONArray(eventJson);
                    JSONArray newEvent = new JSONArray();
                    for (int i = 0; i < eventJsonArray.length(); i++) {
                        JSONObject jsonObject = eventJsonArray.getJSONObject(i);
                        Logger.debug("old event found:" + jsonObject.toString());
                        // Only events that have a "first" field survive. For example,
                        // [{"first":1},{"b":2}] is stored as [{"first":1}].
                        if (jsonObject.has("first")) {
                            newEvent.put(jsonObject);
                        }
                    }

                    TrackingPreferences.setEventLog(context, newEvent.toString());
                }
                // The old file is cleared only after the copy and the event filtering both
                // succeed.
                oldPreference.edit().clear().commit();
            } catch (JSONException e) {
                Logger.error("Migration error:" + e);
            }
        }
    }

    // ---------- ストレージ操作 ----------

    private static String readString(Context context, String key) {
        // The read helpers are private, but the write and remove helpers are public, so other
        // classes can store arbitrary keys in this same file.
        return PreferenceHelper.getString(getPreferences(context), key);
    }

    /**
     * 指定されたキーの文字列データを、ストレージに保存する。
     */
    public static void writeString(Context context, String key, String value) {
        PreferenceHelper.putString(getPreferences(context), key, value);
    }

    /**
     * 指定されたキーのデータを、ストレージから削除する。
     */
    public static void removeKey(Context context, String key) {
        PreferenceHelper.remove(getPreferences(context), key);
    }

    private static long readLong(Context context, String key) {
        return PreferenceHelper.getLong(getPreferences(context), key);
    }

    /**
     * 指定されたキーのlong値データを、ストレージに保存する。
     */
    public static void writeLong(Context context, String key, long value) {
        PreferenceHelper.putLong(getPreferences(context), key, value);
    }

    private static int readInt(Context context, String key) {
        return PreferenceHelper.getInt(getPreferences(context), key);
    }

    public static void writeInt(Context context, String key, int value) {
        PreferenceHelper.putInt(getPreferences(context), key, value);
    }

    private static boolean readBoolean(Context context, String key) {
        return PreferenceHelper.getBoolean(getPreferences(context), key);
    }

    public static void writeBoolean(Context context, String key, boolean flag) {
        PreferenceHelper.putBoolean(getPreferences(context), key, flag);
    }

    private static SharedPreferences getPreferences(Context context) {
        // Every accessor and helper in this class resolves to this one file name.
        return PreferenceHelper.getSharedPreferences(context, "YJ_MOBILEINSIGHT_PREFERENCE");
    }

    public static String getDeferedDeeplinkUrl(Context context) {
        return readString(context, "DEFERED_DEEPLINK_URL");
    }

    public static void setDeferedDeeplinkUrl(Context context, String value) {
        writeString(context, "DEFERED_DEEPLINK_URL", value);
    }

    public static int getAttributionNetworkId(Context context) {
        return readInt(context, "ATTRIBUTION_NETWORK_ID");
    }

    /**
     * A null value removes the key, after which the getter reads 0, so a stored 0 and an absent
     * value look the same to readers.
     */
    public static void setAttributionNetworkId(Context context, Integer value) {
        if (value != null) {
            writeInt(context, "ATTRIBUTION_NETWORK_ID", value);
        } else {
            removeKey(context, "ATTRIBUTION_NETWORK_ID");
        }
    }

    public static String getAttributionNetworkName(Context context) {
        return readString(context, "ATTRIBUTION_NETWORK_NAME");
    }

    public static void setAttributionNetworkName(Context context, String value) {
        writeString(context, "ATTRIBUTION_NETWORK_NAME", value);
    }

    public static int getAttributionCampaignId(Context context) {
        // The getter and setter must keep this exact key string; values already stored can be
        // found only under it.
        return readInt(context, "TTRIBUTION_CAMPAIGN_ID");
    }

    public static void setAttributionCampaignId(Context context, Integer value) {
        if (value != null) {
            writeInt(context, "TTRIBUTION_CAMPAIGN_ID", value);
        } else {
            removeKey(context, "TTRIBUTION_CAMPAIGN_ID");
        }
    }

    public static String getAttributionCampaignName(Context context) {
        return readString(context, "TTRIBUTION_CAMPAIGN_NAME");
    }

    public static void setAttributionCampaignName(Context context, String value) {
        // A null name removes the key, and the getter then returns null.
        writeString(context, "TTRIBUTION_CAMPAIGN_NAME", value);
    }

    public static int getAttributionAdgroupId(Context context) {
        return readInt(context, "ATTRIBUTION_ADGROUP_ID");
    }

    public static void setAttributionAdgroupId(Context context, Integer value) {
        if (value != null) {
            writeInt(context, "ATTRIBUTION_ADGROUP_ID", value);
        } else {
            removeKey(context, "ATTRIBUTION_ADGROUP_ID");
        }
    }

    public static String getAttributionAdgroupName(Context context) {
        return readString(context, "ATTRIBUTION_ADGROUP_NAME");
    }

    public static void setAttributionAdgroupName(Context context, String value) {
        writeString(context, "ATTRIBUTION_ADGROUP_NAME", value);
    }
}
