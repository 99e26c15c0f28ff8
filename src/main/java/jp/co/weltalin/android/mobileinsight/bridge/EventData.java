/*
 * Reads typed values out of one standard-event JSON object held from construction. Each getter
 * looks up one key through JsonUtils, either at the top level or inside a nested "currency",
 * "check" or "content" object. A missing nested object or a JSONException is logged and turned
 * into a fallback: null for strings, Booleans, lists and maps, and -1 for the int getters. The
 * getters share only the JSON object, so they can be called in any order. A nested object is
 * looked up again on every call.
 */
package jp.co.weltalin.android.mobileinsight.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIEventItems;
import jp.co.weltalin.android.mobileinsight.util.JsonUtils;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 標準イベントクラス
 * 標準イベントのJSONから各パラメータを読み込む
 */

public class EventData {
    /**
     * Set once by the constructor and never replaced; every getter reads it directly without a
     * null check.
     */
    private JSONObject json = null;
    public EventData(JSONObject json) {
        this.json = json;
    }

    /**
     * Uses JSONObject.has, so this is true even when "name" is present with a JSON null value. The
     * returned Boolean is never null.
     */
    public Boolean hasName() {
        return json.has("name");
    }

    public String getEventName() {
    	String result = null;
		try {
			result = JsonUtils.getString(json, "name");
		} catch (JSONException e) {
			Logger.error("Error occurred at getEventName." + e);
		}
		return result;
    }

    /**
     * A currency is built only when the "currency" object exists, its "name" is non-empty and the
     * object has an "is_soft" key. If "is_soft" is absent, the result is null even though a name
     * was given. The name is upper-cased, so {"name":"gold","is_soft":true} yields
     * MICurrency.soft("GOLD").
     */
    public MICurrency getCurrency() {
    	MICurrency result = null;
    	try {
			JSONObject currencyObj = JsonUtils.getJsonObject(json, "currency");
			if (currencyObj == null) {
				Logger.verbose("JSON does not have a currency parameter.");
				return result;
			}
			String name = JsonUtils.getString(currencyObj, "name");
			if (name == null || StringUtils.isEmpty(name)) {
				Logger.verbose("JSON does not have a currency name parameter.");
			} else {
				if (currencyObj.has("is_soft")) {
					boolean is_soft = JsonUtils.getBoolean(currencyObj, "is_soft").booleanValue();
					result = (is_soft) ? MICurrency.soft(name.toUpperCase()) : MICurrency.hard(name.toUpperCase());
				}
			}
		} catch (JSONException e) {
			Logger.error("Error occurred at getCurrency." + e);
		}
    	return result;
    }

    /**
     * Returns null when there is no "items" array, or when any element throws while being read; in
     * that case the items already collected are discarded. An empty array gives an empty list. An
     * element with an empty id picks the id-less MIEventItems constructor, so
     * [{"price":100,"quantity":2}] yields one item without an id.
     */
    public List<MIEventItems> getItems() {
    	List<MIEventItems> result = new ArrayList<MIEventItems>();
    	try {
			JSONArray items = JsonUtils.getJsonArray(json, "items");
			if (items == null) {
				Logger.verbose("JSON does not have a items parameter.");
				return null;
			}
			for(int i = 0; i < items.length(); i++){
				JSONObject item = items.getJSONObject(i);
				String id = JsonUtils.getString(item, "id");
				double price = JsonUtils.getDouble(item, "price");
				int quantity = JsonUtils.getInt(item, "quantity");
				if (StringUtils.isEmpty(id)) {
					result.add(new MIEventItems(price, quantity));
				} else {
					result.add(new MIEventItems(id, price, quantity));
				}
			}
		} catch (JSONException e) {
			Logger.error("Error occurred at getItems." + e);
			return null;
		}
    	return result;
    }

	/**
	 * getInDate and getOutDate read the "in" and "out" keys of the same nested "check" object.
	 */
	public String getInDate() {
		String result = null;
		try {
			JSONObject check = JsonUtils.getJsonObject(json, "check");
			if (check == null) {
				Logger.verbose("JSON does not have a check parameter.");
				return result;
			}
			result = JsonUtils.getString(check, "in");
		} catch (JSONException e) {
			Logger.error("Error occurred at getInDate." + e);
		}
		return result;
	}

	public String getOutDate() {
		String result = null;
		try {
			JSONObject check = JsonUtils.getJsonObject(json, "check");
			if (check == null) {
				Logger.verbose("JSON does not have a check parameter.");
				return result;
			}
			result = JsonUtils.getString(check, "out");
		} catch (JSONException e) {
			Logger.error("Error occurred at getOutDate." + e);
		}
		return result;
	}

	/**
	 * Tri-state result: null when the key is absent, otherwise whatever JsonUtils reads for it.
	 */
	public Boolean getIsNewCustomer() {
		Boolean result = null;
		try {
			if (json.has("is_new_customer")) {
				result = JsonUtils.getBoolean(json, "is_new_customer");
			}
		} catch (JSONException e) {
			Logger.error("Error occurred at getIsNewCustomer." + e);
		}
		return result;
	}

	public String getOrderID() {
		String result = null;
		try {
			result = JsonUtils.getString(json, "orderID");
		} catch (JSONException e) {
			Logger.error("Error occurred at getOrderID." + e);
		}
		return result;
	}

	public String getQuery() {
		String result = null;
		try {
			result = JsonUtils.getString(json, "query");
		} catch (JSONException e) {
			Logger.error("Error occurred at getQuery." + e);
		}
		return result;
	}

	public String getMethod() {
		String result = null;
		try {
			result = JsonUtils.getString(json, "method");
		} catch (JSONException e) {
			Logger.error("Error occurred at getMethod." + e);
		}
		return result;
	}

	/**
	 * Returns -1 when "content" is missing or reading fails, so a stored id of -1 and a failure
	 * look the same to the caller.
	 */
	public int getContentID() {
		int result = -1;
		try {
			JSONObject content = JsonUtils.getJsonObject(json, "content");
			if (content == null) {
				Logger.verbose("JSON does not have a content parameter.");
				return result;
			}
			result = JsonUtils.getInt(content, "id");
		} catch (JSONException e) {
			Logger.error("Error occurred at getContentID." + e);
		}
		return result;
	}

	/**
	 * Reads the same content "id" key as getContentID, but as a string rather than an int.
	 */
	public String getContentIdValue() {
		String result = null;
		try {
			JSONObject content = JsonUtils.getJsonObject(json, "content");
			if (content == null) {
				Logger.verbose("JSON does not have a content parameter.");
				return result;
			}
			result = JsonUtils.getString(content, "id");
		} catch (JSONException e) {
			Logger.error("Error occurred at getContentID." + e);
		}
		return result;
	}

	public String getContentName() {
		String result = null;
		try {
			JSONObject content = JsonUtils.getJsonObject(json, "content");
			if (content == null) {
				Logger.verbose("JSON does not have a content parameter.");
				return result;
			}
			result = JsonUtils.getString(content, "name");
		} catch (JSONException e) {
			Logger.error("Error occurred at getContentName." + e);
		}
		return result;
	}

	public String getContentType() {
		String result = null;
		try {
			JSONObject content = JsonUtils.getJsonObject(json, "content");
			if (content == null) {
				Logger.verbose("JSON does not have a content parameter.");
				return result;
			}
			result = JsonUtils.getString(content, "type");
		} catch (JSONException e) {
			Logger.error("Error occurred at getContentType." + e);
		}
		return result;
	}

	/**
	 * getRate, getLevel and getAchievement all fall back to -1 on a JSONException, so a stored -1
	 * cannot be told apart from a read failure.
	 */
	public int getRate() {
		int result = -1;
		try {
			result = JsonUtils.getInt(json, "rate");
		} catch (JSONException e) {
			Logger.error("Error occurred at getRate." + e);
		}
		return result;
	}

	public Boolean getIsSuccess() {
		Boolean result = null;
		try {
			if (json.has("success")) {
				result = JsonUtils.getBoolean(json, "success");
			}
		} catch (JSONException e) {
			Logger.error("Error occurred at getIsSuccess." + e);
		}
		return result;
	}

	public String getStatus() {
		String result = null;
		try {
			result = JsonUtils.getString(json, "status");
		} catch (JSONException e) {
			Logger.error("Error occurred at getStatus." + e);
		}
        return result;
    }

	public String getEvent() {
		String result = null;
		try {
			result = JsonUtils.getString(json, "event");
		} catch (JSONException e) {
			Logger.error("Error occurred at getEvent." + e);
		}
		return result;
	}

	public int getLevel() {
		int result = -1;
		try {
			result = JsonUtils.getInt(json, "level");
		} catch (JSONException e) {
			Logger.error("Error occurred at getLevel." + e);
		}
		return result;
	}

	public String getDeepLinkURL() {
		String result = null;
		try {
			result = JsonUtils.getString(json, "deeplinkURL");
		} catch (JSONException e) {
			Logger.error("Error occurred at getDeepLinkURL." + e);
		}
		return result;
	}

	/**
	 * JSON null entries become Java nulls at the same index, so the list length always equals the
	 * array length. Any exception discards the whole list and returns null.
	 */
	public List<String> getCustomValues() {
		try {
			JSONArray customValues = JsonUtils.getJsonArray(json, "customValues");
			if (customValues == null) {
				Logger.verbose("JSON does not have a customValues parameter.");
				return null;
			}
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < customValues.length(); i++) {
				if (!customValues.isNull(i)) {
					list.add(customValues.getString(i));
				} else {
					list.add(null);
				}
			}
			return list;
		} catch (JSONException e) {
			Logger.error("Error occurred at getCustomValues." + e);
		}
		return null;
	}

	public int getAchievement() {
		int result = -1;
		try {
			result = JsonUtils.getInt(json, "achievement");
		} catch (JSONException e) {
			Logger.error("Error occurred at getAchievement." + e);
		}
		return result;
	}

	/**
	 * Keeps only String values and arrays; numbers, booleans and nested objects are dropped.
	 * Arrays pass through jsonArrayToList, which, unlike getCustomValues, removes nulls. For
	 * example, {"a":"x","b":1,"c":["p",null,2]} becomes {a="x", c=["p","2"]}. Key order is not
	 * kept, because the result is a HashMap.
	 */
	public Map<String, Object> getCustomParam() {
		try {
			JSONObject custom = JsonUtils.getJsonObject(json, "custom");
			if (custom == null) {
				Logger.verbose("JSON does not have a custom parameter.");
				return null;
			}
			@SuppressWarnings("unchecked")
			Iterator<String> iter = custom.keys();
			Map<String, Object> map = new HashMap<String, Object>();
			while (iter.hasNext()) {
				String key = iter.next();
				Object obj = custom.get(key);
				if (obj instanceof JSONArray) {
					map.put(key, jsonArrayToList(custom.getJSONArray(key)));
				} else if (obj instanceof String) {
					map.put(key, custom.get(key));
				}
			}
			return map;
		} catch (JSONException e) {
			Logger.error("Error occurred at getCustomParam." + e);
		}
		return null;
	}

	/**
	 * Skips JSON null entries and turns each remaining element into text with toString, so numbers
	 * become strings and nested objects become JSON text. On an exception it returns null, and
	 * getCustomParam then stores null as that key's value.
	 */
	private static List<String> jsonArrayToList(JSONArray jsonArray) {
		try {
			List<String> list = new ArrayList<String>();
			for(int i = 0; i < jsonArray.length(); i++){
				if (!jsonArray.isNull(i)) {
					list.add(jsonArray.get(i).toString());
				}
			}
			return list;

		} catch (JSONException e) {
			Logger.info("Error occurred at jsonArrayToList.", e);
		}
		return null;
	}
}
