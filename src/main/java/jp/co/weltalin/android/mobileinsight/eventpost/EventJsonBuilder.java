/*
 * Turns a queued event into the JSON object sent to the server, choosing the path by the event's
 * type string. System events go straight through a JSONObject constructor. Default events also
 * receive a previous_event array, which holds the recent event log reversed to newest first. On
 * devices below API 19, a default event is converted by a recursive Map and List walk instead. An
 * unknown type or a JSON error is logged and yields null.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.mobileinsight.model.BaseEvent;
import jp.co.weltalin.android.mobileinsight.model.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.model.SystemEvent;
import jp.co.weltalin.android.mobileinsight.core.SdkContext;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログ用のJSONを生成するBuilderクラスです。
 *
 */
public class EventJsonBuilder {
    /**
     * イベントをJSON化します。
     *
     * @param event イベント
     * @return イベントのJSON
     */
    public static JSONObject toJson(BaseEvent event) {
        try {
            // The casts below are unchecked. An event whose type string is "system" or "default"
            // must really be a SystemEvent or DefaultEvent respectively.
            if ("system".equals(event.getType())) {
                return toSystemJson((SystemEvent) event);
            } else if ("default".equals(event.getType())) {
                return toDefaultJson((DefaultEvent) event);
            } else {
                Logger.error(String.format("Unknown event type [%s].", event.getType()));
                // Callers receive null for any type other than "system" or "default".
                return null;
            }
        } catch (JSONException e) {
            // The event name is included in the log so that the failed event can be identified.
            Logger.infoWithCause(String.format("Error occurred to create event JSON. %s", event.getEvent()), e);
            return null;
        }
    }

    /**
     * SystemEventをJSON化します。
     *
     * @param systemEvent SystemEvent
     * @return SystemEventのJSON
     */
    private static JSONObject toSystemJson(SystemEvent systemEvent) throws JSONException {
        return new JSONObject(systemEvent);
    }

    /**
     * DefaultEventをJSON化します。
     *
     * <p>API Level 19未満の端末では、{@link Map} を再帰的に変換して JSON を生成します。</p>
     *
     * @param defaultEvent イベント
     * @return DefaultEventのJSON
     */
    private static JSONObject toDefaultJson(DefaultEvent defaultEvent) throws JSONException {
        JSONObject json = null;
        // KITKAT is API 19. Below it, the DefaultEvent, which is a Map, is converted by mapToJson;
        // from 19 on, the JSONObject constructor takes it directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Logger.debug(String.format("JSON generation method for OS version less than %s. current %s.", Build.VERSION_CODES.KITKAT, Build.VERSION.SDK_INT));

            json = mapToJson(defaultEvent);
        } else {
            json = new JSONObject(defaultEvent);
        }

        // previous_event 設定
        json.put("previous_event", EventPrefs.reverseArray(RecentEventLog.loadEvents(SdkContext.getInstance().getContext())));
        return json;
    }

    /**
     * Map を JSONObject に変換します。
     *
     * @param map 対象となる Map
     * @return 変換された JSONObject
     */
    private static JSONObject mapToJson(Map<String, Object> map) {
        // Builds a new HashMap instead of changing the input. Nested Map values become JSONObject
        // and List values become JSONArray, at any depth, and all other values pass through
        // unchanged. For example, {"items":[{"id":"a"}]} becomes a JSONObject whose items entry is
        // a JSONArray holding one JSONObject.
        final Map<String, Object> jsonMap = new HashMap<>();
        for (String key : map.keySet()) {
            final Object value = map.get(key);
            if (value instanceof Map) {
                // The unchecked cast assumes nested maps use String keys.
                jsonMap.put(key, mapToJson((Map<String, Object>) value));
            } else if (value instanceof List) {
                jsonMap.put(key, listToJson((List<Object>) value));
            } else {
                jsonMap.put(key, value);
            }
        }
        return new JSONObject(jsonMap);
    }

    /**
     * List を JSONArray に変換します。
     *
     * @param list 対象となる List
     * @return 変換された JSONArray
     */
    private static JSONArray listToJson(List<Object> list) {
        // Mirrors mapToJson for list elements and keeps their order, so lists of maps and lists of
        // lists are converted the same way.
        final JSONArray jsonArray = new JSONArray();
        for (Object value : list) {
            if (value instanceof Map) {
                jsonArray.put(mapToJson((Map<String, Object>) value));
            } else if (value instanceof List) {
                jsonArray.put(listToJson((List<Object>) value));
            } else {
                jsonArray.put(value);
            }
        }
        return jsonArray;
    }
}
