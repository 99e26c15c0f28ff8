/*
 * Runs the MobileInsight SDK's public calls under Robolectric against StandInServer, which records
 * each request and answers with the configuration, event answer and status a test sets. Before
 * each test, freshSdk replaces the SDK's process-wide singletons by reflection and clears the
 * recorded requests. After each test, toBackground tears the activity down, waits for queued and
 * background work, and pauses the send timer, so nothing reaches the next test. Since sends happen
 * on other threads, tests poll with await, and find, posts and isOurs keep only requests carrying
 * this test's own app id. Two shadows replace the ad-id service and record the last WebView that
 * loaded a URL.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.co.weltalin.android.mobileinsight.config.ConfigManager;
import jp.co.weltalin.android.mobileinsight.core.SdkContext;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIAddCartEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIEventItems;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIPurchaseEvent;
import jp.co.weltalin.android.mobileinsight.eventpost.EventLogStore;
import jp.co.weltalin.android.mobileinsight.eventpost.UserDataStore;
import jp.co.weltalin.android.mobileinsight.fbeacon.FBeaconCallback;
import jp.co.weltalin.android.mobileinsight.fbeacon.FBeaconRequester;
import jp.co.weltalin.android.mobileinsight.tracking.DefaultTrackingController;
import jp.co.weltalin.android.mobileinsight.tracking.EventSendController;
import jp.co.weltalin.android.mobileinsight.util.TaskExecutor;
import jp.co.weltalin.android.mobileinsight.util.ThreadRunner;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {MobileInsightTest.ShadowAdvertisingIdClient.class, MobileInsightTest.ShadowBeaconWebView.class})
public class MobileInsightTest {
    // Static, so it carries over from one test instance to the next. JUnit makes a new instance
    // per test, and each one increments it, so the ids run 101, 102 and so on.
    private static int lastAppId = 100;
    private final Application app = RuntimeEnvironment.getApplication();
    /** Each test's own app id, which tells its requests from those of the tests before. */
    private final String appId = String.valueOf(++lastAppId);
    // Set by startActivity or by a test, so toBackground can take the activity through pause, stop
    // and destroy.
    private ActivityController<Activity> activity;

    /** The device's ad-id service, which Robolectric has not: it answers one fixed id. */
    @Implements(AdvertisingIdClient.class)
    public static class ShadowAdvertisingIdClient {
        @Implementation
        public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            // The second argument is the limit-ad-tracking flag, here off.
            return new AdvertisingIdClient.Info("ad-id-1", false);
        }
    }

    /** Keeps the last WebView that loaded a URL, so a test can play the page's redirect. */
    @Implements(WebView.class)
    public static class ShadowBeaconWebView extends ShadowWebView {
        /**
         * Volatile, so a write from any thread is seen by the polling in await.
         */
        static volatile WebView last;
        @RealObject WebView self;

        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Set only after the shadow has recorded the URL, so once last is non-null,
            // getLastLoadedUrl already returns it.
            last = self;
        }
    }

    /**
     * The SDK's singletons live as long as the process, and Robolectric keeps static state from
     * test to test: each test gets them new, as a freshly started app would.
     */
    @Before
    public void freshSdk() throws Exception {
        setStatic(ConfigManager.class, "INSTANCE", new ConfigManager());
        setStatic(UserDataStore.class, "instance", null);
        // SdkContext's constructor is not public, so it is opened by reflection.
        Constructor<SdkContext> context = SdkContext.class.getDeclaredConstructor();
        context.setAccessible(true);
        setStatic(SdkContext.class, "instance", context.newInstance());
        setStatic(MobileInsightSdk.class, "instance", new MobileInsightSdk());
        // Drops any listener a previous test left on the log store.
        EventLogStore.setListener(null);
        // Cleared so that await waits for a WebView from this test.
        ShadowBeaconWebView.last = null;
        MobileInsight.setDebug(false);
        StandInServer.start();
        // Late traffic from an earlier test can still arrive after this, which is why the helpers
        // also match on the app id.
        StandInServer.clear();
    }

    /**
     * Sends the app to the background and lets the SDK's queued calls, its loads and sends on
     * background threads finish, and stops its send timer, so that none of them reaches the next test.
     */
    @After
    public void toBackground() throws Exception {
        if (activity != null) {
            activity.pause().stop().destroy();
            activity = null;
        }
        drainSdkExecutor();
        ThreadPoolExecutor background = (ThreadPoolExecutor) getStatic(ThreadRunner.class, "background");
        // Two idle reads in a row: a task that ends may just have handed work to a thread not yet running.
        for (int idle = 0; idle < 2; idle = background.getActiveCount() == 0 ? idle + 1 : 0) {
            Thread.sleep(20);
        }
        // The send controller is reached only when the SDK's tracking object is a
        // DefaultTrackingController, and the field may still be null.
        if (MobileInsightSdk.getInstance().getSdk() instanceof DefaultTrackingController) {
            Field sender = DefaultTrackingController.class.getDeclaredField("eventSendController");
            sender.setAccessible(true);
            EventSendController controller = (EventSendController) sender.get(MobileInsightSdk.getInstance().getSdk());
            if (controller != null) {
                controller.pauseSending();
            }
        }
    }

    /** Waits for the calls queued on the SDK's executor, and for those that they queue in turn. */
    private static void drainSdkExecutor() throws Exception {
        Field field = MobileInsightSdk.class.getDeclaredField("executor");
        field.setAccessible(true);
        TaskExecutor executor = (TaskExecutor) field.get(MobileInsightSdk.getInstance());
        // An empty task completes only after the tasks queued ahead of it. The second round
        // catches the tasks those queued. Each wait lasts at most 10 seconds; then get throws
        // TimeoutException.
        for (int i = 0; i < 2; i++) {
            executor.execute(() -> { }).get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void userDataIsStoredReadBackAndCleared() throws Exception {
        MobileInsight.init(app, appId, "secret");
        // init's queued start applies the profile kept in SdkContext: it runs before the profile is set.
        drainSdkExecutor();
        MIUserData data = new MIUserData();
        data.setId("customer-7");
        data.setGender(MIUserData.GENDER_FEMALE);
        data.setBirth(1990);
        data.setAttributes("plan", "gold");
        MobileInsight.setUserData(data);

        MIUserData read = MobileInsight.getUserData();
        assertEquals("customer-7", read.getId());
        assertEquals(MIUserData.GENDER_FEMALE, read.getGender());
        // A birth set as the number 1990 reads back as the string "1990".
        assertEquals("1990", read.getBirth());
        assertEquals("gold", read.getAttributes().get("plan"));

        MobileInsight.clearUserData();
        read = MobileInsight.getUserData();
        // Cleared data has an empty id rather than null, unknown gender and no attributes, unlike
        // the null id seen when init failed.
        assertEquals("", read.getId());
        assertEquals(MIUserData.GENDER_UNKNOWN, read.getGender());
        assertTrue(read.getAttributes().isEmpty());
    }

    @Test
    public void debugSwitchTurnsSdkLogOnAndOff() {
        ShadowLog.clear();
        MobileInsight.setDebug(true);
        // onResume only logs that it is obsolete, and the log appears under tag MobileInsight only
        // while debug is on.
        MobileInsight.onResume();
        assertEquals("onResume method is obsolete", ShadowLog.getLogsForTag("MobileInsight").get(0).msg);

        ShadowLog.clear();
        MobileInsight.setDebug(false);
        MobileInsight.onResume();
        assertTrue(ShadowLog.getLogsForTag("MobileInsight").isEmpty());
    }

    @Test
    public void bridgeCommandsSendEventsSetUserDataAndCallThePageBack() throws Exception {
        MobileInsight.init(app, appId, "secret");
        // Kept in the field so teardown destroys the activity that shows the bridge's WebView.
        activity = Robolectric.buildActivity(Activity.class).setup();
        WebView webView = new WebView(activity.get());
        activity.get().setContentView(webView);
        MobileInsightBridge bridge = new MobileInsightBridge(webView);

        // customID is the property key that sets the user data id.
        bridge.postMessage("{\"command\":\"setUserProperty\",\"params\":{\"k\":\"customID\",\"v\":\"web-3\"}}");
        assertEquals("web-3", MobileInsight.getUserData().getId());

        bridge.postMessage("{\"command\":\"sendEvent\",\"params\":{\"name\":\"view_product\","
                + "\"currency\":{\"name\":\"jpy\",\"is_soft\":false},"
                + "\"items\":[{\"id\":\"p1\",\"price\":120,\"quantity\":2}]}}");
        // The event is read back from the local log store, and await polls until logged finds it.
        JSONObject event = await(() -> logged("view_product"));
        // A known event name maps to default event id 3, and the currency name is upper-cased from
        // jpy to JPY.
        assertEquals(3, event.getInt("default_event_id"));
        JSONObject params = event.getJSONObject("default_event_params");
        assertEquals("JPY", params.getString("currency"));
        assertEquals("p1", params.getJSONArray("items").getJSONObject(0).getString("id"));

        // A custom event may carry fewer than its four values.
        bridge.postMessage("{\"command\":\"sendEvent\",\"params\":{\"name\":\"custom1\",\"customValues\":[\"a\"]}}");
        assertEquals("a", await(() -> logged("custom1")).getJSONObject("default_event_params").getString("key1"));

        // The link is sent before any callback exists, and reaches the page once
        // setDeepLinkCallback names onLink.
        bridge.sendDeeplinkToWebView(Uri.parse("app://open?x=1"));
        bridge.postMessage("{\"command\":\"setDeepLinkCallback\",\"params\":{\"cb\":\"onLink\"}}");
        // The page call is posted to the main looper, and idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:MobileInsight.execommand('"));
        // The script's argument between the single quotes is Base64 JSON holding the callback name
        // as cmd and the link as params.
        JSONObject call = new JSONObject(new String(Base64.decode(url.split("'")[1], Base64.NO_WRAP)));
        assertEquals("onLink", call.getString("cmd"));
        assertEquals("app://open?x=1", call.getString("params"));

        // Here the callback is set first and the link comes after.
        bridge.postMessage("{\"command\":\"setDeferredDeepLinkCallback\",\"params\":{\"cb\":\"onDeferred\"}}");
        bridge.sendDeferredDeeplinkToWebView(Uri.parse("app://later"));
        shadowOf(Looper.getMainLooper()).idle();
        url = shadowOf(webView).getLastLoadedUrl();
        call = new JSONObject(new String(Base64.decode(url.split("'")[1], Base64.NO_WRAP)));
        assertEquals("onDeferred", call.getString("cmd"));
    }

    @Test
    public void initWithBadArgumentsLeavesTheSdkOff() {
        // Each call lacks one required argument: app id, context or secret. None starts the SDK,
        // so setUserData stores nothing and the id reads null.
        MobileInsight.init(app, null, "secret");
        MobileInsight.init(null, "12", "secret");
        MobileInsight.init(app, "12", null);
        MIUserData data = new MIUserData();
        data.setId("nobody");
        MobileInsight.setUserData(data);
        assertNull(MobileInsight.getUserData().getId());
    }

    @Test
    public void initAndSessionStartReachTheTrackingServer() throws Exception {
        // The permission and a connected Wi-Fi network let the SDK read the network state that
        // later shows in the body's environment.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // No configuration is set, so the server's own /load answer is used, and the beacon URL
        // below shows it names an fp page.
        MobileInsight.init(app, appId, "secret");
        startActivity();

        // The load request carries the app id, the ad id that ShadowAdvertisingIdClient answers,
        // and a digest header.
        StandInServer.Request load = await(() -> find("GET", "hw.tracking.example", "/v2/load", null));
        assertEquals(appId, load.header("X-TRACKER-APPID"));
        assertEquals("ad-id-1", load.header("X-TRACKER-IDFA"));
        assertNotNull(load.header("X-TRACKER-DIGEST"));

        // The first session asks the configured fp page for a beacon; the page sends the hidden
        // WebView back to the SDK's own scheme.
        WebView beacon = await(() -> ShadowBeaconWebView.last);
        assertEquals("https://hw.tracking.example/v2/fp", shadowOf(beacon).getLastLoadedUrl());
        // Playing the redirect by hand gives the SDK its fp value, and the session start's fp
        // identifier is this whole URL.
        shadowOf(beacon).getWebViewClient().shouldOverrideUrlLoading(beacon, "yjmobileinsight://yjmobileinsight?b=fp-1");

        StandInServer.Request post = await(() -> find("POST", "hw.tracking.example", "/v2/event", "session_start"));
        // The session start is gzip-compressed and marked as first launch both in its header and
        // in its event.
        assertEquals("gzip", post.header("Content-Encoding"));
        assertEquals("1", post.header("X-TRACKER-FIRST-LAUNCH"));
        assertEquals("Android", post.header("X-TRACKER-OS-TYPE"));
        assertNotNull(post.header("X-TRACKER-OSVERSION"));
        assertNotNull(post.header("X-TRACKER-DIGEST"));
        JSONObject body = new JSONObject(post.bodyText());
        assertEquals(appId, body.getJSONObject("meta").getJSONObject("app").getString("id"));
        assertEquals("yjmobileinsight://yjmobileinsight?b=fp-1",
                body.getJSONObject("meta").getJSONObject("identifier").getString("fp"));
        JSONObject event = body.getJSONArray("event").getJSONObject(0);
        assertTrue(event.getBoolean("first"));
        // The device's active network is its Wi-Fi (0), beside the mobile one.
        assertEquals(0, body.getJSONObject("environment").getInt("wifi"));
    }

    @Test
    public void standardEventsWaitForTheThresholdAndGoOutWithTheirPredecessors() throws Exception {
        // With threshold 2, add_cart alone is one stored event and waits. The purchase makes two,
        // and both leave in one POST.
        StandInServer.setConfiguration(configuration("\"stored_event_threshold\":2"));
        MobileInsight.init(app, appId, "secret");
        startActivity();
        await(() -> find("POST", null, "/v2/event", "session_start"));

        MobileInsight.addEvent(new MIAddCartEvent().setCurrency(MICurrency.JPY).addItem(new MIEventItems("a", 100, 1)));
        MobileInsight.addEvent(new MIPurchaseEvent(MICurrency.JPY, new MIEventItems("a", 100, 1)));

        StandInServer.Request post = await(() -> find("POST", null, "/v2/event", "purchase"));
        JSONArray events = new JSONObject(post.bodyText()).getJSONArray("event");
        assertEquals("add_cart", events.getJSONObject(0).getString("event"));
        // Checks the first entry of the purchase's previous_event list.
        assertEquals(4, events.getJSONObject(1).getJSONArray("previous_event").getInt(0));
        // Only one POST carries add_cart, so it was not sent on its own before the purchase.
        assertEquals(1, posts("add_cart").size());
    }

    @Test
    public void deepLinkOpenIsLoggedOncePerUri() throws Exception {
        // configuration(null) gives a configuration with no fp page, so no beacon is needed.
        StandInServer.setConfiguration(configuration(null));
        MobileInsight.init(app, appId, "secret");
        Uri link = Uri.parse("hf://open?ymi_trackid=track-5");
        // The same link is set twice and a link with no ymi_trackid follows. A single POST carries
        // deeplink_open, with track-5 as its track id.
        MobileInsight.setOpenURL(link);
        MobileInsight.setOpenURL(link);
        MobileInsight.setOpenURL(Uri.parse("hf://open?plain=1"));
        startActivity();

        StandInServer.Request post = await(() -> find("POST", null, "/v2/event", "deeplink_open"));
        assertEquals("track-5", new JSONObject(post.bodyText()).getJSONObject("meta")
                .getJSONObject("identifier").getString("ymi_trackid"));
        // Gives a duplicate time to be sent before the count.
        Thread.sleep(300);
        assertEquals(1, posts("deeplink_open").size());
    }

    @Test
    public void installReferrerIsStoredAndSent() throws Exception {
        StandInServer.setConfiguration(configuration(null));
        MobileInsight.init(app, appId, "secret");
        // The referrer arrives as the install-referrer broadcast's referrer extra, and the session
        // start carries it as install_referer.
        MobileInsight.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=ad1"));
        startActivity();

        StandInServer.Request post = await(() -> find("POST", null, "/v2/event", "session_start"));
        assertEquals("utm_source=ad1", new JSONObject(post.bodyText()).getJSONObject("meta")
                .getJSONObject("identifier").getString("install_referer"));
    }

    @Test
    public void listenersHearAnEventAnswerOnlyWhenItChanges() throws Exception {
        // With threshold 1, each added event is sent without waiting for others.
        StandInServer.setConfiguration(configuration("\"stored_event_threshold\":1"));
        String answer = "{\"deferrer_link\":\"hf://promo/1\",\"attribution\":{\"network_id\":3,"
                + "\"network_name\":\"net\",\"campaign_id\":%d,\"campaign_name\":\"spring\"}}";
        // The %d takes the campaign id: 4 now, 5 later.
        StandInServer.setEventAnswer(String.format(answer, 4));
        final List<Uri> links = new ArrayList<>();
        final List<MIAttribution> attributions = new ArrayList<>();
        // Listeners are set before init, so the first answer reaches them.
        MobileInsight.setDeeplinkListener(links::add);
        MobileInsight.setAttributionListener(attributions::add);
        MobileInsight.init(app, appId, "secret");
        startActivity();
        await(() -> attributions.size() == 1 && links.size() == 1);
        assertEquals("hf://promo/1", links.get(0).toString());
        assertEquals(Integer.valueOf(4), attributions.get(0).getCampaignId());
        assertEquals("net", attributions.get(0).getNetworkName());

        MobileInsight.addEvent(new MIAddCartEvent());
        // This send gets the unchanged answer with campaign 4, which must not call the attribution
        // listener again.
        await(() -> find("POST", null, "/v2/event", "add_cart"));
        StandInServer.setEventAnswer(String.format(answer, 5));
        MobileInsight.addEvent(new MIAddCartEvent());
        await(() -> attributions.size() > 1);
        // Idling runs any callbacks still queued on the main looper before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, attributions.size());
        assertEquals(Integer.valueOf(5), attributions.get(1).getCampaignId());
        // The deferred link never changed, so it was reported only once.
        assertEquals(1, links.size());
    }

    @Test
    public void browserOpensOncePerInstall() throws Exception {
        StandInServer.setConfiguration(configuration("\"open_browser_flg\":true,\"open_browser_start\":1"));
        MobileInsight.init(app, appId, "secret");
        startActivity();
        // A call made while the configuration loads waits among the SDK's pending tasks, and is lost
        // when it comes just after they have run: the browser is opened once the session is sent.
        await(() -> find("POST", null, "/v2/event", "session_start"));
        MobileInsight.openBrowser(app);

        // The view URL starts with the configured open_browser_url, followed by a value the SDK
        // adds.
        Intent view = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().startsWith("https://hw.tracking.example/v2/browser?b="));

        // Later calls, with or without an extra argument, open nothing. The sleep and idle give a
        // late start time to appear.
        MobileInsight.openBrowser(app);
        MobileInsight.openBrowser(app, "again");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void endpointTypeChoosesTheServerAndAnUnknownOneStopsTheSdk() throws Exception {
        // "nowhere" is not a known endpoint type, so no request with this app id may appear within
        // half a second. If one does, describe lists every request.
        MobileInsight.init(app, appId, "nowhere", "secret");
        startActivity();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        for (StandInServer.Request r : StandInServer.requests()) {
            assertFalse(describe(StandInServer.requests()), appId.equals(r.header("X-TRACKER-APPID")));
        }

        // Run by hand to start the SDK anew in the same test, with the same app id.
        toBackground();
        freshSdk();
        StandInServer.setConfiguration(configuration("\"stored_event_threshold\":1"));
        MobileInsight.init(app, appId, "yjapp", "secret");
        startActivity();
        await(() -> find("POST", null, "/v2/event", "session_start"));
        MobileInsight.addEvent(new MIAddCartEvent());
        // The yjapp type sends events to the app.tracking.example host.
        await(() -> find("POST", "app.tracking.example", "/v2/event", "add_cart"));
    }

    @Test
    public void aRefusedUploadIsKeptForTheNextSend() throws Exception {
        StandInServer.setConfiguration(configuration("\"stored_event_threshold\":1"));
        // The session start upload is answered with 503, and find still sees it because the server
        // records refused requests too.
        StandInServer.setEventStatus(503);
        MobileInsight.init(app, appId, "secret");
        startActivity();
        await(() -> find("POST", null, "/v2/event", "session_start"));

        StandInServer.setEventStatus(200);
        MobileInsight.addEvent(new MIAddCartEvent());
        StandInServer.Request post = await(() -> find("POST", null, "/v2/event", "add_cart"));
        // The refused session start is sent again along with add_cart.
        assertTrue(hasEvent(post, "session_start"));
    }

    @Test
    public void beaconReportsAnErrorRedirectAndATimeout() throws Exception {
        final List<String> results = new ArrayList<>();
        // Records each outcome as "success ..." or "failure ...".
        FBeaconCallback callback = new FBeaconCallback() {
            @Override
            public void onSuccess(String response) {
                results.add("success " + response);
            }

            @Override
            public void onFailure(String response) {
                results.add("failure " + response);
            }
        };
        FBeaconRequester.requestFBeacon(app, "https://hw.tracking.example/v2/fp", callback);
        WebView beacon = await(() -> ShadowBeaconWebView.last);
        // An error-scheme redirect gives a failure at once.
        shadowOf(beacon).getWebViewClient().shouldOverrideUrlLoading(beacon, "error://yjmobileinsight?code=1");
        assertEquals("failure Invalid url scheme (old)", results.get(0));

        // Cleared so the next await waits for the second request's WebView.
        ShadowBeaconWebView.last = null;
        FBeaconRequester.requestFBeacon(app, "https://hw.tracking.example/v2/fp", callback);
        await(() -> ShadowBeaconWebView.last);
        await(() -> {
            // Each round moves the main looper's clock 10 seconds ahead, so a timeout posted there
            // fires without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return results.size() == 2;
        });
        assertEquals("failure Request timeout", results.get(1));
    }

    private JSONObject logged(String name) throws Exception {
        // Returns the first stored log whose event name matches, or null so that await keeps
        // polling.
        JSONArray logs = EventLogStore.loadLogs(app);
        for (int i = 0; i < logs.length(); i++) {
            if (name.equals(logs.getJSONObject(i).getString("event"))) {
                return logs.getJSONObject(i);
            }
        }
        return null;
    }

    private void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    /** A /load configuration with no fp page (so no first-session beacon), plus the given keys. */
    private static String configuration(String extra) {
        // configuration("\"stored_event_threshold\":2") ends with
        // "send_interval":30,"stored_event_threshold":2}. A null extra adds nothing.
        return "{\"open_browser_flg\":false,\"open_browser_url\":\"https://hw.tracking.example/v2/browser?b=\","
                + "\"use_referer\":true,\"fp_url\":\"\",\"use_timer\":true,\"send_interval\":30"
                + (extra == null ? "" : "," + extra) + "}";
    }

    // Returns the first recorded request that matches method, path and this test's app id; a null
    // host or event matches any. Because && stops early, isOurs and hasEvent parse the body only
    // after method, host and path match.
    private StandInServer.Request find(String method, String host, String path, String event) throws Exception {
        for (StandInServer.Request r : StandInServer.requests()) {
            if (r.method.equals(method) && (host == null || r.host.equals(host)) && r.path.equals(path)
                    && isOurs(r) && (event == null || hasEvent(r, event))) {
                return r;
            }
        }
        return null;
    }

    // Unlike find, collects every POST to a tracking host that carries the event, so a test can
    // count them.
    private List<StandInServer.Request> posts(String event) throws Exception {
        List<StandInServer.Request> found = new ArrayList<>();
        for (StandInServer.Request r : StandInServer.requests()) {
            if (r.method.equals("POST") && r.host.endsWith(".tracking.example") && isOurs(r) && hasEvent(r, event)) {
                found.add(r);
            }
        }
        return found;
    }

    // GET requests carry the app id in a header, and others carry it in meta.app.id of their JSON
    // body.
    private boolean isOurs(StandInServer.Request r) throws Exception {
        String id = r.method.equals("GET") ? r.header("X-TRACKER-APPID")
                : new JSONObject(r.bodyText()).getJSONObject("meta").getJSONObject("app").getString("id");
        return appId.equals(id);
    }

    // True if any entry in the body's event array has this name.
    private static boolean hasEvent(StandInServer.Request r, String event) throws Exception {
        JSONArray events = new JSONObject(r.bodyText()).getJSONArray("event");
        for (int i = 0; i < events.length(); i++) {
            if (event.equals(events.getJSONObject(i).getString("event"))) {
                return true;
            }
        }
        return false;
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver reads the static value.
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // Polls for up to 30 seconds, idling the main looper before each probe so posted callbacks
    // run. A result counts once it is non-null and not Boolean.FALSE, so a probe may return a
    // found object or a condition. On timeout, the AssertionError lists every recorded request.
    private static <T> T await(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out; requests:" + describe(StandInServer.requests()));
    }

    private static String describe(List<StandInServer.Request> requests) {
        StringBuilder seen = new StringBuilder();
        for (StandInServer.Request r : requests) {
            // One line per request: method, then host with path, then body.
            seen.append('\n').append(r.method).append(' ').append(r.host).append(r.path).append(' ').append(r.bodyText());
        }
        return seen.toString();
    }
}
