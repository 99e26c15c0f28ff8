/*
 * Sends stored event logs in background tasks, either at once when an event is judged urgent or on
 * a repeating timer set up from the configuration. The constructor sends once and starts the
 * timer. Each onLogSaved may send at once and then restarts the timer if it stopped, and each
 * timer tick stops the timer when the log store is empty. lastSendTime, set at every send, decides
 * how long a newly started timer waits before its first tick. Deep-link and attribution callbacks
 * pass a value to the app's listener on the main thread only when it differs from the stored one.
 */
package jp.co.weltalin.android.mobileinsight.tracking;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.weltalin.android.mobileinsight.MIAttribution;
import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.config.Configuration2;
import jp.co.weltalin.android.mobileinsight.core.SdkContext;
import jp.co.weltalin.android.mobileinsight.eventpost.DeeplinkStore;
import jp.co.weltalin.android.mobileinsight.eventpost.EventLogStore;
import jp.co.weltalin.android.mobileinsight.eventpost.EventPoster;
import jp.co.weltalin.android.mobileinsight.model.BaseEvent;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ObjectUtil;
import jp.co.weltalin.android.mobileinsight.util.ThreadRunner;
import jp.co.weltalin.android.mobileinsight.util.TimeUtil;

public class EventSendController implements EventPoster.EventPostListener, EventLogStore.LogListener {
    /**
     * A log of type "system" whose event name is in this list is sent without waiting for the
     * timer or the stored-event threshold.
     */
    public static final List<String> sessionEventNames = Arrays.asList(
            "session_start", "referrer", "deeplink_open");

    private Timer sendTimer;
    /**
     * Seconds value of the last send hand-off; the constructor's first send sets it before the
     * timer is ever started.
     */
    private long lastSendTime = 0;
    private SdkContext settings;
    private Configuration2 sendConfig;
    private EventPoster eventPoster;
    private DeeplinkStore linkStore;

    public EventSendController(SdkContext settings, Configuration2 config) {
        Logger.verbose("EventSendController initializing");
        this.settings = settings;
        this.sendConfig = config;

        eventPoster = new EventPoster();
        eventPoster.setListener(this);

        linkStore = new DeeplinkStore(settings.getContext());

        // Sending first sends out logs saved before this sender existed, and it sets lastSendTime
        // to now, so the timer's first tick waits a full interval.
        executeSendRequest();
        startSendTimer();
    }

    public void pauseSending() {
        stopSendTimer();
    }

    private synchronized void startSendTimer() {
        Logger.verbose("checkAndStartTimer");
        if(!sendConfig.isUseTimer()) {
            Logger.verbose("Send timer is not used");
            return;
        }
        int sendInterval = sendConfig.getSendInterval();

        // A running timer is left alone, so repeated calls from onLogSaved don't stack timers; an
        // interval of zero or less leaves the timer off.
        if (sendTimer == null && sendInterval > 0) {
            Logger.verbose("checkAndStartTimer");
            sendTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    sendIfNeeded();
                }
            };
            // Seconds until the next send is due, kept within [0, sendInterval]
            long waitTime = lastSendTime + sendInterval - TimeUtil.nowSeconds();
            if (waitTime < 0) {
                waitTime = 0;
            } else if (waitTime > sendInterval) {
                waitTime = sendInterval;
            }
            // Example: interval 60 with the last send 20 s ago gives waitTime 40, so the first
            // tick comes after 40000 ms and then every 60000 ms.
            sendTimer.schedule(timerTask, waitTime * 1000, sendInterval * 1000);
        }
    }

    private synchronized void stopSendTimer() {
        if (sendTimer != null) {
            Logger.verbose("stopTimer");
            sendTimer.cancel();
            // A cancelled java.util.Timer can't schedule again, so the field is cleared to let the
            // next startSendTimer create a fresh one.
            sendTimer.purge();
            sendTimer = null;
        }
    }

    /**
     * Runs on the Timer's own thread at each tick.
     */
    private void sendIfNeeded() {
        String json = EventLogStore.loadLogsString(settings.getContext());
        if (TextUtils.isEmpty(json)) {
            Logger.verbose("No data to send, stop timer");
            // An empty store is what winds the timer down; the next saved log starts it again
            // through onLogSaved.
            stopSendTimer();
        } else {
            executeSendRequest();
        }
    }

    private void executeSendRequest() {
        SenderTask task = new SenderTask(settings, eventPoster);
        ThreadRunner.runInBackground(task);
        // The time is taken when the task is handed off, not when the post completes, so a slow or
        // failed post still counts as a send for timer scheduling.
        lastSendTime = TimeUtil.nowSeconds();
    }

    @Override
    public void onLogSaved(BaseEvent baseEvent) {
        Logger.debug("onAddEvent:" + baseEvent.getEvent() + " type:" + baseEvent.getType());
        if (shouldSendImmediately(baseEvent)) {
            Logger.verbose("execEventLogRequestTask");
            executeSendRequest();
        }
        // Called after every saved log, whether or not it was sent at once, so a timer stopped by
        // an empty store resumes.
        startSendTimer();
    }

    @Override
    public void onDeeplinkReceived(Uri link) {
        if (link == null) {
            Logger.verbose("deeplink null");
            return;
        }
        final String deeplink = link.toString();

        MobileInsight.DeepLinkListener deepLinkListener = settings.getDeepLinkListener();
        if (deepLinkListener == null) {
            Logger.verbose("DeepLinkListener is null");
            return;
        }

        String lastDeeplink = linkStore.getDeeplink();

        // Only a link that differs from the last stored one reaches the listener; it is stored
        // before the listener is called, so a repeat of the same link is suppressed afterwards.
        if (ObjectUtil.areEqual(lastDeeplink, deeplink)) {
            Logger.verbose("deeplink not changed");
            return;
        }
        linkStore.setDeeplink(deeplink);

        // The listener is always called on the main thread: directly when already there, otherwise
        // posted, and only the posted call catches and prints exceptions.
        if (ThreadRunner.isMainThread(settings.getContext())) {
            deepLinkListener.onReceivedMobileInsightDeeplink(link);
        } else {
            ThreadRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        deepLinkListener.onReceivedMobileInsightDeeplink(link);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onAttributionReceived(MIAttribution miAttribution) {
        MobileInsight.AttributionListener listener = settings.getAttributionListener();
        if (listener == null) {
            Logger.verbose("AttributionListener is null");
            return;
        }

        MIAttribution cachedAttribution = linkStore.getAttribution();
        // Same change check as for deep links: an equal attribution stops here, and a new one is
        // stored before the listener is notified.
        if (ObjectUtil.areEqual(cachedAttribution, miAttribution)) {
            Logger.verbose("Attribution not changed");
            return;
        }

        Logger.verbose("old attribution: " +
                "netowrk_id=" + cachedAttribution.getNetworkId() + ";" +
                "network_name=" + cachedAttribution.getNetworkName() + "; " +
                "campaign_id=" + cachedAttribution.getCampaignId() + ";" +
                "campaign_name=" + cachedAttribution.getCampaignName() + ";" +
                "adgroup_id=" + cachedAttribution.getAdGroupId() + ";" +
                "adgroup_name=" + cachedAttribution.getAdGroupName());
        Logger.verbose("new attribution: " +
                "netowrk_id=" + miAttribution.getNetworkId() + ";" +
                "network_name=" + miAttribution.getNetworkName() + "; " +
                "campaign_id=" + miAttribution.getCampaignId() + ";" +
                "campaign_name=" + miAttribution.getCampaignName() + ";" +
                "adgroup_id=" + miAttribution.getAdGroupId() + ";" +
                "adgroup_name=" + miAttribution.getAdGroupName());

        linkStore.setAttribution(miAttribution);

        // As with deep links, the listener runs on the main thread, and only the posted form
        // catches exceptions.
        if (ThreadRunner.isMainThread(settings.getContext())) {
            listener.onAttributionChanged(miAttribution);
        } else {
            ThreadRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onAttributionChanged(miAttribution);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public boolean shouldSendImmediately(BaseEvent event) {
        if ("system".equals(event.getType()) && sessionEventNames.contains(event.getEvent())) {
            return true;
        }
        // Example: with a threshold of 10, a store holding 10 or more logs sends now, while 9
        // leaves sending to the timer.
        int eventThreshold = sendConfig.getStoredEventThreshold();
        if (EventLogStore.countLogs(settings.getContext()) >= eventThreshold) {
            return true;
        }

        return false;
    }

}
