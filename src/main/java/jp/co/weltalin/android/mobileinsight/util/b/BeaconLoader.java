/*
 * Loads a URL in an invisible, JavaScript-enabled WebView without cache and watches where the page
 * navigates. The WebViewClient built in load reports success through the listener for a navigation
 * to the expected scheme and host. A navigation to the old scheme on the same host is reported as
 * failure, and other navigations are blocked without a callback. Call setListener before load,
 * because load copies the current listener into the client. stop destroys the WebView, and load
 * calls it to replace an existing one.
 */
package jp.co.weltalin.android.mobileinsight.util.b;

import android.content.Context;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.UrlMatcher;

public class BeaconLoader {
    private WebView webView;
    private Context context;
    private BeaconListener listener;
    private String url;
    private String urlScheme;
    private String urlHost;
    private String oldUrlScheme;

    public BeaconLoader(final Context context, final String url,
                        final String urlScheme, final String urlHost, final String oldUrlScheme) {
        this.context = context;
        this.url = url;
        this.urlScheme = urlScheme;
        this.urlHost = urlHost;
        this.oldUrlScheme = oldUrlScheme;
    }

    public void setListener(final BeaconListener listener) {
        this.listener = listener;
    }

    public void load() {
        // The client is built before any old WebView is stopped, and it captures the listener,
        // scheme and host as they are at this moment.
        WebViewClient webViewClient = createClient(urlScheme, urlHost, oldUrlScheme, listener);
        if (webView != null) {
            stop();
        }
        webView = createWebView(context, webViewClient);
        // Null when the context is missing or WebView construction threw; nothing is loaded in
        // that case.
        if (webView == null) {
            Logger.error("Failed to create WebView");
            return;
        }
        // Loads started by loadUrl do not pass through shouldOverrideUrlLoading; only later
        // navigations from the page are checked.
        webView.loadUrl(url);
        Logger.verbose("Load url for fBeacon: " + url);
    }

    public void stop() {
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            // The clients are detached before destroy, and the field is cleared so a second stop
            // does nothing.
            webView.destroy();
            webView = null;
        }
    }

    private WebViewClient createClient(String scheme, String urlHost, String oldUrlScheme, BeaconListener listener) {
        return new WebViewClient() {

            // Used on API 24 and later; the String overload serves older WebViews. The two failure
            // messages differ by the "(old)" suffix, which tells the paths apart.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest request) {
                String url = request.getUrl().toString();

                // A match lets the WebView follow the URL (false); the old scheme with the same
                // host is a failure. Any other URL is blocked (true) and produces no callback.
                if (matchesUrl(url, scheme, urlHost)) {
                    notifySuccess(listener, url);
                    return false;
                } else if (matchesUrl(url, oldUrlScheme, urlHost)) {
                    notifyFailure(listener, "Invalid url scheme");
                    return false;
                }
                // Returning true cancels the navigation, so the WebView stays on its current page.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                if (matchesUrl(url, scheme, urlHost)) {
                    notifySuccess(listener, url);
                    return false;
                } else if (matchesUrl(url, oldUrlScheme, urlHost)) {
                    notifyFailure(listener, "Invalid url scheme (old)");
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * A URL counts only when both its scheme and its host match.
     */
    private boolean matchesUrl(final String url, final String scheme, final String urlHost) {
        return UrlMatcher.matchesScheme(url, scheme) && UrlMatcher.matchesHost(url, urlHost);
    }

    private WebView createWebView(Context context, WebViewClient webViewClient) {
        try {
            if (context == null || webViewClient == null) {
                Logger.error("Context or webViewClient are nothing.");
                return null;
            }

            WebView webView = new WebView(context);
            // The WebView is set to GONE and not added to any layout here, so the page loads
            // without being shown.
            webView.setVisibility(WebView.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            // Older WebViews expose this bridge to page scripts
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
            }
            // No cache, so every load goes to the network.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(webViewClient);
            return webView;
        } catch (Exception e) {
            return null;
        }
    }
    private void notifySuccess(final BeaconListener listener, final String url) {
        Logger.verbose("fBeacon request: SUCCESS: " + url);
        // A null listener only logs the outcome.
        if (listener != null) {
            listener.onSuccess(url);
        }
    }

    private void notifyFailure(final BeaconListener listener, final String message) {
        Logger.verbose("fBeacon request: FAILED: " + message);
        if (listener != null) {
            listener.onFailure(message);
        }
    }
}
