package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import jp.co.daldaro.android.hf_free.R;
import jp.co.daldaro.android.unbads.UnbAds;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainAdsTest {
    private Main app;

    @Before
    public void startGame() throws Exception {
        StandInServer.start();
        // The static _unbAds field sits on UnbAds' superclass. Clearing it keeps a later test from
        // reusing the instance, and the master data, of an earlier one.
        Field single = UnbAds.class.getSuperclass().getDeclaredField("_unbAds");
        single.setAccessible(true);
        single.set(null, null);
        app = Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * Reads a private field declared on exactly the given type, so an inherited field needs its
     * declaring class passed, as with AdMobActivity below.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private Object interstitial() throws Exception {
        return field(app, AdMobActivity.class, "m_interstitial");
    }

    /**
     * Index the returned array by a RelativeLayout verb: RelativeLayout.TRUE means the rule is
     * set, and 0 means it is cleared.
     */
    private static int[] rules(AdView banner) {
        return ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
    }

    @Test
    public void aBannerShowsAtEachPositionStopsAndStartsAgain() {
        // Position 0 is expected to pin the banner to the top right.
        app.setAdMobPos(0);
        app.startAdMob();
        AdView banner = app.getAdView();
        assertTrue(app.isAdStarted());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(RelativeLayout.TRUE, rules(banner)[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, rules(banner)[RelativeLayout.ALIGN_PARENT_RIGHT]);

        app.stopAdMob();
        assertFalse(app.isAdStarted());
        // Stopping is expected to hide the banner by pushing its top margin further up than its
        // own height, which puts it wholly above the parent.
        assertTrue(((RelativeLayout.LayoutParams) banner.getLayoutParams()).topMargin < -banner.getLayoutParams().height);

        app.setAdMobPos(1);
        app.startAdMob();
        assertTrue(app.isAdStarted());
        // Restarting is expected to reuse the same AdView rather than build a new one.
        assertSame(banner, app.getAdView());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(RelativeLayout.TRUE, rules(banner)[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules(banner)[RelativeLayout.CENTER_HORIZONTAL]);
        // Moving to position 1 must clear the old top rule, or top and bottom alignment would both
        // apply at once.
        assertEquals(0, rules(banner)[RelativeLayout.ALIGN_PARENT_TOP]);
    }

    @Test
    public void anInterstitialIsShownAndReloaded() throws Exception {
        assertTrue(app.isInterstitialAd());
        assertFalse(app.isInterstitialAdWait());
        Object shown = field(interstitial(), AdInterstitial.class, "interstitial");
        assertNotNull(shown);
        app.showInterstitial();
        assertFalse(app.isInterstitialAdWait());
        assertTrue(app.isInterstitialAd());
        // After showing, a new interstitial object is expected to be loaded in place of the shown
        // one.
        assertNotSame(shown, field(interstitial(), AdInterstitial.class, "interstitial"));
    }

    @Test
    public void aRewardedAdIsLoadedShownAndRewarded() throws Exception {
        assertTrue(app.isRedyRewardAd());
        assertFalse(app.isRewardAdStartWait());
        assertFalse(app.isRewardAdEndWait());
        assertFalse(app.isRewardAdCompleted());
        app.showRewardAd();
        assertTrue(app.isRewardAdCompleted());
        assertFalse(app.isRewardAdStartWait());
        assertFalse(app.isRewardAdEndWait());
        assertTrue(app.isRedyRewardAd());

        // The SDK refuses to show the loaded ad: it is replaced.
        Object refused = field(app, RewardedAdActivity.class, "rewardedAd");
        ((FullScreenContentCallback) field(refused, RewardedAd.class, "callback"))
                .onAdFailedToShowFullScreenContent(new AdError("not shown"));
        assertFalse(app.isRewardAdStartWait());
        assertTrue(app.isRedyRewardAd());
        assertNotSame(refused, field(app, RewardedAdActivity.class, "rewardedAd"));
    }

    @Test
    public void startSettingHandsOnTheSkipCountAndAnswersZeroWhenUnbAdsPicksAds() throws Exception {
        UtilServerTest.waitWhile(() -> app.getUnbAdsVersion() != 1);
        assertEquals(2, app.getMaxSkipCount());
        // A skip count of 2 is expected to be passed to the interstitial's m_skip, and the call to
        // answer 0. A second call with the same count answers -1.
        assertEquals(0, app.startSetting(2));
        assertEquals(2, field(interstitial(), AdInterstitial.class, "m_skip"));
        assertEquals(-1, app.startSetting(2));
    }

    @Test
    public void startSettingOpensTheDevelopersAppsWhenUnbAdsPicksAll() throws Exception {
        UtilServerTest.waitWhile(() -> app.getUnbAdsVersion() != 1);
        File master = new File(app.getFilesDir(), "unbads/master.json");
        try (FileOutputStream out = new FileOutputStream(master)) {
            // Replaces the master data with version 2, which has one setting of unb 100, ads 0 and
            // type 4.
            out.write("{\"version\":2,\"skip\":0,\"settings\":[{\"unb\":100,\"ads\":0,\"type\":4}],\"apps\":[]}".getBytes("UTF-8"));
        }
        // Moves the file's time two seconds later, so it no longer matches the time it had when
        // the server's copy was saved.
        assertTrue(master.setLastModified(master.lastModified() + 2000));
        // With this data, the call is expected to answer -1 and to start a view intent for
        // unb_app_url.
        assertEquals(-1, app.startSetting(0));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(app.getString(R.string.unb_app_url)), store.getData());
    }
}
