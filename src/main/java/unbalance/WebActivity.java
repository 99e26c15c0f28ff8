/*
 * Full-screen landscape screen that shows a title from the TITLE_STR extra and loads the URL_STR
 * extra into a WebView built in code and placed in frameLayout1. Its WebViewClient sends mailto,
 * tel and market links to other apps and lets the WebView load everything else. The one WebView
 * field is created in onCreate and torn down by releaseWeb from onDestroy. onClickClose ends the
 * screen.
 */
package unbalance;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.criteo.R;

public class WebActivity extends Activity {
    //WebView View領域
    private WebView mWebView = null;

    static void TRACE(String format, Object... args) {
        Util.TRACE(format, args);
    }

    void releaseWeb() {
        if (mWebView != null) {
            // Loading is stopped and the disk cache cleared (true) before teardown.
            mWebView.stopLoading();
            //キャッシュクリア
            mWebView.clearCache(true);
            //クライアント解除
            mWebView.setWebChromeClient(null);
            // Detaching both clients stops callbacks into this activity during teardown.
            mWebView.setWebViewClient(null);
            //退避
            final ViewGroup parent = (ViewGroup) mWebView.getParent();
            // destroy runs only after the view has been taken out of its parent.
            if (parent != null)
                parent.removeView(mWebView);
            // WebViewを開放
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TRACE("AppListActivity onCreate >>>>>");

        // Below API 9, where sensor landscape does not exist, the orientation is fixed to
        // landscape.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // フルスクリーンにする
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature has to come before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();

        //アプリ名を設定
        setTitle(R.string.app_name);

        setContentView(jp.co.daldaro.android.hf_free.R.layout.web);

        //タイトル文字
        TextView mTextView = findViewById(jp.co.daldaro.android.hf_free.R.id.textView1);
        // A missing TITLE_STR extra yields null.
        mTextView.setText(intent.getStringExtra("TITLE_STR"));

        FrameLayout frameLayout = findViewById(jp.co.daldaro.android.hf_free.R.id.frameLayout1);

        // WebViewの生成
        mWebView = new WebView(this);
        // The client is set before the first load, so link handling applies from the first page
        // on.
        mWebView.setWebViewClient(new MyWebVeiwClient());

        frameLayout.addView(mWebView);

        // LOAD_NO_CACHE fetches every page from the network rather than from the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.loadUrl(intent.getStringExtra("URL_STR"));
    }

    private class MyWebVeiwClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            TRACE(toString() + "::onPageFinished");
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TRACE(toString() + " >> %s", url);
            // Matches by the URL's scheme. mailto is checked first, then tel, then market, and the
            // first match wins. A link that no app on the device can open leaves the screen as it is.
            if (url.startsWith("mailto:")) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SENDTO);
                i.setData(Uri.parse(url));
                // A chooser with a null title lets the user pick the mail app.
                startActivity(Intent.createChooser(i, null));
                return true;
            } else if (url.startsWith("tel:")) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    TRACE(toString() + " no app for %s", url);
                }
                return true;
            } else if (url.startsWith("market:")) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                    // The web screen closes only after the store app has started; if startActivity
                    // throws, finish is skipped.
                    finish();
                } catch (ActivityNotFoundException e) {
                    TRACE(toString() + " no app for %s", url);
                }
                return true;
            }
            // Any other URL goes to the default, which returns false so the WebView loads it
            // itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    protected void onRestart() {
        TRACE(getLocalClassName() + "::onRestart");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        TRACE(getLocalClassName() + "::onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        TRACE(getLocalClassName() + "::onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        TRACE(getLocalClassName() + "::onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        TRACE(getLocalClassName() + "::onStop");
        super.onStop();
    }

    //画面終了時に呼ばれる
    @Override
    protected void onDestroy() {
        TRACE(getLocalClassName() + "::onDestroy");

        // The WebView is released before super.onDestroy.
        releaseWeb();

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }



    /**
     * Takes a View so it can serve as a click handler; v is ignored and the activity finishes.
     */
    public void onClickClose(final View v) {
        finish();
    }

}
