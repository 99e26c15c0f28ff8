/*
 * Adapts a Criteo ad listener to the mediation banner listener. It hands the stored banner view
 * back on a successful fetch and turns fetch errors and display events into the matching banner
 * callbacks.
 */
package dfp.com.criteomediation;

import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import dfp.com.criteomediation.listener.CriteoDfpAdListener;
import dfp.com.criteomediation.utils.CriteoDfpErrorCode;
import dfp.com.criteomediation.view.CriteoBannerDfpAd;

public class CriteoCustomBannerEventForwarder extends CriteoDfpAdListener {
    private final CustomEventBannerListener bannerListener;
    private final CriteoBannerDfpAd adView;

    public CriteoCustomBannerEventForwarder(CustomEventBannerListener bannerListener, CriteoBannerDfpAd adView) {
        this.bannerListener = bannerListener;
        this.adView = adView;
    }

    @Override
    public void onAdFetchSucceeded() {
        bannerListener.onAdLoaded(adView);
    }

    @Override
    public void onAdFetchFailed(CriteoDfpErrorCode errorCode) {
        // Maps each Criteo error to the integer code the mediation listener expects: unknown 0,
        // bad request 1, network error 2, no inventory 3. Any value outside these cases produces
        // no callback at all.
        switch (errorCode) {
            case UNKNOWN:
                bannerListener.onAdFailedToLoad(0);
                break;
            case BAD_REQUEST:
                bannerListener.onAdFailedToLoad(1);
                break;
            case NETWORK_ERROR:
                bannerListener.onAdFailedToLoad(2);
                break;
            case NO_INVENTORY:
                bannerListener.onAdFailedToLoad(3);
                break;
        }
    }

    /**
     * Going full screen counts as a click, so the listener hears clicked, then opened, then left
     * application, in that order.
     */
    @Override
    public void onAdFullScreen() {
        bannerListener.onAdClicked();
        bannerListener.onAdOpened();
        bannerListener.onAdLeftApplication();
    }

    @Override
    public void onAdClosed() {
        bannerListener.onAdClosed();
    }
}
