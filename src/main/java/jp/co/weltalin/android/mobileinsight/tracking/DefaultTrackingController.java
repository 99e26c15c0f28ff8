/*
 * Runs the SDK's tracking lifecycle. initialize prepares preferences, stored user data, a
 * temporary UUID, the config loader and the session tracker. startTracking then asks the loader
 * for configuration. Work that needs configuration (starting the event sender, opening the
 * browser, handling deep links) waits in pendingTasks. When the loader calls back through
 * onResult, the chosen configuration is stored and, after an optional first-session beacon
 * request, runPendingTasks hands each waiting task to a background thread. The config field is the
 * shared state that decides whether openBrowser runs at once or is queued.
 */
package jp.co.weltalin.android.mobileinsight.tracking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.co.weltalin.android.mobileinsight.core.endpoint.Entrypoint;
import jp.co.weltalin.android.mobileinsight.config.ConfigManager;
import jp.co.weltalin.android.mobileinsight.config.Configuration2;
import jp.co.weltalin.android.mobileinsight.core.SdkContext;
import jp.co.weltalin.android.mobileinsight.eventpost.EventLogStore;
import jp.co.weltalin.android.mobileinsight.eventpost.EventValidator;
import jp.co.weltalin.android.mobileinsight.eventpost.UserDataStore;
import jp.co.weltalin.android.mobileinsight.fbeacon.FBeaconCallback;
import jp.co.weltalin.android.mobileinsight.fbeacon.FBeaconRequester;
import jp.co.weltalin.android.mobileinsight.model.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.model.UserProfile;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.DeviceInfo;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.StringUtils;
import jp.co.weltalin.android.mobileinsight.util.ThreadRunner;

public class DefaultTrackingController implements ConfigLoader.LoadCallback, TrackingController {
    private BrowserOpener browserOpener;
    private EventSendController eventSendController;
    private SdkContext insight;
    /**
     * Null until onResult first stores a configuration; openBrowser and startEventSendController
     * read it, so both depend on a load having finished.
     */
    private Configuration2 config;
    /**
     * Created during initialize; startTracking, addEvent, onResult and the queued deep-link task
     * all dereference it, so they assume that step completed.
     */
    private AppTracker sessionTracker;
    private ConfigLoader configLoader;
    /**
     * Tasks are added from the caller's thread while runPendingTasks drains on a background
     * thread, so the queue is a concurrent one.
     */
    private Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    /**
     * Each deep-link Uri accepted by setOpenUrl stays here for the controller's lifetime, so the
     * same Uri is queued for handling only once.
     */
    private ArrayList<Uri> openUrls = new ArrayList<Uri>();

    public DefaultTrackingController(SdkContext sdkContext) {
        insight = sdkContext;
    }

    /**
     * Order matters: createSessionTracker creates sessionTracker, which handleVersionChange
     * uses. Any exception stops the later steps and is only logged.
     */
    @Override
    public void initialize() {
        try {
            logSdkInfo();
            initEntrypoint();
            initPreferences();
            applyUserProfile();
            ensureTemporaryUuid();
            createConfigLoader();
            createSessionTracker();
            handleVersionChange();
        } catch (Exception e) {
            Logger.debug("init error.", e);
        }
    }

    protected void logSdkInfo() {
        Logger.info("SDK version: 3.8.4 OS version: " + Build.VERSION.RELEASE + " PackageID: " + insight.getApplication().getPackageName());
    }

    protected void applyUserProfile() {
        // A profile supplied on the SDK context is pushed through setUserData on each initialize,
        // so it goes through the same argument check as a caller's profile.
        if (insight.getUserProfile() != null) {
            setUserData(insight.getUserProfile());
        }
    }

    /**
     * The sender start is queued before the load is triggered, so it runs only from
     * runPendingTasks, which onResult calls after storing a configuration.
     */
    protected void waitForConfig() {
        pendingTasks.add(new Runnable() {
            @Override
            public void run() {
                Logger.verbose("running pending task : startEventSendController");
                startEventSendController();
            }
        });
        // A result of CANCELLED_ON_OTHER_LOADING makes onResult return early, and the queued task
        // then stays until another load's callback drains the queue.
        configLoader.checkAndReloadAsync(this);
    }

    protected void createConfigLoader() {
        configLoader = new ConfigLoader(insight);
    }

    protected void initEntrypoint() {
        Entrypoint.setEntrypoint(insight.getEndpointType());
    }

    protected void handleVersionChange() {
        // Sends an update event when the app version differs from the stored one
        if (DeviceInfo.isVersionChanged(insight.getContext(), DeviceInfo.getAppVersion(insight.getContext()))) {
            sessionTracker.sendUpdateEvent();
        }
        // The current version is saved whether or not it changed, so the update event is sent once
        // per version change rather than on every launch.
        DeviceInfo.saveAppVersion(insight.getContext(), DeviceInfo.getAppVersion(insight.getContext()));
    }

    protected void createSessionTracker() {
        sessionTracker = new AppTracker(insight.getContext());
        // Before any load has finished, config is null, so the tracker's recent-event limit comes
        // from the stored configuration instead.
        Configuration2 usingConfig = (config == null) ? ConfigManager.getInstance().loadFromStorage(insight.getContext()) : config;
        sessionTracker.setRecentEventMaxSize(usingConfig.getPreviousEventNum());
    }

    protected void initPreferences() {
        // Runs before the UUID and other preference reads in initialize, so they see the migrated
        // values.
        TrackingPreferences.migratePreferences(insight.getContext());
    }

    protected void ensureTemporaryUuid() {
        // An existing non-empty UUID is left as is; a new random one is written only when none is
        // stored.
        if (TextUtils.isEmpty(TrackingPreferences.getTemporaryUuid(insight.getContext()))) {
            TrackingPreferences.setTemporaryUuid(insight.getContext(), UUID.randomUUID().toString());
        }
        Logger.verbose("TemporaryUUID: " + TrackingPreferences.getTemporaryUuid(insight.getContext()));
    }

    @Override
    public void onResult(ConfigLoader.LoadCallback.LoadResult result, Configuration2 config2) {
        // A load cancelled because another is in progress changes nothing here and leaves pending
        // tasks queued.
        if (result == ConfigLoader.LoadCallback.LoadResult.CANCELLED_ON_OTHER_LOADING) {
            Logger.verbose("Skipped onConfigLoadFinished");
            return;
        }
        if (result == ConfigLoader.LoadCallback.LoadResult.LOAD_FAILED) {
            Logger.verbose("Config load failed, use last config");
            // The config passed in is replaced by the last stored one, so the rest of the method
            // still has a configuration to apply.
            config2 = ConfigManager.getInstance().loadFromStorage(insight.getContext());
        }

        config = config2;
        // Overrides the limit createSessionTracker may have taken from storage with the value from
        // the configuration just chosen.
        sessionTracker.setRecentEventMaxSize(config.getPreviousEventNum());

        String fpUrl = config.getFpUrl();
        if (isFirstSession(insight.getContext(), fpUrl)) {
            // Pending tasks wait for the beacon request; both outcomes drain the queue, but only
            // success stores the message that makes later isFirstSession checks return false.
            sendFirstSessionBeacon(insight.getContext(), fpUrl, new FBeaconCallback() {
                @Override
                public void onSuccess(String message) {
                    Logger.verbose("FBeacon onSuccess");
                    TrackingPreferences.setFbeacon(insight.getContext(), message);
                    runPendingTasks();
                }

                @Override
                public void onFailure(String message) {
                    Logger.warn(message);
                    runPendingTasks();
                }
            });
        } else {
            runPendingTasks();
        }
    }

    private synchronized void runPendingTasks() {
        Logger.verbose("Check pending tasks");
        Runnable task;
        // The loop only hands tasks off and does not wait for them; a task added after the queue
        // is empty stays until the next drain.
        while ((task = pendingTasks.poll()) != null) {
            Logger.verbose("Running pending task:" + task.toString());
            ThreadRunner.runInBackground(task);
        }
    }

    /**
     * A missing or empty fpUrl never counts as a first session; otherwise it is first until a
     * beacon message is stored.
     */
    protected boolean isFirstSession(Context context, String fpUrl) {
        if (fpUrl == null || fpUrl.equals("")) {
            return false;
        }

        String fbeacon = TrackingPreferences.getFbeacon(context);
        return (fbeacon == null || fbeacon.equals(""));
    }

    protected void sendFirstSessionBeacon(Context context, String fpUrl, FBeaconCallback callback) {
        Logger.verbose("This is first session");
        FBeaconRequester.requestFBeacon(context, fpUrl, callback);
    }

    protected void startEventSendController() {
        // Each startTracking call queues another start task through waitForConfig, so later runs
        // find the sender already built and return here.
        if (eventSendController != null) {
            Logger.verbose("startEventSendController ahready created: skip");
            return;
        }
        eventSendController = new EventSendController(insight, config);
        // Registering the sender as the log store's listener is what routes saved logs to it from
        // now on.
        EventLogStore.setListener(eventSendController);
    }

    @Override
    public void onAppStart(Context context) {
        openBrowser(context, null);
    }

    @Override
    public void openBrowser(final Context context, final String extraParam) {
        if (StringUtils.hasNull(context)) {
            Logger.warn("openBrowser method argument is invalid");
            return;
        }
        try {
            // Until config loads, the call is re-queued with the same arguments and retried from
            // runPendingTasks. The check and the add hold runPendingTasks' lock, so onResult, which
            // sets config before it drains, either sees the task or leaves config set for it.
            synchronized (this) {
                if (config == null || insight == null) {
                    pendingTasks.add(new Runnable() {
                        @Override
                        public void run() {
                            Logger.verbose("running pending task : openBrowser");
                            openBrowser(context, extraParam);
                        }
                    });
                    return;
                }
            }
            // The opener is built once, from the first context and the configuration current then;
            // later calls reuse it with only a new extraParam.
            if (browserOpener == null) {
                browserOpener = new BrowserOpener(context, config, insight.getSecret());
            }
            browserOpener.open(extraParam);
        } catch (Exception e) {
            Logger.debug("BrowserOpen error.", e);
        }
    }

    @Override
    public void setOpenUrl(Uri uri) {
        if (StringUtils.hasNull(uri)) {
            Logger.debug("setOpenURL method argument is invalid");
            return;
        }
        // Uris without deep-link parameters are dropped without being recorded, so they never
        // count as duplicates.
        if (!DeepLinkHelper.hasDeepLinkParams(insight.getContext(), uri)) {
            Logger.verbose("setOpenURL skipped: not deep link url");
            return;
        }

        if (openUrls.contains(uri)) {
            Logger.verbose("This uri had already been registered.");
            return;
        }

        openUrls.add(uri);
        Logger.verbose("setOpenURL: " + uri);

        try {
            // The deep link is handled only when pending tasks are drained after a configuration
            // load, on a background thread.
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    DeepLinkHelper.handleDeepLink(insight.getContext(), uri);
                    sessionTracker.onDeepLinkOpened(uri);
                }
            });
        } catch (Exception e) {
            Logger.debug("setOpenURL error.", e);
        }
    }

    @Override
    public void startTracking() {
        try {
            // The session starts first, then configuration is requested; waitForConfig queues the
            // sender start and triggers a further load.
            sessionTracker.startTracking();
            configLoader.checkAndReloadAsync(this);
            waitForConfig();
        } catch (Exception e) {
            Logger.debug("TrackingStart error.", e);
        }
    }

    @Override
    public void finishTracking() {
        try {
            sessionTracker.finishTracking();
            // Only the send timer stops; the sender stays registered with the log store, and its
            // onLogSaved restarts the timer when a new log is saved.
            eventSendController.pauseSending();
        } catch (Exception e) {
            Logger.verbose("TrackingFinish error.", e);
        }
    }

    @Override
    public void addEvent(DefaultEvent e) {
        // Events failing validation never reach the session tracker.
        if (!EventValidator.validate(e)) {
            return;
        }
        sessionTracker.addEventLog(e);
    }

    @Override
    public UserProfile getUserData() {
        return UserDataStore.getInstance(insight.getContext()).loadUserData();
    }

    @Override
    public void setUserData(UserProfile user) {
        if (StringUtils.hasNull(user)) {
            Logger.warn("setUserData method argument is invalid");
            return;
        }
        UserDataStore.getInstance(insight.getContext()).saveUserData(user);
    }

    @Override
    public void clearUserData() {
        UserDataStore.getInstance(insight.getContext()).clearUserData();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (StringUtils.hasNull(context, intent)) {
            Logger.warn("onReceive method argument is invalid");
            return;
        }
        try {
            // The whole Intent is handed to the tracker as referrer data; context is checked for
            // null but not used further.
            sessionTracker.onReferrerReceived(intent);
        } catch (Exception e) {
            Logger.debug("onReceive error.", e);
        }
    }
}
