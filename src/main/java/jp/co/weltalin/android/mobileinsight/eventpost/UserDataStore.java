/*
 * Process-wide singleton that maps a UserProfile to separate fields in user preferences and back.
 * loadUserData builds a fresh profile from those fields on each call. saveUserData writes every
 * field of the given profile; a null profile, or a call to clearUserData, writes a blank profile's
 * values over the stored ones instead of removing keys. getInstance locks on the class, and the
 * other public methods lock on the single instance.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.weltalin.android.mobileinsight.storage.UserPreferences;
import jp.co.weltalin.android.mobileinsight.model.UserProfile;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public class UserDataStore {

    private Context context;
    private static UserDataStore instance;

    private UserDataStore(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public synchronized static UserDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserDataStore(context);
        }
        return instance;
    }

    public synchronized UserProfile loadUserData() {
        UserProfile userProfile = new UserProfile();
        userProfile.setGender(UserPreferences.getGender(context));
        userProfile.setCustomerId(UserPreferences.getCustomerId(context));
        try {
            String birth = UserPreferences.getBirth(context);
            if (!TextUtils.isEmpty(birth)) {
                // A non-numeric birth value is logged and left unset, while the other fields still
                // load.
                userProfile.setBirth(Integer.parseInt(birth));
            }
        } catch (NumberFormatException e) {
            Logger.warn("Invalid format.", e);
        }
        userProfile.setAttribute(UserPreferences.getAttribute(context));

        // Convert user attributes saved as String to JSONObject.
        try {
            // Attributes are kept as one JSON object string, and each value is read as a string. A
            // parse error prints the stack trace and stops adding attributes, keeping those
            // already added.
            if (!UserPreferences.getAttributes(context).isEmpty()) {
                JSONObject attrJsonObj = new JSONObject(UserPreferences.getAttributes(context));
                Iterator<String> iterator = attrJsonObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    userProfile.addAttribute(key, attrJsonObj.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The stored value is handed to setMailAddressValue, while writeUserData saves
        // getMailAddress() under the same preference.
        userProfile.setMailAddressValue(UserPreferences.getEncodedMailAddress(context));
        return userProfile;
    }

    public synchronized void saveUserData(UserProfile userProfile) {
        if (userProfile != null) {
            writeUserData(userProfile);
            Logger.debug("Set UserData");
        } else {
            clearUserData();
        }
    }

    public synchronized void clearUserData() {
        UserProfile blankProfile = new UserProfile();
        writeUserData(blankProfile);
        Logger.debug("Clear UserData");
    }

    private void writeUserData(UserProfile userProfile) {
        // All six fields are written, so fields left unset in the profile overwrite whatever was
        // stored before.
        UserPreferences.setGender(context, userProfile.getGender());
        UserPreferences.setCustomerId(context, userProfile.getCustomerId());
        UserPreferences.setBirth(context, userProfile.getBirthYear());
        UserPreferences.setAttribute(context, userProfile.getAttribute());
        UserPreferences.setAttributes(context, userProfile.getAttributes());
        UserPreferences.setEncodedMailAddress(context, userProfile.getMailAddress());
    }
}
