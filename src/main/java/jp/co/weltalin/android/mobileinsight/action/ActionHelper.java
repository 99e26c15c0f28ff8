/*
 * Static helpers for opening a browser. They keep an open count and a latest timestamp in
 * TrackingPreferences and decide from a Configuration2 whether an open should happen. They either
 * launch a VIEW intent through ThreadRunner.post or hand the URL to a BrowserOpenTask through
 * ThreadRunner.execute. The class holds no state of its own, and all persistence goes through
 * TrackingPreferences.
 */
package jp.co.weltalin.android.mobileinsight.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.config.Configuration2;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.tracking.BrowserOpenTask;
import jp.co.weltalin.android.mobileinsight.util.ThreadRunner;
import jp.co.weltalin.android.mobileinsight.util.TimeUtil;

public class ActionHelper {
    /**
     * Only a stored timestamp above zero counts as having events, so zero or a negative value
     * means none were recorded.
     */
    public static boolean hasStoredEvents(Context context) {
        return (TrackingPreferences.getBrowserOpenLatestTimestamp(context) > 0);
    }

    public static void updateTimestamp(Context context) {
        TrackingPreferences.setBrowserOpenLatestTimestamp(context, TimeUtil.currentTime());
    }

    public static void openBrowser(final Context context, String url) {
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Android needs NEW_TASK to start an activity from a context that is not an Activity, such
        // as an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ThreadRunner.post(new Runnable() {
            public void run() {
                // Failures are printed and swallowed, for example when no app handles the URI, so
                // the caller gets no signal that the browser did not open.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void incrementCount(Context context) {
        int count = getCount(context);
        count++;
        setCount(context, count);
    }

    public static void setCount(Context context, int count) {
        TrackingPreferences.setBrowserOpenCount(context, count);
    }

    public static int getCount(Context context) {
        return TrackingPreferences.getBrowserOpenCount(context);
    }

    public static boolean shouldOpenBrowser(Configuration2 config) {
        return config.isOpenBrowserFlag();
    }

    /**
     * Tests the count the next open would reach, without writing it back. With the default start
     * of 2, a stored count of 1 gives 1+1=2 >= 2 and returns true, while a stored count of 0
     * returns false.
     */
    public static boolean shouldStartBrowser(Context context, Configuration2 config) {
        int count = getCount(context);
        count++;
        return count >= config.getOpenBrowserStart();
    }

    /**
     * Unlike openBrowser, this hands the URL to a BrowserOpenTask on ThreadRunner.execute instead
     * of firing an intent.
     */
    public static void postRequest(Context context, String url) {
        ThreadRunner.execute(new BrowserOpenTask(context, url));
    }
}
