/*
 * Fetches a beacon result by loading the given URL with a BeaconLoader and reports it to an
 * FBeaconCallback. requestFBeacon validates the URL inside a background task, builds the loader
 * and a main-looper Handler, attaches the bridging listener from createCallback, arms a timeout on
 * that handler and posts the load to the main thread. The request ends through the loader's
 * success or failure, or through the timeout. The loader paths clear the handler's queue and the
 * timeout path detaches the listener. Every path then goes through notifySuccess or notifyFailure,
 * which stop the loader before calling the callback.
 */
package jp.co.weltalin.android.mobileinsight.fbeacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ThreadRunner;
import jp.co.weltalin.android.mobileinsight.util.b.BeaconListener;
import jp.co.weltalin.android.mobileinsight.util.b.BeaconLoader;

public class FBeaconRequester {

    /**
     * fBeaconを要求する
     *
     * @param context       コンテキスト
     * @param fpUrl         fp url
     */
    public static synchronized void requestFBeacon(final Context context,
                                                   final String fpUrl,
                                                   final FBeaconCallback listener) {
        ThreadRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                Logger.verbose("[FBEACON REQUEST]");
                // Null and empty URLs are rejected separately with distinct messages, and
                // notifyFailure gets a null loader because none exists yet.
                if (fpUrl == null) {
                    notifyFailure(null, listener, "Failed to get fBeacon. fp_url is null");
                    return;
                }
                if (fpUrl.equals("")) {
                    notifyFailure(null, listener, "Failed to get fBeacon. fp_url is null string");
                    return;
                }
                final BeaconLoader loader =
                        new BeaconLoader(context, fpUrl, "yjmobileinsight", "yjmobileinsight", "error");
                // This handler carries only the timeout runnable, which is why the loader
                // callbacks can clear its whole queue with removeCallbacksAndMessages(null).
                final Handler handler = new Handler(Looper.getMainLooper());
                // The listener is attached before load() is posted, so no result the loader
                // reports can arrive without it.
                loader.setListener(createCallback(handler, loader, listener));
                // After 10000 ms (10 seconds) the request is reported as a failure. The listener
                // is detached first, so a late loader result cannot give a second callback. It is
                // armed before the load starts, so a quick result always finds it to cancel.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.warn("Failed to get fBeacon. Request timeout.");
                        loader.setListener(null);
                        notifyFailure(loader, listener, "Request timeout");
                    }
                }, 10000);
                // Loading is posted to the main thread, which owns the WebView.
                ThreadRunner.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // An exception thrown directly by load() is only printed and produces no
                        // callback, so the request then ends only through the timeout.
                        try {
                            loader.load();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the listener that links loader results to the caller: each path first removes the
     * pending timeout, so the timeout cannot report a second outcome, then forwards the loader and
     * the text to the matching notify method.
     */
    private static BeaconListener createCallback(final Handler handler, final BeaconLoader beaconLoader, final FBeaconCallback listener) {
        return new BeaconListener() {
            @Override
            public void onSuccess(String result) {
                Logger.verbose("SUCCESS : " + result);
                handler.removeCallbacksAndMessages(null);
                notifySuccess(beaconLoader, listener, result);
            }

            @Override
            public void onFailure(String error) {
                Logger.verbose("FAILED : " + error);
                handler.removeCallbacksAndMessages(null);
                notifyFailure(beaconLoader, listener, error);
            }
        };
    }

    /**
     * The loader is stopped before the callback runs, and both are null-checked; any exception
     * from stop() or from the caller's onSuccess is logged at debug level and swallowed rather
     * than thrown into the loader's or handler's thread.
     */
    private static void notifySuccess(BeaconLoader loader, FBeaconCallback listener, String response) {
        try {
            if (loader != null) {
                loader.stop();
            }
            if (listener != null) {
                listener.onSuccess(response);
            }
        } catch (Exception e) {
            Logger.debug("Error FBeaconRequester onSuccess: ", e);
        }

    }

    /**
     * Mirrors notifySuccess for failures; for the URL checks it is called with a null loader, so
     * only the callback runs.
     */
    private static void notifyFailure(BeaconLoader loader, FBeaconCallback listener, String error) {
        try {
            if (loader != null) {
                loader.stop();
            }
            if (listener != null) {
                listener.onFailure(error);
            }
        } catch (Exception e) {
            Logger.debug("Error FBeaconRequester onFailed: ", e);
        }
    }
}
