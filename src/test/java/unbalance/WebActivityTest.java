/*
 * Tests WebActivity, opened with a URL and a title passed as extras. The WebView is taken as the
 * first child of frameLayout1, and its WebViewClient is called directly to check how links are
 * routed. mailto links open a chooser, tel links open a viewer and the screen stays, market links
 * open a viewer and the screen finishes, and ordinary pages load in place. The test also checks
 * the title text and the close button.
 */
package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import jp.co.daldaro.android.hf_free.R;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String PAGE = "https://sp.ranking-server.example/hanafuda/help.html";

    private WebActivity activity;
    private WebView webView;

    @Before
    public void openScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("URL_STR", PAGE)
                .putExtra("TITLE_STR", "Help");
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The test expects the WebView to be child 0 of the frame.
        webView = (WebView) ((FrameLayout) activity.findViewById(R.id.frameLayout1)).getChildAt(0);
    }

    @Test
    public void showsTheTitleAndLoadsTheUrl() {
        assertEquals("Help", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void routesMailTelAndMarketLinksToTheirApps() {
        ShadowWebView web = shadowOf(webView);
        ShadowActivity screen = shadowOf(activity);

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:support@example.com"));
        // getNextStartedActivity removes each intent it returns, so every check below sees only
        // what the last link started.
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SENDTO intent that carries the mailto address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:support@example.com"), mail.getData());

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:0312345678"));
        Intent call = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:0312345678"), call.getData());
        assertFalse(activity.isFinishing());

        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(webView, PAGE));
        // Host and file names containing "tel" and "market" must still load in the WebView.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://hotel.example/supermarket.html"));
        // Neither page load started an activity.
        assertNull(screen.getNextStartedActivity());
        assertFalse(activity.isFinishing());

        String store = "market://details?id=jp.co.daldaro.android.hf_free";
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, store));
        Intent market = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse(store), market.getData());
        // Only a market link finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLinkThatNoAppOpensLeavesTheScreen() {
        // With this setting, Robolectric throws ActivityNotFoundException for intents that no
        // activity resolves. The links must still be reported as handled, and the screen stays
        // open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:0312345678"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=x"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theCloseButtonClosesIt() {
        activity.findViewById(R.id.buttonClose).performClick();
        assertTrue(activity.isFinishing());
    }
}
