package jp.co.weltalin.android.mobileinsight.config;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.core.storage.ConfigPreferences;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.TimeUtil;

/**
 * Process-wide singleton that holds the current configuration and mirrors it into preferences.
 */
public class ConfigManager {
    /**
     * Six hours, in the same seconds unit that TimeUtil.currentTime() returns.
     */
    private static int CACHE_TTL_SECONDS = 21600;
    private static ConfigManager INSTANCE = new ConfigManager();

    private Configuration2 config;
    private Context context;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized Configuration2 getConfig() {
        return config;
    }

    /**
     * The context is kept and reused by the private helpers, so update must run before any of
     * them.
     */
    public synchronized void update(Context context, Configuration2 config) {
        this.context = context;
        this.config = config;

        applyToStorage();
    }

    /**
     * A null cookie in the config never counts as a change, so a response without one keeps the
     * saved cookie. An empty saved value counts as changed.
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

    /**
     * A null cookie would be saved as ""; isBcookieChanged() returning true rules that out here.
     */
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

    /**
     * Assumes config is non-null; update() passes whatever it receives straight through.
     */
    private void applyToStorage() {
        ConfigPreferences.CreationTimeSettings.setCreatTimeStamp(context, config.getTimestamp());

        if (isBcookieChanged()) {
            saveBcookie();
        }

        if (isUcookieChanged()) {
            saveUcookie();
        }

        ConfigPreferences.Browser.BrowserFlagSettings.setOpenBrowserFlag(context, config.isOpenBrowserFlag());
        ConfigPreferences.Browser.BrowserRetrySettings.setOpenBrowserRetry(context, config.getOpenBrowserRetry());
        ConfigPreferences.Browser.BrowserStartSettings.setOpenBrowserStart(context, config.getOpenBrowserStart());
        ConfigPreferences.Browser.BrowserUrlSettings.setOpenBrowserUrl(context, config.getOpenBrowserUrl());
        ConfigPreferences.Referrer.UseReferrerSettings.setUseReferrer(context, config.isUseReferrer());
        ConfigPreferences.RecentEvents.RecentEventNumSettings.setRecentEventNum(context, config.getPreviousEventNum());
        ConfigPreferences.Fingerprint.FpUrlSettings.setFpUrl(context, config.getFpUrl());

        ConfigPreferences.EventSending.Timer.SendTimerSettings.setUseSendEventTimer(context, config.isUseTimer());

        int sendInterval = config.getSendInterval();
        if (sendInterval > 0) {
            ConfigPreferences.EventSending.Timer.SendIntervalSettings.setSendInterval(context, sendInterval);
        }

        int storedEventThreshold = config.getStoredEventThreshold();
        // Unlike the parser, only positivity is checked here, so a config built in code can store
        // 150 or more.
        if (storedEventThreshold > 0) {
            ConfigPreferences.EventSending.EventThresholdSettings.setEventThreshold(context, storedEventThreshold);
        }
    }

    /**
     * Builds a fresh Configuration2 from storage but does not install it; callers must pass it to
     * update().
     */
    public synchronized Configuration2 loadFromStorage(Context context) {
        Configuration2 config = new Configuration2();

        config.setTimestamp(ConfigPreferences.CreationTimeSettings.getCreatTimeStamp(context));
        config.setBcookie(TrackingPreferences.getWebBcookie(context));
        config.setUcookie(TrackingPreferences.getUserCookie(context));
        config.setOpenBrowserFlag(ConfigPreferences.Browser.BrowserFlagSettings.isOpenBrowserFlag(context));
        config.setOpenBrowserRetry(ConfigPreferences.Browser.BrowserRetrySettings.getOpenBrowserRetry(context));
        config.setOpenBrowserStart(ConfigPreferences.Browser.BrowserStartSettings.getOpenBrowserStart(context));
        config.setOpenBrowserUrl(ConfigPreferences.Browser.BrowserUrlSettings.getOpenBrowserUrl(context));
        config.setUseReferrer(ConfigPreferences.Referrer.UseReferrerSettings.isUseReferrer(context));
        config.setPreviousEventNum(ConfigPreferences.RecentEvents.RecentEventNumSettings.getRecentEventNum(context));
        config.setFpUrl(ConfigPreferences.Fingerprint.FpUrlSettings.getFpUrl(context));
        config.setUseTimer(ConfigPreferences.EventSending.Timer.SendTimerSettings.isUseSendEventTimer(context));
        config.setSendInterval(ConfigPreferences.EventSending.Timer.SendIntervalSettings.getSendInterval(context));
        config.setStoredEventThreshold(ConfigPreferences.EventSending.EventThresholdSettings.getEventThreshold(context));

        return config;
    }

    /**
     * Expired when there is no config or when creation time plus 21600 seconds is already in the
     * past.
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
