/*
 * Keeps a bounded queue of event logs as one JSON array string in tracking preferences. saveLog
 * loads that array, drops the oldest entry once it holds 150 or more, stamps the event with the
 * next id from a persisted sequence, appends its JSON, writes the whole array back and then tells
 * the optional listener. deleteLogs rewrites the array without the entries whose ids match the
 * given ones. saveLog, deleteLogs, loadLogs and loadLogsString lock on the class, so one
 * load-modify-write is not interleaved with another.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.model.BaseEvent;
import jp.co.weltalin.android.mobileinsight.util.JsonUtils;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public class EventLogStore {

    public interface LogListener {
        void onLogSaved(BaseEvent event);
    }

    /**
     * One listener shared by all callers; setting a new one replaces the old one, and null turns
     * notification off.
     */
    private static LogListener listener;

    public static void setListener(LogListener listener) {
        EventLogStore.listener = listener;
    }

    //region Public API

    public synchronized static void saveLog(Context context, BaseEvent event) {
        JSONArray eventLog = loadLogs(context);

        // With the cap at 150, a stored array of 150 loses index 0 before the new event is added,
        // so it stays at 150 entries.
        if (isFull(eventLog)) {
            eventLog = removeLogAt(eventLog, 0);  // Discard the oldest log
            Logger.info("It removed the oldest log because savedLogArray was full.");
        }

        // appendLog changes eventLog in place; persisting afterwards writes the dropped oldest
        // entry and the new one in a single store.
        appendLog(context, eventLog, event);
        persistLogs(context, eventLog);

        // Runs while the class lock is still held and only after the log has been written.
        if (listener != null) {
            listener.onLogSaved(event);
        }
    }

    public synchronized static void deleteLogs(Context context, JSONArray eventLogsToDelete) {
        // Null or empty input returns at once without reading or writing storage.
        if (eventLogsToDelete == null || eventLogsToDelete.length() == 0) {
            return;
        }

        JSONArray newEventLogs = new JSONArray();
        JSONArray currentLogs = loadLogs(context);

        for (int i = 0; i < currentLogs.length(); i++) {
            JSONObject currentLog;
            long logId;
            try {
                // A current entry without a readable long id is skipped, and so it is left out of
                // the rewritten array.
                currentLog = (JSONObject) currentLogs.get(i);
                logId = currentLog.getLong("id");
            } catch (JSONException e) {
                Logger.error("Failed to parse JSON");
                continue;
            }

            boolean deleteTarget = false;
            for (int j = 0; j < eventLogsToDelete.length(); j++) {
                try {
                    JSONObject logToDelete = eventLogsToDelete.getJSONObject(j);
                    if (logId == logToDelete.getLong("id")) {
                        deleteTarget = true;
                        break;
                    }
                } catch (JSONException e) {
                    // An unreadable deletion entry counts as a match: if the first entry to delete
                    // has no id, every readable current log is removed.
                    Logger.error("Failed to parse JSON. JSON to be deleted.");
                    deleteTarget = true;
                    break;
                }
            }

            if (!deleteTarget) {
                newEventLogs.put(currentLog);
            }
        }

        // When nothing is left, an empty string is stored rather than "[]", and loadLogs and
        // hasNoLogs both treat that as no logs.
        if (newEventLogs.length() > 0) {
            persistLogs(context, newEventLogs);
        } else {
            TrackingPreferences.setEventLog(context, "");
        }
    }

    public static boolean isFull(JSONArray savedLogArray) {
        return savedLogArray.length() >= 150;
    }

    public static int countLogs(Context context) {
        JSONArray eventLog = loadLogs(context);
        return eventLog.length();
    }

    public synchronized static JSONArray loadLogs(Context context) {
        String eventLogJson = loadLogsString(context);
        // Missing storage and unparsable text both yield a new empty array, so the next saveLog
        // overwrites the bad text.
        if (TextUtils.isEmpty(eventLogJson)) {
            return new JSONArray();
        }
        JSONArray array;
        try {
            array = new JSONArray(eventLogJson);
        } catch (JSONException e) {
            Logger.error("Failed to parse JSON");
            array = new JSONArray();
        }
        return array;
    }

    /**
     * Load logs with JSON string.
     * @param context the android context
     * @return JSON string
     */
    public synchronized static String loadLogsString(Context context) {
        return TrackingPreferences.getEventLog(context);
    }

    public static boolean hasNoLogs(Context context) {
        // Tests only that the raw string is non-empty, without parsing it.
        return TextUtils.isEmpty(loadLogsString(context));
    }

    //endregion

    private static JSONArray removeLogAt(JSONArray eventLogArray, int position) {
        // Copies every index except position; an element that is not a JSON object is dropped as
        // well.
        JSONArray newEventLogArray = new JSONArray();
        for (int i = 0; i < eventLogArray.length(); i++) {
            if (i != position) {
                try {
                    JSONObject jsonObject = eventLogArray.getJSONObject(i);
                    newEventLogArray.put(jsonObject);
                } catch (JSONException e) {
                    Logger.error("Failed to parse JSON");
                }
            }
        }
        return newEventLogArray;
    }

    private static void appendLog(Context context, JSONArray eventLogArray, BaseEvent baseEvent) {
        // The id is used up even if the event then fails to convert, so ids keep rising and can
        // have gaps.
        long id = nextLogId(context);
        baseEvent.setId(id);
        JSONObject eventLogJson = EventJsonBuilder.toJson(baseEvent);
        if (eventLogJson != null) {
            Logger.info("Add EventLog: " + JsonUtils.toPrettyString(eventLogJson));
            eventLogArray.put(eventLogJson);
        }
    }

    private static void persistLogs(Context context, JSONArray eventLogArray) {
        String logJson = eventLogArray.toString();
        TrackingPreferences.setEventLog(context, logJson);
        String message = buildSavedMessage(logJson, eventLogArray.length());
        Logger.debug(message);
    }

    private static String buildSavedMessage(String logJson, int length) {
        // For example, length 1 gives "Saved 1 EventLog: ..." and length 3 gives "Saved 3
        // EventLogs: ..."; length 0 also uses the singular.
        return "Saved " + length + " EventLog" + (length > 1 ? "s" : "") + ": " + logJson;
    }

    private static long nextLogId(Context context) {
        // Read, increment and write have no lock of their own; in this class they run only inside
        // the synchronized saveLog.
        long sequence = TrackingPreferences.getEventLogSequence(context);
        sequence++;
        TrackingPreferences.setEventLogSequence(context, sequence);
        return sequence;
    }
}
