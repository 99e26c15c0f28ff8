/*
 * Turns the configuration JSON into a Configuration2. It starts from that class's defaults and
 * overwrites only what the JSON supplies and what passes the checks. The cookies come from
 * meta.identifier and every other setting comes from the configuration object. Either section may
 * be absent, in which case its fields keep their defaults.
 */
package jp.co.weltalin.android.mobileinsight.config;

import jp.co.weltalin.android.mobileinsight.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {
    public static Configuration2 parse(JSONObject json) throws JSONException {
        Configuration2 config = new Configuration2();

        // A missing object comes back as null here, which is why each level is null-checked before
        // use.
        JSONObject meta = JsonUtils.getJsonObject(json, "meta");
        if (meta != null) {
            JSONObject identifier = JsonUtils.getJsonObject(meta, "identifier");
            if (identifier != null) {
                String bcookie = JsonUtils.getString(identifier, "bcookie");
                if (bcookie != null) {
                    config.setBcookie(bcookie);
                }
                String ucookie = JsonUtils.getString(identifier, "ucookie");
                if (ucookie != null) {
                    config.setUcookie(ucookie);
                }
            }
        }

        JSONObject configuration = JsonUtils.getJsonObject(json, "configuration");
        if (configuration != null) {
            // The three boolean settings are set whenever the configuration object exists,
            // whatever getBoolean yields for a missing key. Their Configuration2 defaults
            // therefore survive only when the whole object is absent.
            config.setOpenBrowserFlag(
                    JsonUtils.getBoolean(configuration, "open_browser_flg")
            );

            // -1 is treated as the not-present result of getInt, so a real -1 cannot be set,
            // though zero and other negatives pass.
            int retry = JsonUtils.getInt(configuration, "open_browser_retry");
            if (retry != -1) {
                config.setOpenBrowserRetry(retry);
            }

            int start = JsonUtils.getInt(configuration, "open_browser_start");
            if (start != -1) {
                config.setOpenBrowserStart(start);
            }

            String urlStr = JsonUtils.getString(configuration, "open_browser_url");
            if (urlStr != null) {
                config.setOpenBrowserUrl(urlStr);
            }

            config.setUseReferrer(
                    JsonUtils.getBoolean(configuration, "use_referer")
            );

            int previousEventNum = JsonUtils.getInt(configuration, "previous_event_num");
            if (previousEventNum != -1) {
                config.setPreviousEventNum(previousEventNum);
            }

            String fpUrl = JsonUtils.getString(configuration, "fp_url");
            if (fpUrl != null) {
                config.setFpUrl(fpUrl);
            }

            config.setUseTimer(
                    JsonUtils.getBoolean(configuration, "use_timer")
            );

            // Zero and negative intervals are rejected here, and again in ConfigManager before
            // saving.
            int sendInterval = JsonUtils.getInt(configuration, "send_interval");
            if (sendInterval > 0) {
                config.setSendInterval(sendInterval);
            }

            int storedEventThreshold = JsonUtils.getInt(configuration, "stored_event_threshold");
            // Only 1 to 149 is accepted, so for example 0 or 150 leaves the default of 30.
            if (storedEventThreshold > 0 && storedEventThreshold < 150) {
                config.setStoredEventThreshold(storedEventThreshold);
            }
        }

        return config;
    }
}
