// Stand-in for the old Criteo SDK's interstitial screen, which no registry serves: shows the cached
// creative (script text, as the banner runs it) in a WebView.
package com.criteo.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class InterstialHtmlAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        String creative = getIntent().getStringExtra("cache");
        if (creative != null) {
            webView.loadDataWithBaseURL(null, "<html><body style='margin:0px; padding:0px;'><script>" + creative + "</script></body></html>", "text/html", "utf-8", null);
        }
        setContentView(webView);
    }
}
