/*
 * Each test runs on a Robolectric activity where Play services report available, the Play Store
 * package is installed, and binding the advertising id service connects at once to a Binder that
 * answers AD_ID. Recorder turns each mediation callback into a string in the shared events list,
 * while StandInServer records bidder and creative requests by host. A test issues a request and
 * calls settle, which runs the main looper until no thread named Criteo is alive. It then checks
 * the recorded requests with only() and the order of events.
 */
package dfp.com.criteomediation;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;

import com.criteo.view.InterstialHtmlAdActivity;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import dfp.com.criteomediation.model.CriteoDfpAdRequest;
import dfp.com.criteomediation.view.CriteoInterstitialDfpAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import stubserver.StandInServer;

/**
 * Plays Google Mobile Ads' part: calls the adapter as mediation does, on a device whose Google Play
 * services answer the advertising id, with the bidder and creative host answered by the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = CriteoAdapterTest.PlayServicesAvailable.class)
public class CriteoAdapterTest {
    /**
     * Returned by the binder below and expected back as the bid's user deviceid.
     */
    private static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    private static final String ZONE = "1234";
    /**
     * The tests expect a bid for this zone to reach the bidder yet end in failure code 2.
     */
    private static final String BAD_ZONE = "0";

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list shared by
     * all its Recorders.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * A non-test request with no keywords, handed to every adapter call.
     */
    private final MediationAdRequest request = new MediationAdRequest() {
        @Override
        public boolean isTesting() {
            return false;
        }

        @Override
        public Set<String> getKeywords() {
            return null;
        }
    };
    private Activity activity;
    private View loadedView;

    @Implements(GoogleApiAvailabilityLight.class)
    public static class PlayServicesAvailable {
        /**
         * Reports Play services available for any minimum version, so the advertising id lookup
         * goes on to bind its service.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Before
    public void setUp() {
        StandInServer.start();
        // Drops requests left by earlier tests, so only() counts this test's requests alone.
        StandInServer.clear();
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        // Registers a package under the Play Store name with the shadow package manager.
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(application.getPackageManager()).installPackage(store);
        // bindService then calls onServiceConnected at once with the binder registered below, with
        // no service running.
        shadowOf(application).setBindServiceCallsOnServiceConnectedDirectly(true);
        // Maps the advertising id service intent to this in-process binder.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"),
                new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        // 1: the advertising id; 2: whether ad tracking is limited (it is not)
                        reply.writeNoException();
                        if (code == 1) {
                            reply.writeString(AD_ID);
                        } else {
                            reply.writeInt(0);
                        }
                        // Returning true marks every transaction handled, so the reply is read as
                        // written.
                        return true;
                    }
                });
        // setup moves the activity to the resumed state before any ad is requested.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bannerLoadsTheCreativeOfTheBidWithTheDeviceAdId() throws Exception {
        requestBanner(new CriteoAdapter(), ZONE);
        // The first request already renders the creative of its own bid, once that has come in.
        assertTrue(events.isEmpty());
        settle();
        // only() asserts exactly one bidder request, and its body is parsed as the bid JSON.
        JSONObject bid = new JSONObject(new String(only("bidder.criteo.com").body, UTF_8));
        assertEquals(ZONE, bid.getJSONArray("slots").getJSONObject(0).getString("zoneid"));
        assertEquals(AD_ID, bid.getJSONObject("user").getString("deviceid"));
        // The creative is fetched once, from a path built from the zone.
        assertEquals("/delivery/" + ZONE + ".js", only("creative.criteo.example").path);
        assertEquals(Arrays.asList("loaded"), events);
        // The loaded view is a WebView, and the last HTML given to loadDataWithBaseURL wraps the
        // creative script.
        String html = shadowOf((WebView) loadedView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<script>document.write(") && html.contains("zone " + ZONE));
    }

    @Test
    public void bannerFailsWithTheNetworkErrorCodeWhenOfflineOrTheZoneIsBad() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the adapter fails without contacting any host.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        requestBanner(new CriteoAdapter(), ZONE);
        settle();
        assertTrue(StandInServer.requests().isEmpty());

        // Restores the original network info before the second request.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        requestBanner(new CriteoAdapter(), BAD_ZONE);
        settle();
        // Exactly one bidder request over the whole test, from the bad zone, since the offline
        // request sent none.
        only("bidder.criteo.com");
        // Both requests fail with 2, the Google Mobile Ads network error code.
        assertEquals(Arrays.asList("failed 2", "failed 2"), events);
    }

    @Test
    public void interstitialShowStartsTheCriteoScreenWithTheCachedCreative() throws Exception {
        CriteoAdapter adapter = new CriteoAdapter();
        adapter.requestInterstitialAd(activity, new Recorder(), ZONE, request, null);
        assertTrue(events.isEmpty());
        settle();
        // Shown only after settle, once the bid and creative have come in.
        adapter.showInterstitial();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstialHtmlAdActivity.class.getName(), started.getComponent().getClassName());
        // A non-null resolution shows the screen is declared in the manifest.
        assertNotNull(activity.getPackageManager().resolveActivity(started, 0));
        // The creative text travels in the "cache" extra.
        String creative = started.getStringExtra("cache");
        assertTrue(creative, creative.startsWith("document.write(") && creative.contains("zone " + ZONE));
        settle();
        // Showing added no callback, so the only event is the load.
        assertEquals(Arrays.asList("loaded"), events);
    }

    @Test
    public void interstitialFailsWhenTheBidderHasNoAdAndAViewFromALayoutAsksForNoZone() throws Exception {
        new CriteoAdapter().requestInterstitialAd(activity, new Recorder(), BAD_ZONE, request, null);
        settle();
        // Constructed with a null attribute set; although setAdUnit(ZONE) is called, its fetch is
        // expected to fail just like the bad zone.
        CriteoInterstitialDfpAd fromLayout = new CriteoInterstitialDfpAd(activity, null);
        // Wrapping the Recorder in the forwarder routes the view's failure into events.
        fromLayout.setAdListener(new SampleCustomInterstitialEventForwarder(new Recorder()));
        fromLayout.setAdUnit(ZONE);
        fromLayout.fetchAd(new CriteoDfpAdRequest());
        settle();
        assertEquals(Arrays.asList("failed 2", "failed 2"), events);
    }

    /** Records what the adapter tells mediation. */
    private class Recorder implements CustomEventBannerListener, CustomEventInterstitialListener {
        @Override
        public void onAdLoaded(View view) {
            // Kept so the banner test can inspect the rendered HTML.
            loadedView = view;
            events.add("loaded");
        }

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            events.add("failed " + errorCode);
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdLeftApplication() {
            events.add("left");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }
    }

    private void requestBanner(CriteoAdapter adapter, String zone) {
        // The zone goes in as the server parameter string, with a standard banner size and no
        // extras bundle.
        adapter.requestBannerAd(activity, new Recorder(), zone, AdSize.BANNER, request, null);
    }

    /**
     * Fails with the host as message unless exactly one recorded request went to it; for example,
     * two bidder requests fail with expected 1 but was 2.
     */
    private static StandInServer.Request only(String host) {
        List<StandInServer.Request> found = new ArrayList<>();
        for (StandInServer.Request r : StandInServer.requests()) {
            if (r.host.equals(host)) {
                found.add(r);
            }
        }
        assertEquals(host, 1, found.size());
        return found.get(0);
    }

    /** Runs the main looper until no lookup or request on the Criteo threads is left. */
    private static void settle() throws InterruptedException {
        // Gives up without failing after 30 seconds, leaving the following assertions to report
        // what is missing.
        long end = System.currentTimeMillis() + 30000;
        // The do-while runs the main looper at least once, so work already posted there runs even
        // when no Criteo thread exists.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // The pause lets the background threads make progress between idles.
            Thread.sleep(20);
        } while ((criteoRunning() || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
    }

    private static boolean criteoRunning() {
        // getAllStackTraces gives a snapshot of live threads, matched here by exact name.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Criteo") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
