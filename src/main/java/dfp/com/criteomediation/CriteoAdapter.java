/*
 * Serves ad-mediation custom-event requests for banners and interstitials by building
 * Criteo-backed ad objects keyed by the server parameter. Each request method configures an ad
 * object and attaches a forwarder that turns its fetch and display events into the mediation
 * listener's callbacks. It then starts a fetch with a request built by createSampleRequest. The
 * interstitial built by requestInterstitialAd is kept in a field for showInterstitial, so those
 * two calls must come in that order.
 */
package dfp.com.criteomediation;

import android.content.Context;
import android.os.Bundle;

import com.criteo.Criteo;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;


import dfp.com.criteomediation.listener.CriteoDfpAdSize;
import dfp.com.criteomediation.model.CriteoDfpAdRequest;
import dfp.com.criteomediation.view.CriteoBannerDfpAd;
import dfp.com.criteomediation.view.CriteoInterstitialDfpAd;

public class CriteoAdapter implements CustomEventBanner, CustomEventInterstitial, CustomEventNative {

    /**
     * Banner from the latest requestBannerAd call; each call replaces it.
     */
    private CriteoBannerDfpAd criteoBannerDfpAd;
    /**
     * Interstitial from the latest requestInterstitialAd call, read later by showInterstitial.
     */
    CriteoInterstitialDfpAd mCriteoInterstitialAd;

    @Override
    public void requestBannerAd(Context context,
                                final CustomEventBannerListener customEventBannerListener,
                                String serverParameter,
                                AdSize adSize,
                                MediationAdRequest mediationAdRequest,
                                Bundle customEventExtras) {
        // The server parameter is used both as the ad unit string and, parsed below, as the
        // numeric zone id. A non-numeric value makes Integer.parseInt throw after the view has
        // already been configured.
        criteoBannerDfpAd = new CriteoBannerDfpAd(context);
        criteoBannerDfpAd.setAdUnit(serverParameter);
        criteoBannerDfpAd.setSize(new CriteoDfpAdSize(adSize.getWidth(), adSize.getHeight()));
        // Load results reach the mediation listener through this forwarder, because every callback
        // of the Criteo listener passed below is empty.
        criteoBannerDfpAd.setAdListener(new CriteoCustomBannerEventForwarder(customEventBannerListener, criteoBannerDfpAd));
        int zoneId = Integer.parseInt(serverParameter);

        criteoBannerDfpAd.OnCriteoAdInitialization(context, zoneId, new Criteo.OnCriteoAdListener() {
            @Override
            public void onAdRequest(Criteo.ADType adType) {
            }

            @Override
            public void onAdFetched(Criteo.ADType adType) {
            }

            @Override
            public void onAdDisplayed(Criteo.ADType adType) {
            }

            @Override
            public void onAdClicked(Criteo.ADType adType) {
            }

            @Override
            public void onAdRequestFailed(Criteo.ADType adType) {
            }

            @Override
            public void onAdDisplayNoAd(Criteo.ADType adType) {
            }

            @Override
            public void onAdRequestFiltered(Criteo.ADType adType) {
            }
        });
        // The fetch starts only after the forwarder is attached, so its outcome has somewhere to
        // go.
        criteoBannerDfpAd.fetchAd(createSampleRequest(mediationAdRequest));
    }


    /**
     * Copies only the test flag and keywords from the mediation request; no other targeting is
     * carried over.
     */
    private CriteoDfpAdRequest createSampleRequest(MediationAdRequest requestConfiguration) {
        CriteoDfpAdRequest sampleRequest = new CriteoDfpAdRequest();
        sampleRequest.setTestMode(requestConfiguration.isTesting());
        sampleRequest.setKeywords(requestConfiguration.getKeywords());
        return sampleRequest;
    }


    @Override
    public void requestInterstitialAd(Context context, final CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {

        // Parsing happens inside the constructor call, so a non-numeric server parameter throws
        // before any listener is attached. As with banners, every Criteo callback here is empty.
        mCriteoInterstitialAd = new CriteoInterstitialDfpAd(context, Integer.parseInt(serverParameter), new Criteo.OnCriteoAdListener() {
            @Override
            public void onAdRequest(Criteo.ADType adType) {
            }

            @Override
            public void onAdFetched(Criteo.ADType adType) {
            }

            @Override
            public void onAdDisplayed(Criteo.ADType adType) {
            }

            @Override
            public void onAdClicked(Criteo.ADType adType) {
            }

            @Override
            public void onAdRequestFailed(Criteo.ADType adType) {
            }

            @Override
            public void onAdDisplayNoAd(Criteo.ADType adType) {
            }

            @Override
            public void onAdRequestFiltered(Criteo.ADType adType) {
            }
        });

        // Set before fetchAd so that load success or failure is delivered to the mediation
        // listener.
        mCriteoInterstitialAd.setAdListener(new SampleCustomInterstitialEventForwarder(customEventInterstitialListener));
        mCriteoInterstitialAd.setAdUnit(serverParameter);
        mCriteoInterstitialAd.fetchAd(createSampleRequest(mediationAdRequest));


    }

    @Override
    public void showInterstitial() {
        // The field is assigned only in requestInterstitialAd, so calling this first throws a
        // NullPointerException.
        mCriteoInterstitialAd.displayAd();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }


    @Override
    public void requestNativeAd(Context context, CustomEventNativeListener customEventNativeListener, String s, NativeMediationAdRequest nativeMediationAdRequest, Bundle bundle) {

    }
}
