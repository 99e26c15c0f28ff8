/*
 * Writes session and app events into EventLogStore, guarded by a per-instance started flag.
 * startTracking sets the flag and, if an earlier session exists, first writes a session_end event
 * stamped with that session's last stored time; it then writes session_start. finishTracking only
 * clears the flag. Almost every logging path refreshes the stored last-session-end time, so the
 * next start closes the old session at its most recent recorded activity.
 */
package jp.co.weltalin.android.mobileinsight.tracking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.eventpost.EventLogStore;
import jp.co.weltalin.android.mobileinsight.eventpost.EventPrefs;
import jp.co.weltalin.android.mobileinsight.eventpost.RecentEventLog;
import jp.co.weltalin.android.mobileinsight.referrer.ReferrerReceiver;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.model.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.model.SystemEvent;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.TimeUtil;

public class AppTracker {

    /**
     * Static, so start, finish, referrer and deep-link handling are serialized across all
     * instances, while the started flag itself is per instance. sendUpdateEvent and addEventLog do
     * not take this lock.
     */
    private static final Object lock = new Object();

    private Context context;
    private boolean started;

    public AppTracker(Context context) {
        this.context = context;
    }

    public void setRecentEventMaxSize(int maxSize) {
        RecentEventLog.setMaxSize(maxSize);
    }

    /**
     * A second call while started returns without logging anything. session_end is stored before
     * session_start, so the previous session is closed in the log before the new one opens. A
     * stored end time of 0 means there was no earlier session, so no session_end is written.
     */
    public void startTracking() throws MobileInsightException {
        synchronized (lock) {

            Logger.info("[APPTRACKING START]");

            if (isStarted()) {
                Logger.info("TrackingStart is canceled. " + "Already executed.");
                return;
            }
            markStarted();

            long lastSessionTime = EventPrefs.getLastSessionEndTime(context);
            if (lastSessionTime == 0) {
                Logger.verbose("This is first session");
            } else {
                Logger.verbose("This is new session.");
                addSessionEndLog(lastSessionTime);
            }
            addSessionStartLog();

            // lastをアップデートしてほしいだけ
            saveSessionTime();
        }
    }

    /**
     * Writes no session_end event; it only stamps the end time, which the next startTracking uses
     * as the session_end timestamp.
     */
    public void finishTracking() throws MobileInsightException {
        synchronized (lock) {

            Logger.info("[APPTRACKING FINISH]");

            if (!isStarted()) {
                Logger.warn("YJAppTrackingFinish is canceled. " + "Already executed.");
                return;
            }
            markStopped();

            saveSessionTime();
        }
    }

    /**
     * Store failures are caught and logged at debug level, so startTracking still goes on to save
     * the session time. The start time is also kept in EventPrefs.
     */
    private void addSessionStartLog() {
        try {
            Logger.info("[START] session");

            long now = TimeUtil.now();

            SystemEvent event = new SystemEvent("session_start");
            event.setTime(now);
            EventLogStore.saveLog(context, event);

            EventPrefs.setLastSessionStartTime(context, now);
        } catch (Exception e) {
            Logger.debug("YJAppTracking.addLogToArray error.", e);
        }
    }

    /**
     * Uses the given timestamp, which is the previous session's last stored time, not the current
     * time.
     */
    private void addSessionEndLog(long timestamp) {
        try {
            Logger.info("[END] session");

            SystemEvent event = new SystemEvent("session_end");
            event.setTime(timestamp);
            EventLogStore.saveLog(context, event);
        } catch (Exception e) {
            Logger.debug("YJAppTracking.addLogToArray error.", e);
        }
    }

    /**
     * The referrer is saved before the started check, so it is kept even when tracking has not
     * started. The stored parameter, not the intent, decides whether to continue, and a "referrer"
     * event is logged only while started.
     */
    public void onReferrerReceived(Intent intent) {
        Logger.info("Received referrer");

        ReferrerReceiver.saveReferrer(context, intent);
        String referrer = TrackingPreferences.getInstallReferrerParam(context);
        if (referrer == null || referrer.isEmpty()) {
            Logger.verbose("referrer is null, skip");
            return;
        }

        synchronized (lock) {
            if (isStarted()) {
                // やることは referrer のログを積むだけ
                long now = TimeUtil.now();
                SystemEvent event = new SystemEvent("referrer");
                event.setTime(now);
                EventLogStore.saveLog(context, event);

                saveSessionTime();
            }
        }
    }

    /**
     * Outside a started session the event is dropped, not queued for later.
     */
    public void onDeepLinkOpened(Uri data) {
        Logger.info("Opened by deeplink");
        synchronized (lock) {
            if (isStarted()) {
                // やることは deeplink のログを積むだけ
                long now = TimeUtil.now();
                SystemEvent event = new SystemEvent("deeplink_open");
                event.setTime(now);
                EventLogStore.saveLog(context, event);

                saveSessionTime();
            } else {
                // スタートしてなければスキップ
                Logger.info("still not initialized, do nothing");
            }
        }
    }

    /**
     * Runs without the lock or a started check, and has no try block, so a failure in saveLog
     * reaches the caller.
     */
    public void sendUpdateEvent() {
        Logger.info("setting send app update event");
        long now = TimeUtil.now();

        SystemEvent event = new SystemEvent("update");
        event.setTime(now);
        EventLogStore.saveLog(context, event);
        Logger.info("add log update event");

        saveSessionTime();
    }

    /**
     * Overwrites any time already set on the event with the current time, and records the event id
     * in RecentEventLog. There is no started check, so events are stored even between sessions.
     */
    public void addEventLog(DefaultEvent event) {
        try {
            event.setTime(TimeUtil.now());
            EventLogStore.saveLog(context, event);
            // add log to recent events
            RecentEventLog.addEvent(context, event.getDefaultEventId());

            saveSessionTime();

            Logger.debug("Add EventLog: " + event.getEvent());
        } catch (Exception e) {
            Logger.info("YJAppTracking.addLogToArray error.", e);
        }
    }

    private void markStarted() {
        started = true;
    }

    private void markStopped() {
        started = false;
    }

    private boolean isStarted() {
        return started;
    }

    /**
     * Despite its key, this stores the time of the latest activity; it is what addSessionEndLog
     * later receives as the session end.
     */
    private void saveSessionTime() {
        long now = TimeUtil.now();
        EventPrefs.setLastSessionEndTime(context, now);
    }
}
