/*
 * Connects a WebView page with the SDK in both directions. The page calls postMessage with a JSON
 * string whose command routes its params to event recording, user-property updates, or
 * registration of the JavaScript callback names for deep links and deferred deep links. Native
 * code hands links to sendDeeplinkToWebView or sendDeferredDeeplinkToWebView, which pass them to
 * the registered callback through MobileInsight.execommand in the page. Links that arrive before
 * their callback name is known wait in a per-kind queue that registration drains. Nothing is sent
 * unless the constructor received a valid WebView.
 */
package jp.co.weltalin.android.mobileinsight;

import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import jp.co.weltalin.android.mobileinsight.bridge.DefaultEventFactory;
import jp.co.weltalin.android.mobileinsight.bridge.EventData;
import jp.co.weltalin.android.mobileinsight.bridge.JsBridgeUserDataParser;
import jp.co.weltalin.android.mobileinsight.util.EmptyChecker;
import jp.co.weltalin.android.mobileinsight.util.JsonUtils;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileInsightBridge {

    /**
     * Keys of the JSON sent to the page, while COMMAND and PARAMS are keys read from messages the
     * page posts; both sides use "params".
     */
    private static final String JS_COMMAND_KEY = "cmd";
    private static final String JS_PARAMS_KEY = "params";

    private static final String COMMAND = "command";
    private static final String PARAMS = "params";

    private static final String COMMAND_SEND_EVENT = "sendEvent";
    private static final String COMMAND_SET_USER_PROPERTY = "setUserProperty";
    private static final String COMMAND_SET_DEEP_LINK_CALLBACK = "setDeepLinkCallback";
    private static final String COMMAND_SET_DEFERRED_DEEP_LINK_CALLBACK = "setDeferredDeepLinkCallback";

    private WebView mWebView;
    public static final String TAG = "MobileInsightBridge";

    /**
     * Callback names registered by the page; while one is null, links of that kind wait in the
     * matching queue.
     */
    private String mDeepLinkCallBackName;
    private String mDeferredDeepLinkCallBackName;
    private Queue<Uri> mDeeplinkQueue = new ArrayDeque<Uri>();
    private Queue<Uri> mDeferredDeeplinkQueue = new ArrayDeque<Uri>();

    /**
     * True only after the constructor accepted the WebView; the send methods return early while it
     * is false.
     */
    private Boolean isInit = false;

    /**
     * Constructor
     *
     * @param webView {@link android.webkit.WebView} to establish JS Bridge
     *                <b>This class does not use a WeakReference to the webview.</b>
     */
    public MobileInsightBridge(final WebView webView) {

        try {
            if (StringUtils.isInvalidArgument(webView)) {
                Logger.error("MobileInsightBridge init argument is invalid");
                return;
            }

            mWebView = webView;
            isInit = true;
        } catch (Exception e) {
            Logger.error("Error occurred at MobileInsightBridge init. ", e);
        }
    }

    public synchronized void sendDeeplinkToWebView(final Uri url) {

        try {
            if (!isInit) {
                Logger.error("MobileInsightBridge failed to init");
                return;
            }

            // Null and empty links are rejected outright rather than queued.
            if (url == null || Uri.EMPTY.equals(url)) {
                Logger.error("MobileInsightBridge sendDeeplinkToWebView argument is invalid");
                return;
            }

            Logger.debug("sendDeeplinkToWebView, url:" + url.toString());
            // Until the page registers a callback name, links are kept in arrival order and
            // replayed by dequeueDeeplinks when setDeepLinkCallback runs; both hold this bridge's
            // lock, since the page calls in on its JavaScript thread.
            if (mDeepLinkCallBackName == null || mWebView == null) {
                Logger.debug("not ready, add to queue");
                mDeeplinkQueue.add(url);
                return;
            }

            executeJavascript(mDeepLinkCallBackName, url.toString());

        } catch (Exception e) {
            Logger.error("Error occurred at MobileInsightBridge sendDeeplinkToWebView. ", e);
        }
    }

    public synchronized void sendDeferredDeeplinkToWebView(final Uri url) {

        try {
            if (!isInit) {
                Logger.error("MobileInsightBridge failed to init");
                return;
            }

            if (url == null || Uri.EMPTY.equals(url)) {
                Logger.error("MobileInsightBridge sendDeferredDeeplinkToWebView argument is invalid");
                return;
            }

            Logger.debug("sendDeferredDeeplinkToWebView, url:" + url.toString());
            if (mDeferredDeepLinkCallBackName == null || mWebView == null) {
                Logger.debug("not ready, add to queue");
                mDeferredDeeplinkQueue.add(url);
                return;
            }

            executeJavascript(mDeferredDeepLinkCallBackName, url.toString());

        } catch (Exception e) {
            Logger.error("Error occurred at MobileInsightBridge sendDeferredDeeplinkToWebView. ", e);
        }
    }

    /**
     * postMessage itself takes no lock, but the callback setters it dispatches to are
     * synchronized.
     */
    @JavascriptInterface
    public void postMessage(final String jsonStr) {

        try {
            // Expects e.g. {"command":"setDeepLinkCallback","params":{"cb":"onLink"}}; malformed
            // JSON is logged as a warning, and a missing or unknown command is ignored.
            JSONObject json = new JSONObject(jsonStr);
            String command = JsonUtils.getString(json, COMMAND);
            if (command == null) {
                return;
            } else if (COMMAND_SEND_EVENT.equals(command)) {
                sendEvent(JsonUtils.getJsonObject(json, PARAMS));
            } else if (COMMAND_SET_USER_PROPERTY.equals(command)) {
                setUserProperty(JsonUtils.getJsonObject(json, PARAMS));
            } else if (COMMAND_SET_DEEP_LINK_CALLBACK.equals(command)) {
                setDeepLinkCallback(JsonUtils.getJsonObject(json, PARAMS));
            } else if (COMMAND_SET_DEFERRED_DEEP_LINK_CALLBACK.equals(command)) {
                setDeferredDeepLinkCallback(JsonUtils.getJsonObject(json, PARAMS));
            }
        } catch (JSONException e) {
            Logger.warn("Failed to parse JSBridge JSON.", e);
        } catch (Exception e) {
            Logger.error("Error occurred at MIDefaultEventCreate.", e);
        }
    }

    private void sendEvent(final JSONObject params) {
        if (params == null) {
            return;
        }

        // The raw params object is wrapped as EventData and turned into an event that goes through
        // MobileInsight.addEvent.
        EventData eventData = new EventData(params);
        MobileInsight.addEvent(DefaultEventFactory.create(eventData));
    }

    private void setUserProperty(final JSONObject params) {
        if (params == null) {
            return;
        }
        MobileInsight.setUserData(JsBridgeUserDataParser.fromJson(params));
    }

    /**
     * An empty cb keeps any earlier name; a new non-empty one replaces it, and then every link
     * queued so far is replayed.
     */
    private synchronized void setDeepLinkCallback(final JSONObject params) {

        if (params == null) {
            return;
        }

        try {
            String cb = JsonUtils.getString(params, "cb");
            if (EmptyChecker.isEmpty(cb)) return;
            mDeepLinkCallBackName = cb;

            // Dequeue operation if deeplink is passed before callback registration
            dequeueDeeplinks();
        } catch (JSONException e) {
            Logger.warn("Failed to parse JSBridge JSON.", e);
        }
    }

    private synchronized void setDeferredDeepLinkCallback(final JSONObject params) {

        if (params == null) {
            return;
        }

        try {
            String cb = JsonUtils.getString(params, "cb");

            if (EmptyChecker.isEmpty(cb)) return;
            mDeferredDeepLinkCallBackName = cb;

            // Dequeue operation if deeplink is passed before callback registration
            dequeueDeferredDeeplinks();

        } catch (JSONException e) {
            Logger.warn("Failed to parse JSBridge JSON.", e);
        }
    }

    /**
     * Polls before resending, so each link leaves the queue once; the nested call re-enters this
     * bridge's lock, which Java allows, and now finds the callback name set, so it sends directly.
     */
    private void dequeueDeeplinks() {

        Uri url = null;
        while ((url = mDeeplinkQueue.poll())!= null) {
            sendDeeplinkToWebView(url);
        }
    }

    private void dequeueDeferredDeeplinks() {

        Uri url = null;
        while ((url = mDeferredDeeplinkQueue.poll())!= null) {
            sendDeferredDeeplinkToWebView(url);
        }
    }

    /**
     * The callback name travels as "cmd" and the link text as "params" inside one encoded string;
     * loadUrl is posted to the WebView's own thread, so the script runs later on that thread and
     * its errors are only logged.
     */
    private void executeJavascript(final String callbackName, final Object params) {

        final String encoded = encodeCmdAndParamsForJS(callbackName, params);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {

                    // Base64 output with NO_WRAP holds only letters, digits, '+', '/' and '=', so
                    // it fits inside the single-quoted script string without escaping.
                    String command = "javascript:MobileInsight.execommand('" + encoded + "');";
                    mWebView.loadUrl(command);
                } catch (Exception e) {
                    Logger.error("Error occurred at calling " + callbackName, e);
                }
            }
        });
    }

    /**
     * For example, cmd "onLink" and params "app:home" become {"cmd":"onLink","params":"app:home"}
     * (key order not fixed, as a HashMap feeds it), then Base64 of its bytes in the platform
     * default charset.
     */
    private String encodeCmdAndParamsForJS(String cmd, Object params) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put(JS_COMMAND_KEY, cmd);
        map.put(JS_PARAMS_KEY, params);

        JSONObject jsonObject = new JSONObject(map);
        return Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
    }
}
