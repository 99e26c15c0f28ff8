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
     * 最後にイベントを post した時間 (ms) を返します。
     *
     * @param context コンテキスト
     * @return 最終イベントPost時刻
     */
    public static long getLastPostTime(Context context) {
        // This and the following accessors delegate directly to TrackingPreferences.
        return TrackingPreferences.getLastSessionStartLogTimestamp(context);
    }

    /**
     * イベントを post した時間 (ms) を保存します。
     *
     * @param context コンテキスト
     * @param time    イベントをpostした時間
     */
    public static void setLastPostTime(Context context, long time) {
        TrackingPreferences.setLastSessionStartLogTimestamp(context, time);
    }

    /**
     * イベント post の間隔 (ms) を取得します。
     *
     * @param context コンテキスト
     * @return イベントのpost間隔時間
     */
    public static long getPostInterval(Context context) {
        return TrackingPreferences.getLastSessionEndLogTimestamp(context);
    }

    /**
     * イベント post の間隔 (ms) を保存します。
     *
     * @param context  コンテキスト
     * @param timeSpan 最小投稿間隔
     */
    public static void setPostInterval(Context context, long timeSpan) {
        TrackingPreferences.setLastSessionEndLogTimestamp(context, timeSpan);
    }

    /**
     * イベント post が保留 (延期) されているかどうかを返します。
     *
     * @param context コンテキスト
     * @return イベント送信中保留がある時true
     */
    public static boolean isPending(Context context) {
        return TrackingPreferences.getAppFirstStart(context);
    }

    /**
     * post 保留情報をクリアします。
     *
     * @param context コンテキスト
     */
    public static void clearPending(Context context) {
        // Clears the deferred flag through setPostDeferred, which is a different setter from the
        // one setPending uses.
        TrackingPreferences.setAppFirstStart(context, false);
    }

    /**
     * Event Tracking が許可されているかどうかを返します。
     *
     * @param context コンテキスト
     * @return Trueの場合enable
     */
    public static boolean isEnabled(Context context) {
        return TrackingPreferences.getFirstConfigurationLoding(context);
    }

    /**
     * Event post の保留状態を設定します。
     *
     * @param context   コンテキスト
     * @param isPending イベント送信が延期されている時true
     */
    public static void setPending(Context context, boolean isPending) {
        TrackingPreferences.setFirstConfigurationLoding(context, isPending);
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
