/*
 * Activity base that puts an Amazon Publisher Services banner bid in front of the AdMob banner
 * from AdMobActivity. onCreate registers the APS SDK, and onStart calls loadAdMob, which starts
 * one auto-refreshing DTBAdRequest sized to the AdView. On success the APS rendering bundle is
 * passed into an AdMob request through the APS custom banner event; on failure the parent's plain
 * loadAdMob runs. onStop, onDestroy and stopAdMob end that request and clear adLoader, so the next
 * loadAdMob can start a new one.
 */
package unbalance;

import android.os.Bundle;
import android.util.Log;

import com.amazon.admob_adapter.APSAdMobCustomBannerEvent;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public abstract class AdAmazonActivity extends AdMobActivity {
    /**
     * Private and never assigned, so it stays false and TRACE logs nothing.
     */
    private static boolean DEBUG;

    private static void TRACE(String format, Object... args) {
        if (DEBUG) {
            Log.d("hf_free_admob_mediation", String.format(format, args));
        }
    }

	public static final String APS_APP_ID       = "YOUR_APS_APP_ID";
	public static final String APS_SLOT_320x50  = "YOUR_APS_SLOT_UUID_320x50";
    public static final String APS_SLOT_728x90  = "";

	/**
	 * Non-null while an APS request is live; it is the guard that keeps loadAdMob from starting a
	 * second request.
	 */
	private DTBAdRequest adLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registration and the global APS settings must come before any DTBAdRequest: MRAID 1.0 to
        // 3.0 with a custom policy, and geolocation, logging and test mode all off.
        AdRegistration.getInstance(APS_APP_ID, getApplicationContext());
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        AdRegistration.useGeoLocation(false);
        AdRegistration.enableLogging(false);
        AdRegistration.enableTesting(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// バナーを表示する
		loadAdMob();
	}

	@Override
	protected void onStop() {
		// The APS request ends on every stop and onStart loads again, so each return to the
		// foreground builds a fresh request.
		stopAutoRefresh();
		super.onStop();
	}

	@Override
    protected void onDestroy() {
		stopAutoRefresh();
		super.onDestroy();
	}


    /**
     *	バナー読み込み
     */
    @Override
    void loadAdMob() {
        final AdView adView = getAdView();
        // The order of checks matters: nothing loads while ads are stopped, without a view, or
        // while a request is already running.
        if (!isAdStarted()) {
            TRACE("adMob停止中");
            return;
        }
        if (adView == null) {
            return;
        }
        if (adLoader != null) {
            return;
        }
        AdSize adSize = adView.getAdSize();
        TRACE("広告loadAdMob: adSize=%s slotUUID='%s'", adSize.toString(), APS_SLOT_320x50);
        adLoader = new DTBAdRequest();
        // The slot is always the 320x50 UUID, whatever size the AdView reports.
        adLoader.setSizes(new DTBAdSize(adSize.getWidth(), adSize.getHeight(), APS_SLOT_320x50));
        // The APS request refreshes by itself every 45 seconds until stop is called.
        adLoader.setAutoRefresh(45);
        // 読み込み開始
        adLoader.loadAd(new DTBAdCallback() {

            @Override
            public void onFailure(AdError adError) {
                TRACE("広告[ERROR] DTBAdCallback.onFailure: Failed to load the ad error=" + adError.getMessage());
                // Falls back to the parent's AdMob load; adLoader stays set, so later loadAdMob
                // calls return early until stopAutoRefresh runs.
                AdAmazonActivity.super.loadAdMob();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                TRACE("広告DTBAdCallback.onSuccess: dtbAdResponse=" + dtbAdResponse.toString());
                Bundle APSBundle = dtbAdResponse.getRenderingBundle();
                // The APS bid reaches AdMob only as custom-event extras on this request.
                AdRequest request = new AdRequest.Builder().addCustomEventExtrasBundle(APSAdMobCustomBannerEvent.class, APSBundle).build();
                adView.loadAd(request);
            }
        });
    }

    /**
     * 広告停止
     */
    @Override
    void stopAdMob() {
        // Stops the APS request first so it cannot refresh into a banner the parent is stopping.
        stopAutoRefresh();
        super.stopAdMob();
    }

    /**
     * 広告停止(消すだけ)
     */
    @Override
    void stopAdMobNoStopLoader() {
        // Unlike stopAdMob, this leaves adLoader running, so APS auto-refresh continues.
        super.stopAdMobNoStopLoader();
    }


    /**
     *	リスナー解除
     */
	void stopAutoRefresh() {
        // The null check makes repeated calls from onStop, onDestroy and stopAdMob harmless.
        if (adLoader != null) {
            TRACE("stopAutoRefresh");
            adLoader.stop();
            adLoader = null;
        }
	}
}
