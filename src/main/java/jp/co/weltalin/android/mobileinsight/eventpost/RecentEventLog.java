/*
 * Keeps a short history of integer event codes in TrackingPreferences as a JSON array string,
 * oldest first, bounded by the static maxSize. addEvent loads the array, trims the oldest entries
 * when it is full, appends the new code and saves it back. EventJsonBuilder reads it through
 * loadEvents and reverses it into a default event's previous_event field. Empty or unparsable
 * stored text loads as an empty array.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.EmptyChecker;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * デフォルトイベントの直近 x 件を保持するクラスです。
 *
 */
public class RecentEventLog {
    /**
     * Defaults to 5. setMaxSize clamps values to 0 through 10, but this public field can also be
     * assigned directly, bypassing that clamp.
     */
    public static int maxSize = 5;

    /**
     * 保持する直近何件のログをセットします。
     *
     * @param newSize 設定する件数
     */
    public static synchronized void setMaxSize(int newSize) {
        // For example, -3 becomes 0, 15 becomes 10, and 7 stays 7.
        if (newSize < 0) {
            maxSize = 0;
        } else if (newSize > 10) {
            maxSize = 10;
        } else {
            maxSize = newSize;
        }
    }

    /**
     * イベントのログを記録します。
     *
     * @param context コンテキスト
     * @param value   イベントの記録 (種別)
     */
    public static void addEvent(Context context, int value) {
        // A size of 0 overwrites the stored history with an empty array instead of recording the
        // code.
        if (maxSize == 0) {
            saveEvents(context, new JSONArray());
            return;
        }

        JSONArray events = loadEvents(context);
        if (events == null) {
            return;
        }

        // With maxSize 5 and [1,2,3,4,5] stored, trimToLimit returns [2,3,4,5], and the new code 6
        // then gives [2,3,4,5,6].
        if (isFull(events)) {
            events = trimToLimit(events);
            if (events == null) {
                return;
            }
        }
        // After a trim the array holds at most maxSize minus one entries, so the append goes
        // ahead.
        if (hasRoom(events)) {
            events.put(value);
            Logger.debug("Add RecentEventLog: " + Integer.toString(value));
        }
        // Saved even when nothing was appended, so a trimmed history is still written back.
        saveEvents(context, events);

        Logger.debug(buildLogMessage(events.toString(), events.length()));
    }

    /**
     * DefaultEvent直前のSystemEventの種別を取得します。
     *
     * @param context コンテキスト
     * @return 直前のSystemEventの種別
     */
    public static JSONArray loadEvents(Context context) {
        JSONArray events;

        String eventsString = loadRaw(context);
        // An empty stored value gives an empty array without attempting to parse it.
        if (EmptyChecker.isEmpty(eventsString)) {
            events = new JSONArray();
        } else {
            try {
                events = new JSONArray(eventsString);
            } catch (JSONException e) {
                // Corrupt stored text is logged and treated as empty. It stays in preferences
                // until addEvent next saves over it.
                Logger.error("Failed to create JSONArray from: " + eventsString);
                events = new JSONArray();
            }
        }
        return events;
    }

    /**
     * イベントのログ(JSON形式の文字列)を取得します。
     *
     * @param context コンテキスト
     * @return イベントのログ
     */
    private static String loadRaw(Context context) {
        return TrackingPreferences.getRecentEventLog(context);
    }

    /**
     * イベントのログを保存します。
     *
     * @param context コンテキスト
     * @param events  イベントのログ
     */
    private static void saveEvents(Context context, JSONArray events) {
        TrackingPreferences.setRecentEventLog(context, events.toString());
    }

    /**
     * 指定されたログが満杯かチェックします。
     *
     * @param events ログ
     * @return 満杯=true, 未満=false
     */
    private static boolean isFull(JSONArray events) {
        return events.length() >= maxSize;
    }

    /**
     * 指定されたログに空きがあるかチェックします。
     *
     * @param events ログ
     * @return 空きあり=true, 満杯=false
     */
    private static boolean hasRoom(JSONArray events) {
        return maxSize > events.length();
    }

    /**
     * 指定されたログを調整します。
     *
     * @param events ログ
     * @return 調整後のログ
     */
    private static JSONArray trimToLimit(JSONArray events) {
        JSONArray newEvents = new JSONArray();
        // Starting at length - maxSize + 1 keeps the newest maxSize - 1 entries and leaves one
        // slot for the new code. If maxSize drops from 10 to 3 with 10 stored, the loop starts at
        // 8 and keeps two entries. Entries that are not integers are logged and dropped.
        for (int ii = events.length() - maxSize + 1; ii < events.length(); ii++) {
            try {
                newEvents.put(events.getInt(ii));
            } catch (JSONException error) {
                Logger.debug("Failed to get int from JSONArray: " + events.toString());
            }
        }
        return newEvents;
    }

    /**
     * ログメッセージを作成します。
     *
     * @param events        ログ
     * @param eventsLength  ログの件数
     * @return ログのメッセージ文字列
     */
    private static String buildLogMessage(String events, int eventsLength) {
        // The plural "s" is added only above one, so counts of 0 and 1 both print
        // "RecentEventLog".
        StringBuilder sb = new StringBuilder()
                .append("Saved ")
                .append(eventsLength)
                .append(" RecentEventLog")
                .append(eventsLength > 1 ? "s" : "")
                .append(": ")
                .append(events);
        return sb.toString();
    }
}
