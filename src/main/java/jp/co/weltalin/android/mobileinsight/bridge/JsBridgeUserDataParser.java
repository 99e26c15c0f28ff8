package jp.co.weltalin.android.mobileinsight.bridge;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.util.JsonUtils;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeUserDataParser {
    /**
     * Parse a user data from JSON.
     * @param json A JSON object holding a key ("k") and a value ("v").
     * @return the updated {@link MIUserData}, or null if it could not be parsed.
     */
    public static MIUserData fromJson(JSONObject json) {
        // Each call writes straight into the shared user data object from MobileInsight, not into
        // a copy. One JSON object sets exactly one field.
        try {
            final String key = JsonUtils.readString(json, "k");
            final String value = JsonUtils.readString(json, "v");
            // Empty or absent key or value yields null before any user data is touched.
            if (StringUtils.isAnyEmpty(key, value)) {
                return null;
            }
            MIUserData userData = MobileInsight.getUserData();
            if ("customID".equals(key)) {
                userData.setId(value);
                return userData;
            }
            if ("birthYear".equals(key)) {
                // Throws NumberFormatException for non-numeric text such as "abc", which is caught
                // below. The user data is then left unchanged and null is returned.
                userData.setBirth(Integer.parseInt(value));
                return userData;
            }
            if ("gender".equals(key)) {
                userData.setGender(Integer.parseInt(value));
                return userData;
            }
            // Any key other than customID, birthYear and gender is stored as a free-form attribute
            // under its own name.
            userData.setAttributes(key, value);

            return userData;
        } catch (JSONException e) {
            Logger.logException("Failed to parse JSBridge JSON.", e);
        } catch (NumberFormatException e) {
            Logger.logException("Failed to parse int.", e);
        }

        return null;
    }
}
