/*
 * A missing or JSON-null key gets a per-type default: null for strings, objects and arrays, false
 * for booleans and -1 for numbers. The get* readers pass on JSONException for a mismatched type,
 * the opt* readers never throw, and the to*String helpers render compact or two-space indented
 * text.
 */
package jp.co.weltalin.android.mobileinsight.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON readers that treat an absent or null key as a default instead of an error; a value of the
 * wrong type still throws JSONException.
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    public static String readString(JSONObject json, String key) throws JSONException {
        return getString(json, key);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getJSONObject(key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getJSONArray(key);
    }

    public static Boolean getBoolean(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? Boolean.FALSE : Boolean.valueOf(json.getBoolean(key));
    }

    public static int getInt(JSONObject json, String key) throws JSONException {
        // A stored -1 reads the same as an absent key, so callers cannot tell them apart;
        // getDouble below behaves the same way.
        return json.isNull(key) ? -1 : json.getInt(key);
    }

    public static double getDouble(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? -1 : json.getDouble(key);
    }

    public static String optString(JSONObject json, String key) {
        // A present non-string value comes back as its text, for example 5 as "5", rather than
        // throwing.
        return json.isNull(key) ? null : json.optString(key);
    }

    public static JSONObject optJsonObject(JSONObject json, String key) {
        // Gives null both when the key is missing and when its value is not an object.
        return json.optJSONObject(key);
    }

    public static String toJsonString(JSONObject json) {
        return json.toString();
    }

    public static String toLogString(JSONObject json) {
        return json.toString();
    }

    public static String toPrettyString(JSONObject json) {
        try {
            // Indents by two spaces; if rendering fails, the compact form is returned instead.
            return json.toString(2);
        } catch (JSONException e) {
            return json.toString();
        }
    }
}
