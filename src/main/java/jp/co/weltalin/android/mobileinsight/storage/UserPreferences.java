/*
 * Stores user profile fields in the "YJ_APPTRACKING_USER_PREFERENCE" file with direct
 * SharedPreferences calls and synchronous commits. Every string getter defaults to "". The
 * customer id, birth and attribute setters turn null into "", so those keys read "" whether
 * cleared or never set. The attribute map is stored as JSON object text. No method checks for the
 * null preferences returned for a null context, so any call with a null context throws
 * NullPointerException.
 */
package jp.co.weltalin.android.mobileinsight.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import jp.co.weltalin.android.mobileinsight.MIUserData;

import org.json.JSONObject;

public class UserPreferences {

    public static String getCustomerId(Context context) {
        return getPreferences(context).getString("CUSTOMER_ID", "");
    }

    public static void setCustomerId(Context context, String customerId) {
        if (customerId == null) {
            // Storing "" keeps the key present, where a null would remove it; readers see ""
            // either way.
            customerId = "";
        }
        getPreferences(context).edit().putString("CUSTOMER_ID", customerId).commit();
    }

    public static int getGender(Context context) {
        // Unset gender reads as MIUserData.GENDER_UNKNOWN, and the setter accepts any int without
        // checking it.
        return getPreferences(context).getInt("GENDER", MIUserData.GENDER_UNKNOWN);
    }

    public static void setGender(Context context, int gender) {
        getPreferences(context).edit().putInt("GENDER", gender).commit();
    }

    public static String getBirth(Context context) {
        return getPreferences(context).getString("BIRTH", "");
    }

    public static void setBirth(Context context, String birth) {
        if (birth == null) {
            birth = "";
        }
        getPreferences(context).edit().putString("BIRTH", birth).commit();
    }

    public static String getAttribute(Context context) {
        return getPreferences(context).getString("ATTRIBUTE", "");
    }

    public static void setAttribute(Context context, String attribute) {
        if (attribute == null) {
            attribute = "";
        }
        getPreferences(context).edit().putString("ATTRIBUTE", attribute).commit();
    }

    public static String getAttributes(Context context) {
        return getPreferences(context).getString("ATTRIBUTES", "");
    }

    public static void setAttributes(Context context, Map<String, String> attributes) {
        // Stored as JSON text, which UserDataStore.loadUserData parses back. A null map throws
        // NullPointerException.
        String attributesString = new JSONObject(attributes).toString();
        getPreferences(context).edit().putString("ATTRIBUTES", attributesString).commit();
    }

    public static String getEncodedMailAddress(Context context) {
        return getPreferences(context).getString("ENCODED_MAIL_ADDRESS", "");
    }

    public static void setEncodedMailAddress(Context context, String hashedMail) {
        // Unlike the other string setters, null is not replaced here, so null removes the key and
        // the getter then returns "".
        getPreferences(context).edit().putString("ENCODED_MAIL_ADDRESS", hashedMail).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        // Returns null for a null context.
        return PreferenceHelper.getSharedPreferences(context, "YJ_APPTRACKING_USER_PREFERENCE");
    }
}
