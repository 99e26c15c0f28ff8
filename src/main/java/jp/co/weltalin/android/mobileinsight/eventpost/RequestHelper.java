package jp.co.weltalin.android.mobileinsight.eventpost;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.core.endpoint.Endpoints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the event POST request: choosing the endpoint from the queued events, and building
 * headers.
 */
public class RequestHelper {

    private static final List<String> launchEvents = Arrays.asList(
            "referrer",
            "deeplink_open"
    );

    /**
     * Parses the launch state from the events in the passed in jsonObject.
     * Events that have 'first' set and are either a first launch or a 'referrer' / 'deeplink_open'
     * event switch the endpoint url.
     *
     * @param jsonObject JsonObject of payload
     * @return LaunchState has isFirstLaunch status and endpoint url
     * @throws MobileInsightException if the JSON cannot be parsed
     */
    public static LaunchState parseLaunchState(JSONObject jsonObject) throws MobileInsightException {
        // The endpoint defaults to the normal event URL and switches to the HW event URL if any
        // event qualifies; once switched it never switches back.
        LaunchState launchState;
        try {
            JSONArray events = jsonObject.getJSONArray("event");
            launchState = new LaunchState();
            launchState.setEndpointUrl(Endpoints.getEventUrl());
            launchState.setFirstLaunch(false);
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                // Only events carrying a "first" flag are considered; a referrer or deeplink_open
                // event without that key leaves the endpoint unchanged.
                if (!event.has("first")) {
                    continue;
                }
                if (event.getBoolean("first") || launchEvents.contains(event.getString("event"))) {
                    launchState.setEndpointUrl(Endpoints.getHwEventUrl());
                }
                if (event.getBoolean("first")) {
                    launchState.setFirstLaunch(true);
                }
            }
        } catch (JSONException e) {
            throw new MobileInsightException("Failed to parse JSON", e);
        }
        return launchState;
    }

    /**
     * Build request headers e.g. 'Content-Encoding', 'X-TRACKER-APPID', 'X-TRACKER-FIRST-LAUNCH'
     */
    public static HashMap<String, String> buildHeaders(PostHeader postHeader) {
        HashMap<String, String> headers = new HashMap<>();
        // The body must be gzip-compressed to match this header.
        headers.put("Content-Encoding", "gzip");
        headers.put("X-TRACKER-APPID", postHeader.getAppId());
        headers.put("X-TRACKER-FIRST-LAUNCH", postHeader.isFirstLaunch() ? "1" : "0");
        String osVersion = postHeader.getOsVersion();
        if (!TextUtils.isEmpty(osVersion)) {
            headers.put("X-TRACKER-OSVERSION", osVersion);
        }
        String unixTime = postHeader.getTimestamp();
        if (!TextUtils.isEmpty(unixTime)) {
            headers.put("X-TRACKER-UNIXTIME", unixTime);
        }
        String osType = postHeader.getOsType();
        if (!TextUtils.isEmpty(osType)) {
            headers.put("X-TRACKER-OS-TYPE", osType);
        }
        String sdkVersion = postHeader.getSdkVersion();
        if (!TextUtils.isEmpty(sdkVersion)) {
            headers.put("X-TRACKER-SDK-VERSION", sdkVersion);
        }
        return headers;
    }
}
