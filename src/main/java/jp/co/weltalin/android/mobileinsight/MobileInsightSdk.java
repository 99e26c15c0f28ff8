/*
 * Serves as the process-wide SDK entry point: one static instance holds a tracking controller that
 * starts as a NoOpTracker and is replaced by a DefaultTrackingController when init passes its
 * argument, repeat and device checks. Start-up, activity resume and pause, events, browser
 * opening, open URLs and broadcasts are wrapped as tasks for the TaskExecutor and act on whichever
 * controller is current when they run, so calls before init land on the no-op one. User data,
 * listeners and logging are handled on the caller's thread, partly through the shared SdkContext.
 * Most failures are logged and swallowed rather than thrown.
 */
package jp.co.weltalin.android.mobileinsight;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.model.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.core.SdkContext;
import jp.co.weltalin.android.mobileinsight.defaultevent.DefaultEventConverter;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;
import jp.co.weltalin.android.mobileinsight.tracking.DefaultTrackingController;
import jp.co.weltalin.android.mobileinsight.tracking.NoOpTracker;
import jp.co.weltalin.android.mobileinsight.tracking.TrackingController;
import jp.co.weltalin.android.mobileinsight.util.ActivityLifecycleManager;
import jp.co.weltalin.android.mobileinsight.util.DeviceSupport;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.StringUtils;
import jp.co.weltalin.android.mobileinsight.util.TaskExecutor;

/**
 * Can be used as {@link jp.co.weltalin.android.mobileinsight.MobileInsight}
 *
 * This instance will be singleton
 *
 * {@see jp.co.weltalin.android.mobileinsight.MobileInsight}
 */
public class MobileInsightSdk implements ActivityLifecycleManager.ActivityLifecycleListener {

    /**
     * Created once when the class loads, so getInstance always returns the same object without
     * locking.
     */
    private static MobileInsightSdk instance = new MobileInsightSdk();
    /**
     * Replaced at most once, inside init's lock; until then calls reach a controller that does
     * nothing.
     */
    private TrackingController sdk = new NoOpTracker();

    /**
     * Shared SdkContext: createSdk fills in app settings before building the controller, and
     * setUserData and the listener setters write here too.
     */
    private SdkContext config = SdkContext.getInstance();
    private TaskExecutor executor = new TaskExecutor();

    /**
     * Current tracking controller
     * @return TrackingController
     */
    TrackingController getSdk() {
        return sdk;
    }

    /**
     * instance getter
     * @return instance
     */
    static MobileInsightSdk getInstance() {

        return instance;
    }

    /**
     * init SDK
     * @param application Application
     * @param appId application id for the SDK
     * @param secret secret that signs the SDK's requests
     */
    public void init(Application application, String appId, String secret) {
        // Delegates with a null endpoint type.
        init(application, appId, secret, null);
    }

    /**
     * init SDK
     * @param application Application
     * @param appId application id for the SDK
     * @param secret secret that signs the SDK's requests
     * @param endpointType endpoint type (production, test, dev, devuser or yjapp; null for production)
     */
    public void init(final Application application, final String appId, final String secret, final String endpointType) {

        // Bad arguments are rejected before taking the lock, leaving the no-op controller in
        // place.
        if (StringUtils.isInvalidArgument(application, appId, secret)) {
            Logger.error("init method argument is invalid");
            return;
        }

        try {
            // Check and replacement happen under one lock, so of two concurrent init calls only
            // the first builds a controller; the second sees a DefaultTrackingController and
            // returns.
            synchronized (this) {
                if (!checkInitAllowed(application)){
                    return;
                }
                sdk = createSdk(application, appId, secret, endpointType);
            }

            // initialize runs before the lifecycle listener is registered, in one task, so
            // onResume and onPause only start arriving after the controller has been initialized.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    startSdk();
                    registerLifecycle();
                }
            });

        } catch (Exception e) {
            Logger.error("init error.", e);
        }
    }

    /**
     * Start SDK by calling {@link TrackingController#initialize()}.
     */
    protected void startSdk() {

        getSdk().initialize();
    }

    /**
     * Check its allowed to init instance. to be DefaultTrackingController, that's NOT NoOpTracker
     * @param application Application
     * @return boolean
     */
    protected boolean checkInitAllowed(Application application) {
        // Any controller other than DefaultTrackingController, the initial NoOpTracker included,
        // lets init proceed.
        if (getSdk() instanceof DefaultTrackingController) {
            Logger.error("init should be called once");
            return false;
        }

        // An unsupported device keeps the NoOpTracker, so later calls reach the no-op controller.
        if (!DeviceSupport.isSupported(application)) {
            Logger.error("This device is not supported");
            return false;
        }
        return true;
    }

    /**
     * create Sdk instance
     * @param application Application
     * @param appId appId
     * @param secret secret
     * @param endpointType endpointType
     * @return TrackingController
     */
    protected DefaultTrackingController createSdk(Application application, String appId, String secret, String endpointType) {
        // Values go into config before the controller is built from it; endpointType may be null
        // here.
        config.setApplication(application);
        config.setAppId(appId);
        config.setSecret(secret);
        config.setEndpointType(endpointType);
        return new DefaultTrackingController(config);
    }

    /**
     * Register ActivityLifecycle callback
     */
    protected void registerLifecycle() {

        ActivityLifecycleManager.register(this);
    }

    public void openBrowser(final Context context) {

        try {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // This method reaches the controller's onAppStart, while openBrowserUrl is the
                    // one that calls its openBrowser.
                    getSdk().onAppStart(context);
                }
            });
        } catch (Exception e) {
            Logger.error("openBrowser error.", e);
        }
    }

    public void openBrowserUrl(final Context context,final String url) {

        try {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    getSdk().openBrowser(context, url);
                }
            });
        } catch (Exception e) {
            Logger.error("BrowserOpen error.", e);
        }
    }

    public void setOpenUrl(final Uri uri) {

    	try {
    		executor.execute(new Runnable() {
				@Override
				public void run() {
    				// The uri is passed on unchecked, null included.
    				getSdk().setOpenUrl(uri);					
				}
    		});
    	} catch (Exception e) {
    		Logger.error("setOpenURL error.", e);
    	}
    }

    /**
     * For resume
     */
    @Override
    public void onResume() {

        try {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A resume callback from ActivityLifecycleManager starts tracking; onPause
                    // below finishes it, both as executor tasks.
                    getSdk().startTracking();
                }
            });
        } catch (Exception e) {
            Logger.error("onResume error.", e);
        }
    }

    /**
     * For pause
     */
    @Override
    public void onPause() {

        try {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    getSdk().finishTracking();
                }
            });
        } catch (Exception e) {
            Logger.error("onPause error.", e);
        }
    }

    /**
     * Add Default Event
     * @param event DefaultEvent
     */
    public void addEvent(final MIDefaultEvent event) {
        try {

            // Validated on the calling thread so a bad event is never queued; conversion to
            // DefaultEvent happens inside the task.
            if (StringUtils.isInvalidArgument(event)) {
                Logger.error("addEvent method argument is invalid");
                return;
            }

            // getSdk() is read when the task runs, not when it is queued.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    DefaultEvent defaultEvent = DefaultEventConverter.convert(event);
                    getSdk().addEvent(defaultEvent);
                }
            });
        } catch (Exception e) {
            Logger.error("addEvent error.", e);
        }
    }

    /**
     * Returns a fresh wrapper around the controller's current data, or null if building it fails,
     * never a half-filled object.
     */
    public MIUserData getUserData() {
        MIUserData data = null;
        try {
            data = new MIUserData();
            data.setUserData(getSdk().getUserData());
        } catch (Exception e) {
            Logger.error("MIUserData error.", e);
            data = null;
        }
        return data;
    }

    public void setUserData(MIUserData data) {
        try {
            // config is written before the controller; a null data throws on this first line, is
            // logged, and leaves both unchanged.
            config.setUserProfile(data.getUserData());
            getSdk().setUserData(data.getUserData());
        } catch (Exception e) {
            Logger.error("setUserData error.", e);
        }
    }

    public void clearUserData() {
        try {
            // Runs directly on the caller's thread, not through the executor like event and
            // tracking calls.
            getSdk().clearUserData();
        } catch (Exception e) {
            Logger.error("clearUserData error.", e);
        }
    }

    public void onReceive(final Context context, final Intent intent) {

        try {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    getSdk().onReceive(context, intent);
                }
            });
        } catch (Exception e) {
            Logger.error("onReceive error.", e);
        }
    }

    public void setDeepLinkListener(MobileInsight.DeepLinkListener listener) {
        try {
            // Stored only in the shared SdkContext, which is the same object createSdk passes to
            // the controller, so this can be called before or after init.
            config.setDeepLinkListener(listener);
        } catch (Exception e) {
            Logger.error("setDeepLinkListener error.", e);
        }
    }

    public void setAttributionListener(MobileInsight.AttributionListener listener) {
        try {
            config.setAttributionListener(listener);
        } catch (Exception e) {
            Logger.error("setAttributionListener error.", e);
        }
    }

    public void setDebug(boolean enabled) {

        if (StringUtils.isInvalidArgument(enabled)) {
            Logger.error("setDebug method argument is invalid");
            return;
        }

        try {
            // setDebug and the deprecated showSdkLog flip the same Logger switch.
            Logger.setEnabled(enabled);
        } catch (Exception e) {
            Logger.error("setDebug error.", e);
        }
    }

    @Deprecated
    public void showSdkLog(boolean visible) {

        if (StringUtils.isInvalidArgument(visible)) {
            Logger.error("showSdkLog method argument is invalid");
            return;
        }

        try {
            Logger.setEnabled(visible);
        } catch (Exception e) {
            Logger.error("showSdkLog error.", e);
        }
    }
}
