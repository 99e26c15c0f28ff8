/*
 * Holds the current Configuration2 in a process-wide singleton and mirrors it into persistent
 * preferences. update keeps a new config and context and writes their fields through
 * AppPreferences and TrackingPreferences. loadFromStorage rebuilds a config from those same
 * preferences without changing the held one. isExpired compares the held config's timestamp with
 * the current time. The public methods synchronize on the instance, and the private helpers run
 * only inside update, so they see a consistent config and context.
 */
package jp.co.weltalin.android.mobileinsight.config;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.storage.AppPreferences;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.TimeUtil;

public class ConfigManager {
    /**
     * This is six hours if the timestamp and TimeUtil.currentTime both count seconds.
     */
    private static int CACHE_TTL_SECONDS = 21600;
    /**
     * Created when the class loads, and getInstance returns this same object every time.
     */
    private static ConfigManager INSTANCE = new ConfigManager();

    private Configuration2 config;
    /**
     * Holds the context from the latest update and is used by the private storage helpers. It
     * stays null until update first runs.
     */
    private Context context;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized Configuration2 getConfig() {
        return config;
    }

    /**
     * config must be non-null here, because applyToStorage calls its getters directly, unlike the
     * cookie helpers, which check for null.
     */
    public synchronized void update(Context context, Configuration2 config) {
        this.context = context;
        this.config = config;

        applyToStorage();
    }

    /**
     * Reports a change when the new cookie is non-null and either nothing non-empty was saved or
     * it differs from the saved one. For example, a saved "" with a new "x" gives true, and a new
     * null gives false, so a null cookie never overwrites storage.
     */
    private boolean isBcookieChanged() {
        if (config == null) {
            return false;
        }

        String cookie = config.getBcookie();
        if (cookie == null) {
            return false;
        }

        String savedCookie = TrackingPreferences.getWebBcookie(context);
        if (TextUtils.isEmpty(savedCookie)) {
            return true;
        }

        return !cookie.equals(savedCookie);
    }

    private void saveBcookie() {
        if (config == null) {
            return;
        }

        String cookie = config.getBcookie();
        if (cookie == null) {
            cookie = "";
        }

        TrackingPreferences.setWebBcookie(context, cookie);
        Logger.debug("Update saved WebBCookie");
    }

    /**
     * Follows the same rule as isBcookieChanged, applied to the user cookie.
     */
    private boolean isUcookieChanged() {
        if (config == null) {
            return false;
        }

        String ucookie = config.getUcookie();
        if (ucookie == null) {
            return false;
        }

        String savedUCookie = TrackingPreferences.getUserCookie(context);
        if (TextUtils.isEmpty(savedUCookie)) {
            return true;
        }

        return !ucookie.equals(savedUCookie);
    }

    private void saveUcookie() {
        if (config == null) {
            return;
        }

        String ucookie = config.getUcookie();
        if (ucookie == null) {
            ucookie = "";
        }

        TrackingPreferences.setUserCookie(context, ucookie);
        Logger.debug("Update saved UCookie");
    }

    private void applyToStorage() {
        // Every field except the two cookies is written unconditionally, so values the parser left
        // at their Configuration2 defaults replace whatever was stored.
        AppPreferences.CreationTimeSettings.setCreatTimeStamp(context, config.getTimestamp());

        if (isBcookieChanged()) {
            saveBcookie();
        }

        if (isUcookieChanged()) {
            saveUcookie();
        }

        AppPreferences.BrowserSettings.BrowserFlagSettings.setOpenBrowserFlag(context, config.isOpenBrowserFlag());
        AppPreferences.BrowserSettings.BrowserRetrySettings.setOpenBrowserRetry(context, config.getOpenBrowserRetry());
        AppPreferences.BrowserSettings.BrowserStartSettings.setOpenBrowserStart(context, config.getOpenBrowserStart());
        AppPreferences.BrowserSettings.BrowserUrlSettings.setOpenBrowserUrl(context, config.getOpenBrowserUrl());
        AppPreferences.ReferrerSettings.UseReferrerSettings.setUseReferrer(context, config.isUseReferrer());
        AppPreferences.RecentEventSettings.RecentEventNumSettings.setRecentEventNum(context, config.getPreviousEventNum());
        AppPreferences.FpSettings.FpUrlSettings.setFpUrl(context, config.getFpUrl());

        AppPreferences.EventSettings.SendSettings.SendTimerSettings.setUseSendEventTimer(context, config.isUseTimer());

        // Zero or negative intervals and thresholds are skipped, which leaves the previously
        // stored value in place.
        int sendInterval = config.getSendInterval();
        if (sendInterval > 0) {
            AppPreferences.EventSettings.SendSettings.SendIntervalSettings.setSendInterval(context, sendInterval);
        }

        int storedEventThreshold = config.getStoredEventThreshold();
        if (storedEventThreshold > 0) {
            AppPreferences.EventSettings.EventThresholdSettings.setEventThreshold(context, storedEventThreshold);
        }
    }

    /**
     * Returns a fresh object and does not assign it to the held config, so getConfig and isExpired
     * see it only if a caller passes it to update. The parameter shadows the context field.
     */
    public synchronized Configuration2 loadFromStorage(Context context) {
        Configuration2 config = new Configuration2();

        config.setTimestamp(AppPreferences.CreationTimeSettings.getCreatTimeStamp(context));
        config.setBcookie(TrackingPreferences.getWebBcookie(context));
        config.setUcookie(TrackingPreferences.getUserCookie(context));
        config.setOpenBrowserFlag(AppPreferences.BrowserSettings.BrowserFlagSettings.isOpenBrowserFlag(context));
        config.setOpenBrowserRetry(AppPreferences.BrowserSettings.BrowserRetrySettings.getOpenBrowserRetry(context));
        config.setOpenBrowserStart(AppPreferences.BrowserSettings.BrowserStartSettings.getOpenBrowserStart(context));
        config.setOpenBrowserUrl(AppPreferences.BrowserSettings.BrowserUrlSettings.getOpenBrowserUrl(context));
        config.setUseReferrer(AppPreferences.ReferrerSettings.UseReferrerSettings.isUseReferrer(context));
        config.setPreviousEventNum(AppPreferences.RecentEventSettings.RecentEventNumSettings.getRecentEventNum(context));
        config.setFpUrl(AppPreferences.FpSettings.FpUrlSettings.getFpUrl(context));
        config.setUseTimer(AppPreferences.EventSettings.SendSettings.SendTimerSettings.isUseSendEventTimer(context));
        config.setSendInterval(AppPreferences.EventSettings.SendSettings.SendIntervalSettings.getSendInterval(context));
        config.setStoredEventThreshold(AppPreferences.EventSettings.EventThresholdSettings.getEventThreshold(context));

        return config;
    }

    /**
     * A null config counts as expired. Expiry is strict: with a timestamp of 1000 the limit is
     * 22600, so a current time of 22600 is still valid and 22601 is expired.
     */
    public synchronized Boolean isExpired() {
        if (config == null) {
            return true;
        }

        long currentTimestamp = TimeUtil.currentTime();
        long expires = config.getTimestamp() + CACHE_TTL_SECONDS;
        if (expires < currentTimestamp) {
            return true;
        }

        return false;
    }
}
