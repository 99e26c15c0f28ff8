/*
 * Refreshes the SDK configuration on a background thread when the cached one has expired.
 * checkAndReloadAsync always reports through the callback. If the cache is still valid, or a load
 * is already running, it reports at once on the caller's thread. Otherwise the load runs on a
 * worker thread and its result is reported there. loadConfig fetches the JSON, parses it, stores
 * it through ConfigManager and only then clears the loading flag.
 */
package jp.co.weltalin.android.mobileinsight.tracking;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.core.SdkContext;
import jp.co.weltalin.android.mobileinsight.config.ConfigFetcher;
import jp.co.weltalin.android.mobileinsight.config.ConfigManager;
import jp.co.weltalin.android.mobileinsight.config.ConfigParser;
import jp.co.weltalin.android.mobileinsight.config.Configuration2;
import jp.co.weltalin.android.mobileinsight.util.JsonUtils;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ThreadRunner;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {

    private SdkContext sdkSettings;
    private ConfigFetcher configFetcher;

    public ConfigLoader(SdkContext sdkSettings) {
        this.sdkSettings = sdkSettings;
        this.configFetcher = new ConfigFetcher(sdkSettings);
    }

    /**
     * config is whatever ConfigManager holds for CANCELLED_ON_REUSE, the newly loaded config for
     * LOAD_SUCCESS, and null for the two other results.
     */
    public interface LoadCallback {

        enum LoadResult {
            LOAD_SUCCESS,
            LOAD_FAILED,
            CANCELLED_ON_OTHER_LOADING,
            CANCELLED_ON_REUSE
        }

        void onResult(LoadResult result, Configuration2 config);
    }

    /**
     * The lock is shared by all instances, but the loading flag belongs to each instance, so only
     * one load at a time is enforced per ConfigLoader.
     */
    private static final Object lock = new Object();
    private boolean loading;

    public void checkAndReloadAsync(final LoadCallback callback) {
        Logger.verbose("asyncCheckAndReloadData");

        // The expiry check runs outside the lock; only the test-and-set of loading is serialized.
        if (!ConfigManager.getInstance().isExpired()) {
            Logger.verbose("asyncCheckAndReloadData cancel: reuse data");
            callback.onResult(LoadCallback.LoadResult.CANCELLED_ON_REUSE,
                    ConfigManager.getInstance().getConfig());
            return;
        }

        synchronized (lock) {
            // The check and the assignment happen under one lock, so only one of several
            // concurrent callers starts a load; the others get CANCELLED_ON_OTHER_LOADING.
            if (loading) {
                Logger.verbose("asyncCheckAndReloadData cancel: is loading");
                callback.onResult(LoadCallback.LoadResult.CANCELLED_ON_OTHER_LOADING, null);
                return;
            }
            loading = true;
        }

        ThreadRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                Configuration2 config = loadConfig();
                if (config == null) {
                    callback.onResult(LoadCallback.LoadResult.LOAD_FAILED, null);
                } else {
                    callback.onResult(LoadCallback.LoadResult.LOAD_SUCCESS, config);
                }
            }
        });

        Logger.verbose("asyncCheckAndReloadData finished");
    }

    /**
     * Returns null when the fetch yields null or throws a MobileInsightException or a
     * JSONException. In each of these cases the loading flag is still cleared.
     */
    protected Configuration2 loadConfig() {
        Logger.info("Loading config");

        Configuration2 config = null;

        try {
            JSONObject configJson = fetchConfigJson();
            if (configJson != null) {
                config = ConfigParser.parse(configJson);
                ConfigManager.getInstance().update(sdkSettings.getContext(), config);
                Logger.verbose("Loading config: new config loaded");
            }
        } catch (MobileInsightException e) {
            Logger.info("Failed to load configuration.", e);
        } catch (JSONException e) {
            Logger.info("Failed to parse configuration JSON.", e);
        }

        // Cleared after ConfigManager.update, so a waiting caller cannot start a new load before the
        // config is stored.
        synchronized (lock) {
            loading = false;
        }

        Logger.verbose("Loading config finished");
        return config;
    }



    /**
     * Logs the whole fetched JSON at verbose level before returning it.
     */
    protected JSONObject fetchConfigJson() throws MobileInsightException {
        JSONObject config = configFetcher.fetch();
        if (config == null) {
            Logger.warn("Failed to get configuration JSON");
            return null;
        }
        Logger.verbose("Configuration JSON: " + JsonUtils.toJsonString(config));
        return config;
    }

}
