package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * イベント関連の情報を保持する preferences クラスです。
 *
 */
public class EventPrefs {
    /**
     * 最後のセッション開始時刻を返します。
     *
     * @param context コンテキスト
     * @return 最終セッション開始時刻
     */
    public static long getLastSessionStartTime(Context context) {
        // This and the following accessors delegate directly to TrackingPreferences.
        return TrackingPreferences.getLastSessionStartLogTimestamp(context);
    }

    /**
     * セッション開始時刻を保存します。
     *
     * @param context コンテキスト
     * @param time    セッション開始時刻
     */
    public static void setLastSessionStartTime(Context context, long time) {
        TrackingPreferences.setLastSessionStartLogTimestamp(context, time);
    }

    /**
     * 最後のセッション終了時刻を返します。
     *
     * @param context コンテキスト
     * @return 最終セッション終了時刻
     */
    public static long getLastSessionEndTime(Context context) {
        return TrackingPreferences.getLastSessionEndLogTimestamp(context);
    }

    /**
     * セッション終了時刻を保存します。
     *
     * @param context コンテキスト
     * @param time    セッション終了時刻
     */
    public static void setLastSessionEndTime(Context context, long time) {
        TrackingPreferences.setLastSessionEndLogTimestamp(context, time);
    }

    /**
     * アプリの初回起動かどうかを返します。
     *
     * @param context コンテキスト
     * @return 初回起動の時true
     */
    public static boolean isFirstStart(Context context) {
        return TrackingPreferences.getAppFirstStart(context);
    }

    /**
     * 初回起動の印をクリアします。
     *
     * @param context コンテキスト
     */
    public static void clearFirstStart(Context context) {
        // Clears the first-start flag, a different one from the first configuration load's.
        TrackingPreferences.setAppFirstStart(context, false);
    }

    /**
     * 初回の設定読み込みかどうかを返します。
     *
     * @param context コンテキスト
     * @return 初回の設定読み込みの時true
     */
    public static boolean isFirstConfigLoad(Context context) {
        return TrackingPreferences.getFirstConfigurationLoding(context);
    }

    /**
     * 初回の設定読み込みかどうかを設定します。
     *
     * @param context         コンテキスト
     * @param firstConfigLoad 初回の設定読み込みの時true
     */
    public static void setFirstConfigLoad(Context context, boolean firstConfigLoad) {
        TrackingPreferences.setFirstConfigurationLoding(context, firstConfigLoad);
    }

    /**
     * 配列の順番を逆にします。
     * イベント送信パラメータ用。
     *
     * @param srcArray 配列
     * @return 順番を逆にした配列
     */
    public static JSONArray reverseArray(JSONArray srcArray) {
        // Returns null if reading any element fails, so callers get either a fully reversed array
        // or nothing.
        JSONArray reversedArray;
        try {
            reversedArray = new JSONArray();
            // Example: [1,2,3] becomes [3,2,1]; an empty array gives an empty array.
            for (int ix = srcArray.length() - 1; ix >= 0; ix--) {
                reversedArray.put(srcArray.get(ix));
            }

        } catch (JSONException e) {
            Logger.error("Failed to create previous_event value");
            reversedArray = null;
        }
        return reversedArray;
    }
}
